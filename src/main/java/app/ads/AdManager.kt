/*
 * Keeps process-wide ad state in a companion object and drives one interstitial at a time through
 * the Google Mobile Ads SDK. configure opens preferences and stores the manufacturer and ad unit
 * IDs from a config map. loadInterstitial then requests an ad and caches it, and showInterstitial
 * displays the cached ad. Once an ad has shown, the cache is cleared and a new load starts.
 * configure must run before loadInterstitial or the lateinit getters, or reading those fields
 * throws UninitializedPropertyAccessException.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class AdManager {
    companion object {
        /**
         * Like the other lateinit fields, this has no value until configure sets it.
         */
        private lateinit var preferences: SharedPreferences
        private lateinit var manufacturer: String
        
        private var remoteConfigured = false
        private var bannerEnabled = false
        private var nativeEnabled = false
        /**
         * The default 8.0 applies until setIntervalSeconds changes it.
         */
        private var intervalSeconds = 8.0
        private var adsDisabled = false
        private var adEnabled = true
        private var adShowing = false
        /**
         * This is true while a load request is in flight, and it blocks any second request.
         */
        private var loading = false
        private var interstitialAd: InterstitialAd? = null
        
        private lateinit var telecommandeAdId: String
        private lateinit var interAdUnitId: String
        private lateinit var nativeAdUnitId: String
        
        /**
         * Get brand/manufacturer display name
         */
        fun getBrandName(manufacturer: String): String {
            // Each branch is a case-insensitive substring test checked top to bottom, so the first
            // match wins. "SAMSUNG-TV" yields "Samsung", and an unmatched string yields "".
            return when {
                manufacturer.contains("samsung", true) -> "Samsung"
                manufacturer.contains("panasonic", true) -> "Panasonic"
                manufacturer.contains("access", true) -> "Telefunken"
                manufacturer.contains("philips", true) -> "Philips"
                manufacturer.contains("sony", true) -> "Sony"
                manufacturer.contains("lg", true) -> "LG"
                manufacturer.contains("free", true) -> "FREE"
                manufacturer.contains("ultralogic", true) -> "Grundig"
                manufacturer.contains("roku", true) -> "Roku"
                manufacturer.contains("tcl", true) -> "TCL"
                manufacturer.contains("toshiba", true) -> "Toshiba"
                else -> ""
            }
        }
        
        /**
         * Get remote app package for manufacturer
         */
        fun getRemoteAppPackage(manufacturer: String): String {
            // The branches follow the same order and tests as getBrandName, so both results for
            // one input come from the same branch. Two different branches share one package, and
            // no match yields "".
            return when {
                manufacturer.contains("samsung", true) -> "com.dalvaren.view"
                manufacturer.contains("panasonic", true) -> "com.mileria.view"
                manufacturer.contains("access", true) -> "com.funkenremote.view"
                manufacturer.contains("philips", true) -> "com.phil.tv.view"
                manufacturer.contains("sony", true) -> "com.soniremote.view"
                manufacturer.contains("lg", true) -> "com.lgremote.view"
                manufacturer.contains("free", true) -> "com.freemote.tv.view"
                manufacturer.contains("ultralogic", true) -> "com.remote.universal.view"
                manufacturer.contains("roku", true) -> "com.roku.view"
                manufacturer.contains("tcl", true) -> "com.remote.universal.view"
                manufacturer.contains("toshiba", true) -> "com.toshremote.view"
                else -> ""
            }
        }
        
        // Getters and Setters...

        fun getIntervalSeconds(): Double = intervalSeconds
        fun getInterAdUnitId(): String = interAdUnitId
        fun getNativeAdUnitId(): String = nativeAdUnitId
        fun getManufacturer(): String = manufacturer
        fun getPreferences(): SharedPreferences = preferences

        fun isBannerEnabled(): Boolean = bannerEnabled
        fun isNativeEnabled(): Boolean = nativeEnabled
        fun isAdsDisabled(): Boolean = adsDisabled
        fun isAdEnabled(): Boolean = adEnabled
        fun isAdShowing(): Boolean = adShowing
        fun isLoading(): Boolean = loading
        fun isRemoteConfigured(): Boolean = remoteConfigured

        /** Counted key presses between two interstitials. */
        fun getInterstitialAd(): Int = intervalSeconds.toInt()
        /**
         * This needs adEnabled true and adsDisabled false, and the defaults give true.
         */
        fun shouldShowAd(): Boolean = isAdEnabled() && !isAdsDisabled()
        fun resultValue(): Int = Activity.RESULT_OK
        fun getDeviceName(): String = Build.MODEL

        fun setRemoteConfigured(value: Boolean) { remoteConfigured = value }

        fun setBannerEnabled(value: Boolean) { bannerEnabled = value }

        fun setNativeEnabled(value: Boolean) { nativeEnabled = value }

        fun setIntervalSeconds(value: Double) { intervalSeconds = value }

        fun setInterAdUnitId(value: String) { interAdUnitId = value }

        fun setNativeAdUnitId(value: String) { nativeAdUnitId = value }

        fun setAdsDisabled(value: Boolean) { adsDisabled = value }

        fun setAdEnabled(value: Boolean) { adEnabled = value }

        fun setLoading(value: Boolean) { loading = value }

        fun setTelecommandeAdId(value: String) { telecommandeAdId = value }

        fun setManufacturer(value: String) { manufacturer = value }
        
        /**
         * Configure AdManager with the given settings
         */
        fun configure(context: Context, mapConfig: Map<String, String>) {
            // Each call reopens the private preferences file named "code.json" and replaces the
            // stored reference.
            preferences = context.getSharedPreferences("code.json", Context.MODE_PRIVATE)
            
            AdSdkInitializer.initialize(context)
            
            // Set manufacturer from config
            setManufacturer(mapConfig["MANUFACTURER"].toString())
            
            // Set ad IDs from config
            setTelecommandeAdId(mapConfig["ADMOB_ID_TELECOMMANDE"].toString())
            setInterAdUnitId(mapConfig["ADMOB_INTER"].toString())
            setNativeAdUnitId(mapConfig["ADMOB_NATIVE"].toString())
        }
        
        /**
         * Load interstitial ad
         */
        fun loadInterstitial(activity: Activity) {
            // The early return skips loading when ads are off, when an ad is already cached or
            // when a request is pending. As a result, at most one request is ever outstanding.
            if (!isAdEnabled() || interstitialAd != null || isLoading()) {
                return
            }
            
            // This is set before the asynchronous load, so repeat calls stop at the guard until a
            // callback clears it.
            setLoading(true)
            
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                activity,
                getInterAdUnitId(),
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitial: InterstitialAd) {
                        interstitialAd = interstitial
                        // The callback goes on right after caching, so the showed event can clear
                        // this ad and trigger the next load.
                        attachFullScreenCallback(activity)
                        setLoading(false)
                    }
                    
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // After a failure nothing is cached and loading is cleared, so a later
                        // call can retry.
                        interstitialAd = null
                        setLoading(false)
                    }
                }
            )
        }
        
        /**
         * Show interstitial ad
         */
        fun showInterstitial(activity: Activity) {
            if (!isAdShowing() && isAdEnabled()) {
                // When no ad is cached, the null-safe call skips showing entirely.
                interstitialAd?.show(activity)
            }
        }
        
        /**
         * Attach full screen content callback to manage ad state
         */
        private fun attachFullScreenCallback(activity: Activity) {
            // Dismissal and show failure leave the cached ad untouched, and only a successful show
            // replaces it.
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Ad dismissed
                }
                
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Ad failed to show
                }
                
                override fun onAdShowedFullScreenContent() {
                    // The cache must be cleared first because loadInterstitial returns early while
                    // an ad is cached. The reload reuses the activity captured when this callback
                    // was attached.
                    interstitialAd = null
                    loadInterstitial(activity)
                }
            }
        }
    }
}
