package com.jalsalia.finn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * This class simulates the behavior of a webView, for Android we show a
 * seperate Activity for the WebView, as we do not have IOS WebViews
 */
@SuppressLint("SetJavaScriptEnabled")
public class BeastWebViewAndroid extends Activity {

    /**
     * Intent extra key for the URL. BeastWebViewLauncher.loadURL puts it and onCreate reads it.
     */
    public static String BeastWebViewAndroidUrl = "BeastWebViewAndroidUrl";
    /**
     * Intent extra keys for the HTML and its base URL. BeastWebViewLauncher.LoadHtmlStringWithBaseURL
     * puts them and onCreate reads them.
     */
    public static String BeastWebViewAndroidHtml = "BeastWebViewAndroidHtml";
    public static String BeastWebViewAndroidBaseUrl = "BeastWebViewAndroidBaseUrl";

    /**
     * The launcher that started this activity, whose game object gets the load callbacks, and the
     * activity now open, which the launcher shows, hides, sizes and closes.
     */
    static BeastWebViewLauncher launcher;
    static BeastWebViewAndroid openActivity;
    private static final String UNITY_TAG = "Unity";

    final String UnityMessageMethodName_DidFinishLoad = "NativeWebViewDidFinishLoad";
    final String UnityMessageMethodName_DidFailLoad = "NativeWebViewDidFailLoad";
    final String UnityMessageMethodName_DidInjectJavaScript = "NativeWebViewDidEvaluateJavaScript";
    final String UnitymessageMethodName_DidFinishRendering = "NativeWebViewDidFinishRendering";
    final String UnitymessageMethodName_TextureWasUpdated = "NativeWebViewTextureWasUpdated";

    private WebViewClient webViewClient;
    WebView webView;

    /**
     * Each activity has its own root layout as its content view.
     */
    private FrameLayout rootLayout;

    private final int DELAY = 200;

    private boolean isReload = false;

    @Override
    protected void onCreate(Bundle savedBundleInstanceState) {
        super.onCreate(savedBundleInstanceState);
        setupWebView();
        openActivity = this;

        Intent startIntent = getIntent();
        String url = startIntent.getStringExtra(BeastWebViewAndroidUrl);
        String html = startIntent.getStringExtra(BeastWebViewAndroidHtml);

        // loadURL puts the URL extra, LoadHtmlStringWithBaseURL the HTML. An empty URL leaves the
        // view blank.
        if (url != null && !url.isEmpty()){
            Log.d(UNITY_TAG, "load url from passed intent " + url);
            webView.loadUrl(url);
        } else if (html != null) {
            webView.loadDataWithBaseURL(startIntent.getStringExtra(BeastWebViewAndroidBaseUrl), html, "text/html", "utf-8", null);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (openActivity == this) {
            openActivity = null;
        }
    }

    private void setupWebView() {
        Log.d(UNITY_TAG, "setupWebView");
        createLayoutAndAddWebViewToLayout();
        // configureWebView uses the webView created in the previous step, so this order must stay.
        configureWebView();
    }

    /**
     * creates the root layout used as content view and adds the webView to it
     */
    private void createLayoutAndAddWebViewToLayout() {
        Log.d(UNITY_TAG, "createLayoutAndAddWebViewToLayout");

        if (null == rootLayout) {
            rootLayout = new FrameLayout(this);

            setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (null == webView) {
            webView = new WebView(this);
        }

        rootLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * configures the webView instance prepairing for rendering
     */
    @SuppressLint("NewApi")
    private void configureWebView() {
        Log.d(UNITY_TAG, "configureWebView");
        // show no scrollbars
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        // The scale is in percent, so 100 shows the page unzoomed.
        webView.setInitialScale(100);

        // Load results go to the launcher's game object.
        webViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                launcher.callUnityMethod(UnityMessageMethodName_DidFinishLoad, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                launcher.callUnityMethod(UnityMessageMethodName_DidFailLoad, description);
            }
        };
        webView.setWebViewClient(webViewClient);
    }

}
