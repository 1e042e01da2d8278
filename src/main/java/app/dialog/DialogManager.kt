/*
 * Holds three optional dialog references and dismisses each one that is set when dismissAll is
 * called.
 */
package app.dialog

import android.app.AlertDialog

object DialogManager {
    private var firstDialog: AlertDialog? = null
    private var secondDialog: AlertDialog? = null
    private var thirdDialog: AlertDialog? = null

    fun dismissAll() {
        firstDialog?.dismiss()
        secondDialog?.dismiss()
        thirdDialog?.dismiss()
    }
}
