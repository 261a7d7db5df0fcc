/*
 * Tests the in-game web view, which lives in a static FrameLayout root. Each setter posts its work
 * to the main looper, so tests idle the looper before checking layout params, visibility,
 * background or loaded content. Messages back to Unity are read from the UnityHost log. setUp
 * clears the static root by reflection so that each test builds its own, then keeps that root for
 * finding the WebView at index 0.
 */
package com.jalsalia.web;

import static com.jalsalia.UnityHost.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.jalsalia.UnityHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NativeWebViewAndroidTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Activity unityActivity;
	private Field root;
	private FrameLayout rootLayout;
	private NativeWebViewAndroid nativeWebView;

	@Before
	public void setUp() throws Exception {
		// The root layout is static, made once per process: each test is a new Unity process.
		root = NativeWebViewAndroid.class.getDeclaredField("rootLayout");
		root.setAccessible(true);
		// Nulling the static field makes the next constructor build a new root; otherwise a root
		// from an earlier test, tied to an old activity, would be reused.
		root.set(null, null);
		unityActivity = UnityHost.start();
		nativeWebView = new NativeWebViewAndroid();
		nativeWebView.SetGameObjectNameForBridgeCallbacks("WebView");
		// The constructor's setup is posted, so the root exists only after idling.
		idle();
		rootLayout = (FrameLayout) root.get(null);
	}

	@Test
	public void loadsHtmlAndUrlsAndReportsTheResult() {
		// A plain path as the base URL is turned into a file URL, here
		// file:/sdcard/book/index.html.
		nativeWebView.LoadHtmlStringWithBaseURL("<p>hi</p>", "/sdcard/book/index.html");
		idle();
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView()).getLastLoadDataWithBaseURL();
		assertEquals("file:/sdcard/book/index.html", data.baseUrl);
		assertEquals("<p>hi</p>", data.data);

		nativeWebView.LoadURL("https://example.com/");
		idle();
		assertEquals("https://example.com/", shadowOf(webView()).getLastLoadedUrl());

		WebViewClient client = shadowOf(webView()).getWebViewClient();
		// The finish message is delayed: after 199 ms nothing has arrived, and after 1 ms more
		// (200 in all) it has.
		client.onPageFinished(webView(), "https://example.com/");
		ShadowLooper.idleMainLooper(199, TimeUnit.MILLISECONDS);
		assertEquals(List.of(), messages());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(List.of("WebView|NativeWebViewDidFinishLoad|https://example.com/"), messages());

		// Errors are reported at once, with the description as the message.
		client.onReceivedError(webView(), -2, "net::ERR_NAME_NOT_RESOLVED", "https://example.com/");
		assertEquals("WebView|NativeWebViewDidFailLoad|net::ERR_NAME_NOT_RESOLVED", messages().get(1));
	}

	@Test
	public void placesShowsAndDestroysTheWebView() {
		// The expected margins are what the view computes from position 10, 20 on this test's
		// screen, not the raw position.
		nativeWebView.SetNativeWebViewSizeAndPosition(200, 100, 10, 20);
		idle();
		assertPlacement(200, 100, 70, 137);

		// A resize alone keeps the margins computed before, 70 and 137.
		nativeWebView.SetNativeWebViewSize(300, 150);
		idle();
		assertPlacement(300, 150, 70, 137);
		// A move to 0, 0 gives margins of 10 and 132.
		nativeWebView.SetNativeWebViewPosition(0, 0);
		idle();
		assertPlacement(300, 150, 10, 132);

		// Not on top moves the view to margins 3000 and 2000 and keeps its size; on top again
		// restores the last position.
		nativeWebView.IsNativeWebViewOnTopOfAll(0);
		idle();
		assertPlacement(300, 150, 3000, 2000);
		nativeWebView.IsNativeWebViewOnTopOfAll(1);
		idle();
		assertPlacement(300, 150, 10, 132);

		// The view starts hidden until it is shown.
		assertEquals(View.INVISIBLE, webView().getVisibility());
		nativeWebView.IsNativeWebViewVisible(1);
		idle();
		assertEquals(View.VISIBLE, webView().getVisibility());
		// 2 hides the view again; 1 showed it.
		nativeWebView.IsNativeWebViewVisible(2);
		idle();
		assertEquals(View.INVISIBLE, webView().getVisibility());

		// An opaque view has a white background; opaque 0 makes it transparent.
		assertEquals(Color.WHITE, shadowOf(webView()).getBackgroundColor());
		nativeWebView.IsNativeWebViewOpaque(0);
		idle();
		assertEquals(Color.TRANSPARENT, shadowOf(webView()).getBackgroundColor());

		nativeWebView.DestroyNativeWebView();
		idle();
		// Destroy removes the WebView from the shared root.
		assertEquals(0, rootLayout.getChildCount());
	}

	@Test
	public void placingBeforeTheSetupHasRunWaitsForIt() throws Exception {
		// Unity builds the view on its own thread, so the setup is only posted.
		root.set(null, null);
		// The view built below starts on a thread of its own and is joined, so its posted setup
		// has not yet run when the placement calls arrive.
		NativeWebViewAndroid[] built = new NativeWebViewAndroid[1];
		Thread unity = new Thread(() -> built[0] = new NativeWebViewAndroid());
		unity.start();
		unity.join();
		built[0].SetNativeWebViewPosition(10, 20);
		built[0].SetNativeWebViewSizeAndPosition(200, 100, 10, 20);
		// Calls made before the setup runs neither throw nor stop it: after idling, the root holds
		// a WebView.
		idle();
		assertTrue(((FrameLayout) root.get(null)).getChildAt(0) instanceof WebView);
	}

	@Test
	public void rendersToAJpegOrATransparentPng() {
		String dir = folder.getRoot().getAbsolutePath();
		// Rendering is delayed; 200 ms of looper time lets the image be written and reported.
		nativeWebView.RenderNativeWebViewToImage(dir, "page", 64, 48);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		// An opaque view is saved as name.jpg at the requested 64 by 48.
		File jpeg = new File(dir, "page.jpg");
		assertEquals(List.of("WebView|NativeWebViewTextureWasUpdated|" + jpeg.getAbsolutePath()), messages());
		Bitmap image = BitmapFactory.decodeFile(jpeg.getPath());
		assertEquals(64, image.getWidth());
		assertEquals(48, image.getHeight());

		// Once the view is not opaque, the same call writes page.png instead.
		nativeWebView.IsNativeWebViewOpaque(0);
		nativeWebView.RenderNativeWebViewToImage(dir, "page", 64, 48);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals("WebView|NativeWebViewTextureWasUpdated|" + new File(dir, "page.png").getAbsolutePath(), messages().get(1));
		assertTrue(new File(dir, "page.png").length() > 0);

		nativeWebView.DestroyNativeWebView();
		idle();
		// After destroy, rendering fails at once and sends a load-failure message.
		nativeWebView.RenderNativeWebViewToImage(dir, "page", 64, 48);
		assertEquals("WebView|NativeWebViewDidFailLoad|WebView is null!", messages().get(2));
	}

	@Test
	public void rendersIntoATexture() {
		// The texture id, 7 here, comes back in the message when rendering finishes.
		nativeWebView.RenderWebViewToTextureWithId(7, 32, 32);
		idle();
		assertEquals(List.of("WebView|NativeWebViewDidFinishRendering|7"), messages());
	}

	@Test
	public void evaluatesJavaScriptThroughThePage() {
		// The script is wrapped in a javascript: URL that hands its value, made a string by +"",
		// to returnedJSValue on the exposed interface.
		nativeWebView.EvaluateJavaScript("document.title");
		idle();
		String loaded = shadowOf(webView()).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith("javascript: window.NativeAndoidJSInterface.returnedJSValue("));
		assertTrue(loaded, loaded.contains("return document.title+\"\";"));

		// The page answers through the interface the WebView exposes.
		NativeWebViewAndroid page = (NativeWebViewAndroid) shadowOf(webView()).getJavascriptInterface("NativeAndoidJSInterface");
		// The exposed object is a NativeWebViewAndroid, and its returnedJSValue sends the value to
		// Unity.
		page.returnedJSValue("Book");
		assertEquals(List.of("WebView|NativeWebViewDidEvaluateJavaScript|Book"), messages());
	}

	/**
	 * Relies on the root's first child being the WebView.
	 */
	private WebView webView() {
		return (WebView) rootLayout.getChildAt(0);
	}

	/**
	 * Compares all four values as one list, so a failure shows them together.
	 */
	private void assertPlacement(int width, int height, int left, int top) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView().getLayoutParams();
		assertEquals(List.of(width, height, left, top), List.of(params.width, params.height, params.leftMargin, params.topMargin));
	}

	/**
	 * Runs only tasks due now; delayed work such as the finish message or a render needs
	 * ShadowLooper.idleMainLooper with a time.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
