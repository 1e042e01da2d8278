package com.md.version;

/**
 * Knows where this app is updated: its store page.
 */
public class VersionManager {

    private static final VersionManager INSTANCE = new VersionManager();

    private String packageName;

    public static VersionManager getInstance() {
        return INSTANCE;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUpdateUrl() {
        return "market://details?id=" + packageName;
    }
}
