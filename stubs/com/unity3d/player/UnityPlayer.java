/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (only what the project calls):
 * the current activity and UnitySendMessage, which logs each message the game would receive and
 * keeps it in `messages` so that runs and tests can read what reached Unity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent to the game: {gameObject, method, message}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", obj + "." + method + "(" + msg + ")");
        // Unlike Unity, which delivers the message to a game object's method, this only logs and
        // records it.
        messages.add(new String[]{obj, method, msg});
    }
}
