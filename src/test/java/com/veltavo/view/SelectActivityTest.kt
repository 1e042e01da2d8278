/*
 * Picks a brand row in SelectActivity and checks what gets bound. The Panasonic row binds an
 * InfraredRemote, returns RESULT_OK and finishes. A HomeTelec volume key pressed after that is
 * caught by ShadowConsumerIr and decoded into its six bytes. Another brand leaves
 * NullRemoteControl bound, keeps the activity open and shows a store dialog titled with the brand.
 * The @After unbinds RemoteController for the next test.
 */
package com.veltavo.view

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.RemoteController
import app.remote.NullRemoteControl
import com.mileria.view.HomeTelec
import com.mileria.view.R
import infrared.InfraredRemote
import infrared.ShadowConsumerIr
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowConsumerIr::class])
class SelectActivityTest {

    @After
    fun unbind() {
        RemoteController.device = null
        RemoteController.remote = NullRemoteControl()
    }

    /**
     * Rows are matched by their exact text, and first fails the test when no row has it. idle then
     * runs whatever the click posted.
     */
    private fun choose(brand: String): SelectActivity {
        val select = Robolectric.buildActivity(SelectActivity::class.java).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.recycler_view)
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == brand }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return select
    }

    @Test
    fun panasonicBindsInfraredAndAKeyTransmitsItsPanasonicFrame() {
        val select = choose("PANASONIC TV")
        assertTrue(RemoteController.remote is InfraredRemote)
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        assertTrue(select.isFinishing)

        // HomeTelec is built after the binding, so its keys go through the InfraredRemote that
        // SelectActivity set.
        val home = Robolectric.buildActivity(HomeTelec::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        home.findViewById<View>(R.id.pana_volumePlus).performClick()
        // 37000 is the carrier frequency the emitter was given for this frame.
        assertEquals(37000, ShadowConsumerIr.frequency)
        // Vendor 0x2002, device 128, subdevice 0, function 0x20 (volume up), xor of the last three.
        assertArrayEquals(intArrayOf(0x02, 0x20, 0x80, 0, 0x20, 0xA0), ShadowConsumerIr.panasonicBytes())
    }

    @Test
    fun anotherBrandOpensTheStoreDialogAndBindsNothing() {
        // Choosing this row must not bind anything or finish; it only opens the dialog.
        val select = choose("SONY TV")
        assertTrue(RemoteController.remote is NullRemoteControl)
        assertFalse(select.isFinishing)
        assertEquals("Sony", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }
}
