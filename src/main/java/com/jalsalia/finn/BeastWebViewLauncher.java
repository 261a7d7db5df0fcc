/*
 * Starts BeastWebViewAndroid from Unity's current activity with either a URL or an HTML string.
 * Before starting it, each load registers this launcher as the activity's launcher, so page-load
 * results come back through callUnityMethod. The remaining methods then show, hide, resize or
 * close whichever activity is open. Set the game object name before loading, because
 * callUnityMethod sends to it. Each load starts a new activity, and the static launcher field
 * holds the last launcher that called a load.
 */
package com.jalsalia.finn;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class BeastWebViewLauncher {


    private static Activity unityActivity;

    public BeastWebViewLauncher() {
        Log.d("Unity", "BeastWebViewLauncher constructor");
        unityActivity = UnityPlayer.currentActivity;
    }

    // the unity gameObjectName where the InGame Webview listens
    protected String gameObjectName;

    public void setGameObjectNameForBridgeCallbacks(String gameObject) {
        Log.d("Unity", "setGameObjectNameForBridgeCallbacks");
        gameObjectName = gameObject;
    }

    /**
     * The base URL resolves relative links in the HTML. BeastWebViewAndroid.onCreate uses the HTML
     * only when no URL extra is present, which holds here because no URL is put.
     */
    public void LoadHtmlStringWithBaseURL(String html, String baseurl) {
        Log.d("Unity", "load html with base url " + baseurl);
        Activity currentActivity = UnityPlayer.currentActivity;
        Intent intent = new Intent(currentActivity, BeastWebViewAndroid.class);
        intent.putExtra(BeastWebViewAndroid.BeastWebViewAndroidHtml, html);
        intent.putExtra(BeastWebViewAndroid.BeastWebViewAndroidBaseUrl, baseurl);
        // This is set before starting, so the new activity's WebViewClient callbacks reach this
        // launcher's game object.
        BeastWebViewAndroid.launcher = this;
        currentActivity.startActivity(intent);
    }


    public void loadURL(String url) {
        Log.d("Unity", "load url " + url);
        Activity currentActivity = UnityPlayer.currentActivity;
        Intent intent = new Intent(currentActivity, BeastWebViewAndroid.class);
        intent.putExtra(BeastWebViewAndroid.BeastWebViewAndroidUrl, url);
        BeastWebViewAndroid.launcher = this;
        currentActivity.startActivity(intent);
    }

    // The next three act on the open BeastWebViewAndroid on its UI thread, and do nothing when none is open.
    public void setWebViewVisibility(final boolean visibility) {
        final BeastWebViewAndroid activity = BeastWebViewAndroid.openActivity;
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // INVISIBLE keeps the view's layout space, unlike GONE.
                    activity.webView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
    }

    public void setNativeWebViewSize(final int width, final int height) {
        Log.d("Unity", "setNativeWebViewSize to (" + width + "," + height + ")");
        final BeastWebViewAndroid activity = BeastWebViewAndroid.openActivity;
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Width and height are in pixels, as FrameLayout.LayoutParams takes them, and
                    // they replace the MATCH_PARENT params set when the view was added.
                    activity.webView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
                }
            });
        }
    }

    public void DestroyNativeWebView() {
        final BeastWebViewAndroid activity = BeastWebViewAndroid.openActivity;
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // finish leads to onDestroy, which clears openActivity only if it still points
                    // at this activity.
                    activity.finish();
                }
            });
        }
    }

    // call Unity with two string parameters and the help of the given callback Method
    protected void callUnityMethod(String callBackMethodName, String parameter) {
        UnityPlayer.UnitySendMessage(gameObjectName, callBackMethodName, parameter);
    }
}
