package com.jalsalia.audio;

import android.media.MediaRecorder;
import android.util.Log;

import com.jalsalia.unityutils.UnityCommunication;

import java.io.IOException;

public class NativeAudioRecorderAndroid extends UnityCommunication implements
		INativeAudioRecorder {

	/**
	 * Single shared recorder. The output path persists between recordings; a duration applies
	 * only to the recording that StartRecordingForDuration starts.
	 */
	private static NativeAudioRecorderAndroid instance = null;

	public static NativeAudioRecorderAndroid getInstance() {
		if (null == instance) {
			instance = new NativeAudioRecorderAndroid();
		}
		return instance;
	}

	// audio recoder object
	private MediaRecorder recorder;
	// full file path for the generated file
	private String audioFilePath = null;

	// when the process started recording
	private long startMilliseconds;

	// is the process currently recording
	private boolean isRecording;

	// start recording and send unity a message for successfully starting the
	// audio record
	@Override
	public void StartRecording() {

		// A recording still running is stopped first, so its recorder is released.
		if (isRecording) {
			StopRecording();
		}
		// This must run before start(). It builds a fresh MediaRecorder from the current output
		// path and duration.
		SetupRecorder();
		// SetupRecorder clears the recorder when prepare() fails, and has told Unity.
		if (recorder == null) {
			return;
		}
		// Begin the recording session.
		isRecording = true;
		recorder.start();

		// The timestamp is taken after start(), so the reported time counts from the actual start.
		setStartRecordingTime();

		// call unity input to send the generated filename
		callUnityMethod(UnityMessageMethodName_DidStartAudioRecording,
				audioFilePath);
	}

	// constants for the recording quality of the audio signal
	private static final String LOG_TAG = "NativeAudioRecorder";
	/**
	 * Mono AAC at 44100 Hz. SetupRecorder applies these to every new recorder.
	 */
	private static final int SAMPLING_RATE = 44100;
	private static final int BIT_RATE = 65847;
	/**
	 * Maximum length in whole seconds. 0 disables the limit in setMaxDuration. SetupRecorder
	 * resets it after use, so a limit from StartRecordingForDuration applies to its own recording
	 * only and later StartRecording calls record without a limit.
	 */
	private int duration = 0;

	private void SetupRecorder() {
		// Construct a MediaRecorder
		recorder = new MediaRecorder();

		// Configure MediaRecorder

		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// MediaRecorder requires this order: audio source, then output format, then file and
		// encoder settings, then prepare().
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setOutputFile(audioFilePath);
		recorder.setAudioChannels(1);
		recorder.setAudioEncodingBitRate(BIT_RATE);
		recorder.setAudioSamplingRate(SAMPLING_RATE);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

		Log.d(LOG_TAG, "setMaxDuration: " + duration * 1000);
		// Seconds to milliseconds, e.g. 5 gives 5000.
		recorder.setMaxDuration(duration * 1000);
		duration = 0;

		recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
			public void onError(MediaRecorder mr, int what, int extra) {
				callUnityMethod(
						UnityMessageMethodName_DidFailStartAudioRecording,
						"Andoid MediaRecorder errorcode: " + what);
			}
		});

		// When the maximum duration is reached, the recording stops and Unity gets the same
		// message as after a manual stop.
		recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

			public void onInfo(MediaRecorder mr, int what, int extra) {
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					StopRecording();
					Log.d(LOG_TAG,
							"OnInfoListener MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
				}
				Log.d(LOG_TAG, "OnInfoListener: " + what);
			}

		});

		// Prepare the session for recording.
		try {
			// A failure here is logged and reported to Unity, and the recorder is released and
			// cleared. No exception leaves this method.
			recorder.prepare();
		} catch (IOException e) {
			Log.e(LOG_TAG, "prepare() failed");
			recorder.release();
			recorder = null;
			callUnityMethod(
					UnityMessageMethodName_DidFailStartAudioRecording, "prepare() failed");
		}
	}

	// update the starting time
	private void setStartRecordingTime() {
		startMilliseconds = System.currentTimeMillis();
	}

	// get the current difference in milliseconds to the starting time
	private long getCurrentRecordTime() {
		return System.currentTimeMillis() - startMilliseconds;
	}

	// stop the currently running recording process and send unity a message
	// after finishing
	@Override
	public void StopRecording() {

		// Nothing to stop when no recording was started or the maximum duration already stopped
		// it. After stop, reset and release, the field is cleared so the next start builds a new
		// recorder.
		if (recorder == null) {
			return;
		}
		recorder.stop();
		recorder.reset();
		recorder.release();
		recorder = null;

		isRecording = false;

		// give the full path of the generatd file for unity
		callUnityMethod(UnityMessageMethodName_StoppedAudioRecording,
				audioFilePath);
	}

	@Override
	public void SetOutputFilePath(String path) {
		// save the path
		audioFilePath = path;
	}

	// return current recording time in seconds
	public float GetRecordingTimeInSeconds() {
		Log.d(LOG_TAG, "GetRecordingTimeInSeconds: " + getCurrentRecordTime() / 1000.0f);
		// Milliseconds to seconds, e.g. 2500 gives 2.5, counted from the last StartRecording call.
		return getCurrentRecordTime() / 1000.0f;
	}

	public boolean IsRecording() {
		return isRecording;
	}

	@Override
	public void StartRecordingForDuration(float durationInSeconds) {
		Log.d(LOG_TAG, "StartRecordingForDuration: " + (int)durationInSeconds);
		// The cast truncates: 2.9 becomes 2, and anything under 1 becomes 0, which means no limit.
		duration = (int)durationInSeconds;
		StartRecording();
	}

}
