/*
 * Drives the watch's MainActivity and ListenerService with Robolectric, feeding phone messages
 * straight into onMessageReceived and reading the activity's views. Wearable calls never complete
 * here, so the tests count them by the size of the GoogleApiClient's work queue, parsed from its
 * dump output. After each test the client is disconnected so queued calls end before the next one.
 */
package com.dalvaren.view

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wearable.MessageEvent
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Play services are absent here: the client's connect fails (SERVICE_INVALID) and each Wearable
 * call waits in the client's queue; disconnect() ends the waiting calls with an empty node list.
 */
@RunWith(RobolectricTestRunner::class)
class WatchTest {
    private val watch = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The activity's private client field is read by reflection so its queue can be inspected.
     */
    private val client: GoogleApiClient = ReflectionHelpers.getField(watch, "googleClient")
    private val listener = Robolectric.buildService(ListenerService::class.java).create().get()

    @After
    fun endWaitingCalls() = client.disconnect()

    private fun phoneSays(path: String) {
        listener.onMessageReceived(object : MessageEvent {
            override fun getRequestId() = 0
            override fun getPath() = path
            override fun getData() = ByteArray(0)
            override fun getSourceNodeId() = "phone"
        })
        // Idling the main looper runs any UI update the message posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun queuedCalls(): Int {
        val out = StringWriter()
        client.dump("", null, PrintWriter(out), null)
        // The count comes from the dump text 'mWorkQueue.size()=N'; the !! fails the test if that
        // line is absent.
        return Regex("mWorkQueue.size\\(\\)=(\\d+)").find(out.toString())!!.groupValues[1].toInt()
    }

    /**
     * Fails after 5 seconds; sleeping before each idle gives background work time to post its
     * results.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun message() = watch.findViewById<TextView>(R.id.message).text.toString()
    private fun progress() = watch.findViewById<View>(R.id.progressBar).visibility

    @Test
    fun startShowsLoadingAndAsksThePhoneOnceConnected() {
        assertEquals(watch.getString(R.string.loading), message())
        // Nothing is queued before connecting; onConnected queues the single request to the phone.
        assertEquals(0, queuedCalls())
        watch.onConnected(null)
        waitFor { queuedCalls() == 1 }
    }

    @Test
    fun startActivityPathOpensTheWatchScreen() {
        phoneSays("/start-activity")
        val started = shadowOf(listener).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun phoneStatusShowsOnTheWatch() {
        // Each status sets both the message text and whether the progress bar shows.
        for ((path, text, visibility) in listOf(
                Triple("teleComNotFound", R.string.aucuneDetection, View.INVISIBLE),
                Triple("wifiLoading", R.string.searchWifi, View.VISIBLE),
                Triple("wifiKo", R.string.aucunWifi, View.INVISIBLE),
                Triple("teleSearch", R.string.rechercheTV, View.VISIBLE))) {
            phoneSays(path)
            assertEquals(path, watch.getString(text), message())
            assertEquals(path, visibility, progress())
        }
        phoneSays("wifiKo")
        // wifiOk after wifiKo shows progress again and queues one call, as onConnected does.
        phoneSays("wifiOk")
        assertEquals(View.VISIBLE, progress())
        waitFor { queuedCalls() == 1 }
        phoneSays("teleComFound")
        // teleComFound switches to the remote layout, whose buttons exist only after it.
        assertNotNull(watch.findViewById(R.id.pana_volumePlus))
    }

    @Test
    fun buttonsAskTheWearableLayerAndWithNoPhoneSaySo() {
        phoneSays("teleComFound")
        for (id in listOf(R.id.pana_volumeMoins, R.id.pana_volumePlus, R.id.pana_chainePlus, R.id.pana_chaineMoins)) {
            watch.findViewById<View>(id).performClick()
        }
        // Each of the four buttons queues one call.
        waitFor { queuedCalls() == 4 }
        client.disconnect()
        // Once disconnect ends the calls with no nodes, the activity reports that no phone is
        // reachable.
        waitFor { message() == watch.getString(R.string.aucunMobile) }
    }
}
