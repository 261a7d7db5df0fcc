/*
 * Declares the recording contract: set an output path, start with or without a time limit, stop,
 * and query state, with the Unity message names used for start, failure and stop reports.
 */
package com.jalsalia.audio;

public interface INativeAudioRecorder {

	public static final String UnityMessageMethodName_DidStartAudioRecording = "NativeAudioRecorderDidStartAudioRecording";
	public static final String UnityMessageMethodName_DidFailStartAudioRecording = "NativeAudioRecorderDidFailStartAudioRecording";
	public static final String UnityMessageMethodName_StoppedAudioRecording = "NativeAudioRecorderStoppedRecording";

	void StartRecording();

	void StopRecording();

	void StartRecordingForDuration(float durationInSeconds);

	void SetOutputFilePath(String path);

	float GetRecordingTimeInSeconds();

	boolean IsRecording();

	void SetGameObjectNameForBridgeCallbacks(String name);
}
