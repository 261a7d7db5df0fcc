package com.jalsalia.finn;

import static org.junit.Assert.assertEquals;

import android.widget.Toast;

import com.jalsalia.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Checks that showInfoMessage, once a Unity activity is set, shows its text as a toast of
 * LENGTH_LONG.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoToastTest {

	@Test
	public void showsALongToast() {
		UnityHost.start();
		new InfoToast().showInfoMessage("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
