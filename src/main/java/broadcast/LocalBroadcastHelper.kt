package broadcast

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Sends the app's in-process broadcasts through LocalBroadcastManager, where the fragment listens.
 */
class LocalBroadcastHelper private constructor(private val manager: LocalBroadcastManager) {

    fun send(intent: Intent) {
        manager.sendBroadcast(intent)
    }

    companion object {
        fun getManager(context: Context) = LocalBroadcastHelper(LocalBroadcastManager.getInstance(context))
    }
}
