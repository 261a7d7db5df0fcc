package com.jalsalia.finn;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class BeastWebViewLauncher {


    private static Activity unityActivity;

    public BeastWebViewLauncher() {
        Log.d("Unity", "BeastWebViewLauncher constructor");
        // Captured once at construction. loadURL reads UnityPlayer.currentActivity again on each
        // call instead.
        unityActivity = UnityPlayer.currentActivity;
    }

    // the unity gameObjectName where the InGame Webview listens
    protected String gameObjectName;

    /**
     * This must be set before callUnityMethod runs, because messages go to this game object.
     */
    public void setGameObjectNameForBridgeCallbacks(String gameObject) {
        Log.d("Unity", "setGameObjectNameForBridgeCallbacks");
        gameObjectName = gameObject;
    }

    public void LoadHtmlStringWithBaseURL(String html, String baseurl) {
    }


    public void loadURL(String url) {
        Log.d("Unity", "load url " + url);
        Activity currentActivity = UnityPlayer.currentActivity;
        Intent intent = new Intent(currentActivity, BeastWebViewAndroid.class);
        // The key must match BeastWebViewAndroid, which loads this URL in its onCreate.
        intent.putExtra(BeastWebViewAndroid.BeastWebViewAndroidUrl, url);
        currentActivity.startActivity(intent);
    }

    public void setWebViewVisibility(boolean visibility) {
    }

    public void setNativeWebViewSize(int width, int height) {
        Log.d("Unity", "setNativeWebViewSize to (" + width + "," + height + ")");
    }

    public void DestroyNativeWebView() {

    }

    // call Unity with two string parameters and the help of the given callback Method
    protected void callUnityMethod(String callBackMethodName, String parameter) {
        UnityPlayer.UnitySendMessage(gameObjectName, callBackMethodName, parameter);
    }
}
