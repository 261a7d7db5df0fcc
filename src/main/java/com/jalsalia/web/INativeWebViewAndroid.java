/*
 * Sets the contract between Unity and the Android web view: the constants name the Unity methods
 * called back as events, and the abstract methods are the calls Unity makes into the plugin.
 */
package com.jalsalia.web;

public interface INativeWebViewAndroid {

	// Fire these events
	public static final String UnityMessageMethodName_DidFailLoad = "NativeWebViewDidFailLoad";
	public static final String UnitymessageMethodName_TextureWasUpdated = "NativeWebViewTextureWasUpdated";
	public static final String UnityMessageMethodName_DidFinishLoad = "NativeWebViewDidFinishLoad";
	/**
	 * The value names the evaluate event; the implementation sends it the string result of
	 * EvaluateJavaScript, or an empty string when evaluation throws.
	 */
	public static final String UnityMessageMethodName_DidInjectJavaScript = "NativeWebViewDidEvaluateJavaScript";
	public static final String UnitymessageMethodName_DidFinishRendering = "NativeWebViewDidFinishRendering";
	
	// Listen to these functions
	
	public abstract void SetNativeWebViewSize(int width, int height);
	public abstract void DestroyNativeWebView();
	public abstract void LoadURL(String url);
	public abstract void LoadHtmlStringWithBaseURL(String htmlString,
			String baseHtmlFilePath);
	public abstract void SetGameObjectNameForBridgeCallbacks(String name);
	public abstract void RenderWebViewToTextureWithId(int textureId, int width, int height);
	/**
	 * In the implementation these int flags read 1 as true and any other value as false.
	 */
	public abstract void IsNativeWebViewOpaque(int intOpaque);
	public abstract void IsNativeWebViewVisible(int intVisible);
	public abstract void IsNativeWebViewOnTopOfAll(int intOnTopOfAll);
	public abstract void EvaluateJavaScript(String javaScriptString);
}
