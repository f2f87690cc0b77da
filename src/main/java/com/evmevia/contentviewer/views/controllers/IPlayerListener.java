/*
 * Callbacks to a player's host for audio completion and player notifications.
 */
package com.evmevia.contentviewer.views.controllers;

public interface IPlayerListener {

    void onCompletionOfAudio();

    void showPlayerNotification(String status, String contentId);

    void removePlayerNotification(String notificationId);
}
