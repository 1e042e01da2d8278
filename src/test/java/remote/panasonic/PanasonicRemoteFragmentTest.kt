package remote.panasonic

import android.app.AlertDialog
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.Vibrator
import android.provider.Settings
import android.view.View
import androidx.core.content.ContextCompat
import app.ads.RemoteController
import app.remote.NullRemoteControl
import app.remote.PanasonicHttpRemote
import com.mileria.view.HomeTelec
import com.mileria.view.R
import com.veltavo.view.SearchActivity
import com.veltavo.view.SelectActivity
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Jobs 2, 3 and 5: HomeTelec's remote, its keys to a TV on 127.0.0.1:55000, and the search it opens. */
@RunWith(RobolectricTestRunner::class)
class PanasonicRemoteFragmentTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Tests write "vibe", "wifi" and "ip" here before the step that should see them: before setup,
     * or before a refresh click.
     */
    private val prefs = app.getSharedPreferences("telec_pana", 0)
    private val tv = MockWebServer()
    /**
     * Only built here; each test calls setup itself, so tearDown's pause, stop and destroy always
     * follow a resumed activity.
     */
    private val home = Robolectric.buildActivity(HomeTelec::class.java)

    @After
    fun tearDown() {
        home.pause().stop().destroy()
        RemoteController.remote = NullRemoteControl()
        RemoteController.device = null
        tv.shutdown()
    }

    /**
     * Replaces the TYPE_WIFI network info with a connected or disconnected one.
     */
    private fun wifi(on: Boolean) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(
        ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
            if (on) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED))

    private fun clickDialogButton() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachButtonSendsItsNrcKeyAfterAVibration() {
        tv.start(InetAddress.getByName("127.0.0.1"), 55000)
        // With "vibe" at "1", each key press also vibrates; the check after the loop confirms
        // this.
        prefs.edit().putString("vibe", "1").commit()
        RemoteController.remote = PanasonicHttpRemote("127.0.0.1")
        val activity = home.setup().get()
        // Each entry is an id suffix and a key: "volumePlus:VOLUP" means the view pana_volumePlus
        // must send NRC_VOLUP-ONOFF. exit and return both send RETURN, and pad0 to pad9 send D0 to
        // D9.
        val buttons = ("exit:RETURN return:RETURN options:MENU menu:MENU info:INFO arrowUp:UP arrowLeft:LEFT " +
            "arrowOk:ENTER arrowRight:RIGHT arrowDown:DOWN rButton:RED gButton:GREEN yButton:YELLOW bButton:BLUE " +
            "chainePlus:CH_UP chaineMoins:CH_DOWN volumePlus:VOLUP volumeMoins:VOLDOWN volumeMute:MUTE " +
            "source:CHG_INPUT home:HOME record:REC play:PLAY pause:PAUSE stop:STOP power:POWER reward:REW forward:FF")
            .split(" ") + (0..9).map { "pad$it:D$it" }
        for (button in buttons) {
            val (name, key) = button.split(":")
            // The id is looked up by name, so a name missing from the layout fails the test here.
            activity.findViewById<View>(activity.resources.getIdentifier("pana_$name", "id", activity.packageName))
                .performClick()
            // One request per button, taken in press order; a button that sends nothing fails at
            // the !! after 5 s.
            val sent = tv.takeRequest(5, TimeUnit.SECONDS)!!
            // Path, SOAPACTION and key are joined into one string, so a mismatch shows all three,
            // labelled with the button's name.
            assertEquals(name, "/nrc/control_0 \"urn:panasonic-com:service:p00NetworkControl:1#X_SendKey\" NRC_$key-ONOFF",
                "${sent.path} ${sent.getHeader("SOAPACTION")} " +
                    sent.body.readUtf8().substringAfter("<X_KeyEvent>").substringBefore("<"))
        }
        // The vibrator's last duration was 50 ms.
        assertEquals(50L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
    }

    @Test
    fun withoutARemoteAPressShowsTheSearchDialogWhoseButtonOpensTheSearch() {
        wifi(true)
        prefs.edit().putString("wifi", "Manu").putString("ip", "127.0.0.1").commit()
        val activity = home.setup().get()
        // Nothing is bound, so the press shows the search dialog instead of sending a key.
        activity.findViewById<View>(R.id.pana_power).performClick()
        clickDialogButton()
        val search = shadowOf(activity).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        // The saved "ip" travels to SearchActivity as its "IP" extra.
        assertEquals("127.0.0.1", search.getStringExtra("IP"))
    }

    @Test
    fun refreshOpensSelectWithInfraredTheSearchOnWifiAndTheWifiDialogWithout() {
        val shadow = shadowOf(home.setup().get())
        // With an infrared emitter, refresh opens SelectActivity.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CONSUMER_IR, true)
        shadow.clickMenuItem(R.id.action_refresh)
        assertEquals(SelectActivity::class.java.name, shadow.nextStartedActivity.component!!.className)

        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CONSUMER_IR, false)
        wifi(true)
        prefs.edit().putString("wifi", "Manu").putString("ip", "1").commit()
        shadow.clickMenuItem(R.id.action_refresh)
        val search = shadow.nextStartedActivity
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        assertNull(search.getStringExtra("IP"))

        wifi(false)
        shadow.clickMenuItem(R.id.action_refresh)
        // Without Wi-Fi nothing starts until the dialog's button is pressed, which opens Wi-Fi
        // settings.
        assertNull(shadow.nextStartedActivity)
        clickDialogButton()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadow.nextStartedActivity.action)
    }

    @Test
    fun theRefreshIconShowsTheLinkWhileARemoteIsBound() {
        home.setup()
        assertIcon(R.drawable.ic_baseline_link_off_144)
        RemoteController.remote = PanasonicHttpRemote("127.0.0.1")
        // The icon is checked again only after a pause and resume, with the remote now bound.
        home.pause().resume()
        assertIcon(R.drawable.ic_baseline_link_144)
    }

    @Test
    fun the123KeyFadesBetweenTheCrossPadAndTheNumberPad() {
        val activity = home.setup().get()
        // Each press of 123 swaps the panels, first bringing in the number pad and then the cross
        // pad.
        for (shown in listOf(R.id.contentChiffre, R.id.contentCroix)) {
            activity.findViewById<View>(R.id.pana_123).performClick()
            // The panel coming in shows while it fades in.
            assertEquals(View.VISIBLE, activity.findViewById<View>(shown).visibility)
            // One second lets the fade finish, after which the other panel is GONE.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val hidden = if (shown == R.id.contentCroix) R.id.contentChiffre else R.id.contentCroix
            assertEquals(View.VISIBLE, activity.findViewById<View>(shown).visibility)
            assertEquals(View.GONE, activity.findViewById<View>(hidden).visibility)
        }
    }

    /**
     * idle lets pending menu updates run first. Separate getDrawable calls return different
     * objects, so the check compares their constantState, which is shared when they come from the
     * same resource.
     */
    private fun assertIcon(id: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        val activity = home.get()
        assertEquals(ContextCompat.getDrawable(activity, id)!!.constantState,
            shadowOf(activity).optionsMenu.findItem(R.id.action_refresh).icon!!.constantState)
    }
}
