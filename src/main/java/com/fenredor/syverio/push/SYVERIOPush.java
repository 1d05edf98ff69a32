/*
 * Static front for an optional push service. The class initializer looks up SYVERIOPushAgentImpl
 * in this package by reflection and keeps the instance only if it extends SYVERIOPushAgent. When
 * none loads, agent stays null: setContext and onDestory do nothing, and register and
 * registerXgPush only log a debug line.
 */
package com.fenredor.syverio.push;

import android.content.Context;

import com.fenredor.powerking.sdkclient.SYVERIOLog;

public class SYVERIOPush {
	public static final String TAG = "SyverioPushService";
	public static final String PREF_STARTED = "isStarted";

	private static SYVERIOPushAgent agent = null;

	static {
		Package pakage = SYVERIOPushAgent.class.getPackage();
		try {

			Class<?> pushAgentClass = Class.forName(pakage.getName() + "." + "SYVERIOPushAgentImpl");
			// newInstance needs an accessible no-argument constructor; when one is missing, one of
			// the caught exceptions leaves agent null.
			Object object = pushAgentClass.newInstance();
			if (object instanceof SYVERIOPushAgent) {
				agent = (SYVERIOPushAgent) object;
			}
		} catch (ClassNotFoundException e) {
			SYVERIOLog.logI("NO PUSH SERVICE IS INCLUDED");
		} catch (InstantiationException e) {
			SYVERIOLog.logI("NO PUSH SERVICE IS INCLUDED");
		} catch (IllegalAccessException e) {
			SYVERIOLog.logI("NO PUSH SERVICE IS INCLUDED");
		}

	}

	public static void setContext(Context context) {
		if (agent != null) {
			agent.setContext(context);
		}

	}

	public static SYVERIOPushAgent getAgent() {
		return agent;
	}

	public static void register() {
		if (agent != null) {
			agent.register();
		} else {
			// The log line is the only signal that push is absent; no exception reaches the
			// caller.
			SYVERIOLog.logD("syverio push service is not included");
		}
	}

	public static void registerXgPush() {
		if (agent != null) {
			agent.registerXgPush();
		} else {
			SYVERIOLog.logD("syverio push service is not included");
		}
	}

	public static void onDestory() {
		SYVERIOLog.logD("syverio push service on destroy...");
		if (agent != null) {
			agent.onDestroy();
		}
	}

}
