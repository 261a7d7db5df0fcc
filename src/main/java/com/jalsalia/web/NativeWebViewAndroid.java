package com.jalsalia.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.jalsalia.unityutils.UnityCommunication;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("SetJavaScriptEnabled")
public class NativeWebViewAndroid extends UnityCommunication implements
		INativeWebViewAndroid {
	
	//TODO: disable logging before release
	private static String LOG_TAG = "Android";
	/**
	 * This name must match both addJavascriptInterface and the window.<name> call built in
	 * executeJS.
	 */
	private static String INTERFACE_NAME = "NativeAndoidJSInterface";
	/**
	 * Static, so one root layout is shared by every instance. Each instance adds its own WebView
	 * to it.
	 */
	private static FrameLayout rootLayout; // hosts the WebView

	private static Activity unityActivity;

	private String baseUrl;
	private String htmlString;
	private WebView textbookReaderWebView;
	private int webViewWidth;
	private int webViewHeight;
	private String webViewImageFile;
	private WebViewClient webViewClient;
	private boolean isReload = false;
	private final int DELAY = 200; // milliseconds
	private Handler handler;
	private boolean opaque = true;
	/**
	 * Margins in pixels that push the WebView outside the visible area when it is not on top.
	 */
	private static int offScreenMarginLeft = 3000; // offset to hide the WebView
													// (outside visible area)
	private static int offScreenMarginTop = 2000;

	private int webViewLeftMargin = 0;
	private int webViewTopMargin = 0;
	protected boolean isVisible = false;
	private boolean isOnTopOfAll = true;
	
	/**
	 * Setup is only posted to the UI thread, so textbookReaderWebView stays null until it runs.
	 * That is why most methods check for null.
	 */
	public NativeWebViewAndroid() {
		super();
		setupWebView();
	}

	/**
	 * Initialize the WebView on the UI thread.
	 */
	private void setupWebView() {
		unityActivity = UnityPlayer.currentActivity;
		unityActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d(LOG_TAG, "setupWebView");
				// Must run first: configureWebView and setupWebViewWebClient both dereference the
				// WebView it creates.
				createLayoutAndAddWebViewToLayout();
				configureWebView();
				setupWebViewWebClient();
			}
		});
	}

	private void setupWebViewWebClient() {
		webViewClient = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, final String url) {
				/*
				 * The value of the argument DELAY is 200 milliseconds. This is
				 * to prevent firing of 'NativeWebViewDidFinishLoad' method when
				 * using 'loadData...' to reload the content of the WebView.
				 */
				if (!isReload) {

					// After a 200 ms delay this reports DidFinishLoad, passing the finished url as
					// the message. It is skipped while isReload is true.
					view.postDelayed(new Runnable() {

						@Override
						public void run() {
							callUnityMethod(UnityMessageMethodName_DidFinishLoad,
									url);
						}
					}, DELAY);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				callUnityMethod(UnityMessageMethodName_DidFailLoad,
						description);
			}
		};
		textbookReaderWebView.setWebViewClient(webViewClient);
		textbookReaderWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Log.d("MyApplication", cm.message() + " -- From line "
						+ cm.lineNumber() + " of "
						+ cm.sourceId());
				// Returning true marks the console message as handled.
				return true;
			}
		});

	}

	/**
	 * Configure the WebProperties like JavaScript support, debugging, etc.
	 */
	@SuppressLint("NewApi")
	private void configureWebView() {
		// Set required WebView (settings) properties

		WebSettings textbookWebviewSettings = textbookReaderWebView
				.getSettings();
		textbookWebviewSettings.setJavaScriptEnabled(true); // for
															// initializing the
															// JavascriptBridge

		// Set other WebView settings
		textbookReaderWebView.setHorizontalScrollBarEnabled(false);
		textbookReaderWebView.setVerticalScrollBarEnabled(false);

		// Hide the Android view when loading 'URL'
		if (isVisible)
			textbookReaderWebView.setVisibility(View.VISIBLE);
		else
			textbookReaderWebView.setVisibility(View.INVISIBLE);
		
		// The opaque flag also decides JPEG or PNG output in saveTextureToFile.
		if (opaque)
			textbookReaderWebView.setBackgroundColor(Color.WHITE);
		else
			textbookReaderWebView.setBackgroundColor(Color.TRANSPARENT);

		textbookReaderWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// WebView content is zoomed by default
		textbookReaderWebView.setInitialScale(100);

		// Set caching properties.
		textbookWebviewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Static setting that applies to every WebView in the process. It needs API 19 or
			// later, and is on only in a debuggable build.
			WebView.setWebContentsDebuggingEnabled((unityActivity.getApplicationInfo().flags
					& ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

	}

	/*
	 * Note: This view is created on the UI thread and all operations on the
	 * View should be done by it only.
	 */
	private void createLayoutAndAddWebViewToLayout() {

		// Created once and reused by later instances. addContentView lays it full-screen over the
		// activity's existing content.
		if (rootLayout == null) {
			Log.d(LOG_TAG, "create rootlayout");
			rootLayout = new FrameLayout(unityActivity); // Create a new parent
															// layout which
															// will host the
															// textbookWebView.

			unityActivity.addContentView(rootLayout, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		if (textbookReaderWebView == null) {
			Log.d(LOG_TAG, "create WebView");
			textbookReaderWebView = new WebView(unityActivity);
			// Exposes returnedJSValue to page scripts under INTERFACE_NAME.
			textbookReaderWebView
					.addJavascriptInterface(this, INTERFACE_NAME);
		}
		// Add the webView as the child of the new parent view
		rootLayout.addView(textbookReaderWebView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

	}

	/**
	 * Update the size of the webView.
	 * 
	 * @return {@code true} if size is updated, else {@code false}
	 */
	private boolean updateWebViewSize() {
		// Update the size if it is not equal to the set webView height-width
		if (textbookReaderWebView.getHeight() != webViewHeight
				|| textbookReaderWebView.getWidth() != webViewWidth) {
			// The size check runs on the calling thread, but the resize is only posted. A true
			// result means the new size is queued, not yet laid out.
			unityActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Log.d(LOG_TAG, "updateWebViewSize: "+webViewWidth + webViewHeight);
					// Modify the width and height of the LayoutParams
					LayoutParams lp = textbookReaderWebView
							.getLayoutParams();
					lp.width = webViewWidth;
					lp.height = webViewHeight;

					// Apply the changes to the Layout of the WebView
					textbookReaderWebView
							.setLayoutParams(lp);

				}
			});

			return true;
		}

		return false;

	}

	@Override
	public void LoadURL(final String url) {
		Log.d(LOG_TAG, "LoadURL: " + url);
		// Cleared so that onPageFinished reports DidFinishLoad for this load.
		isReload = false;
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textbookReaderWebView.loadUrl(url);
			}
		});
	}

	@Override
	public void LoadHtmlStringWithBaseURL(String htmlString,
			String baseHtmlFilePath) {
		Log.d(LOG_TAG, "LoadHtmlStringWithBaseURL: "+htmlString + "  file:" + baseHtmlFilePath);	
		
		// Relative resources resolve against this base. Example: "/sdcard/book/index.html" becomes
		// "file:/sdcard/book/index.html".
		this.baseUrl = "file:" + baseHtmlFilePath;
		this.htmlString = htmlString;
		
		// Cleared so that onPageFinished reports DidFinishLoad for this load.
		isReload = false;
		loadBaseUrlOnUIThread();
	}

	@Override
	public void SetNativeWebViewSize(int width, int height) {
		webViewWidth = width;
		webViewHeight = height;
		
		if (textbookReaderWebView != null) {
			updateWebViewSize();
		}
		
	}
	public void SetNativeWebViewPosition(int xPosition, int yPosition) {
		
		// Centres the view, then offsets it. A positive y moves it up. It uses the last width and
		// height set, so set the size first. Example: root 1080x1920, view 600x800, x=100, y=100
		// gives left 340, top 460. Before the posted setup has run there is nothing to place.
		if (rootLayout == null) {
			return;
		}
		webViewLeftMargin = rootLayout.getWidth() / 2 - webViewWidth / 2 + xPosition;
		webViewTopMargin = rootLayout.getHeight() / 2 - webViewHeight / 2 - yPosition;
		Log.d(LOG_TAG, webViewLeftMargin+" < -- > "+webViewTopMargin);
		if (textbookReaderWebView != null) {

			updateWebViewSizeAndPosition();
		}

	}

	public void SetNativeWebViewSizeAndPosition(int width, int height, int xPosition, int yPosition) {
		
		webViewWidth = width;
		webViewHeight = height;
		// Same centring as SetNativeWebViewPosition, applied to the new size.
		if (rootLayout == null) {
			return;
		}
		webViewLeftMargin = rootLayout.getWidth() / 2 - webViewWidth / 2 + xPosition;
		webViewTopMargin = rootLayout.getHeight() / 2 - webViewHeight / 2 - yPosition;
		
		if (textbookReaderWebView != null) {

			updateWebViewSizeAndPosition();
		}

	}
	
	private void updateWebViewSizeAndPosition() {
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(LOG_TAG, "updateWebViewSizeAndPosition: "+webViewLeftMargin + " - " + webViewTopMargin + " - " + webViewWidth +"  "+ webViewHeight);
				FrameLayout.LayoutParams params;
				
				params = (FrameLayout.LayoutParams) textbookReaderWebView.getLayoutParams();
				// When not on top, the view keeps its size but is moved to the off-screen margins.
				if (isOnTopOfAll) {
					params.setMargins(webViewLeftMargin, webViewTopMargin, 0, 0);
				} else {
					params.setMargins(offScreenMarginLeft, offScreenMarginTop, 0, 0);
				}
				params.width = webViewWidth;
				params.height = webViewHeight;
				textbookReaderWebView.setLayoutParams(params);
			}
		});
	}
	
	public void RenderNativeWebViewToImage(String filePath, String filename,
			int width, int height) {
		
		// The final file gets ".jpg" or ".png" appended, depending on opaque.
		webViewImageFile = filePath + "/" + filename;

		// TODO: remove logging before release
		Log.d(LOG_TAG, "RenderNativeWebViewToImage: "+webViewImageFile +" "+ width+" " +height);
		webViewWidth = width;
		webViewHeight = height;
		
		if (textbookReaderWebView != null) {
		
			//TODO: check if required, webView doesn't understand the updated width when set in "DidFinishLoad"
			boolean webViewSizeChanged = updateWebViewSize();
			
			
			// A pending resize has not been laid out yet, so rendering waits 200 ms. Otherwise the
			// bitmap would use the old layout. new Handler() binds to the calling thread's Looper,
			// so that thread needs one.
			if (webViewSizeChanged) {
				// TODO: understand why the WebView doesn't understand its
				// size
				// change unless I create delay,

				// create delay in rendering. 200 ms delay is also required.
				handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						renderWebViewToTextureOnUIThread();
					}
				}, DELAY);
			}
			else {
				renderWebViewToTextureOnUIThread();
			}
			
		} else {
			// Invoke 'NativeWebViewDidFailLoad' of UnityEvent
			callUnityMethod(UnityMessageMethodName_DidFailLoad,
					"WebView is null!");
		}
	}
	
	private void loadBaseUrlOnUIThread() {
		unityActivity
				.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// TODO: remove logging statements before release
						textbookReaderWebView.clearCache(true);
						
						Log.d(LOG_TAG, "loadBaseUrlOnUIThread with delay: "+webViewWidth +" "+ webViewHeight);
						textbookReaderWebView.loadDataWithBaseURL(
								baseUrl, htmlString, "text/html", "utf-8", null);
					}
				});
	}

	private void renderWebViewToTextureOnUIThread() {

		// Render WebView on the UI thread
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				renderWebViewToTexture();
			}
		});
	}

	private void renderWebViewToTexture() {

		if (textbookReaderWebView != null) {

			final Bitmap renderedBitmap = drawWebViewToBitmap();

			// Save bitmap to file and return the path
			final String filePath = saveTextureToFile(renderedBitmap,
					webViewImageFile);

			// Call the 'NativeWebViewTextureWasUpdated' of UnityEvent class, unless saving failed
			if (filePath != null) {
				callUnityMethod(UnitymessageMethodName_TextureWasUpdated,
						filePath);
			}

			// Release the renderedBitmap resources
			renderedBitmap.recycle();

		}
	}

	/**
	 * Draws the WebView at webViewWidth x webViewHeight into a new Bitmap. Runs on the UI thread.
	 */
	private Bitmap drawWebViewToBitmap() {
		// TODO: remove logging statements before release
		Log.d(LOG_TAG, "renderWebViewToTexture: " +webViewWidth +" "+ webViewHeight);
		// createBitmap throws when width or height is 0 or less, so a size must be set before
		// rendering. ARGB_8888 uses 4 bytes per pixel: 1024x768 takes about 3 MB.
		final Bitmap renderedBitmap = Bitmap.createBitmap(webViewWidth,
				webViewHeight, Bitmap.Config.ARGB_8888);
		final Canvas c = new Canvas(renderedBitmap);

		// correctly position the WebView for saving it into a Bitmap
		c.translate(-textbookReaderWebView.getScrollX(),
				-textbookReaderWebView.getScrollY());

		// Only draw to canvas the visible areas of the webView.
		textbookReaderWebView.draw(c);
		return renderedBitmap;
	}

	/**
	 * Saves the file to the given filePath.
	 * 
	 * @param renderedBitmap
	 *            {@code Bitmap} object that needs to be saved to filesystem
	 * @param filePath
	 *            is the destination file to save the texture.
	 * @return Absolute path of the saved file, or {@code null} when it could not be written;
	 *         Unity then gets 'NativeWebViewDidFailLoad' with the error.
	 */
	private String saveTextureToFile(Bitmap renderedBitmap, String filePath) {
		File file;
		// To maintain the transparency we should save the file as .png image
		if (opaque) {
			// JPEG has no alpha channel, so transparent views are saved as PNG. PNG ignores the
			// quality value of 100.
			file = new File(filePath + ".jpg");
		} else {
			file = new File(filePath + ".png");
		}
		
		try (FileOutputStream fOut = new FileOutputStream(file)) {
			if (opaque) {
				renderedBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						fOut);
			} else {
				renderedBitmap.compress(Bitmap.CompressFormat.PNG, 100,
						fOut);
			}
			fOut.flush();

		} catch (IOException e) {
			e.printStackTrace();
			callUnityMethod(UnityMessageMethodName_DidFailLoad, e.toString());
			return null;
		}

		return file.getAbsolutePath();
	}

	@Override
	public void DestroyNativeWebView() {
		
		if (unityActivity != null) {
			unityActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (textbookReaderWebView != null) {
						Log.d(LOG_TAG, "destroy WebView");

						// Detached from the layout and destroyed. After the field is nulled, later
						// calls take their null branches, and nothing here creates a new WebView.
						rootLayout.removeView(textbookReaderWebView);
						textbookReaderWebView.destroy();
						
						textbookReaderWebView = null;
					}
				}
			});
			
		}
		
	}

	@Override
	public void RenderWebViewToTextureWithId(final int textureId, int width,
			int height) {
		webViewWidth = width;
		webViewHeight = height;
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (textbookReaderWebView != null) {
					final Bitmap renderedBitmap = drawWebViewToBitmap();
					// Upload into the GL texture that Unity created under textureId.
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
					GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, renderedBitmap, 0);
					renderedBitmap.recycle();
					callUnityMethod(UnitymessageMethodName_DidFinishRendering,
							String.valueOf(textureId));
				}
			}
		});
	}

	@Override
	public void IsNativeWebViewOpaque(int value) {
		if( value == 1) {
			opaque = true;
		} else {
			opaque = false;
		}
		
		if (unityActivity != null) {
			unityActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (textbookReaderWebView != null) {
						// Re-adding puts the WebView last among rootLayout's children, so it draws
						// above siblings. It keeps its existing layout params.
						rootLayout.removeView(textbookReaderWebView);

						Log.d(LOG_TAG, "opaque: "+ opaque);
						if (opaque) {
							textbookReaderWebView.setBackgroundColor(Color.WHITE);
						} else {
							textbookReaderWebView.setBackgroundColor(Color.TRANSPARENT);
						}
						
						rootLayout.addView(textbookReaderWebView);
					}
				}
			});
		}

	}

	@Override
	public void IsNativeWebViewVisible(int value) {
		// Changes the "isVisible" field when requested.
		if( value == 1){
			isVisible = true;
		} else {
			isVisible = false;
		}
		
		if (unityActivity != null) {
			unityActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (textbookReaderWebView != null) {
						// Removed and re-added so it ends up last in rootLayout, the same as in
						// IsNativeWebViewOpaque.
						rootLayout.removeView(textbookReaderWebView);
						Log.d(LOG_TAG, "isVisible: "+ isVisible);
					
						if (isVisible) {
							textbookReaderWebView.setVisibility(View.VISIBLE);
						} else {
							// Since View.GONE removes the webView
							// from hierarchical layout,
							// View.INVISIBLE would suffice.
							textbookReaderWebView.setVisibility(View.INVISIBLE);
						}
						
						rootLayout.addView(textbookReaderWebView);
					}
				}
			});
		}
	}

	@Override
	public void IsNativeWebViewOnTopOfAll(final int value) {
		// Move the WebView to a offScreen location when false.
		if (value == 1) {
			isOnTopOfAll = true;
		} else {
			isOnTopOfAll = false;
		}
		
		if (textbookReaderWebView != null) {
			Log.d(LOG_TAG, "isOnTopOfAll: "+ isOnTopOfAll);
			if (isOnTopOfAll) {
				updateWebViewSizeAndPosition();
			}
			else {
				updateWebViewSizeAndPosition();
			}
			
			Log.d(LOG_TAG, "webview offset: " + textbookReaderWebView.getLeft() + " " + textbookReaderWebView.getTop()+" "+textbookReaderWebView.getWidth()+ " "+textbookReaderWebView.getHeight());
		}
	}

	@Override
	public void EvaluateJavaScript(String javaScriptString) {
		// Invoke this method with Valid JavaScript string.
		//TODO: remove logging code
		Log.d(LOG_TAG, "executeJS: "+javaScriptString);
		executeJS(javaScriptString);
	}
	/*
	 * Execute the JavaScript expression 'expression' and pass its result, as a
	 * string, to returnedJSValue. An empty string is passed if evaluation
	 * throws.
	 */
	private void executeJS(final String expression) {
		// Since all the WebView operations should be done on the UI thread run
		// the following commands on the UI thread.
		unityActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (textbookReaderWebView != null) {
						
						String jsExecutionCode = "javascript: window."
								+ INTERFACE_NAME
								+ ".returnedJSValue((function(){"
								+ "try{return " + expression
								+ "+\"\";} catch(js_eval_err){return '';}"
								+ "})())";
						Log.d(LOG_TAG, "jsExecutionCode: "+jsExecutionCode);
						
						textbookReaderWebView.loadUrl(jsExecutionCode);
				}
			}
		});

	}

	/**
	 * Invoked from current page to return the result of evaluated JavaScript
	 * expression.
	 * 
	 * @param jsResult
	 *            – Result from the injected JavaScript that was executed with
	 *            {@link NativeWebViewAndroid#EvaluateJavaScript} method.
	 */
	@JavascriptInterface
	public void returnedJSValue(String jsResult) {
		// Pass the extracted values back to UnityEngine by making a call to
		// 'NativeWebViewDidEvaluateJavaScript' method.
		callUnityMethod(UnityMessageMethodName_DidInjectJavaScript, jsResult);
	}

}
