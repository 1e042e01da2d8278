/*
 * onCreate runs once per process, before any activity. VersionManager therefore knows the package,
 * and AdManager is configured, before a screen starts. The two static flags last for the whole
 * process.
 */
package com.mileria.manager;

import android.app.Application;

import com.md.version.VersionManager;
import com.mileria.config.AdConfig;

import java.util.HashMap;
import java.util.Map;

import app.ads.AdManager;

/**
 * The application: tells VersionManager its package and configures the ads at start, and keeps
 * the splash's interstitial state.
 */
public class CustomApp extends Application {

    /**
     * Static, so every activity reads and writes the same flags.
     */
    private static boolean interstitialActive;
    private static boolean interstitialPending;

    public static boolean isInterstitialActive() {
        return interstitialActive;
    }

    public static void setInterstitialActive(boolean active) {
        interstitialActive = active;
    }

    public static void setInterstitialPending(boolean pending) {
        interstitialPending = pending;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VersionManager.getInstance().setPackageName(getPackageName());
        // MANUFACTURER names the brand. The three ADMOB keys carry AdConfig's banner, interstitial
        // and native unit ids.
        Map<String, String> config = new HashMap<>();
        config.put("MANUFACTURER", "panasonic");
        config.put("ADMOB_ID_TELECOMMANDE", AdConfig.BANNER_AD_UNIT_ID);
        config.put("ADMOB_INTER", AdConfig.INTERSTITIAL_AD_UNIT_ID);
        config.put("ADMOB_NATIVE", AdConfig.NATIVE_AD_UNIT_ID);
        AdManager.Companion.configure(this, config);
    }
}
