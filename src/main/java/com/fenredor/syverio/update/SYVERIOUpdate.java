/*
 * Static facade over an optional update agent. The static initializer loads and instantiates
 * SYVERIOUpdateAgentImpl from the agent interface's package. If that class is absent, cannot be
 * instantiated or is not a SYVERIOUpdateAgent, the agent stays null and every forwarding method
 * does nothing.
 */
package com.fenredor.syverio.update;

import android.app.Activity;

import com.fenredor.powerking.sdkclient.Util;
import com.fenredor.powerking.sdkclient.SYVERIOLog;

public class SYVERIOUpdate {
    /**
     * Set only in the static initializer; getAgent returns null when no implementation was loaded.
     */
    private static SYVERIOUpdateAgent updateAgent;
    // Load the optional update implementation from this package by reflection
    static {
        Package pak = SYVERIOUpdateAgent.class.getPackage();
        try {
            Class<?> clazz = Class.forName(pak.getName() + "." + "SYVERIOUpdateAgentImpl");
            Object object = clazz.newInstance();
            if (object instanceof SYVERIOUpdateAgent) {
                updateAgent = (SYVERIOUpdateAgent) object;
            }
        } catch (ClassNotFoundException e) {
            SYVERIOLog.logI("NO UPDATE SERVICE IS INCLUDED");
        } catch (InstantiationException e) {
            SYVERIOLog.logI("NO UPDATE SERVICE IS INCLUDED");
        } catch (IllegalAccessException e) {
            SYVERIOLog.logI("NO UPDATE SERVICE IS INCLUDED");
        }
    }

    public static void setActivity(Activity activity) {
        if (updateAgent != null) {
            updateAgent.setActivity(activity);
        }
    }

    public static SYVERIOUpdateAgent getAgent(){
        return updateAgent;
    }

    public static void xgUpdateOnStart(){
        // Defaults to "1", so the check runs when the config holds no value. Only the exact string
        // 1 triggers it.
        String checkUpdateOnLaunch = Util.getUpdateConfig("checkUpdateOnStart", "1");
        SYVERIOLog.logD("checkUpdateOnStart is " + checkUpdateOnLaunch);
        if ("1".equals(checkUpdateOnLaunch)){
            // The null version is passed to the agent as is.
            xgUpdate(null);
        }
    }

    public static void xgUpdate(String version) {
        if (updateAgent != null) {
            updateAgent.xgUpdate(version);
        }
    }

    public static void startUpdate() {
        if (updateAgent != null) {
            updateAgent.startUpdate();
        }
    }

    public static void startFullUpdate() {
        if (updateAgent != null) {
            updateAgent.startFullUpdate();
        }
    }

    public static void startForceUpdate() {
        if (updateAgent != null) {
            updateAgent.startForceUpdate();
        }
    }
}
