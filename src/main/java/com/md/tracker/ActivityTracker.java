package com.md.tracker;

import android.content.Context;

import com.md.version.VersionManager;

/**
 * Follows the app's screens; the first place the library sees the app, so it tells VersionManager
 * which app this is.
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
