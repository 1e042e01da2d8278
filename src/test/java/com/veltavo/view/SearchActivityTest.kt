/*
 * Runs SearchActivity and RemoteController against fakes on loopback. A thread on UDP port 1900
 * answers every M-SEARCH with one LOCATION per entry of devices. The tv server serves those
 * descriptions by index and records the key of each control request, while lan and freebox answer
 * everything with an empty 200. The code under test works on its own threads, so tests poll with
 * waitFor, which also drains the main looper where results and local broadcasts arrive. The list
 * is read through its RecyclerView rows. Binding tests check the remote RemoteController ends up
 * with, the keys probed on the TV and the actions received.
 */
package com.veltavo.view

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.RemoteController
import app.remote.NullRemoteControl
import app.remote.PanasonicHttpRemote
import app.remote.PanasonicRemote
import com.mileria.view.R
import kupnp.controlpoint.Device
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * Jobs 6 and 7: SearchActivity lists the TVs that answer on loopback and binds the one chosen.
 * The TV answers SSDP on 127.0.0.1:1900 with descriptions and X_SendKey on 127.0.0.1:55000 (as host
 * "localhost", apart from the Philips TV on 127.0.0.1:1925); `lan` plays that Philips TV and, on
 * port 80, the Freebox (the tests' hosts file puts hd1.freebox.fr on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val loopback = InetAddress.getByName("127.0.0.1")
    /**
     * Bound when the instance is built, so each test has its own socket; closing it in tearDown
     * makes receive throw and ends the answering thread.
     */
    private val ssdp = DatagramSocket(1900, loopback)
    private val tv = MockWebServer()
    private val lan = MockWebServer()
    private val freebox = MockWebServer()
    /**
     * Counts M-SEARCH datagrams; the answering thread writes it and the test reads it, hence an
     * atomic counter.
     */
    private val searches = AtomicInteger()
    /**
     * Filled on the tv server's dispatch thread and read on the test thread, so a thread-safe list
     * is used.
     */
    private val probes = CopyOnWriteArrayList<String>()
    /**
     * The response to every control request, 200 with an empty body unless a test swaps it before
     * anything probes.
     */
    private var answer = MockResponse()
    /**
     * LocalBroadcastManager delivers on the main looper, so this list is only touched on the test
     * thread while it idles.
     */
    private val broadcasts = mutableListOf<String>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            broadcasts += intent.action!!
        }
    }

    /**
     * more is inserted right after manufacturer, which is how the Orange entry gets its
     * serviceList.
     */
    private fun device(type: String, maker: String, name: String, more: String = "") =
        "<root><device><deviceType>urn:schemas-upnp-org:device:$type:1</deviceType><friendlyName>$name" +
            "</friendlyName><manufacturer>$maker</manufacturer>$more</device></root>"

    // The SSDP answers in order: one with neither maker nor type and five that the rules drop, the TV,
    // then a second device on the TV's host.
    private val devices = listOf(
        "<root><device><friendlyName>Bare</friendlyName></device></root>",
        device("InternetGatewayDevice", "Panasonic", "Gateway"),
        device("WFADevice", "Panasonic", "Wfa"),
        device("MediaRenderer", "Panasonic", "Orange",
            "<serviceList><service><serviceType>urn:orange-com:service:X:1</serviceType></service></serviceList>"),
        device("MediaRenderer", "Samsung", "Samsung"),
        device("MediaRenderer", "LG Electronics", "LG"),
        device("MediaRenderer", "Mystery", "Viera"),
        device("MediaRenderer", "Panasonic", "Twin"))

    @Before
    fun setUp() {
        tv.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Any other path is an index into devices: "/3" drops the slash and serves
                // devices[3], the Orange entry.
                if (request.path != "/nrc/control_0") return MockResponse().setBody(devices[request.path!!.drop(1).toInt()])
                // Keeps only the text between <X_KeyEvent> and the next tag, for example
                // "NRC_VOLUP-ONOFF".
                probes += request.body.readUtf8().substringAfter("<X_KeyEvent>").substringBefore("<")
                return answer
            }
        }
        tv.start(loopback, 55000)
        lan.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse()
        }
        lan.start(loopback, 1925)
        // The freebox server shares lan's dispatcher, so it also answers every request with an
        // empty 200.
        freebox.dispatcher = lan.dispatcher
        freebox.start(loopback, 80)
        Thread {
            val buffer = ByteArray(2048)
            while (true) {
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    ssdp.receive(packet)
                } catch (e: IOException) {
                    break
                }
                // Only M-SEARCH requests are counted and answered; any other datagram on port 1900
                // is ignored.
                if (!String(packet.data, 0, packet.length).startsWith("M-SEARCH")) continue
                searches.incrementAndGet()
                // Each search gets eight replies, one per devices entry, sent back to the
                // searcher's address, with the entry's index as the LOCATION path.
                for (i in devices.indices) {
                    val reply = "HTTP/1.1 200 OK\r\nST: upnp:rootdevice\r\nLOCATION: http://localhost:55000/$i\r\n\r\n"
                    ssdp.send(DatagramPacket(reply.toByteArray(), reply.length, packet.socketAddress))
                }
            }
        }.start()
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver,
            IntentFilter(INITIALIZED).apply { addAction(INIT_ANDROID) })
    }

    @After
    fun tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver)
        ssdp.close()
        tv.shutdown()
        lan.shutdown()
        freebox.shutdown()
        RemoteController.remote = NullRemoteControl()
        RemoteController.device = null
    }

    /**
     * Each round drains the main looper before testing done, so results posted by background
     * threads get delivered. It sleeps 20 ms between rounds and fails after 15 s.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun searchEnded(activity: SearchActivity): SearchActivity {
        // The progress bar going GONE is the sign the search has ended.
        waitFor { activity.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        return activity
    }

    private fun rows(activity: SearchActivity): List<TextView> {
        // A measure and layout pass makes RecyclerView create its row views; without it childCount
        // stays 0. 2000 px of height leaves room for every row these tests expect.
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 2000)
        // Each row is cast to TextView, so a row of any other view type fails here.
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    /**
     * Sorted so the comparison does not depend on the order in which the devices answered.
     */
    private fun names(activity: SearchActivity) = rows(activity).map { it.text.toString() }.sorted()

    private fun click(activity: SearchActivity, row: String) {
        // first fails the test when no row has exactly this text; idle then runs whatever the
        // click posted.
        rows(activity).first { it.text == row }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Choosing the Philips row opens a dialog; its positive button starts a view intent, whose
     * data (the store address) is returned.
     */
    private fun openStore(activity: SearchActivity): String? {
        click(activity, "Philips TV")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity.dataString
    }

    @Test
    fun searchListsWhatTheRulesKeepAndRefreshSearchesAgain() {
        val activity = searchEnded(Robolectric.buildActivity(SearchActivity::class.java).setup().get())
        // The Freebox probe's 1 s timeout can pass while a cold JVM loads classes: checked after refresh.
        assertEquals(listOf("Philips TV", "Viera"), names(activity) - "Freebox TV")

        // Refresh shows the progress bar again and sends a new M-SEARCH.
        shadowOf(activity).clickMenuItem(R.id.action_refresh)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progress_bar).visibility)
        searchEnded(activity)
        // Exactly one M-SEARCH per search: one at start and one on refresh.
        assertEquals(2, searches.get())
        assertEquals(listOf("Freebox TV", "Philips TV", "Viera"), names(activity))
    }

    @Test
    fun aManualIpIsTheFirstRowAndItsHostIsNotAddedAgain() {
        // The "IP" extra makes SearchActivity add a manual row before any answer arrives.
        val intent = Intent(app, SearchActivity::class.java).putExtra("IP", "127.0.0.1")
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        assertEquals("Manually TV Added", rows(activity)[0].text)
        assertEquals(listOf("Manually TV Added", "Viera"), names(searchEnded(activity)) - "Freebox TV")
    }

    @Test
    fun aPanasonicRowBindsTheNetworkRemoteAnotherBrandOffersItsApp() {
        val activity = searchEnded(Robolectric.buildActivity(SearchActivity::class.java).setup().get())
        assertEquals("market://details?id=com.phil.tv.view", openStore(activity))
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Philips", dialog.title.toString())
        // The dialog is titled with the other brand, and its message mentions Panasonic.
        assertTrue(dialog.message.toString(), dialog.message.contains("Panasonic"))

        // Without a store app, the web page.
        val web = "https://play.google.com/store/apps/details?id=com.phil.tv.view"
        // checkActivities(true) makes startActivity throw when nothing resolves the intent. Only
        // the web address is registered, so the market intent fails and the web address is what
        // gets started.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)), ResolveInfo())
        assertEquals(web, openStore(activity))
        // Store rows leave the search open for another choice.
        assertFalse(activity.isFinishing)

        // Choosing a Panasonic row finishes the search at once; the binding carries on in the
        // background.
        click(activity, "Viera")
        assertTrue(activity.isFinishing)
        // The remote is set off the main thread, so the test polls until it appears.
        waitFor { RemoteController.remote is PanasonicHttpRemote }
        // The host stays as "localhost", as given in the LOCATION, rather than 127.0.0.1.
        assertEquals("localhost", RemoteController.device!!.host)
        // Binding probes the TV with a single volume-up key and then sends INITIALIZED alone.
        assertEquals(listOf("NRC_VOLUP-ONOFF"), probes)
        assertEquals(listOf(INITIALIZED), broadcasts)
    }

    @Test
    fun aTvThatAnswersOtherThan200OrNothingGetsTheAndroidTvRemote() {
        // Every control request in this test gets a 500.
        answer = MockResponse().setResponseCode(500)
        // The TV answers 500; nothing listens on 127.0.0.2.
        for (host in listOf("127.0.0.1", "127.0.0.2")) {
            // The remote is reset each round so that waitFor sees this round's PanasonicRemote and
            // not the one left by the round before.
            RemoteController.remote = NullRemoteControl()
            RemoteController.device = Device(host = host, manufacturer = "Panasonic")
            RemoteController.initialize(app, false)
            waitFor { RemoteController.remote is PanasonicRemote }
        }
        assertEquals(listOf("NRC_VOLUP-ONOFF"), probes)
        // Each failed host ends with one INIT_ANDROID broadcast and no INITIALIZED.
        assertEquals(listOf(INIT_ANDROID, INIT_ANDROID), broadcasts)
    }

    /**
     * These must match the action strings the code under test broadcasts, or receiver records
     * nothing.
     */
    private companion object {
        const val INITIALIZED = "com.remote.universal.REMOTE_INITIALIZED"
        const val INIT_ANDROID = "com.remote.universal.INIT_PANASONIC_ANDROID"
    }
}
