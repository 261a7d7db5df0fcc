/*
 * Logs each message and sends it to the Unity game object named by the last
 * SetGameObjectNameForBridgeCallbacks call, through UnityPlayer.UnitySendMessage.
 */
package com.jalsalia.unityutils;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public abstract class UnityCommunication {

	protected String gameObjectName;

	public void SetGameObjectNameForBridgeCallbacks(String name) {
		gameObjectName = name;
	}
	
	protected void callUnityMethod(String messageName, String message) {
		Log.d("Unity:  ", messageName+" - "+message);
		UnityPlayer.UnitySendMessage(gameObjectName, messageName, message);
	}
	
}
