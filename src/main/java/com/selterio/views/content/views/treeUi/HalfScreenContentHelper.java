/*
 * Opens the content at a given position of a list, either through a caller-supplied viewer
 * listener or by launching ScrHalfScreenContentViewer in half-screen video mode.
 * startContentViewer records the context, position, list and selected package, then calls
 * validateAndPrepare from BaseContentHelper. startContentViewing and startActivity read the state
 * it recorded. The list is kept in a static field, so getContentList returns the list from the
 * latest startContentViewer call of any instance. getLicense decides whether the viewer gets the
 * preview URL or the full content URL.
 */
package com.selterio.views.content.views.treeUi;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.selterio.featurecontrollers.LicenseManager;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.features.content.views.common.BaseContentHelper;
import com.selterio.features.content.views.common.ContentViewerListener;
import com.selterio.rodataprovider.data.models.License;
import com.evmevia.contentviewer.data.constants.Constants;
import com.evmevia.contentviewer.data.models.ContentInfo;
import com.evmevia.logger.Log;

import java.util.ArrayList;

public class HalfScreenContentHelper extends BaseContentHelper {

    /**
     * Static, so every instance shares it and each startContentViewer call overwrites it.
     */
    private static ArrayList<com.selterio.rodataprovider.data.models.Package> mContentList;
    private String mLevelId;
    private String mLevelName;
    /**
     * Intent extra key under which startActivity stores the preview or content URL.
     */
    public static final String URL = "url";

    public static ArrayList<com.selterio.rodataprovider.data.models.Package> getContentList() {

        return mContentList;
    }

    /**
     * startContentViewer()
     *
     * @param fragmentCaller               - Caller fragment
     * @param position                     - Position of content in input list
     * @param itsContentViewerListener     - Listener callback
     * @param arrayList                    - Content list
     */
    public void startContentViewer(Fragment fragmentCaller, int position, ContentViewerListener
            itsContentViewerListener, ArrayList<com.selterio.rodataprovider.data.models.Package> arrayList) {

        this.mContext = fragmentCaller.getActivity();
        this.mPosition = position;
        mContentList = arrayList;
        // position must be a valid index into arrayList. That entry's parent id and name become
        // the LevelId and LevelName extras.
        mCurrentPackage = mContentList.get(position);
        mLevelId = mCurrentPackage.getParentId();
        mLevelName = mCurrentPackage.getName();
        this.mItsContentViewerListener = itsContentViewerListener;
        this.mVideotype = Constants.VideoType.HALFSCREEN;
        validateAndPrepare();
    }

    /**
     * startContentViewing()
     */
    @Override
    protected void startContentViewing() {
        // With no listener, the viewer activity is launched. Otherwise the callback is chosen by a
        // case-insensitive content type: "video", "audio", or onNextPdfPressed for any other type.
        if (mItsContentViewerListener == null) {
            startActivity();
        } else {
            // Viewer and content type
            super.setEncrypted(mCurrentPackage.getContentInfo().isContentEncrypted());
            ArrayList<ContentInfo> contentInfos = getFileContentList(mContentList);
            // Content not allowed to proceed
            if (null == contentInfos) {
                return;
            }
            if (mCurrentPackage.getContentInfo().getContentType().equalsIgnoreCase("video")) {
                mItsContentViewerListener.onNextVideoPressed(contentInfos, mPosition);
            } else if (mCurrentPackage.getContentInfo().getContentType().equalsIgnoreCase("audio")) {
                mItsContentViewerListener.onNextAudioPressed(contentInfos, mPosition);
            } else {
                mItsContentViewerListener.onNextPdfPressed(contentInfos, mPosition);
            }
        }
    }

    /**
     * startActivity()
     */
    @Override
    public void startActivity() {
        this.mVideotype = Constants.VideoType.HALFSCREEN;
        // Viewer and content type
        ArrayList<ContentInfo> contentInfos = getFileContentList(mContentList);
        // Content not allow to proceed
        if (null == contentInfos) {
            return;
        }
        Log.log(4, TAG + "startActivity() " + contentInfos.get(0).getFileName());
        Intent scrHalfScreenContentIntent = new Intent(mContext, ScrHalfScreenContentViewer.class);
        scrHalfScreenContentIntent.putExtra("Position", mPosition);
        scrHalfScreenContentIntent.putExtra("ContentList", contentInfos);
        scrHalfScreenContentIntent.putExtra("LevelId", mLevelId);
        scrHalfScreenContentIntent.putExtra("LevelName", mLevelName);
        scrHalfScreenContentIntent.putExtra("ContentId", mCurrentPackage.getId());
        // Determine preview content or main content
        if (getLicense(mCurrentPackage) == null) {
            scrHalfScreenContentIntent.putExtra(URL, mCurrentPackage.getContentInfo().getPreviewUrl());
        } else {
            scrHalfScreenContentIntent.putExtra(URL, mCurrentPackage.getContentInfo().getContentUrl());
        }
        super.setEncrypted(mCurrentPackage.getContentInfo().isContentEncrypted());
        mContext.startActivity(scrHalfScreenContentIntent);
    }

    /**
     * getLicense()
     *
     * @param currentPackage - Current package details
     * @return - Required License info
     */
    private License getLicense(com.selterio.rodataprovider.data.models.Package currentPackage) {
        PackageManager packageManager = PackageManager.getInstance();
        com.selterio.rodataprovider.data.models.Package licensedPackage = packageManager.getPackageByPackageId(currentPackage.getRootPkgId());
        LicenseManager licenseManager = LicenseManager.getInstance();
        // When the root package's purchase level is 1, the license is looked up by the content's
        // own id; otherwise by the root package's id. Example: root R with content C looks up C at
        // level 1 and R at any other level.
        if (licensedPackage.getPurchaseLevel() == 1) {
            return licenseManager.getLicenseByPackageId(currentPackage.getId());
        }
        return licenseManager.getLicenseByPackageId(licensedPackage.getId());
    }
}
