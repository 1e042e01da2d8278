/*
 * Opens VersionApplicationPopup, which shows a dialog as it starts, and checks both buttons. Each
 * button finishes the activity; only the positive one opens the app's store page.
 */
package com.md.version

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class VersionApplicationPopupTest {

    private fun press(button: Int): VersionApplicationPopup {
        val popup = Robolectric.buildActivity(VersionApplicationPopup::class.java).setup().get()
        val dialog: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog is not cancelable, so it cannot be dismissed without choosing a button.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(button).performClick()
        // Idling runs anything the click posted before the activity's state is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(popup.isFinishing)
        return popup
    }

    @Test
    fun okOpensThisAppsStorePageAndFinishes() {
        val store = shadowOf(press(DialogInterface.BUTTON_POSITIVE)).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The page is opened through a market: details URI, not a web link.
        assertEquals("market://details?id=com.mileria.view", store.dataString)
    }

    @Test
    fun cancelOnlyFinishes() {
        assertNull(shadowOf(press(DialogInterface.BUTTON_NEGATIVE)).nextStartedActivity)
    }
}
