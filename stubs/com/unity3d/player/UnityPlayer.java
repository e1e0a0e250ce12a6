// Stand-in for the Unity engine's player (the host program, not served). Every message to the
// game is written as one log line under the tag "Unity", which is how a run and a test see it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static final String TAG = "Unity";

	public static Activity currentActivity;

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i(TAG, object + "." + method + " " + message);
	}
}
