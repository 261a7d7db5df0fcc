/*
 * Opens WebViewActivity for a platform login page, and clears web cookies on logout.
 */
package com.jalsalia.finn;

import android.content.Intent;
import android.webkit.CookieManager;

import com.unity3d.player.UnityPlayer;

public class WebLauncher {
	public void StartWebView(int platformType, String url) {
		Intent intent = new Intent(UnityPlayer.currentActivity, WebViewActivity.class);
		// The activity maps this integer to PlatformType by ordinal, so it must be between 0 and
		// 10.
		intent.putExtra("platformtype", platformType);
		intent.putExtra("url", url);
		UnityPlayer.currentActivity.startActivity(intent);
	}

	public void Logout(int openPlatformType) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}
}
