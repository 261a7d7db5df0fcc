package com.jalsalia.finn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

public class WebViewActivity extends Activity {

    private static FrameLayout layout = null;
    private WebView mWebView;
    PlatformType platformType;
    String oauthUrl;

    /**
     * Indexed by PlatformType ordinal, so the order must match the enum. Each entry is the Unity
     * game object that receives AuthCallback.
     */
    String[] platformGameObjects = new String[]{"SinaWeibo", "TencentWeibo", "Renren", "Kaixin", "Douban", "Weixin", "Facebook", "Twitter", "Linkedin", "Foursquare", "GooglePlus"};
    String[] platformNames = new String[]{"SinaWeibo", "TencentWeibo", "Renren", "Kaixin", "Douban", "Weixin", "Facebook", "Twitter", "Linkedin", "Foursquare", "GooglePlus"};


    /**
     * WebLauncher passes these as ints, so reordering changes which platform a given int means.
     */
    public enum PlatformType {
        PLATFORM_SINAWEIBO,
        PLATFORM_TENCENTWEIBO,
        PLATFORM_RENREN,
        PLATFORM_KAIXIN,
        PLATFORM_DOUBAN,
        PLATFORM_WEIXIN,
        PLATFORM_FACEBOOK,
        PLATFORM_TWITTER,
        PLATFORM_LINKEDIN,
        PLATFORM_FOURSQUARE,
        PLATFORM_GOOGLEPLUS,
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout relativeLayout = new RelativeLayout(this);

        mWebView = new WebView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The margin is in pixels and leaves a 40 px strip above the page.
        params.setMargins(0, 40, 0, 0); //substitute parameters for left, top, right, bottom
        mWebView.setLayoutParams(params);
        mWebView.setClipToPadding(false);

        relativeLayout.addView(mWebView);
        setContentView(relativeLayout);

        int intType = getIntent().getIntExtra("platformtype", 0);
        // The int must be a valid ordinal from 0 to 10. The default 0 maps to PLATFORM_SINAWEIBO.
        platformType = PlatformType.values()[intType];
        oauthUrl = getIntent().getStringExtra("url");

        //Configure a communication with the connection Provider URL
        mWebView.loadUrl(oauthUrl);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new CustomWebViewClient());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
        mWebView = null;
    }

    public class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // The checks run in order: code=, then access_token, then oauth_verifier. The first
            // match wins and sends the URL from that point on, e.g. ...?code=abc&x=1 sends
            // "code=abc&x=1".
            int i = url.indexOf("code=");
            if (i >= 0) {
                // 通过WebView URL 获取 Authorization Code Call to the Unity Implant
                UnityPlayer.UnitySendMessage(platformGameObjects[platformType.ordinal()], "AuthCallback", url.substring(i));
                // Closing the activity returns control to Unity once the callback is sent.
                finish(); // finish and go back to unity
                super.onPageStarted(view, url, favicon);
            } else {
                i = url.indexOf("access_token");
                if (i >= 0) {
                    // 通过WebView URL 获取 Authorization Access Token Call to the Unity Implant
                    UnityPlayer.UnitySendMessage(platformGameObjects[platformType.ordinal()], "AuthCallback", url.substring(i));
                    finish(); // finish and go back to unity
                    super.onPageStarted(view, url, favicon);
                } else {

                    // In Twitter OAuth 1.0, it will receive a callback url with the oauth_verifier and oauth_token
                    // but the url does not contain code= and access_token
                    // If we receive the url with oauth_verifier for Twitter OAuth 1.0 (and Linkedin in OAuth 1.0a), we can assume that this callback url is authenticated.
                    // Then we should parse this url to get oauth_token and we will pass oauth_token as auth code to the Unity ConnectionProvider Twitter
                    i = url.indexOf("oauth_verifier");
                    // oauth_verifier only counts for Twitter and LinkedIn. For other platforms the
                    // page just keeps loading.
                    if (i >= 0 && (platformType == PlatformType.PLATFORM_TWITTER || platformType == PlatformType.PLATFORM_LINKEDIN)) {
                        // The URL must also contain oauth_token. That part onward is passed to
                        // Unity as the auth code.
                        i = url.indexOf("oauth_token");
                        // 通过WebView URL 获取 Authorization Access Token Call to the Unity Implant
                        UnityPlayer.UnitySendMessage(platformGameObjects[platformType.ordinal()], "AuthCallback", url.substring(i));
                        finish(); // finish and go back to unity
                        super.onPageStarted(view, url, favicon);
                    } else {
                        super.onPageStarted(view, url, favicon);
                    }
                }
            }
        }

    }


}
