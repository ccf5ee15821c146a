/*
 * Mutable settings for one image: its URL, the file and directory names for its disk copy, and
 * whether that copy goes to internal or external cache, internal by default. getDefaultDirName
 * always returns "ad_images", independent of setDirName.
 */
package com.iflytek.voiceads.image;

/**
 * Where an image comes from and where its disk copy is kept.
 */
public class CacheConfig {

    public enum CacheLocation {
        INTERNAL_CACHE, EXTERNAL_CACHE
    }

    private String url;
    private String fileName;
    private String dirName;
    private CacheLocation cacheLocation = CacheLocation.INTERNAL_CACHE;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getDefaultDirName() {
        return "ad_images";
    }

    public CacheLocation getCacheLocation() {
        return cacheLocation;
    }

    public void setCacheLocation(CacheLocation cacheLocation) {
        this.cacheLocation = cacheLocation;
    }
}
