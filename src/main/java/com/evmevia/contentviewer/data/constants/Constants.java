/*
 * Holds the video display modes: full screen or half screen.
 */
package com.evmevia.contentviewer.data.constants;

public class Constants {

    public enum VideoType {
        FULLSCREEN, HALFSCREEN
    }
}
