package com.jalsalia;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Unity's part in the tests and the example: the activity Unity runs in, and the messages that
 * UnitySendMessage delivered, as "gameObject|method|message".
 */
public final class UnityHost {

	private UnityHost() {
	}

	public static Activity start() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		return activity;
	}

	public static List<String> messages() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			messages.add(item.msg);
		}
		return messages;
	}
}
