package com.jalsalia.audio;

import android.media.MediaPlayer;

import com.jalsalia.unityutils.UnityCommunication;

import java.io.IOException;

/**
 * This class provides an implementation of the NativeAudioPlayer interface
 * for the android platform. this class implements it in a singleton pattern
 */
public class NativeAudioPlayerAndroid extends UnityCommunication implements INativeAudioPlayer{

	/**
	 * Created lazily by getInstance and reused afterwards, so the last input path stays set
	 * between Play calls.
	 */
	private static NativeAudioPlayerAndroid instance = null;
	private static final String LOG_TAG = "NativeAudioPlayer";

	// full file path for the input filename
	private String audioFilePath = null;
	// media player
	private MediaPlayer audioplayer;

	// singleton method
	public static NativeAudioPlayerAndroid getInstance() {
		if (null == instance) {
			instance = new NativeAudioPlayerAndroid();
		}
		return instance;
	}

	/**
	 * set the full filePath for the input files used in the next Play request
	 * @param path
	 */
	public void SetInputFilePath(String path) {

		audioFilePath = path;
	}

	// play recoded music
	@Override
	public void Play() {
		// an earlier playback is stopped and released first
		Stop();
		// construct a audio plauer
		audioplayer = new MediaPlayer();
		
		// Each Play builds a new MediaPlayer. SetInputFilePath must have been called first.
		try {
			audioplayer.setDataSource(audioFilePath);
            audioplayer.setVolume(1, 1);
			// prepare() is synchronous: it blocks this thread until the file is loaded, and it
			// must finish before start().
			audioplayer.prepare();
            audioplayer.start();
			callUnityMethod(UnityMessageMethodName_DidStartAudioPlaying, "Start playing");
		} catch (IOException e) {
			// Only an IOException is reported to Unity as a failed start. The exception text is
			// the message. The player is released and cleared, as after Stop.
			callUnityMethod(UnityMessageMethodName_DidFailStartAudioPlaying, e.toString());
			audioplayer.release();
			audioplayer = null;
			return;
		}
		// notify unity when playback has completed
		audioplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				// The player is released and cleared on completion, so afterwards Stop does
				// nothing and IsPlaying returns false.
				audioplayer.release();
                audioplayer = null;
				callUnityMethod(UnityMessageMethodName_PlayerStoppedPlaying, "Stop playing");
			}
		});
	}

	// stop playing recorded music
	@Override
	public void Stop() {
		// nothing to stop once playback has completed
		if (audioplayer == null) {
			// A null player means playback was never started, already completed, or was already
			// stopped.
			return;
		}

		// Stop music
		audioplayer.stop();
		// Release resources
		audioplayer.release();
        audioplayer = null;

	}
	
	@Override
	public boolean IsPlaying() {
		// The null check comes first because completion and Stop both clear the player.
		return audioplayer != null && audioplayer.isPlaying();
	}

}
