/*
 * Handles the status code from the Philips probe in RemoteController. A 200 installs
 * PhilipsHttpRemote and broadcasts REMOTE_INITIALIZED. Any other code installs JsonRemote and
 * broadcasts INIT_PHILIPS_ANDROID.
 */
package app.ads

import android.content.Context
import android.content.Intent
import app.remote.JsonRemote
import app.remote.PhilipsHttpRemote
import androidx.localbroadcastmanager.content.LocalBroadcastManager

internal class PhilipsInitCallback(
    private val context: Context

) : (Int) -> Unit {
    override fun invoke(statusCode: Int) {
        // The device is read again at callback time, so a device cleared by reset makes this a
        // no-op.
        RemoteController.device?.host?.let { host ->
            if (statusCode == 200) {
                RemoteController.remote = PhilipsHttpRemote(host)
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            } else {
                // Reached for every non-200 code, including 0 when the probe request failed.
                RemoteController.remote = JsonRemote(host)
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("com.remote.universal.INIT_PHILIPS_ANDROID"))
            }
        }
    }
}
