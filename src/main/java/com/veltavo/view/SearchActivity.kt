/*
 * Lists TV devices found on the local network and lets the user pick one to control. On creation,
 * an optional "IP" extra is added first, then startSearch runs three scans at once: SSDP discovery
 * with description fetches, a port 1925 probe of every host on the Wi-Fi subnet, and one request
 * to a fixed Freebox host. Each scan adds to the same devices list that the DeviceAdapter shows,
 * and drops hosts that are already present where it checks for them. A tap either shows a brand
 * dialog or hands the device to RemoteController, returns a result and closes.
 */
package com.veltavo.view

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.ads.PhilipsApi
import app.ads.RemoteController
import app.ads.RemoteControlApi
import app.dialog.DialogUtils
import com.mileria.view.R
import adapter.DeviceAdapter
import kupnp.SSDPService
import kupnp.SsdpMessage
import kupnp.controlpoint.ControlPointService
import kupnp.controlpoint.Device
import kupnp.controlpoint.DeviceDescription
import okhttp3.HttpUrl
import base.BaseActivity
import java.net.Inet4Address
import java.net.InetAddress
import java.util.Locale
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SearchActivity : BaseActivity(), View.OnClickListener {

    /**
     * Backs the adapter by reference, so each add or clear followed by notifyDataSetChanged is
     * what the list shows; background scans add to it as well.
     */
    private lateinit var devices: MutableList<DeviceDescription>
    private lateinit var adapter: DeviceAdapter
    private lateinit var progressBar: ProgressBar
    /**
     * Holds only the SSDP discovery stream; the refresh menu action uses it to tell whether a
     * search is still running.
     */
    private lateinit var subscription: Subscription

    /**
     * Add a device manually
     */
    private fun addManualDevice(host: String) {
        val device = Device().apply {
            friendlyName = "Manually TV Added"
            this.host = host
            manufacturer = AdManager.getManufacturer()
        }

        // Has no parent description, only the device; its host later makes discovery and the
        // Philips scan skip that same address.
        val deviceDescription = DeviceDescription(null, device)
        devices.add(deviceDescription)

        refreshAdapterFromManual()
    }

    private fun refreshAdapterFromManual() {
        runOnUiThread {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Get local subnet (e.g., "192.168.1.")
     */
    private fun getLocalSubnet(): String {
        val wm = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val ipAddress = wm.connectionInfo.ipAddress
        // Byte i takes bits 8*i to 8*i+7 of the int, so the lowest byte becomes the first octet of
        // the address.
        val ipBytes = ByteArray(4) { i ->
            ((ipAddress shr 8 * i) and 0xff).toByte()
        }
        val addr = InetAddress.getByAddress(ipBytes) as Inet4Address
        var hostAddress = addr.hostAddress
        if (hostAddress == "0.0.0.0") {
            hostAddress = "192.168.1."
        }
        return hostAddress.substringBeforeLast(".") + "."
    }

    /**
     * Start SSDP/UPnP discovery + additional brand detection
     */
    private fun startSearch() {
        // Set in concatMap for each SSDP reply and read in doOnNext to stamp the device's host and
        // check for duplicates.
        lateinit var host: String
        progressBar.visibility = View.VISIBLE

        // UPnP/SSDP discovery subscription
        subscription = SSDPService.msearch()
            .concatMap { ssdpMessage: SsdpMessage ->
                val location = ssdpMessage.headers["LOCATION"] ?: ""
                // A missing LOCATION header gives "", which fails to parse, so that reply is
                // skipped through an empty Observable; the root path is only used to build the
                // device service.
                val uri = HttpUrl.parse(location)?.newBuilder()?.encodedPath("/")?.build()
                    ?: return@concatMap Observable.empty<Any>()

                host = uri.host()
                // A description that fails or takes over one second is dropped rather than ending
                // the search.
                ControlPointService.getDeviceService(uri)
                    .getDeviceDescription(location)
                    .timeout(1, TimeUnit.SECONDS)
                    .onExceptionResumeNext(Observable.empty())
            }
            .doOnNext { it ->
                val deviceDescription = it as DeviceDescription
                // The rules run in order and later ones win: a manufacturer containing "my"
                // becomes Panasonic and supported, but a gateway device type still sets it back to
                // false.
                deviceDescription.device?.host = host

                // Support check
                var isSupported = RemoteController.isSupported(deviceDescription.device)

                // --- UPnP Brand overrides ---
                if (deviceDescription.device?.manufacturer.orEmpty().contains("my", ignoreCase = true)) {
                    deviceDescription.device?.manufacturer = "Panasonic"
                    isSupported = true
                }
                if (deviceDescription.device?.deviceType.orEmpty().contains("gateway", ignoreCase = true) ||
                    deviceDescription.device?.deviceType.orEmpty().contains("wfadevice", ignoreCase = true)
                ) {
                    isSupported = false
                }
                // A null service list turns into the string "null" here, which never matches.
                if (deviceDescription.device?.serviceList.toString().contains("orange", ignoreCase = true)) {
                    isSupported = false
                }
                if (deviceDescription.device?.manufacturer.orEmpty().contains("samsung", ignoreCase = true)) {
                    if (!deviceDescription.device?.deviceType.orEmpty().contains("dialreceiver", ignoreCase = true) &&
                        !deviceDescription.device?.deviceType.orEmpty().contains("remotecontrolreceiver", ignoreCase = true)
                    ) {
                        isSupported = false
                    }
                }
                if (deviceDescription.device?.manufacturer.orEmpty().contains("lg", ignoreCase = true) &&
                    deviceDescription.device?.modelDescription == null) {
                    isSupported = false
                }

                // Avoid duplicates
                val deviceExists = devices.any { it.device?.host == host }
                if (!deviceExists && isSupported) {
                    devices.add(deviceDescription)
                    refreshAdapterFromDiscovery()
                }
            }
            .doOnCompleted { onSearchCompleted() }
            .subscribe(
                { ignoreResult(it) },
                { printSearchError(it) }
            )

        // Parallel TV detection (non-UPnP)
        scanPhilipsSubnet()
        // Both scans subscribe on their own and return at once, so they run alongside SSDP
        // discovery.
        scanFreebox()
    }

    private fun refreshAdapterFromDiscovery() {
        runOnUiThread {
            adapter.notifyDataSetChanged()
        }
    }

    private fun onSearchCompleted() {
        runOnUiThread { hideProgress() }
    }

    private fun ignoreResult(result: Any?) {
        // do nothing
    }

    private fun printSearchError(error: Throwable) {
        error.printStackTrace()
    }

    private fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    // --- Freebox detection ---
    private fun scanFreebox() {
        val retrofit = Retrofit.Builder()
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .baseUrl("http://hd1.freebox.fr")
            .build()
            .create(RemoteControlApi::class.java)

        // Every error becomes a null response, so code is 0 and nothing is added; only a response
        // with a code other than 0 or 404 adds the fixed Freebox entry. This scan does not check
        // for a duplicate host.
        retrofit.scan()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .timeout(1, TimeUnit.SECONDS)
            .onErrorReturn { null }
            .doOnError { it.printStackTrace() }
            .subscribe { response ->
                val code = response?.code() ?: 0
                if (code != 0 && code != 404) {
                    val device = Device().apply {
                        friendlyName = "Freebox TV"
                        host = "hd1.freebox.fr"
                        manufacturer = "Free"
                    }
                    devices.add(DeviceDescription(null, device))
                    runOnUiThread { refreshAdapterFromFreebox() }
                }
            }
    }

    private fun refreshAdapterFromFreebox() {
        adapter.notifyDataSetChanged()
    }

    // --- Philips detection ---
    private fun scanPhilipsSubnet() {
        // One builder is reused; each pass replaces its base URL, so every service targets that
        // pass's host on port 1925.
        val builder = Retrofit.Builder()
        val prefix = getLocalSubnet()
        for (i in 1..255) {
            val host = "$prefix$i"
            builder.baseUrl("http://$host:1925")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(PhilipsApi::class.java)
                .scan()
                .doOnNext {
                    // Any item from scan() counts as a Philips TV. doOnNext sits before observeOn,
                    // so the list changes on the emitting thread and only the refresh is posted to
                    // the UI thread.
                    val exists = devices.any { it.device?.host == host }
                    if (!exists) {
                        val device = Device().apply {
                            friendlyName = "Philips TV"
                            this.host = host
                            manufacturer = "Philips"
                        }
                        devices.add(DeviceDescription(null, device))
                        runOnUiThread { refreshAdapterFromPhilips() }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .onErrorReturn { null }
                .subscribe()
        }
    }

    private fun refreshAdapterFromPhilips() {
        adapter.notifyDataSetChanged()
    }

    // --- Device selection ---
    override fun onClick(view: View) {
        // The tag holds the row position in devices.
        if (view.tag == null) return
        val position = view.tag as Int
        val device = devices[position].device
        device?.let {
            val brandName = it.manufacturer?.let { m -> AdManager.getBrandName(m) }
            val remoteAppPackage = it.manufacturer?.let { m -> AdManager.getRemoteAppPackage(m) }
            // A manufacturer that does not contain AdManager's manufacturer shows a dialog with
            // that brand's name and remote app package, then returns with no result and the screen
            // stays open.
            if (!it.manufacturer?.lowercase(Locale.US)!!.contains(AdManager.getManufacturer(), ignoreCase = true)) {
                DialogUtils(this).showMessageDialog(brandName, remoteAppPackage)
                return
            }
            // The false flag here differs from the true that SelectActivity passes for the same
            // call.
            RemoteController.device = device
            RemoteController.initialize(this, false)
        }
        // A row with no device skips the checks and still returns the result and closes.
        sendResult(AdManager.resultValue())
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_list)
        // The list must exist before the adapter and before the manual device is added, since both
        // use it.
        devices = ArrayList()
        adapter = DeviceAdapter(devices, this)

        progressBar = findViewById(R.id.progress_bar)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.SEARCH_TITLE)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val extras = intent.extras
        if (extras != null) {
            val value = extras.getString("IP")
            if (value != null) addManualDevice(value)
        }

        // Starts after the manual device is added, so a discovered TV at that same IP is skipped
        // by the host checks.
        startSearch()

        if (AdManager.shouldShowAd()) {
            showInterstitial()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_refresh) {
            // Restarts only when the discovery stream has ended; while it runs the tap is taken
            // but does nothing.
            if (subscription.isUnsubscribed) {
                devices.clear()
                adapter.notifyDataSetChanged()
                startSearch()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
