/*
 * Wraps a VideoView for play, pause, seek and rewind controls and position readouts. After
 * cleanUp() nulls the view, each call does nothing or returns 0 or false.
 */
package com.evmevia.contentviewer.views.controllers;

import android.widget.VideoView;

import com.evmevia.contentviewer.notification.ROContentViewerNotifierFactory;

/**
 * Drives a prepared VideoView. The first play reports the content as loaded (event 11001 with
 * the content id on notifier 2001), which counts the play and records it as last visited.
 */
public class VideoPlayerController {

    private VideoView mVideoView;
    private final String mContentId;
    /**
     * Set on the first reported play, so the load event goes out once per controller.
     */
    private boolean mIsReported;

    public VideoPlayerController(VideoView videoView, String contentId) {
        mVideoView = videoView;
        mContentId = contentId;
    }

    public void play() {
        if (mVideoView == null) {
            return;
        }
        mVideoView.start();
        if (!mIsReported && mContentId != null) {
            mIsReported = true;
            ROContentViewerNotifierFactory.getInstance().getNotifier(2001).eventNotify(11001, mContentId);
        }
    }

    public void pause() {
        // Skips the pause when the VideoView reports that it cannot pause.
        if (mVideoView != null && mVideoView.canPause()) {
            mVideoView.pause();
        }
    }

    public boolean isPlaying() {
        return mVideoView != null && mVideoView.isPlaying();
    }

    public void seek(int positionMs) {
        if (mVideoView != null) {
            mVideoView.seekTo(Math.max(0, positionMs));
        }
    }

    public void rewind(int byMs) {
        // E.g. at 3000 ms, rewind(10000) asks for -7000, which seek() clamps to 0.
        seek(getCurrentDuration() - byMs);
    }

    public int getCurrentDuration() {
        return mVideoView == null ? 0 : mVideoView.getCurrentPosition();
    }

    public int getVideoDuration() {
        return mVideoView == null ? 0 : mVideoView.getDuration();
    }

    public void cleanUp() {
        // Only drops the reference; the VideoView itself is not stopped here.
        mVideoView = null;
    }
}
