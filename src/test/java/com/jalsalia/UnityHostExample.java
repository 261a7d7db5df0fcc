/*
 * Runs the library's plug-ins in the order a Unity script would call them, on a Robolectric
 * device, then prints what came back. It prints each message UnityPlayer logged, the intent
 * started for mail, and the last toast's text. A web view gets HTML and is rendered to an image, a
 * recorder starts and stops, a mail is sent and a toast is shown. Idling the main looper runs the
 * posted and delayed work before anything is printed.
 */
package com.jalsalia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jalsalia.audio.NativeAudioRecorderAndroid;
import com.jalsalia.finn.InfoToast;
import com.jalsalia.finn.MailComposer;
import com.jalsalia.web.NativeWebViewAndroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The library's start: does what a Unity script does, with Robolectric as the Android device,
 * and prints what Unity gets back. Run it with README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	public void run() throws Exception {
		// Starts the activity and stores it in UnityPlayer.currentActivity before any plug-in is
		// created.
		Activity unityActivity = UnityHost.start();

		NativeWebViewAndroid webView = new NativeWebViewAndroid();
		webView.SetGameObjectNameForBridgeCallbacks("InGameWebView");
		webView.LoadHtmlStringWithBaseURL("<h1>Chapter 1</h1>", "/sdcard/book/index.html");
		File pages = new File(System.getProperty("java.io.tmpdir"), "unity-host-example");
		pages.mkdirs();
		// Writes page1 into pages at 320 by 240; rendering is delayed, so the 200 ms idle below
		// lets the image be written and reported.
		webView.RenderNativeWebViewToImage(pages.getAbsolutePath(), "page1", 320, 240);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

		NativeAudioRecorderAndroid recorder = NativeAudioRecorderAndroid.getInstance();
		recorder.SetGameObjectNameForBridgeCallbacks("AudioRecorder");
		recorder.SetOutputFilePath(new File(pages, "voice.m4a").getAbsolutePath());
		// A 5 second limit that the stop on the next line ends at once, so Unity gets both a start
		// and a stop message.
		recorder.StartRecordingForDuration(5);
		recorder.StopRecording();

		new MailComposer().SendMail("My score", "I read chapter 1");
		new InfoToast().showInfoMessage("Chapter saved");
		// Runs the posted main-looper work so the chooser and toast exist before they are printed.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Unity received:");
		for (String message : UnityHost.messages()) {
			System.out.println("  " + message);
		}
		System.out.println("Mail chooser started: " + shadowOf(unityActivity).getNextStartedActivity());
		System.out.println("Toast shown: " + ShadowToast.getTextOfLatestToast());
	}
}
