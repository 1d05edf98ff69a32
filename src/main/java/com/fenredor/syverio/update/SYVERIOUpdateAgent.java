/*
 * Declares the update agent: setActivity supplies the activity, xgUpdate checks a version, and
 * three start methods begin a plain, full or forced update.
 */
package com.fenredor.syverio.update;

import android.app.Activity;

/**
 * 更新组件，实现类（SYVERIOUpdateAgentImpl）可选，由 SYVERIOUpdate 按名字加载。
 */
public abstract class SYVERIOUpdateAgent {

    public abstract void setActivity(Activity activity);

    /**
     * @param version 当前版本号，启动时检查传 null
     */
    public abstract void xgUpdate(String version);

    public abstract void startUpdate();

    public abstract void startFullUpdate();

    public abstract void startForceUpdate();
}
