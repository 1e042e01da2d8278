/*
 * Handles the status code from the Panasonic probe in RemoteController and installs a remote on
 * it. A 200 selects PanasonicHttpRemote and broadcasts REMOTE_INITIALIZED. Any other code selects
 * PanasonicRemote and broadcasts INIT_PANASONIC_ANDROID instead.
 */
package app.ads

import android.content.Context
import android.content.Intent
import app.remote.PanasonicHttpRemote
import app.remote.PanasonicRemote
import androidx.localbroadcastmanager.content.LocalBroadcastManager

internal class PanasonicInitCallback(
    private val context: Context

) : (Int) -> Unit {

    override fun invoke(statusCode: Int) {
        // The host is read from the shared device when the code arrives, not when the request was
        // sent. If reset cleared the device meanwhile, no remote is set and nothing is broadcast.
        RemoteController.device?.host?.let { host ->
            if (statusCode == 200) {
                RemoteController.remote = PanasonicHttpRemote(host)
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            } else {
                // Every code other than 200 lands here, including 0 from a failed request.
                RemoteController.remote = PanasonicRemote(host)
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("com.remote.universal.INIT_PANASONIC_ANDROID"))
            }
        }
    }
}
