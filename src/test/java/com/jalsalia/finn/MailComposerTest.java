package com.jalsalia.finn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalsalia.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Tests that SendMail wraps an ACTION_SEND mail intent in a chooser started from the Unity
 * activity. It also tests that with no mail app installed, SendMail only logs a line under the tag
 * Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class MailComposerTest {

	@Test
	public void opensAChooserForTheMail() {
		Activity unityActivity = UnityHost.start();
		new MailComposer().SendMail("Score", "I made 42 points");

		Intent chooser = shadowOf(unityActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent travels as the chooser's EXTRA_INTENT; this typed getParcelableExtra
		// overload exists from API 33.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The message/rfc822 type asks for apps that handle mail.
		assertEquals("message/rfc822", mail.getType());
		assertEquals("Score", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I made 42 points", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void withoutAMailClientItOnlyLogs() {
		Activity unityActivity = UnityHost.start();
		// With checkActivities on, startActivity throws when nothing resolves the intent, as on a
		// device with no mail app.
		shadowOf(unityActivity.getApplication()).checkActivities(true);
		new MailComposer().SendMail("Score", "I made 42 points");

		// No activity was started; the log line is the only outcome.
		assertNull(shadowOf(unityActivity).getNextStartedActivity());
		assertTrue(ShadowLog.getLogsForTag("Unity").stream()
				.anyMatch(item -> item.msg.equals("There are no email clients installed.")));
	}
}
