/*
 * Handles the status code from the Sony probe in RemoteController. A 404 installs SonyHttpRemote
 * and broadcasts REMOTE_INITIALIZED. Every other code installs SonyRemote and broadcasts
 * INIT_SONY_ANDROID.
 */
package app.ads

import android.content.Context
import android.content.Intent
import app.remote.SonyHttpRemote
import app.remote.SonyRemote
import androidx.localbroadcastmanager.content.LocalBroadcastManager

internal class SonyInitCallback(
    private val context: Context

) : (Int) -> Unit {

    override fun invoke(statusCode: Int) {
        // The host is read from the shared device at callback time. If reset cleared it, no remote
        // is set and nothing is broadcast.
        RemoteController.device?.host?.let { host ->
            if (statusCode == 404) {
                RemoteController.remote = SonyHttpRemote(host)
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            } else {
                // Any code other than 404 lands here, including 200 and the 0 reported for a
                // failed request. The broadcast carries isFirstTest set to true.
                RemoteController.remote = SonyRemote(host)
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("com.remote.universal.INIT_SONY_ANDROID").putExtra("isFirstTest", true))
            }
        }
    }
}
