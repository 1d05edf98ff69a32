package com.fenredor.syverio.kefu;

import android.app.Activity;

import com.fenredor.powerking.sdkclient.SYVERIOLog;

public class SYVERIOKeFu {
	private static SYVERIOKeFuAgent keFuAgent = null;
	static {
		// The implementation is looked up by name in this package, so the module works whether or
		// not SYVERIOKeFuAgentImpl is packaged.
		Package pakage = SYVERIOKeFuAgent.class.getPackage();
		try {

			Class<?> keFuAgentClass = Class.forName(pakage.getName() + "." + "SYVERIOKeFuAgentImpl");
			Object object = keFuAgentClass.newInstance();
			// If the class exists but is not an SYVERIOKeFuAgent, keFuAgent stays null and every
			// call below is a no-op.
			if (object instanceof SYVERIOKeFuAgent) {
				keFuAgent = (SYVERIOKeFuAgent) object;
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
		if (keFuAgent != null) {
			keFuAgent.setActivity(activity);
		}
	}

	/**
	 * May return null when no implementation was found.
	 */
	public static SYVERIOKeFuAgent getAgent() {
		return keFuAgent;
	}

	public static void realTimeChat(String account, String roleId, String roleName, String zone, String server, String level) {
		if (keFuAgent != null) {
			keFuAgent.realTimeChat(account, roleId, roleName, zone, server, level);
		}
	}

	public static void leaveMessage(String account, String roleId, String roleName, String zone, String server, String level) {
		if (keFuAgent != null) {
			keFuAgent.leaveMessage(account, roleId, roleName, zone, server, level);
		}
	}
}
