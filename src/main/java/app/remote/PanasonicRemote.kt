/*
 * initialize() starts a new thread that pairs and then opens the session. Each key method queues a
 * task on the shared sender thread, and that task reads the session field when it runs. When the
 * TV asks for its code, onSecretRequired shows InputDialog on the UI thread. submitCode() and
 * cancelCodeEntry() later act on the same pairing client. Keys pressed before the session has been
 * assigned find it null and are dropped.
 */
package app.remote

import android.app.Activity
import android.util.Log
import app.ads.RemoteControl
import app.dialog.InputDialog
import com.veltavo.atv.pairing.PairingClient
import com.veltavo.atv.pairing.PairingListener
import com.veltavo.atv.remote.RemoteDirection
import com.veltavo.atv.remote.RemoteKeyCode
import com.veltavo.atv.remote.RemoteSession
import java.util.concurrent.Executors

/**
 * Panasonic's Android TVs: pairs on port 6467 each time the TV is chosen (the TV shows a code the
 * user types into InputDialog), then sends Android key codes over a remote session on port 6466.
 */
class PanasonicRemote(private val host: String) : RemoteControl {

    /**
     * One client per remote, shared by initialize(), submitCode() and cancelCodeEntry().
     */
    private val pairingClient = PairingClient()
    @Volatile
    private var session: RemoteSession? = null

    private fun logMessage(message: String) {
        Log.v("PanasonicRemote", message)
    }

    /**
     * Returns at once, because all network work runs on the new thread. A second call starts
     * another pairing on the same client and replaces the session.
     */
    fun initialize(activity: Activity?) {
        Thread {
            try {
                // The session is built only after connect() returns. If connect() throws, the
                // catch below runs and no session is created.
                pairingClient.connect(activity, host, 6467, object : PairingListener {
                    override fun onConnected() {}
                    override fun onSecretRequired() {
                        // connect() runs on the background thread, so the dialog is posted to the
                        // UI thread. With a null activity nothing is shown.
                        activity?.runOnUiThread { InputDialog(activity).showDialog() }
                    }
                    override fun onSecretAccepted() {}
                    override fun onPaired() {}
                    override fun onError(error: String) {
                        logMessage("Pairing error : $error")
                    }
                })
                // With apply, connect() is called before the field is assigned, so the sender
                // never sees a session that has not yet started connecting.
                session = RemoteSession(activity, host, 6466, object : RemoteSession.StatusCallback {
                    override fun onConnected() {
                        logMessage("Connected to $host")
                    }
                    override fun onDisconnected() {
                        logMessage("Disconnected from $host")
                    }
                    override fun onError(reason: String?) {
                        logMessage("Remote error : $reason")
                    }
                }).apply { connect() }
            } catch (e: Exception) {
                // Failures are only logged. The session keeps its previous value, which is null on
                // a first run, so keys then do nothing.
                Log.e("PanasonicRemote", "initialize : $e")
            }
        }.start()
    }

    fun submitCode(code: String) {
        pairingClient.receiveSecret(code)
    }

    fun cancelCodeEntry() {
        pairingClient.close()
    }

    private fun sendKey(key: RemoteKeyCode) {
        sender.execute { session?.sendKey(key, RemoteDirection.SHORT) }
    }

