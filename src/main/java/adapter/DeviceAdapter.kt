package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kupnp.controlpoint.DeviceDescription

/**
 * One row per device showing its friendly name. Each row's tag is its position, and clicks go to
 * the listener, which reads the tag.
 */
class DeviceAdapter(
    private val devices: List<DeviceDescription>,
    private val listener: View.OnClickListener
) : RecyclerView.Adapter<DeviceAdapter.ViewHolder>() {

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
        view.setOnClickListener(listener)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = devices[position].device?.friendlyName
        holder.textView.tag = position
    }

    override fun getItemCount(): Int = devices.size
}
