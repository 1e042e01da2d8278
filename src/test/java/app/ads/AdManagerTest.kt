/*
 * Exercises the process-wide AdManager's interstitial lifecycle under Robolectric, switching the
 * network off and on through the shadow ConnectivityManager so loads fail or succeed. Loads run as
 * tasks on the paused main looper, so each test steps or idles the looper to finish them. The
 * setup first drains any ad an earlier test kept.
 */
package app.ads

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import com.mileria.config.AdConfig
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val looper = shadowOf(Looper.getMainLooper())
    private val connectivity = activity.getSystemService(ConnectivityManager::class.java)
    /**
     * The network present at start is kept so network(true) can restore it after network(false)
     * clears it.
     */
    private val online = connectivity.activeNetworkInfo

    private fun network(on: Boolean) = shadowOf(connectivity).setActiveNetworkInfo(if (on) online else null)

    @Before
    fun dropKeptAd() {
        // AdManager is process-wide: clear a stale flag, then show any kept ad while offline, so
        // the preload fails and no ad is kept.
        AdManager.setLoading(false)
        network(false)
        AdManager.showInterstitial(activity)
        looper.idle()
        network(true)
    }

    @After
    fun finishLoads() = looper.idle()

    @Test
    fun oneLoadAtATimeKeptUntilShownOnceThenTheNextPreloads() {
        AdManager.loadInterstitial(activity)
        AdManager.loadInterstitial(activity)
        assertTrue(AdManager.isLoading())
        var requests = 0
        // Running the tasks one at a time counts them, which shows that two load calls queue only
        // one request.
        while (!looper.isIdle) {
            looper.runOneTask()
            requests++
        }
        assertEquals(1, requests)
        assertFalse(AdManager.isLoading())
        // With an ad already kept, another load starts nothing; showing that ad then starts the
        // next preload.
        AdManager.loadInterstitial(activity)
        assertFalse(AdManager.isLoading())
        AdManager.showInterstitial(activity)
        assertTrue(AdManager.isLoading())
    }

    @Test
    fun aFailedLoadKeepsNothingAndAllowsARetry() {
        // Offline, the load ends in failure once the looper idles, and it keeps nothing to show.
        network(false)
        AdManager.loadInterstitial(activity)
        looper.idle()
        assertFalse(AdManager.isLoading())
        AdManager.showInterstitial(activity)
        assertFalse(AdManager.isLoading())
        network(true)
        AdManager.loadInterstitial(activity)
        assertTrue(AdManager.isLoading())
    }

    @Test
    fun configuredAtStartAndBrandLookupsTakeTheFirstMatch() {
        assertEquals("panasonic", AdManager.getManufacturer())
        assertEquals(AdConfig.INTERSTITIAL_AD_UNIT_ID, AdManager.getInterAdUnitId())
        // A string naming several brands gives the first match, case is ignored, and an unknown
        // brand gives an empty string; package lookups follow the same rule.
        assertEquals("Samsung", AdManager.getBrandName("Samsung Panasonic"))
        assertEquals("Panasonic", AdManager.getBrandName("PANASONIC"))
        assertEquals("LG", AdManager.getBrandName("Toshiba LG"))
        assertEquals("", AdManager.getBrandName("Vestel"))
        assertEquals("com.mileria.view", AdManager.getRemoteAppPackage("Panasonic"))
        assertEquals("com.phil.tv.view", AdManager.getRemoteAppPackage("Philips Sony"))
        assertEquals("com.remote.universal.view", AdManager.getRemoteAppPackage("TCL"))
        assertEquals("", AdManager.getRemoteAppPackage("Vestel"))
    }
}
