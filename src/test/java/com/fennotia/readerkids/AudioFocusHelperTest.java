/*
 * Starts MediaPlayerService on a 60-second track and drives the audio focus listener it registered
 * with the AudioManager through each kind of focus change. Transient and full loss pause the
 * player and set AppActivity.isPause, and a gain resumes play. Ducking drops the left volume to
 * 0.1 while play goes on, and a gain brings it back to 1.0. Destroying the service abandons focus
 * with that same listener.
 */
package com.fennotia.readerkids;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The player service holds the audio focus, and focus changes pause, duck and resume it. */
@RunWith(RobolectricTestRunner.class)
public class AudioFocusHelperTest {
    @Test
    public void focusChangesPauseDuckAndResumeThePlayer() {
        String path = "/sdcard/books/bear.mp3";
        // ShadowMediaPlayer plays only data sources it knows, so the path is given a 60000 ms
        // duration and no preparation delay first.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class,
                new Intent().putExtra(MediaPlayerService.EXTRA_PATH, path)).create().startCommand(0, 1);
        MediaPlayer player = service.get().getMediaPlayer();
        assertTrue(player.isPlaying());
        ShadowAudioManager audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE));
        // Taken from the last focus request, so this is the very listener the service passed in.
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        assertTrue(AppActivity.isPause);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
        assertFalse(AppActivity.isPause);

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Only the left channel is read; 0.1 is the ducked level, and the player keeps running.
        assertEquals(0.1f, shadowOf(player).getLeftVolume(), 0f);
        assertTrue(player.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, shadowOf(player).getLeftVolume(), 0f);

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.isPlaying());
        assertTrue(AppActivity.isPause);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());

        service.destroy();
        assertSame(focus, audio.getLastAbandonedAudioFocusListener());
    }
}
