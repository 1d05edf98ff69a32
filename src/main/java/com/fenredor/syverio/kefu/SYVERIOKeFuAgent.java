/*
 * Base class whose subclass SYVERIOKeFu loads by name and forwards to. Subclasses implement both
 * chat calls and read activity, which setActivity stores.
 */
package com.fenredor.syverio.kefu;

import android.app.Activity;

public abstract class SYVERIOKeFuAgent {
	protected Activity activity;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public abstract void realTimeChat(String account, String roleId, String roleName, String zone, String server, String level);

	public abstract void leaveMessage(String account, String roleId, String roleName, String zone, String server, String level);
}
