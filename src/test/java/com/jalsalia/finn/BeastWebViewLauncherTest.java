/*
 * Tests the launcher that opens BeastWebViewAndroid as an activity of its own. Each load call
 * starts an intent from the Unity activity. The test takes that intent, builds the activity from
 * it with Robolectric, and finds the WebView as the first child of the content view's first child.
 * Later launcher calls for visibility, size and destroy show up on the open activity only after
 * the main looper runs.
 */
package com.jalsalia.finn;

import static com.jalsalia.UnityHost.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsalia.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeastWebViewLauncherTest {

	private Activity unityActivity;
	private BeastWebViewLauncher launcher;

	@Before
	public void setUp() {
		unityActivity = UnityHost.start();
		launcher = new BeastWebViewLauncher();
	}

	@Test
	public void eachLoadUrlShowsItsOwnWebView() {
		launcher.loadURL("https://example.com/first");
		ActivityController<BeastWebViewAndroid> first = openStartedActivity();
		assertEquals("https://example.com/first", shadowOf(shownWebView(first.get())).getLastLoadedUrl());
		// The first activity is torn down before the second load, so each URL is checked on its
		// own activity.
		first.pause().stop().destroy();

		launcher.loadURL("https://example.com/second");
		BeastWebViewAndroid second = openStartedActivity().get();
		assertEquals("https://example.com/second", shadowOf(shownWebView(second)).getLastLoadedUrl());
	}

	@Test
	public void showsHtmlAndFollowsTheLauncher() {
		launcher.setGameObjectNameForBridgeCallbacks("FullScreen");
		// A base URL that already has the file scheme reaches the WebView unchanged.
		launcher.LoadHtmlStringWithBaseURL("<p>hi</p>", "file:///sdcard/book/");
		BeastWebViewAndroid activity = openStartedActivity().get();
		WebView webView = shownWebView(activity);
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView).getLastLoadDataWithBaseURL();
		assertEquals("file:///sdcard/book/", data.baseUrl);
		assertEquals("<p>hi</p>", data.data);

		// These changes are posted, so each one is checked only after idling the main looper.
		launcher.setWebViewVisibility(false);
		idle();
		assertEquals(View.INVISIBLE, webView.getVisibility());
		launcher.setWebViewVisibility(true);
		idle();
		assertEquals(View.VISIBLE, webView.getVisibility());

		launcher.setNativeWebViewSize(200, 100);
		idle();
		assertEquals(200, webView.getLayoutParams().width);
		assertEquals(100, webView.getLayoutParams().height);

		// Calls the client's callbacks directly; both messages arrive without idling the looper.
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageFinished(webView, "file:///sdcard/book/");
		client.onReceivedError(webView, -2, "net::ERR_FAILED", "file:///sdcard/book/");
		assertEquals(List.of("FullScreen|NativeWebViewDidFinishLoad|file:///sdcard/book/",
				"FullScreen|NativeWebViewDidFailLoad|net::ERR_FAILED"), messages());

		// Destroy finishes the activity once the posted work runs.
		launcher.DestroyNativeWebView();
		idle();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Fails unless the next started intent targets BeastWebViewAndroid, then builds and sets up
	 * that activity from it; each call uses up one started intent.
	 */
	private ActivityController<BeastWebViewAndroid> openStartedActivity() {
		Intent intent = shadowOf(unityActivity).getNextStartedActivity();
		assertEquals(BeastWebViewAndroid.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BeastWebViewAndroid.class, intent).setup();
	}

	/**
	 * Relies on the activity's layout: a container as the first content child, with the WebView at
	 * index 0 inside it.
	 */
	private static WebView shownWebView(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
