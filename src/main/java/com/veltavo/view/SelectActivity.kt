/*
 * Shows a fixed list of TV brands for the user to choose from by hand, with no network search. The
 * screen reuses the device list layout and adapter from the search screen, with the progress bar
 * hidden. A tap on a brand either opens a dialog for another brand's remote app or passes the
 * entry to RemoteController, then returns a result and closes.
 */
package com.veltavo.view

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.ads.RemoteController
import app.dialog.DialogUtils
import com.mileria.view.R
import adapter.DeviceAdapter
import kupnp.controlpoint.Device
import kupnp.controlpoint.DeviceDescription
import base.BaseActivity
import java.util.Locale

class SelectActivity : BaseActivity(), View.OnClickListener {

    private lateinit var devices: MutableList<DeviceDescription>
    private lateinit var adapter: DeviceAdapter

    private fun populateDevices() {
        // The manufacturer is the lowercase key used for matching, and the friendly name is the
        // label shown; the two can differ, e.g. "access" is shown as TELEFUNKEN TV. None of these
        // entries has a host.
        devices = mutableListOf(
            DeviceDescription(device = Device(manufacturer = "samsung", friendlyName = "SAMSUNG TV")),
            DeviceDescription(device = Device(manufacturer = "panasonic", friendlyName = "PANASONIC TV")),
            DeviceDescription(device = Device(manufacturer = "access", friendlyName = "TELEFUNKEN TV")),
            DeviceDescription(device = Device(manufacturer = "philips", friendlyName = "PHILIPS TV")),
            DeviceDescription(device = Device(manufacturer = "sony", friendlyName = "SONY TV")),
            DeviceDescription(device = Device(manufacturer = "lg", friendlyName = "LG TV")),
            DeviceDescription(device = Device(manufacturer = "toshiba", friendlyName = "TOSHIBA TV")),
            DeviceDescription(device = Device(manufacturer = "ultralogic", friendlyName = "GRUNDIG TV")),
            DeviceDescription(device = Device(manufacturer = "tcl", friendlyName = "TCL TV"))
        )
    }

    override fun onClick(view: View) {
        if (view.tag == null) return
        // The tag holds the row position in devices.
        val position = view.tag as Int
        val device = devices[position].device

        device?.let {
            val brand = it.manufacturer?.lowercase(Locale.US)
            val remoteAppPackage = it.manufacturer?.let { m -> AdManager.getRemoteAppPackage(m) }
            // A brand that does not contain AdManager's manufacturer shows a dialog and stops
            // here, so no result is returned. The dialog gets the lowercase manufacturer key, not
            // a brand name.
            if (!it.manufacturer?.lowercase(Locale.US)?.contains(AdManager.getManufacturer(), ignoreCase = true)!!) {
                DialogUtils(this).showMessageDialog(brand, remoteAppPackage)
                return
            }

            RemoteController.device = device
            // Initialized with true, unlike the search screen, which passes false.
            RemoteController.initialize(this, true)
        }

        sendResult(AdManager.resultValue())
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_list)

        // The layout's progress bar stays hidden because nothing is searched.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.SELECT_TITLE)

        // Must run before the adapter is built, since devices is lateinit and the adapter is given
        // this list.
        populateDevices()
        adapter = DeviceAdapter(devices, this)

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (AdManager.shouldShowAd()) {
            showInterstitial()
        }
    }
}
