/*
 * Feeds ListenerService fake Wear messages and checks where each command ends up: an activity
 * start, an infrared frame caught by ShadowConsumerIr, or a SOAP request to a MockWebServer acting
 * as the TV. Each message carries only a path and an empty payload. A key goes through whatever
 * RemoteController.remote holds when it arrives, so each key test binds a remote first and the
 * @After unbinds it. The last test checks the Pronto conversion both as a string and at the
 * emitter.
 */
package com.mileria.view

import android.content.Intent
import app.ads.RemoteController
import app.remote.NullRemoteControl
import app.remote.PanasonicHttpRemote
import com.google.android.gms.wearable.MessageEvent
import core.IrBrand
import infrared.InfraredRemote
import infrared.ShadowConsumerIr
import kupnp.controlpoint.Device
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowConsumerIr::class])
class ListenerServiceTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own freshly created
     * service.
     */
    private val service = Robolectric.buildService(ListenerService::class.java).create().get()

    @After
    fun unbind() {
        // RemoteController keeps the device and remote outside the test instance, so both are
        // reset to unbound after every test.
        RemoteController.device = null
        RemoteController.remote = NullRemoteControl()
    }

    /**
     * Only the path varies; the request id, empty data and node id are fixed.
     */
    private fun watchSends(path: String) = service.onMessageReceived(object : MessageEvent {
        override fun getRequestId() = 0
        override fun getPath() = path
        override fun getData() = ByteArray(0)
        override fun getSourceNodeId() = "watch"
    })

    @Test
    fun startActivityOpensTheRemote() {
        watchSends("/start-activity")
        val started = shadowOf(service).nextStartedActivity
        assertEquals(HomeTelec::class.java.name, started.component!!.className)
        // The service starts the activity from a non-activity context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun watchKeysGoThroughTheInfraredEmitter() {
        RemoteController.remote = InfraredRemote(RuntimeEnvironment.getApplication(), IrBrand.PANASONIC)
        for ((path, function) in listOf("/vol-plus" to 0x20, "/vol-moins" to 0x21, "/prog-plus" to 0x34, "/prog-moins" to 0x35)) {
            // Clearing the pattern ensures panasonicBytes reads this key's frame and not the
            // previous key's; if nothing is sent, the null pattern fails the check.
            ShadowConsumerIr.pattern = null
            watchSends(path)
            assertEquals(path, 37000, ShadowConsumerIr.frequency)
            // The first four bytes are the same for every key. The last is 0x80 xor 0 xor the
            // function, so 0x34 gives 0xB4.
            assertArrayEquals(path, intArrayOf(0x02, 0x20, 0x80, 0, function, 0x80 xor function), ShadowConsumerIr.panasonicBytes())
        }
    }

    @Test
    fun watchKeysGoAsSoapToTheTv() = MockWebServer().use { server ->
        server.start(InetAddress.getByName("127.0.0.1"), 55000)
        RemoteController.device = Device(host = "127.0.0.1", manufacturer = "panasonic")
        RemoteController.remote = PanasonicHttpRemote("127.0.0.1")
        for ((path, key) in listOf("/vol-plus" to "VOLUP", "/vol-moins" to "VOLDOWN", "/prog-plus" to "CH_UP", "/prog-moins" to "CH_DOWN")) {
            watchSends(path)
            // takeRequest returns null after 5 s with nothing received, and the !! turns that into
            // a failure instead of a hang.
            val request = server.takeRequest(5, TimeUnit.SECONDS)!!
            assertEquals("/nrc/control_0/", request.path)
            assertEquals("\"urn:panasonic-com:service:p00NetworkControl:1#X_SendKey\"", request.getHeader("SOAPACTION"))
            assertTrue(path, request.body.readUtf8().contains("<X_KeyEvent>NRC_$key-ONOFF</X_KeyEvent>"))
        }
    }

    @Test
    fun prontoCodeIsConvertedBeforeTransmitting() {
        // Carrier word 0x6D: 1000000 / (109 * 0.241246) = 38028.8 Hz; the pairs are 0x10 and 0x20.
        assertEquals("38028,16,32,", service.convertToIrCode("0000 006D 0000 0001 0010 0020"))
        // At the emitter, the numbers are the same as in the converted string: a frequency of
        // 38028 and a pattern of the pair values 16 and 32.
        service.transmitIrCode("0000 006D 0000 0001 0010 0020")
        assertEquals(38028, ShadowConsumerIr.frequency)
        assertArrayEquals(intArrayOf(16, 32), ShadowConsumerIr.pattern)
    }
}
