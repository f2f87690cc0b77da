/*
 * Callbacks to a video player's host for completion and full-screen toggles.
 */
package com.evmevia.contentviewer.views.controllers;

public interface IVideoPlayerListeners {

    void onCompletionOfVideo();

    void onFullScreenPressed(boolean isFullScreen);
}
