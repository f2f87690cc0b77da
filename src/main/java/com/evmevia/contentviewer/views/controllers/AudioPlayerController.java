/*
 * Wraps a MediaPlayer for play, pause, seek and rewind controls and position readouts. After
 * cleanUp() nulls the player, each call does nothing or returns 0 or false. The reads also catch
 * IllegalStateException, which a released player throws.
 */
package com.evmevia.contentviewer.views.controllers;

import android.media.MediaPlayer;

import com.evmevia.contentviewer.notification.ROContentViewerNotifierFactory;

/**
 * Drives a prepared MediaPlayer. The first play reports the content as loaded (event 11001 with
 * the content id on notifier 2001). A player released by the fragment reads as stopped.
 */
public class AudioPlayerController {

    private MediaPlayer mMediaPlayer;
    private final String mContentId;
    /**
     * Set on the first play that has a content id, so later plays, including those after a pause,
     * do not report again.
     */
    private boolean mIsReported;

    public AudioPlayerController(MediaPlayer mediaPlayer, String contentId) {
        mMediaPlayer = mediaPlayer;
        mContentId = contentId;
    }

    public void play() {
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.start();
        if (!mIsReported && mContentId != null) {
            mIsReported = true;
            ROContentViewerNotifierFactory.getInstance().getNotifier(2001).eventNotify(11001, mContentId);
        }
    }

    public void pause() {
        // Goes through isPlaying(), so a paused, stopped or released player is left alone.
        if (isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        try {
            return mMediaPlayer != null && mMediaPlayer.isPlaying();
        } catch (IllegalStateException released) {
            return false;
        }
    }

    public void seek(int positionMs) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(Math.max(0, positionMs));
        }
    }

    public void rewind(int byMs) {
        // E.g. at 3000 ms, rewind(5000) asks for -2000, which seek() clamps to 0.
        seek(getCurrentDuration() - byMs);
    }

    public int getCurrentDuration() {
        try {
            return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
        } catch (IllegalStateException released) {
            return 0;
        }
    }

    public int getAudioDuration() {
        try {
            return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
        } catch (IllegalStateException released) {
            return 0;
        }
    }

    public void cleanUp() {
        // Only drops the reference; the MediaPlayer itself is not stopped or released here.
        mMediaPlayer = null;
    }
}
