/*
 * Holds the app's single current device, its display brand name and the active remote, and picks
 * that remote from the device's manufacturer string. initialize either chooses an infrared remote
 * by exact brand name or a network remote by substring match in a fixed order. Most network
 * branches set the remote at once. Panasonic, Philips and Sony first send a request, and an init
 * callback sets the remote when the status code arrives. Outcomes are announced through local
 * broadcasts, and reset clears the state and dismisses dialogs.
 */
package app.ads

import android.content.Context
import android.content.Intent
import app.dialog.DialogManager
import app.dialog.DialogSlot
import app.dialog.SingleDialogHolder
import app.remote.ApiRemote
import app.remote.ContinentalRemote
import app.remote.HttpRemote
import app.remote.LgRemote
import app.remote.LgWebOsRemote
import app.remote.LiveboxRemote
import app.remote.NullRemoteControl
import app.remote.RetrofitRemote
import app.remote.SamsungRemote
import app.remote.SamsungTransitionRemote
import app.remote.TclRemote
import app.remote.WebSocketRemote
import app.remote.XmlRemote
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mileria.view.R
import core.IrBrand
import java.util.Locale
import kupnp.controlpoint.Device
import okhttp3.MediaType
import okhttp3.RequestBody
import infrared.InfraredRemote
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object RemoteController {

    /**
     * Only this object writes the display name: initialize sets it and reset clears it. For
     * unmatched manufacturers it holds the localized unknown_brand string.
     */
    var brandName: String? = null
        private set

    /**
     * Starts as NullRemoteControl and returns to it on reset. The init callbacks also write it
     * from outside once their probe finishes.
     */
    var remote: RemoteControl = NullRemoteControl()

    /**
     * Must be set before initialize, which returns silently while it is null. The init callbacks
     * read it again when their response arrives.
     */
    var device: Device? = null

    // Probes the device and reports the HTTP status code, or 0 when the request fails.
    private fun checkSonyDevice(host: String, callback: (Int) -> Unit) {
        // A new Retrofit client is built on each call, rooted at the device host on the default
        // HTTP port.
        val sonyApi = Retrofit.Builder()
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl("http://$host")
            .build()
            .create(SonyApi::class.java)

        // The request runs on an IO thread and the callback on the main thread. onErrorReturn
        // turns a failure into a null response, so the callback still receives a number.
        sonyApi.fetchStatus()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .onErrorReturn { null }
            .doOnError { it.printStackTrace() }
            .subscribe {
                callback(it?.code() ?: 0)
            }
    }

    /**
     * Dismisses dialogs from all three holders, drops device, brand and remote, then broadcasts
     * REMOTE_CLEARED.
     */
    fun reset(context: Context) {
        DialogSlot.dismissDialog()
        DialogManager.dismissAll()
        SingleDialogHolder.dismissDialog()
        device = null
        brandName = null
        remote = NullRemoteControl()
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent("com.remote.universal.REMOTE_CLEARED"))
    }

    /**
     * byBrand selects an infrared remote by exact name. Otherwise a network remote is chosen, for
     * some brands only after an asynchronous probe. Which broadcasts are sent differs by brand and
     * model.
     */
    fun initialize(context: Context, byBrand: Boolean) {
        // Without a device nothing changes and no broadcast is sent.
        if (device == null) {
            return
        }

        if (byBrand) {
            // A null manufacturer becomes an empty string, which matches no case and falls to
            // else.
            val brand = device?.manufacturer?.lowercase(Locale.US) ?: ""

            // Matching here is exact. A manufacturer of "LG Electronics" lowercases to "lg
            // electronics", which is not "lg", so it ends as the unknown brand. The network path
            // below would match it by substring.
            when(brand) {
                "lg" -> {
                    brandName = "LG"
                    remote = InfraredRemote(context, IrBrand.LG)
                }

                "sony" -> {
                    brandName = "SONY"
                    remote = InfraredRemote(context, IrBrand.SONY)
                }

                "samsung" -> {
                    brandName = "SAMSUNG"
                    remote = InfraredRemote(context, IrBrand.SAMSUNG)
                }

                "access" -> {
                    brandName = "TELEFUNKEN"
                    remote = InfraredRemote(context, IrBrand.TELEFUNKEN)
                }

                "toshiba" -> {
                    brandName = "TOSHIBA"
                    remote = InfraredRemote(context, IrBrand.TOSHIBA)
                }

                "ultralogic" -> {
                    brandName = "GRUNDIG"
                    remote = InfraredRemote(context, IrBrand.GRUNDIG)
                }

                "tcl" -> {
                    brandName = "TCL"
                    remote = InfraredRemote(context, IrBrand.TCL)
                }

                "philips" -> {
                    brandName = "PHILIPS"
                    remote = InfraredRemote(context, IrBrand.PHILIPS)
                }

                "panasonic" -> {
                    brandName = "PANASONIC"
                    remote = InfraredRemote(context, IrBrand.PANASONIC)
                }

                else -> brandName = context.getString(R.string.unknown_brand)
            }
            // Sent for every case here, including the unknown brand, where remote keeps its
            // previous value.
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            // Returning keeps the network detection below from running and overwriting the
            // infrared remote.
            return
        }

        // From here the checks use contains and run top to bottom, so the first matching branch
        // wins.
        val brand = device?.manufacturer?.lowercase(Locale.US) ?: ""

        if (brand.contains("samsung")) {
            val deviceHost = device?.host
            // With a null host this branch sets nothing, not even brandName, and sends no
            // broadcast.
            if (deviceHost != null) {
                brandName = "SAMSUNG"
                // The model name is passed to OsDetector.resolve, and its label picks the remote.
                // A null model name yields null and lands in else.
                when(device?.modelName?.let { OsDetector.resolve(it) }) {
                    "TYZEN_OS" -> {
                        remote = WebSocketRemote(deviceHost)
                        LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                    }
                    "SAMSUNG_OS" -> {
                        remote = SamsungRemote(context, deviceHost)
                        LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                    }
                    "TRANSITION_OS" -> {
                        remote = SamsungTransitionRemote(deviceHost)
                        // The transition model gets INIT_SAMSUNG_HJ sent ahead of
                        // REMOTE_INITIALIZED.
                        LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(Intent("com.remote.universal.INIT_SAMSUNG_HJ"))
                        LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                    }
                    else -> {
                        // An unresolved OS keeps the previous remote but still reports
                        // initialization, under the unknown brand name.
                        brandName = context.getString(R.string.unknown_brand)
                        LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                    }
                }
            }
        } else if (brand.contains("panasonic")) {
            brandName = "PANASONIC"
            // No remote is set here. PanasonicInitCallback sets it once the volume request returns
            // its status code. The host is asserted non-null.
            sendPanasonicVolumeUp(device?.host!!, PanasonicInitCallback(context))
        } else if (brand.contains("access")) {
            brandName = "TELEFUNKEN"
            val deviceHost = device?.host
            if (deviceHost != null) {
                remote = XmlRemote(deviceHost)
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            }
        } else if (brand.contains("philips")) {
            brandName = "PHILIPS"
            // The remote is chosen later by PhilipsInitCallback from the probe's status code.
            checkPhilipsDevice(device?.host!!, PhilipsInitCallback(context))
        } else if (brand.contains("sony")) {
            brandName = "SONY"
            // The remote is chosen later by SonyInitCallback, where 404 selects the HTTP remote.
            checkSonyDevice(device?.host!!, SonyInitCallback(context))
        } else if (brand.contains("lg")) {
            brandName = "LG"
            val deviceHost = device?.host
            if (deviceHost != null) {
                // A model description containing webos in any letter case selects LgWebOsRemote
                // and sends INIT_LG_WEBOS before REMOTE_INITIALIZED. Other LG devices get only
                // INIT_LG.
                if (device?.modelDescription?.contains(
                        "webos",
                        ignoreCase = true
                    ) == true
                ) {
                    remote = LgWebOsRemote(deviceHost)
                    LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(Intent("com.remote.universal.INIT_LG_WEBOS"))
                    LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
                } else {
                    remote = LgRemote(context, deviceHost)
                    LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(Intent("com.remote.universal.INIT_LG"))
                }
            }
        } else if (brand.contains("free")) {
            brandName = "FREE"
            // This remote is built from the context alone and ignores the device host. Only
            // INIT_FREE is sent.
            remote = HttpRemote(context)
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("com.remote.universal.INIT_FREE"))
        } else if (brand.contains("ultralogic")) {
            brandName = "GRUNDIG"
            val deviceHost = device?.host
            if (deviceHost != null) {
                remote = ApiRemote(deviceHost)
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            }
        } else if (brand.contains("roku")) {
            brandName = "ROKU"
            val deviceHost = device?.host
            if (deviceHost != null) {
                remote = RetrofitRemote(deviceHost)
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            }
        } else if (brand.contains("tcl")) {
            brandName = "TCL"
            val deviceHost = device?.host
            if (deviceHost != null) {
                remote = TclRemote(deviceHost)
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            }
        } else if (brand.contains("continental")) {
            brandName = "CONTINENTAL"
            val deviceHost = device?.host
            if (deviceHost != null) {
                remote = ContinentalRemote(deviceHost)
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            }
        } else if (device?.serviceList.toString().contains("orange")) {
            // Livebox is recognized by the text of its service list rather than the manufacturer,
            // and only after every manufacturer check failed.
            brandName = "LIVEBOX"
            val deviceHost = device?.host
            if (deviceHost != null) {
                remote = LiveboxRemote(deviceHost)
                LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
            }
        } else {
            // For an unmatched manufacturer the remote is left unchanged. The device is passed to
            // HttpClientFactory.attach, and initialization is still broadcast.
            brandName = context.getString(R.string.unknown_brand)
            HttpClientFactory.attach(device!!)
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.remote.universal.REMOTE_INITIALIZED"))
        }
    }

    // Sends a volume key over SOAP and reports the HTTP status code, or 0 when the request fails.
    private fun sendPanasonicVolumeUp(host: String, callback: (Int) -> Unit) {
        // The probe is a real volume-up key press wrapped in the Panasonic envelope, so an
        // accepting device acts on it.
        val payload = PanasonicApi.envelope("NRC_VOLUP-ONOFF")
        val request = RequestBody.create(
            MediaType.get("application/xml"),
            payload
        )
        // The client targets port 55000 on the device host.
        val panasonicApi = Retrofit.Builder()
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl("http://$host:55000")
            .build()
            .create(PanasonicApi::class.java)
        // Here doOnError logs before onErrorReturn replaces the error with null. A failure is
        // therefore printed and then reported to the callback as 0.
        panasonicApi?.sendCommand(request)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.doOnError {
                it.printStackTrace()
            }
            ?.onErrorReturn {
                null
            }
            ?.subscribe {
                callback(it?.code() ?: 0)
            }
    }

    // Probes the device and reports the HTTP status code, or 0 when the request fails.
    private fun checkPhilipsDevice(host: String, callback: (Int) -> Unit) {
        // Same pattern as the Sony probe, but using PhilipsApi on port 1925.
        Retrofit.Builder()
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl("http://$host:1925")
            .build()
            .create(PhilipsApi::class.java)
            .fetchStatus()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .onErrorReturn { null }
            .doOnError { it.printStackTrace() }
            .subscribe { callback(it?.code() ?: 0) }
    }

    /**
     * Uses the same substring checks as the network path of initialize, with true for any listed
     * name. Otherwise it is true only when the service list text contains orange. A null device
     * gives an empty brand and the text "null", so the result is false.
     */
    fun isSupported(device: Device?): Boolean {
        val brand = device?.manufacturer?.lowercase(Locale.US) ?: ""

        if (brand.contains("samsung") ||
            brand.contains("panasonic") ||
            brand.contains("access") ||
            brand.contains("philips") ||
            brand.contains("sony") ||
            brand.contains("lg") ||
            brand.contains("free") ||
            brand.contains("ultralogic") ||
            brand.contains("roku") ||
            brand.contains("tcl") ||
            brand.contains("continental")
        ) {
            return true
        }

        return device?.serviceList.toString().contains("orange")
    }
}
