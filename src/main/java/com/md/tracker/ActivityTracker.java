package com.md.tracker;

import android.content.Context;

import com.md.version.VersionManager;

/**
 * Follows the app's screens and tells VersionManager which app this is (the application does too, at
 * its start, whichever screen comes first).
 */
public class ActivityTracker {

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void onResume(Context context) {
        VersionManager.getInstance().setPackageName(context.getPackageName());
    }
}
