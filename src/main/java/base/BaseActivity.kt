/*
 * Gives subclasses shortcuts for setting a result code and for showing AdManager's interstitial
 * over this activity.
 */
package base

import androidx.appcompat.app.AppCompatActivity
import app.ads.AdManager

/**
 * Base of the device screens.
 */
open class BaseActivity : AppCompatActivity() {

    fun sendResult(code: Int) {
        setResult(code)
    }

    fun showInterstitial() {
        AdManager.showInterstitial(this)
    }
}
