package com.fennotia.readerkids;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Plays the audio that its start intent names (extra "path": a file path or an address) with the
 * MediaPlayer it owns, holding the audio focus through AudioFocusHelper while it plays. Stopping
 * the service releases the player and gives the focus up.
 */
public class MediaPlayerService extends Service {
	public static final String EXTRA_PATH = "path";
	private MediaPlayer mediaPlayer;
	private AudioFocusHelper audioFocusHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
		audioFocusHelper = new AudioFocusHelper(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String path = intent == null ? null : intent.getStringExtra(EXTRA_PATH);
		if (path != null) {
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				if (audioFocusHelper.requestFocus()) {
					mediaPlayer.start();
					AppActivity.isPause = false;
				}
			} catch (IOException | IllegalStateException e) {
				Log.e("MediaPlayerService", "cannot play " + path, e);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		audioFocusHelper.abandonFocus();
		mediaPlayer.release();
		mediaPlayer = null;
		super.onDestroy();
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
