/*
 * Plays the TV side of the two TLS services on loopback and drives the app's pairing and remote
 * flow against it. The setup builds a server identity with CertificateStore and serves delimited
 * PairingMessage frames on 6467 and RemoteMessage frames on 6466. It records each message received
 * as a string in events, then points RemoteController at loopback and sends the init broadcast to
 * HomeTelec. Tests type a code into the dialog the app opens and poll the main looper until events
 * match an expected list. Server threads write to events and sockets, hence the copy-on-write
 * lists.
 */
package app.remote

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ads.PanasonicInitCallback
import app.ads.RemoteController
import com.mileria.view.HomeTelec
import com.mileria.view.R
import com.veltavo.atv.pairing.Pairingmessage.PairingMessage
import com.veltavo.atv.remote.Remotemessage.*
import kupnp.controlpoint.Device
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import transport.CertificateStore
import transport.PermissiveTrustManager
import java.io.Closeable
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.MessageDigest
import java.security.interfaces.RSAPublicKey
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread

/** Job 10: the test plays a Panasonic Android TV on 127.0.0.1 (pairing 6467, remote 6466). */
@RunWith(RobolectricTestRunner::class)
class PanasonicRemoteTest {
    private val app = RuntimeEnvironment.getApplication()
    private val events = CopyOnWriteArrayList<String>()
    private val sockets = CopyOnWriteArrayList<Closeable>()
    /**
     * These bytes are hashed last in secret(), so a code that does not match them produces a
     * different hash and draws STATUS_BAD_SECRET.
     */
    private val nonce = byteArrayOf(0x3C, 0x5A) // the TV shows "A13C5A"
    /**
     * Counts REMOTE_CLEARED broadcasts; a reset must send exactly one.
     */
    private var cleared = 0
    private val clearedReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, i: Intent) { cleared++ }
    }
    private lateinit var home: ActivityController<HomeTelec>

    @Before
    fun startTvAndPairing() {
        val dir = Files.createTempDirectory("tv").toFile()
        // The store writes into a temporary folder instead of the app's files folder. The folder
        // is deleted once the keys are inside the SSLContext, so each test run gets a fresh server
        // identity.
        val store = CertificateStore(object : ContextWrapper(app) { override fun getFilesDir() = dir })
        store.createKeyStore()
        val ssl = SSLContext.getInstance("TLS")
        // With the permissive trust manager the server accepts the client's self-signed
        // certificate, while needClientAuth still makes the client present one.
        ssl.init(store.keyManagers, arrayOf(PermissiveTrustManager()), null)
        dir.deleteRecursively()
        serve(ssl, 6467) { s ->
            while (true) {
                val m = PairingMessage.parseDelimitedFrom(s.inputStream) ?: break
                // A message without a secret passes; a secret passes only if it equals the hash
                // this side computes from both certificates and the nonce.
                val ok = !m.hasPairingSecret() || m.pairingSecret.secret.toByteArray().contentEquals(secret(s))
                events += when {
                    m.hasPairingRequest() -> "request"
                    m.hasPairingOption() -> "option"
                    m.hasPairingConfiguration() -> "configuration"
                    else -> "secret $ok"
                }
                // Each pairing message gets exactly one reply, and the status is bad only for a
                // wrong secret.
                PairingMessage.newBuilder().setProtocolVersion(2).setStatus(
                    if (ok) PairingMessage.Status.STATUS_OK else PairingMessage.Status.STATUS_BAD_SECRET
                ).build().writeDelimitedTo(s.outputStream)
            }
        }
        serve(ssl, 6466) { s ->
            while (true) {
                val m = RemoteMessage.parseDelimitedFrom(s.inputStream) ?: break
                events += when {
                    m.hasRemoteConfigure() -> "configure"
                    m.hasRemoteSetActive() -> "active ${m.remoteSetActive.active}"
                    m.hasRemotePingResponse() -> "pong ${m.remotePingResponse.val1}"
                    else -> "key ${m.remoteKeyInject.keyCode} ${m.remoteKeyInject.direction}"
                }
                // The configure reply carries 622, and the expected event 'active 622' checks that
                // the client echoes it. Set-active is answered with a start and a ping of 7, whose
                // answer is recorded as 'pong 7'.
                val answers = if (m.hasRemoteConfigure()) listOf(RemoteMessage.newBuilder()
                    .setRemoteConfigure(RemoteConfigure.newBuilder().setCode(622)))
                else if (m.hasRemoteSetActive()) listOf(
                    RemoteMessage.newBuilder().setRemoteStart(RemoteStart.newBuilder().setStarted(true)),
                    RemoteMessage.newBuilder().setRemotePingRequest(RemotePingRequest.newBuilder().setVal1(7)))
                else listOf()
                answers.forEach { it.build().writeDelimitedTo(s.outputStream) }
            }
        }
        LocalBroadcastManager.getInstance(app)
            .registerReceiver(clearedReceiver, IntentFilter("com.remote.universal.REMOTE_CLEARED"))
        // As PanasonicInitCallback leaves it when the TV does not answer the SOAP probe.
        RemoteController.device = Device(host = "127.0.0.1", manufacturer = "Panasonic")
        RemoteController.remote = PanasonicRemote("127.0.0.1")
        home = Robolectric.buildActivity(HomeTelec::class.java).setup()
        // This broadcast starts pairing, which connects to 6467 and opens the code dialog that
        // enter() waits for.
        LocalBroadcastManager.getInstance(home.get())
            .sendBroadcast(Intent("com.remote.universal.INIT_PANASONIC_ANDROID"))
    }

    @After
    fun tearDown() {
        home.pause().stop().destroy()
        LocalBroadcastManager.getInstance(app).unregisterReceiver(clearedReceiver)
        // Closing the server sockets ends their accept loops; reuseAddress lets the next test bind
        // the same ports straight away.
        sockets.forEach { it.close() }
        RemoteController.device = null
        // RemoteController is static, so its state is reset for the next test.
        RemoteController.remote = NullRemoteControl()
    }

    @Test
    fun rightCodePairsThenHomeOnStartPingAnsweredAndPressedKeyReachesTv() {
        pairAndPressLeft()
        // Choosing the same TV again pairs again: the TV shows its code each time.
        events.clear()
        // Calling the callback with 0 must start a new pairing, as the fresh request, option and
        // configuration events checked below show.
        PanasonicInitCallback(home.get())(0)
        pairAndPressLeft()
    }

    private fun pairAndPressLeft() {
        val dialog = enter("A13C5A")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The ping answer comes after set-active, so waiting for it means the whole handshake has
        // been seen, including the home key sent on start.
        until { "pong 7" in events }
        assertEquals(listOf("request", "option", "configuration", "secret true",
            "configure", "active 622", "key KEYCODE_HOME SHORT", "pong 7"), events)
        assertFalse(dialog.isShowing)
        home.get().findViewById<View>(R.id.pana_arrowLeft).performClick()
        // Nine events: the eight of the handshake plus the arrow key.
        until { events.size == 9 }
        assertEquals("key KEYCODE_DPAD_LEFT SHORT", events.last())
    }

    @Test
    fun aCodeTheTvRefusesEndsPairingAndTheTvCanBeChosenAgain() {
        enter("A10000").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A refused secret shows only as a logged PairingException, so the test polls the log.
        until { ShadowLog.getLogsForTag("PanasonicRemote").any { "PairingException" in it.msg } }
        events.clear()
        PanasonicInitCallback(home.get())(0)
        pairAndPressLeft()
    }

    @Test
    fun malformedCodeEndsPairing() = endsInReset("A13C") { it.getButton(AlertDialog.BUTTON_POSITIVE).performClick() }

    @Test
    fun cancelEndsPairing() = endsInReset("") { it.getButton(AlertDialog.BUTTON_NEGATIVE).performClick() }

    @Test
    fun backEndsPairing() = endsInReset("") { it.onBackPressed() }

    /**
     * Each way of leaving the dialog without a good code must close the pairing socket, clear
     * RemoteController and broadcast REMOTE_CLEARED once.
     */
    private fun endsInReset(code: String, action: (AlertDialog) -> Unit) {
        val dialog = enter(code)
        action(dialog)
        until { cleared == 1 && !dialog.isShowing && "closed 6467" in events }
        assertNull(RemoteController.device)
        assertTrue(RemoteController.remote is NullRemoteControl)
        assertEquals(listOf("request", "option", "configuration", "closed 6467"), events)
    }

    /** Waits for the code dialog and types the code into it. */
    private fun enter(code: String): AlertDialog {
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (dialog.currentFocus as EditText).setText(code)
        return dialog
    }

    /** SHA-256 over the client's modulus and exponent, the TV's, then the nonce it showed. */
    private fun secret(s: SSLSocket): ByteArray {
        val md = MessageDigest.getInstance("SHA-256")
        // On the server socket the peer certificate is the client's, so the client's key is hashed
        // before the TV's.
        for (cert in listOf(s.session.peerCertificates[0], s.session.localCertificates[0])) {
            val key = cert.publicKey as RSAPublicKey
            for (n in listOf(key.modulus, key.publicExponent)) {
                // BigInteger.toByteArray adds a leading zero sign byte when the top bit is set, so
                // a 2048-bit modulus comes out as 257 bytes; dropping leading zeros leaves its 256
                // magnitude bytes, while an exponent of 65537 stays 01 00 01.
                md.update(n.toByteArray().dropWhile { it == 0.toByte() }.toByteArray())
            }
        }
        return md.digest(nonce)
    }

    private fun serve(ssl: SSLContext, port: Int, talk: (SSLSocket) -> Unit) {
        val server = ssl.serverSocketFactory.createServerSocket() as SSLServerSocket
        server.reuseAddress = true
        // The handshake fails unless the client presents a certificate, which secret() needs.
        server.needClientAuth = true
        server.bind(InetSocketAddress("127.0.0.1", port))
        sockets += server
        thread(isDaemon = true) {
            while (true) {
                // accept throws once tearDown closes the server socket, and that ends the loop.
                val s = runCatching { server.accept() as SSLSocket }.getOrNull() ?: break
                sockets += s
                // talk ends on end of stream or on an exception; either way 'closed <port>' is
                // recorded, which the reset tests wait for.
                thread(isDaemon = true) { runCatching { talk(s) }; events += "closed $port" }
            }
        }
    }

    private fun until(done: () -> Boolean) {
        // Gives up after 20 seconds, failing with the events seen so far.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            // The main looper is paused under Robolectric, so app work posted from socket threads
            // runs only when it is idled here.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue("TV saw $events", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}
