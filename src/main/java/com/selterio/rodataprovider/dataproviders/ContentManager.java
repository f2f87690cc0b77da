/*
 * Answers questions about a package tree held by PackageManager: which children are levels and
 * which are content items, what file types and downloads a level holds, and whether sequencing
 * lets a user open an item. A package counts as a content item when it has a ContentInfo, and as a
 * level otherwise. Play counts come from MaxCountDatabaseManager and feed isContentViewingAllowed.
 * The last visited item is kept per user and package in LastVisitedLevelInfoTable.
 */
package com.selterio.rodataprovider.dataproviders;

import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.maxcountfeaturecontrollers.MaxCountDatabaseManager;
import com.selterio.rodataprovider.data.database.ContentInfoTable;
import com.selterio.rodataprovider.data.database.LastVisitedLevelInfoTable;
import com.selterio.rodataprovider.data.models.ContentInfo;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.data.models.SequencingInfo;

import java.util.ArrayList;

/**
 * The content tree of a package: levels, content items, play counts and the last visited item.
 */
public class ContentManager {

    /**
     * Regular expressions matched against the whole lower-cased content type; the array returned
     * by getFileTypesAvailableinLevel uses this order of indexes.
     */
    private static final String[] FILE_TYPES = {"image", "video|audio", "html", "swf|flash", "pdf", "scorm|zip", "epub"};
    /**
     * Created lazily under the class lock in getInstance.
     */
    private static ContentManager sInstance;

    public static synchronized ContentManager getInstance() {
        if (sInstance == null) {
            sInstance = new ContentManager();
        }
        return sInstance;
    }

    /**
     * @return the sub-levels (not content items) of iLevelId
     */
    public ArrayList<Package> loadLevelNode(String iLevelId, String iPackageId) {
        ArrayList<Package> levels = new ArrayList<Package>();
        for (Package child : PackageManager.getInstance().getPackagesByParentId(iLevelId)) {
            // Children without a ContentInfo are levels.
            if (child.getContentInfo() == null) {
                levels.add(child);
            }
        }
        return levels;
    }

    /**
     * @return every content item below iLevelId
     */
    public ArrayList<Package> loadAllContents(String iLevelId, String iPackageId) {
        // Gathers the content packages below iLevelId through PackageManager into a fresh list.
        return PackageManager.getInstance().getAllContentTypePackages(iLevelId, new ArrayList<Package>());
    }

    public String getLevelName(String iLevelId, String iContentId) {
        Package level = PackageManager.getInstance().getPackageByPackageId(iLevelId);
        return level != null ? level.getName() : "";
    }

    public String getParentLevelName(String iLevelId, String iPackageId) {
        Package level = PackageManager.getInstance().getPackageByPackageId(iLevelId);
        // Looks up the level, then names its parent; returns "" when the level is missing, or the
        // parent's lookup gives "".
        return level != null ? getLevelName(level.getParentId(), iLevelId) : "";
    }

    /**
     * @return per file type (image, video, html, flash, pdf, scorm, epub) whether the level has one
     */
    public boolean[] getFileTypesAvailableinLevel(String iLevelId, String iPackageId) {
        boolean[] available = new boolean[FILE_TYPES.length];
        for (Package content : loadAllContents(iLevelId, iPackageId)) {
            // String.valueOf turns a null type into "null", which matches no pattern; for example,
            // "Video" becomes "video" and sets index 1 through "video|audio".
            String type = String.valueOf(content.getContentInfo().getContentType()).toLowerCase();
            for (int i = 0; i < FILE_TYPES.length; i++) {
                // matches needs the whole string to fit, so "videos" would not set index 1.
                available[i] |= type.matches(FILE_TYPES[i]);
            }
        }
        return available;
    }

    /**
     * @return true when the level has a content item to download that is not on the device yet
     */
    public boolean isDownloadableContentsAvailableinLevel(String iLevelId, String iPackageId) {
        for (Package content : loadAllContents(iLevelId, iPackageId)) {
            ContentInfo info = content.getContentInfo();
            String url = String.valueOf(info.getContentUrl());
            // An item needs a download when its URL type is neither 3 nor 4, its URL does not
            // contain "youtu" and no local path is recorded; the first such item ends the search.
            if (info.getContentUrlType() != 3 && info.getContentUrlType() != 4 && !url.contains("youtu")
                    && (info.getContentPath() == null || info.getContentPath().isEmpty())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the content info of iContent again (e.g. its path after a download).
     */
    public void updateContentNode(Package iContent, String iPackageId) {
        // Updates the ContentInfo row whose packageId is the content package's id.
        new ContentInfoTable().update(iContent.getContentInfo(), "packageId = ?", new String[]{iContent.getId()});
    }

    public int getContentPlayCount(String iContentId, String iPackageId, String iUserId) {
        return MaxCountDatabaseManager.getInstance().getPlayCount(iContentId, iPackageId, iUserId);
    }

    public void updateContentPlayCount(String iContentId, String iPackageId, String iUserId) {
        MaxCountDatabaseManager.getInstance().incrementPlayCount(iContentId, iPackageId, iUserId);
    }

    public void saveLastVisitedContentId(SequencingInfo iInfo) {
        LastVisitedLevelInfoTable table = new LastVisitedLevelInfoTable();
        // Deleting first keeps at most one row per user and package, so getLastVisitedContentId
        // can take the first row.
        table.delete("userId = ? AND packageId = ?", new String[]{iInfo.getUserId(), iInfo.getPackageId()});
        table.save(iInfo);
    }

    public String getLastVisitedContentId(String iUserId, String iPackageId) {
        ArrayList<Object> rows = new LastVisitedLevelInfoTable().load("userId = ? AND packageId = ?",
                new String[]{String.valueOf(iUserId), String.valueOf(iPackageId)}, null, null, null, null);
        // Returns null when nothing was saved for this user and package.
        return rows.size() > 0 ? ((SequencingInfo) rows.get(0)).getContentId() : null;
    }

    /**
     * Sequencing: a content item opens when it is the first of its level, was played before, or
     * the item before it was played by iUserId.
     */
    public boolean isContentViewingAllowed(Package iContent, String iUserId) {
        // Play counts are looked up under the current licensed package, not a package taken from
        // iContent.
        String packageId = LicenseSettings.getInstance().getCurrentPackageId();
        // An item that was already played stays open.
        if (getContentPlayCount(iContent.getId(), packageId, iUserId) > 0) {
            return true;
        }
        Package previous = null;
        // Walks the siblings in PackageManager order, remembering the last content item before
        // iContent; levels in between are skipped.
        for (Package sibling : PackageManager.getInstance().getPackagesByParentId(iContent.getParentId())) {
            if (sibling.getId().equals(iContent.getId())) {
                break;
            }
            if (sibling.getContentInfo() != null) {
                previous = sibling;
            }
        }
        // Example: for siblings A, level L, B, the previous item of B is A, so B opens once A's
        // count is above 0. If iContent is not found among the siblings, the last content sibling
        // is used.
        return previous == null || getContentPlayCount(previous.getId(), packageId, iUserId) > 0;
    }
}
