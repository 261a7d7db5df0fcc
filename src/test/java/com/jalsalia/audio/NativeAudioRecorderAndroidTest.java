/*
 * Tests the recorder obtained through getInstance against ShadowMediaRecorder. Each start and stop
 * sends a message that names the output path. The tests check a duration cap that applies only to
 * its own recording, a second start that ends the first, and a prepare that fails. The current
 * MediaRecorder is read from the private field recorder by reflection, so each check runs on the
 * object that start actually created.
 */
package com.jalsalia.audio;

import static com.jalsalia.UnityHost.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;

import com.jalsalia.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.IOException;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAudioRecorderAndroidTest {

	private static final String TAKE = "/sdcard/take.m4a";
	private static final String STARTED = "Recorder|NativeAudioRecorderDidStartAudioRecording|" + TAKE;
	private static final String STOPPED = "Recorder|NativeAudioRecorderStoppedRecording|" + TAKE;

	private final NativeAudioRecorderAndroid recorder = NativeAudioRecorderAndroid.getInstance();

	@Before
	public void setUp() {
		UnityHost.start();
		recorder.SetGameObjectNameForBridgeCallbacks("Recorder");
		recorder.SetOutputFilePath(TAKE);
	}

	@Test
	public void recordsUntilStopped() throws Exception {
		recorder.StartRecording();
		assertTrue(recorder.IsRecording());
		assertEquals(List.of(STARTED), messages());
		assertEquals(TAKE, shadowOf(mediaRecorder()).getOutputPath());
		// Uses 300 ms of real time; the elapsed count must be at least 0.3 s, and the 5 s bound
		// only catches a clock that is far off.
		Thread.sleep(300);
		float seconds = recorder.GetRecordingTimeInSeconds();
		assertTrue(String.valueOf(seconds), seconds >= 0.3f && seconds < 5f);

		recorder.StopRecording();
		assertFalse(recorder.IsRecording());
		assertEquals(List.of(STARTED, STOPPED), messages());
	}

	@Test
	public void aDurationLimitsOnlyItsOwnRecording() throws Exception {
		// 2.9 seconds becomes a 2000 ms max duration, so the fraction is dropped, not rounded.
		recorder.StartRecordingForDuration(2.9f);
		MediaRecorder limited = mediaRecorder();
		assertEquals(2000, shadowOf(limited).getMaxDuration());

		// Fires the max-duration event as the device would when the cap is hit; the recorder stops
		// itself and reports the stop.
		shadowOf(limited).getInfoListener().onInfo(limited, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		assertFalse(recorder.IsRecording());
		assertEquals(List.of(STARTED, STOPPED), messages());
		// Unity's own stop after the limit finds nothing left to stop.
		recorder.StopRecording();
		assertEquals(List.of(STARTED, STOPPED), messages());

		// A plain start afterwards must have no cap (max duration 0), so the earlier limit did not
		// carry over.
		recorder.StartRecording();
		assertEquals(0, shadowOf(mediaRecorder()).getMaxDuration());
		recorder.StopRecording();
	}

	@Test
	public void aSecondStartStopsTheFirstRecording() throws Exception {
		recorder.StartRecording();
		MediaRecorder first = mediaRecorder();
		// The second start releases the first MediaRecorder and sends its stop message before the
		// new start message.
		recorder.StartRecording();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
		assertTrue(recorder.IsRecording());
		assertEquals(List.of(STARTED, STOPPED, STARTED), messages());
		recorder.StopRecording();
	}

	@Test
	@Config(shadows = UnwritableMediaRecorder.class)
	public void aFailedPrepareDoesNotStart() throws Exception {
		// The IOException's own text is not passed on; Unity gets the message "prepare() failed"
		// and recording never begins.
		recorder.StartRecording();
		assertFalse(recorder.IsRecording());
		assertEquals(List.of("Recorder|NativeAudioRecorderDidFailStartAudioRecording|prepare() failed"), messages());
	}

	/** A device whose output path cannot be written. */
	@Implements(MediaRecorder.class)
	public static class UnwritableMediaRecorder {
		/**
		 * Replaces prepare only for the test that names this shadow in its Config.
		 */
		@Implementation
		protected void prepare() throws IOException {
			throw new IOException("unwritable");
		}
	}

	/**
	 * Reads the private field by name, so renaming that field breaks these tests at run time, not
	 * at compile time.
	 */
	private MediaRecorder mediaRecorder() throws Exception {
		Field field = NativeAudioRecorderAndroid.class.getDeclaredField("recorder");
		field.setAccessible(true);
		return (MediaRecorder) field.get(recorder);
	}
}
