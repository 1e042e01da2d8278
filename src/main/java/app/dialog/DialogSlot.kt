/*
 * Keeps one optional dialog reference and dismisses it if set.
 */
package app.dialog

import android.app.AlertDialog

object DialogSlot {
    private var dialog: AlertDialog? = null

    fun dismissDialog() {
        dialog?.dismiss()
    }
}
