/*
 * Passes the given context straight to MobileAds.initialize, keeping no state.
 */
package app.ads

import android.content.Context
import com.google.android.gms.ads.MobileAds

/**
 * Starts the ads SDK.
 */
object AdSdkInitializer {
    fun initialize(context: Context) {
        MobileAds.initialize(context)
    }
}
