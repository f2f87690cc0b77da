package com.selterio.views;

import com.selterio.data.models.Recording;
import com.selterio.views.utils.ExpandableGroup;

import java.util.List;

/** The recordings submitted for one package, titled with the package name. */
public class PackageRecordings extends ExpandableGroup<Recording> {

    public PackageRecordings(String packageName, List<Recording> recordings) {
        super(packageName, recordings);
    }
}
