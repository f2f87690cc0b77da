package com.selterio.features.content.views.common;

import com.evmevia.contentviewer.data.models.ContentInfo;

import java.util.ArrayList;

/**
 * Receives the item list when another item is picked inside an open viewer.
 */
public interface ContentViewerListener {

    void onNextVideoPressed(ArrayList<ContentInfo> contents, int position);

    void onNextAudioPressed(ArrayList<ContentInfo> contents, int position);

    void onNextPdfPressed(ArrayList<ContentInfo> contents, int position);
}
