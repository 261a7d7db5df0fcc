package com.jalsalia.finn;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * This class is used to open a mail chooser with a prefilled subject and body
 */
public class MailComposer {

	public void SendMail(String subject, String bodyText) {

		Log.d( "Unity" , "send mail with " + subject + ": " + bodyText);
		
		/* Create the Intent */
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		/* Fill it with Data */
		emailIntent.setType("message/rfc822");
		// Subject and body prefill the mail. Recipients are left for the user to fill in.
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);

		/* Send it off to the Activity-Chooser */
		try {
			// The chooser lets the user pick a client. With none available, the exception is only
			// logged and nothing is shown.
			UnityPlayer.currentActivity.startActivity(Intent.createChooser(emailIntent, ""));
		} catch (ActivityNotFoundException ex) {
			Log.d( "Unity","There are no email clients installed.");
		}

	}

	
	
}
