package com.selterio.views.content.views.bottomUpUi;

import android.content.Intent;

import com.evmevia.contentviewer.data.models.ContentInfo;
import com.selterio.features.content.views.common.BaseContentHelper;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.views.content.views.treeUi.ScrHalfScreenContentViewer;

import java.util.ArrayList;

/**
 * Opens one content item, picked from a grid or list, on its own in the viewer screen after
 * BaseContentHelper's licence and download checks.
 */
public class FullScreenContentHelper extends BaseContentHelper {

    @Override
    protected void startContentViewing() {
        startActivity();
    }

    @Override
    public void startActivity() {
        ArrayList<Package> packages = new ArrayList<>();
        packages.add(mCurrentPackage);
        ArrayList<ContentInfo> contentInfos = getFileContentList(packages);
        if (contentInfos == null) {
            return;
        }
        String url = contentInfos.get(0).getFilePath();
        Intent intent = new Intent(mContext, ScrHalfScreenContentViewer.class);
        intent.putExtra(ScrHalfScreenContentViewer.POSITION, 0);
        intent.putExtra(ScrHalfScreenContentViewer.CONTENT_LIST, contentInfos);
        intent.putExtra(ScrHalfScreenContentViewer.LEVEL_ID, mCurrentPackage.getParentId());
        intent.putExtra(ScrHalfScreenContentViewer.CONTENT_ID, mCurrentPackage.getId());
        intent.putExtra(ScrHalfScreenContentViewer.URL, url == null ? "" : url);
        setEncrypted(mCurrentPackage.getContentInfo().isContentEncrypted());
        mContext.startActivity(intent);
    }
}
