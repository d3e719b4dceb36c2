package com.fennotia.readerkids;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener{
	public static int INVALID_FOCUS_STATE = -999;
    MediaPlayerService mpm;
    AudioManager mAudioManager;
    int lastFocusState = INVALID_FOCUS_STATE;
    int focusState = INVALID_FOCUS_STATE;

    public AudioFocusHelper(MediaPlayerService mpm){
        this.mpm = mpm;
        this.mAudioManager = (AudioManager)mpm.getSystemService(Context.AUDIO_SERVICE);
    }
    
    public boolean requestFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
            mAudioManager.abandonAudioFocus(this);
    }
    
    public int getFocusState() { return focusState; }
    
    /**
     * Called by AudioManager on audio focus changes. We implement this by calling our
     * MediaPlayer appropriately to respond to the system gain changes. We also keep
     * a reference to the last state, so that if we receive a GAIN event, we know
     * whether the loss was temporary (and thus we need to resume playback) or not
     * (and thus we should not attempt to resume playback).
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        focusState = focusChange;
    	MediaPlayer mMediaPlayer = mpm.getMediaPlayer();
        if (mMediaPlayer != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // resume/start playback (if appropriate)
                	
                    switch (lastFocusState) {
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            if (mMediaPlayer != null) mMediaPlayer.setVolume(1.0f, 1.0f);
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            if (mMediaPlayer != null) {
                            	mMediaPlayer.start();
                                AppActivity.isPause = false;
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            if (mMediaPlayer != null) {
                            	mMediaPlayer.start();
                                AppActivity.isPause = false;
                            }
                            break;
                    }
                    lastFocusState = INVALID_FOCUS_STATE;
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (mMediaPlayer.isPlaying()) {
                    	mMediaPlayer.setVolume(0.1f, 0.1f);
                        lastFocusState = focusChange;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // lost focus temporarily: pause playback
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        AppActivity.isPause = true;
                        //回调记录丢失焦点的事件
                        lastFocusState = focusChange;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // lost focus for an unbounded amount of time: stop playback
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        AppActivity.isPause = true;
                        lastFocusState = focusChange;
                    }
                    break;

            }
        }
    }
    
}
