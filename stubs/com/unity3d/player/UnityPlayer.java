/*
 * Stand-in for Unity's engine class com.unity3d.player.UnityPlayer, which the Unity host hands
 * to this plug-in at run time. Unity is not rebuilt here: this plain stand-in holds only what the
 * library calls, so the library compiles and runs under Robolectric. Each message that Unity
 * would receive is logged under the tag "UnityPlayer" as "gameObject|method|message".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

	/** The activity Unity runs in; the host (a test or the example) sets it. */
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("UnityPlayer", gameObject + "|" + methodName + "|" + message);
	}
}
