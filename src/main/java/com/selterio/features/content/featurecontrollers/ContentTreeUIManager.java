package com.selterio.features.content.featurecontrollers;

import com.selterio.data.dataproviders.LicenseSettings;
import com.selterio.featurecontrollers.PackageManager;
import com.selterio.rodataprovider.data.models.Package;
import com.selterio.rodataprovider.dataproviders.ContentManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Decides which levels of the current package's tree are leaf levels: levels without sub-levels,
 * whose children are contents or assessments.
 */
public class ContentTreeUIManager {

    private static final HashMap<String, Boolean> sLeafLevels = new HashMap<>();

    /**
     * @return the sub-levels of levelId, without its contents and assessments
     */
    public ArrayList<Package> getSubLevels(String levelId) {
        ArrayList<Package> levels = new ArrayList<>();
        ArrayList<Package> nodes = ContentManager.getInstance().loadLevelNode(levelId,
                LicenseSettings.getInstance().getCurrentPackageId());
        if (nodes != null) {
            for (Package node : nodes) {
                if (node.getHierarchyType() != 2 && node.getHierarchyType() != 4) {
                    levels.add(node);
                }
            }
        }
        return levels;
    }

    /**
     * @return the contents placed directly under levelId
     */
    public ArrayList<Package> getDirectContents(String levelId) {
        ArrayList<Package> contents = new ArrayList<>();
        for (Package child : PackageManager.getInstance().getPackagesByParentId(levelId)) {
            if (child.getContentInfo() != null) {
                contents.add(child);
            }
        }
        return contents;
    }

    /**
     * @return the sub-levels of a package (or level), led by the package itself when it holds
     * contents directly (or has no sub-levels at all), so that those contents can be reached too
     */
    public ArrayList<Package> getFirstLevels(String packageId) {
        ArrayList<Package> levels = getSubLevels(packageId);
        Package root = PackageManager.getInstance().getPackageByPackageId(packageId);
        if (root != null && (levels.isEmpty() || !getDirectContents(packageId).isEmpty())) {
            levels.add(0, root);
        }
        return levels;
    }

    public boolean isLeafLevel(String levelId) {
        synchronized (sLeafLevels) {
            Boolean isLeaf = sLeafLevels.get(levelId);
            if (isLeaf == null) {
                isLeaf = getSubLevels(levelId).isEmpty();
                sLeafLevels.put(levelId, isLeaf);
            }
            return isLeaf;
        }
    }

    /**
     * Forgets the decisions, so they are made again from the current metadata.
     */
    public void updateUIData() {
        synchronized (sLeafLevels) {
            sLeafLevels.clear();
        }
    }
}
