/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayerActivity: the game's host activity.
 * It makes itself UnityPlayer.currentActivity on create and loads the native stand-in library
 * ("standin"), as Unity loads the game's native plugins.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    static {
        System.loadLibrary("standin");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
