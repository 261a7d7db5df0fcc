/*
 * Declares the playback contract for a platform audio player, with the Unity message names used to
 * report start, failure and stop to a named game object.
 */
package com.jalsalia.audio;

public interface INativeAudioPlayer {

    public static final String UnityMessageMethodName_DidStartAudioPlaying = "NativeAudioPlayerDidStartAudioPlaying";
    public static final String UnityMessageMethodName_DidFailStartAudioPlaying = "NativeAudioPlayerDidFailStartAudioPlaying";
    public static final String UnityMessageMethodName_PlayerStoppedPlaying = "NativeAudioPlayerStoppedPlaying";

    /**
     * NativeAudioPlayerAndroid reads this path on the next Play, and it stays until it is
     * replaced.
     */
    void SetInputFilePath(String path);

    public void Play();

    public void Stop();

    public boolean IsPlaying();

    public void SetGameObjectNameForBridgeCallbacks(String name);

}
