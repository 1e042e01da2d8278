/*
 * Builds and shows three alert dialogs from the held context, each styled through a
 * ContextThemeWrapper. The search dialog's action sends a local broadcast, the Wi-Fi dialog's
 * action opens the system Wi-Fi settings, and the message dialog's action opens a store page for a
 * given package. Each method builds, creates and shows its dialog in one call and keeps no
 * reference to it afterwards.
 */
package app.dialog

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import androidx.appcompat.view.ContextThemeWrapper
import app.ads.AdManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mileria.view.R
import java.util.Locale

/**
 * Each dialog here is styled with R.style.dialog through a ContextThemeWrapper.
 */
class DialogUtils(private var context: Context?) {

    fun showSearchDialog() {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.dialog))
        builder.setTitle(context?.getString(R.string.searchDialogTitle))
        builder.setMessage(context?.getString(R.string.searchDialogMessage))
        val positive = context?.getString(R.string.searchDialogAction)
        builder.setPositiveButton(positive) { _, _ ->
            try {
                context?.let {
                    // Only receivers registered with LocalBroadcastManager in this process for
                    // this exact action string receive this broadcast.
                    LocalBroadcastManager.getInstance(it).sendBroadcast(Intent("com.remote.universal.REMOTE_SEARCH"))
                }
            } catch (e: Exception) {
                Log.e("DialogUtils", e.message!!)
            }
        }
        // The negative button just cancels and closes the dialog with no further action.
        builder.setNegativeButton("Ok") { dialog, _ -> dialog.cancel() }
        val alert = builder.create()
        alert?.show()
    }

    fun showWifiDialog() {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.dialog))
        builder.setTitle(context?.getString(R.string.wifiDialogTitle))
        builder.setMessage(context?.getString(R.string.wifiDialogMessage))
        val positive = context?.getString(R.string.wifiDialogAction)
        builder.setPositiveButton(positive) { _, _ ->
            try {
                // A failure to start the settings screen is caught and logged, so the click
                // handler itself does not throw.
                context?.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            } catch (e: Exception) {
                Log.e("DialogUtils", e.message!!)
            }
        }
        builder.setNegativeButton("Ok") { dialog, _ -> dialog.cancel() }
        val alert = builder.create()
        alert?.show()
    }

    fun showMessageDialog(title: String?, pkgName: String?) {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.dialog))

        var name: String? = title
        // Only the first character is title-cased in the default locale, so "tv remote" becomes
        // "Tv remote". A null or empty title passes through unchanged.
        if (!name.isNullOrEmpty()) name = name.replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
        }

        // The AdManager value fills the first format argument of messageDialogText, and the
        // adjusted title fills the second.
        val manufacturer = AdManager.getBrandName(AdManager.getManufacturer())
        builder.setTitle(name)
        builder.setMessage(context?.getString(R.string.messageDialogText, manufacturer, name))
        val positive = context?.getString(R.string.messageDialogAction)
        builder.setPositiveButton(positive) { _, _ ->
            if (pkgName.isNullOrEmpty()) return@setPositiveButton
            try {
                // The market: scheme is tried first, and it resolves only when an app on the
                // device handles it.
                context?.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkgName"))
                )
            } catch (activityNotFoundException: ActivityNotFoundException) {
                // When nothing handles market: links, this falls back to the web store URL for the
                // same package, which a browser can open.
                context?.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$pkgName")
                    )
                )
            }
        }
        builder.setNegativeButton(context?.getString(R.string.messageDialogCancel)) { dialog, _ -> dialog.cancel() }
        val alert = builder.create()
        alert?.show()
    }
}
