package com.evmevia.cachemanager.data.models;

/**
 * One row of the folder browser: a folder or file with its size/count text, date, path and icon.
 * Rows sort by name, ignoring case.
 */
public class BrowsePathListItems implements Comparable<BrowsePathListItems> {

    private String mName;
    private String mData;
    private String mDate;
    private String mPath;
    private int mImage;

    public BrowsePathListItems(String name, String data, String date, String path, int image) {
        mName = name;
        mData = data;
        mDate = date;
        mPath = path;
        mImage = image;
    }

    public String getName() {
        return mName;
    }

    public String getData() {
        return mData;
    }

    public String getDate() {
        return mDate;
    }

    public String getPath() {
        return mPath;
    }

    public int getImage() {
        return mImage;
    }

    @Override
    public int compareTo(BrowsePathListItems other) {
        if (mName == null) {
            return other.mName == null ? 0 : -1;
        }
        return other.mName == null ? 1 : mName.compareToIgnoreCase(other.mName);
    }
}
