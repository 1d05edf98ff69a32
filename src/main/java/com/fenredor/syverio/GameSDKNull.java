/*
 * No-op GameSDK: each abstract method has an empty body, and the value-returning ones answer null
 * or false. Nothing here calls Callback, so a game running on it receives no init, login or pay
 * result. Members GameSDK already implements, such as hasChannelExit returning "0" and onEvent
 * returning "", keep their inherited behaviour.
 */
package com.fenredor.syverio;

import android.content.Intent;

public class GameSDKNull extends GameSDK {
	@Override
	public void setOrientation(int orientation) { }

	@Override
	public void initSDK(String custInfo) { }

	@Override
	public void login(String serverId) { }

	@Override
	public void createToolBar(int place) { }

	@Override
	public void showToolBar(int place) {	}

	@Override
	public void hideToolBar(int place) {	}

	@Override
	public void destroyToolBar() { }

	@Override
	public void createRole(String roleId, String roleName, String roleLevel, String serverId, String serverName,
						   String vipLevel, String balance, String others) { }

	@Override
	public void switchAccount(String serverId) { }

	@Override
	public void newIntent() { }

	@Override
	public void pay(String accountID, String productId, String productName, String productDec, String price, String amount,
            String priceTitle, String serverId, String serverName, String roleId, String roleName, String balance, String ext) { }

	@Override
	public void logout() { }

	@Override
	public void exit() { }

	@Override
	public void pauseGame() { }

	@Override
	public void resumeGame() { }

	@Override
	public void enterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName,
			String vipLevel, String balance, String others) { }

	@Override
	public void update() { }

	/**
	 * Replaces GameSDK's ProductConfig.getChannelId() lookup with null, so callers must accept a
	 * missing channel id.
	 */
	@Override
	public String getChannelID() {
		return null;
	}

	/**
	 * Returns null rather than an empty string, so callers parsing user info must check for it
	 * first.
	 */
	@Override
	public String getUserInfo() {
		return null;
	}

	@Override
	public boolean isSupportUserCenter() {
		return false;
	}

	@Override
	public void openUserCenter() { }

	@Override
	public void onCreate() { }

	@Override
	public void onStop() { }

	@Override
	public void onStart() { }

	@Override
	public void onDestroy() { }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) { }

	@Override
	public void setAutoRotation() { }

	@Override
	public String getKey() {
		// Like getAppId below, this returns null, so key-dependent setup has nothing to work with.
		return null;
	}

	@Override
	public String getAppId() {
		return null;
	}
}
