/*
 * Sends the chosen content item to ScrHalfScreenContentViewer. It builds the file list of the
 * current level, then puts the position, list, parent level id, item id and file path into the
 * intent. The encryption flag is set from the package before the activity starts.
 */
package com.selterio.views.content.views.bottomUpUi;

import android.content.Intent;

import com.evmevia.contentviewer.data.models.ContentInfo;
import com.selterio.views.content.views.treeUi.HalfScreenContentHelper;
import com.selterio.views.content.views.treeUi.ScrHalfScreenContentViewer;

import java.util.ArrayList;

/**
 * Opens the content item picked from a grid or list in the viewer screen, with the rest of its
 * level's list, after BaseContentHelper's licence and download checks.
 */
public class FullScreenContentHelper extends HalfScreenContentHelper {

    /**
     * Content viewing from this helper always goes through startActivity.
     */
    @Override
    protected void startContentViewing() {
        startActivity();
    }

    @Override
    public void startActivity() {
        ArrayList<ContentInfo> contentInfos = getFileContentList(getContentList());
        // A null list stops the launch, so no viewer opens.
        if (contentInfos == null) {
            return;
        }
        // mPosition indexes the built file list, so it must fall within that list.
        String url = contentInfos.get(mPosition).getFilePath();
        Intent intent = new Intent(mContext, ScrHalfScreenContentViewer.class);
        intent.putExtra(ScrHalfScreenContentViewer.POSITION, mPosition);
        intent.putExtra(ScrHalfScreenContentViewer.CONTENT_LIST, contentInfos);
        // LEVEL_ID gets the package's parent id, and CONTENT_ID gets the package's own id.
        intent.putExtra(ScrHalfScreenContentViewer.LEVEL_ID, mCurrentPackage.getParentId());
        intent.putExtra(ScrHalfScreenContentViewer.CONTENT_ID, mCurrentPackage.getId());
        // A null path is sent as an empty string.
        intent.putExtra(ScrHalfScreenContentViewer.URL, url == null ? "" : url);
        setEncrypted(mCurrentPackage.getContentInfo().isContentEncrypted());
        mContext.startActivity(intent);
    }
}
