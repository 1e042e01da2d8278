package app.ads

import android.app.Activity
import android.content.Context
import android.os.Vibrator
import app.dialog.DialogUtils
import app.remote.NullRemoteControl
import com.dalvaren.utils.Utils
import kupnp.controlpoint.Device
import okhttp3.OkHttpClient

/**
 * Decides whether a key or a search may go ahead, and holds what the other brands' remotes share.
 */
object HttpClientFactory {

    private var token = ""

    /**
     * True when a remote is bound, after a short vibration when asked; otherwise shows the search
     * dialog.
     */
    fun canSendCommand(context: Context?, vibrate: Boolean): Boolean {
        if (RemoteController.remote is NullRemoteControl) {
            DialogUtils(context).showSearchDialog()
            return false
        }
        if (vibrate) {
            (context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(50)
        }
        return true
    }

    /**
     * A search needs Wi-Fi; without it the Wi-Fi dialog shows.
     */
    fun canSearch(activity: Activity?): Boolean {
        if (Utils.isWifiActivated(activity)) {
            return true
        }
        DialogUtils(activity).showWifiDialog()
        return false
    }

    fun isConnected(activity: Activity?) = RemoteController.remote !is NullRemoteControl

    // Other brands only (JsonRemote, WebSocketRemote, unknown devices); this app does not reach them.
    fun buildClient(): OkHttpClient = OkHttpClient()

    fun getToken() = token

    fun setToken(value: String) {
        token = value
    }

    fun attach(device: Device) {
    }
}
