/*
 * Tests the login flow: StartWebView opens WebViewActivity at the authorize URL, and the test
 * feeds it page starts through the WebView's client. When a page carries a result, part of its URL
 * goes to the game object named for the platform, and the activity finishes. Pages without a
 * result leave the login open and send nothing. Logout clears the cookies.
 */
package com.jalsalia.finn;

import static com.jalsalia.UnityHost.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.jalsalia.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebLauncherTest {

	/**
	 * Platform type codes passed to the launcher; the game object names in the expected messages
	 * show which platform each code selects.
	 */
	private static final int SINAWEIBO = 0, FACEBOOK = 6, TWITTER = 7;
	private static final String AUTHORIZE = "https://auth.example.com/authorize";

	private WebViewActivity login;
	private WebView webView;

	@Test
	public void loginSendsTheCodeAndCloses() {
		openLogin(FACEBOOK);
		assertEquals(AUTHORIZE, shadowOf(webView).getLastLoadedUrl());

		// A page on the way to the callback keeps the login open and sends nothing.
		pageStarted("https://auth.example.com/login?next=authorize");
		assertFalse(login.isFinishing());
		assertEquals(List.of(), messages());

		// The query after the ? is sent whole, here code=abc&state=1, and the activity finishes.
		pageStarted("https://game.example.com/callback?code=abc&state=1");
		assertTrue(login.isFinishing());
		assertEquals(List.of("Facebook|AuthCallback|code=abc&state=1"), messages());
	}

	@Test
	public void loginTakesAnAccessTokenOrAnOAuth1VerifierWhereItCounts() {
		openLogin(SINAWEIBO);
		// For this platform an access_token in the fragment counts, and the whole fragment after #
		// is sent.
		pageStarted("https://game.example.com/callback#access_token=t1&expires_in=60");
		assertTrue(login.isFinishing());

		openLogin(TWITTER);
		// For Twitter an oauth_verifier counts, but only oauth_token=t2 is sent, not the whole
		// query.
		pageStarted("https://game.example.com/callback?oauth_verifier=v1&oauth_token=t2");
		assertTrue(login.isFinishing());

		// The same URL does not end a Facebook login, so the verifier counts only for some
		// platforms.
		openLogin(FACEBOOK);
		pageStarted("https://game.example.com/callback?oauth_verifier=v1&oauth_token=t2");
		assertFalse(login.isFinishing());

		// Messages pile up across the three logins in this test, so the list holds both results in
		// order.
		assertEquals(List.of("SinaWeibo|AuthCallback|access_token=t1&expires_in=60",
				"Twitter|AuthCallback|oauth_token=t2"), messages());
	}

	@Test
	public void logoutRemovesEveryCookie() {
		UnityHost.start();
		CookieManager cookies = CookieManager.getInstance();
		cookies.setCookie("https://a.example.com", "session=1");
		cookies.setCookie("https://b.example.com", "token=2");

		new WebLauncher().Logout(TWITTER);
		// Cookies for every domain are gone, not only the platform's.
		assertFalse(cookies.hasCookies());
		assertNull(cookies.getCookie("https://a.example.com"));
	}

	private void openLogin(int platformType) {
		Activity unityActivity = UnityHost.start();
		new WebLauncher().StartWebView(platformType, AUTHORIZE);
		// Builds the activity from the intent StartWebView started, so the platform type and URL
		// arrive as they would on a device.
		login = Robolectric.buildActivity(WebViewActivity.class, shadowOf(unityActivity).getNextStartedActivity())
				.setup().get();
		// The WebView is the first child of the content view's first child.
		ViewGroup content = login.findViewById(android.R.id.content);
		webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private void pageStarted(String url) {
		shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
	}
}
