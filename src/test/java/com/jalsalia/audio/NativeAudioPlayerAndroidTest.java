/*
 * Tests the player obtained through getInstance: the messages it sends Unity and how it handles
 * MediaPlayer objects. setUp registers a one-second song with ShadowMediaPlayer. A create listener
 * collects every MediaPlayer made, so a test can check that an earlier one was released. Advancing
 * the main looper by 1000 ms plays the song to its end.
 */
package com.jalsalia.audio;

import static com.jalsalia.UnityHost.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalsalia.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NativeAudioPlayerAndroidTest {

	private static final String SONG = "/sdcard/song.m4a";
	private static final String STARTED = "Player|NativeAudioPlayerDidStartAudioPlaying|Start playing";

	/**
	 * Obtained through getInstance, so setUp sets the game object name and input path again before
	 * each test instead of relying on a fresh object.
	 */
	private final NativeAudioPlayerAndroid player = NativeAudioPlayerAndroid.getInstance();
	private final List<ShadowMediaPlayer> created = new ArrayList<>();

	@Before
	public void setUp() {
		UnityHost.start();
		player.SetGameObjectNameForBridgeCallbacks("Player");
		// Gives SONG a duration of 1000 ms and a preparation delay of 0, so a 1000 ms idle reaches
		// its end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(1000, 0));
		player.SetInputFilePath(SONG);
		// Like a device, a call in the wrong state throws.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			created.add(shadow);
		});
	}

	@Test
	public void playsTheFileToItsEnd() {
		player.Play();
		assertTrue(player.IsPlaying());
		assertEquals(List.of(STARTED), messages());

		// Advancing 1000 ms reaches the end of the 1000 ms song, which produces the stop message.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertFalse(player.IsPlaying());
		assertEquals(List.of(STARTED, "Player|NativeAudioPlayerStoppedPlaying|Stop playing"), messages());
	}

	@Test
	public void stopEndsPlayback() {
		player.Play();
		player.Stop();
		assertFalse(player.IsPlaying());
		// Even after the whole duration passes, a stopped player adds no message of its own.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(List.of(STARTED), messages());
	}

	@Test
	public void playingAgainReleasesTheEarlierPlayer() {
		player.Play();
		player.Play();
		// END is the state a MediaPlayer reaches after release, so the first player was freed when
		// the second Play began.
		assertEquals(ShadowMediaPlayer.State.END, created.get(0).getState());
		assertTrue(player.IsPlaying());
		player.Stop();
	}

	@Test
	public void anUnreadableFileFailsToStart() {
		// Setting this data source throws the IOException; its toString becomes the failure
		// message.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/broken.m4a"), new IOException("cannot read"));
		player.SetInputFilePath("/sdcard/broken.m4a");
		player.Play();
		assertEquals(List.of("Player|NativeAudioPlayerDidFailStartAudioPlaying|java.io.IOException: cannot read"), messages());
		// The failed player is released too, so the following Stop must not call it in a wrong
		// state under the ASSERT behaviour.
		assertEquals(ShadowMediaPlayer.State.END, created.get(0).getState());
		player.Stop();
		assertFalse(player.IsPlaying());
	}
}
