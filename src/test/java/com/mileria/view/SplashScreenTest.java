/*
 * Checks the three ways SplashScreen hands over or ends: after an ad load, with no active network,
 * and on back. Both launch paths go through homeOpenedOnce. It checks that HomeTelec was started
 * and the splash is finishing, then advances the clock 11 seconds so that a second, delayed start
 * would be caught. The first test also builds HomeTelec from the recorded intent to check it shows
 * the Panasonic remote and its power key.
 */
package com.mileria.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import remote.panasonic.PanasonicRemoteFragment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Starting from the package's launch intent gives the splash the launcher's action and
     * category.
     */
    private SplashScreen launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mileria.view");
        return Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
    }

    /** Opens HomeTelec once, and checks that the 10 s timeout then starts nothing more. */
    private Intent homeOpenedOnce(SplashScreen splash) {
        // getNextStartedActivity removes the intent it returns, so the null check below only sees
        // starts made after this one.
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeTelec.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Eleven seconds runs every delayed task due within that time, including any start the
        // splash scheduled for later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(splash).getNextStartedActivity());
        return home;
    }

    @Test
    public void launcherEndsOnHomeShowingTheRemote() {
        SplashScreen splash = launch();
        // idle runs only what is already due, without moving the clock, so the start seen next is
        // not the delayed one.
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = homeOpenedOnce(splash);
        // The loaded interstitial was shown.
        assertFalse(((InterstitialAd) ReflectionHelpers.getField(splash, "interstitialAd")).isLoaded());

        HomeTelec activity = Robolectric.buildActivity(HomeTelec.class, home).setup().get();
        // Both the first fragment's type and a view from its layout are checked, so the remote is
        // shown and not just added.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof PanasonicRemoteFragment);
        assertNotNull(activity.findViewById(R.id.pana_power));
    }

    @Test
    public void failedAdLoadStillOpensHome() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the splash must still reach HomeTelec through the same single
        // start.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreen splash = launch();
        shadowOf(Looper.getMainLooper()).idle();
        homeOpenedOnce(splash);
    }

    @Test
    public void backFinishesTheSplash() {
        // Built without an intent and only created, so nothing has been started yet.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).create().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The down event alone must not finish the splash; only the matching up event does.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!splash.isFinishing());
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(splash.isFinishing());
        // Neither the ad loading nor the timeout opens HomeTelec afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
