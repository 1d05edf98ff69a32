package com.fenredor.syverio.push;

import android.content.Context;

/**
 * Subclass must be named SYVERIOPushAgentImpl, in this package, with a public no-argument
 * constructor.
 */
public abstract class SYVERIOPushAgent {
	protected Context context;

	/**
	 * The context is stored for subclasses and should be set before register.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public abstract void register();

	public abstract void registerXgPush();

	public abstract void onDestroy();
}
