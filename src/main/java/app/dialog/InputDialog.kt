/*
 * Shows a dialog with a centered, all-caps text field for entering a code and passes that code to
 * the current remote when it is a PanasonicRemote. Confirming calls submitCode on a new background
 * thread, which then dismisses the dialog. The positive button's listener is replaced in the show
 * listener, so the button does not auto-dismiss before the thread has run. Cancelling through the
 * button, the back key or an outside touch calls cancelCodeEntry and resets RemoteController.
 */
package app.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import app.ads.RemoteController
import app.remote.PanasonicRemote
import com.mileria.view.R

class InputDialog(private var context: Context?) {

    /**
     * Multiplies by the system display density and truncates the result, so 200 dp at density 2.75
     * gives 550 px.
     */
    fun dpToPx(dp: Int): Int {
        val density = Resources.getSystem().displayMetrics.density
        return (dp * density).toInt()
    }

    fun showDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context?.getString(R.string.inputDialogTitle))
        builder.setMessage(context?.getString(R.string.inputDialogMessage))

        val layout = LinearLayout(context)
        layout.gravity = Gravity.CENTER

        val layoutParams = LinearLayout.LayoutParams(
            dpToPx(200), ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val input = EditText(context)
        input.textSize = 30f
        // letterSpacing exists only from API 21, so older devices keep the default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            input.letterSpacing = 0.2f
        }
        // AllCaps turns letters into upper case as they are typed.
        input.filters = arrayOf(InputFilter.AllCaps())
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        input.gravity = Gravity.CENTER
        layout.addView(input, layoutParams)
        builder.setView(layout)

        // The empty listener still makes the button appear; its real click behavior is set in the
        // show listener below.
        builder.setPositiveButton("OK") { _, _ -> }

        val cancel = context?.getString(R.string.cancel)
        // dismiss() does not fire the cancel listener, so the reset runs only here and not again
        // in setOnCancelListener.
        builder.setNegativeButton(cancel) { dialog, _ ->
            context?.let {
                (RemoteController.remote as? PanasonicRemote)?.cancelCodeEntry()
                RemoteController.reset(it)
            }
            dialog.dismiss()
        }

        // This path runs when the back key or an outside touch cancels the dialog.
        builder.setOnCancelListener {
            context?.let {
                (RemoteController.remote as? PanasonicRemote)?.cancelCodeEntry()
                RemoteController.reset(it)
            }
        }

        val dialog: AlertDialog = builder.create()
        dialog.setOnShowListener {
            // The dialog's buttons are available only once it is shown, which is why the listener
            // is attached here.
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                // If submitCode throws on the worker thread, this handler ends code entry, resets
                // the controller and closes the dialog so it does not stay open.
                val exceptionHandler = Thread.UncaughtExceptionHandler { _, e ->
                    context?.let {
                        (RemoteController.remote as? PanasonicRemote)?.cancelCodeEntry()
                        RemoteController.reset(it)
                    }
                    dialog.dismiss()
                    Log.e("DialogPanasonic", "setOnShowListener : $e")
                }
                val sendThread = Thread {
                    // The text is read when the thread runs, after the click.
                    val code = input.text.toString()
                    (RemoteController.remote as? PanasonicRemote)?.submitCode(code)
                    dialog.dismiss()
                }
                sendThread.uncaughtExceptionHandler = exceptionHandler
                sendThread.start()
            }
        }
        dialog.show()

        input.requestFocus()
        // The 200 ms delay gives the shown dialog time to attach the focused field before the
        // keyboard is requested.
        input.postDelayed({
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE)
                    as InputMethodManager
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }, 200)
    }
}