    override fun sendKeyLeft() = sendKey(RemoteKeyCode.KEYCODE_DPAD_LEFT)
    override fun sendKeySelect() = sendKey(RemoteKeyCode.KEYCODE_DPAD_CENTER)
    override fun sendKeyRight() = sendKey(RemoteKeyCode.KEYCODE_DPAD_RIGHT)
    override fun sendKeyDown() = sendKey(RemoteKeyCode.KEYCODE_DPAD_DOWN)
    override fun sendKeyUp() = sendKey(RemoteKeyCode.KEYCODE_DPAD_UP)
    override fun sendKeyBack() = sendKey(RemoteKeyCode.KEYCODE_BACK)
    override fun sendKeyRed() = sendKey(RemoteKeyCode.KEYCODE_PROG_RED)
    override fun sendKeyGreen() = sendKey(RemoteKeyCode.KEYCODE_PROG_GREEN)
    override fun sendKeyYellow() = sendKey(RemoteKeyCode.KEYCODE_PROG_YELLOW)
    override fun sendKeyBlue() = sendKey(RemoteKeyCode.KEYCODE_PROG_BLUE)
    override fun sendKeyChannelUp() = sendKey(RemoteKeyCode.KEYCODE_CHANNEL_UP)
    override fun sendKeyChannelDown() = sendKey(RemoteKeyCode.KEYCODE_CHANNEL_DOWN)
    override fun sendKeyMenu() = sendKey(RemoteKeyCode.KEYCODE_MENU)
    /**
     * sendKeyPlayAgain sends MEDIA_PLAY and sendKeyPlay sends MEDIA_PAUSE, the same pairing
     * PanasonicKeyRemote makes with PLAY and PAUSE.
     */
    override fun sendKeyPlayAgain() = sendKey(RemoteKeyCode.KEYCODE_MEDIA_PLAY)
    override fun sendKeyPlay() = sendKey(RemoteKeyCode.KEYCODE_MEDIA_PAUSE)
    override fun sendKeyStop() = sendKey(RemoteKeyCode.KEYCODE_MEDIA_STOP)
    override fun sendKeyPower() = sendKey(RemoteKeyCode.KEYCODE_POWER)
    override fun sendKeyFastForward() = sendKey(RemoteKeyCode.KEYCODE_MEDIA_FAST_FORWARD)
    override fun sendKeyRewind() = sendKey(RemoteKeyCode.KEYCODE_MEDIA_REWIND)
    override fun sendKeyHome() = sendKey(RemoteKeyCode.KEYCODE_HOME)
    override fun sendKeySourceAgain() = sendKey(RemoteKeyCode.KEYCODE_TV_INPUT)
    override fun sendKeyVolumeUp() = sendKey(RemoteKeyCode.KEYCODE_VOLUME_UP)
    override fun sendKeyVolumeDown() = sendKey(RemoteKeyCode.KEYCODE_VOLUME_DOWN)
    override fun sendKeyMute() = sendKey(RemoteKeyCode.KEYCODE_VOLUME_MUTE)
    override fun sendKeyRecord() = sendKey(RemoteKeyCode.KEYCODE_MEDIA_RECORD)
    /**
     * Overridden at the top tier because RemoteControl gives info() no sendKey method.
     */
    override fun info() = sendKey(RemoteKeyCode.KEYCODE_INFO)
    override fun sendKey0() = sendKey(RemoteKeyCode.KEYCODE_0)
    override fun sendKey1() = sendKey(RemoteKeyCode.KEYCODE_1)
    override fun sendKey2() = sendKey(RemoteKeyCode.KEYCODE_2)
    override fun sendKey3() = sendKey(RemoteKeyCode.KEYCODE_3)
    override fun sendKey4() = sendKey(RemoteKeyCode.KEYCODE_4)
    override fun sendKey5() = sendKey(RemoteKeyCode.KEYCODE_5)
    override fun sendKey6() = sendKey(RemoteKeyCode.KEYCODE_6)
    override fun sendKey7() = sendKey(RemoteKeyCode.KEYCODE_7)
    override fun sendKey8() = sendKey(RemoteKeyCode.KEYCODE_8)
    override fun sendKey9() = sendKey(RemoteKeyCode.KEYCODE_9)

    /**
     * Because the executor is in the companion, every PanasonicRemote shares it, so keys from all
     * instances go through one queue.
     */
    companion object {
        // Socket writes may not run on the UI thread; one thread keeps the keys in order.
        private val sender = Executors.newSingleThreadExecutor()
    }
}
