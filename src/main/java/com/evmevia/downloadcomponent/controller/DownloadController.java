package com.evmevia.downloadcomponent.controller;

import com.selterio.utils.MemoryUtils;

/** The limits downloads keep to: the cache folder, its largest size, and the Wi-Fi-only rule. */
public class DownloadController {

    private static final DownloadController sInstance = new DownloadController();

    private long mCacheSize;
    private String mCachePath;
    private boolean mDownloadOnlyOnWifi;

    private DownloadController() {
    }

    public static DownloadController getInstance() {
        return sInstance;
    }

    /** @param cacheSize bytes the cache folder may hold; 0 means no limit */
    public synchronized void setCacheSize(long cacheSize) {
        mCacheSize = cacheSize;
    }

    public synchronized void updateCachePath(String cachePath) {
        mCachePath = cachePath;
    }

    public synchronized void setDownloadOnlyOnWifi(boolean onlyOnWifi) {
        mDownloadOnlyOnWifi = onlyOnWifi;
    }

    public synchronized boolean isDownloadOnlyOnWifi() {
        return mDownloadOnlyOnWifi;
    }

    /** True when the cache folder can take this many more bytes. */
    public synchronized boolean hasRoomFor(long bytes) {
        return mCacheSize <= 0 || mCachePath == null || new MemoryUtils().getSize(mCachePath) + bytes <= mCacheSize;
    }
}
