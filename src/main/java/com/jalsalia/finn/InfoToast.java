/*
 * Shows a message as a long toast, with Unity's current activity as the toast's context.
 */
package com.jalsalia.finn;

import android.content.Context;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class InfoToast {

	public void showInfoMessage(String message) {

		Context myContext = UnityPlayer.currentActivity;

		int duration = Toast.LENGTH_LONG;		
		Toast toast = Toast.makeText(myContext, message, duration);
		toast.show();

	}
	

}
