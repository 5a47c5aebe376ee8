/*
 * Shows each scanned Bluetooth device as a row with a display name, and reports the tapped row's
 * device to the listener. The device list belongs to the owning fragment, which adds to or clears
 * it and then notifies this adapter.
 */
package com.velmevan.smartfit.settings

import android.bluetooth.BluetoothDevice
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.velmevan.smartfit.R

class DeviceListAdapter(private val mDevices: List<BluetoothDevice>, private val mListener: DeviceListFragment.ScannedDeviceListener) : RecyclerView.Adapter<DeviceListAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_devicelist_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val name = mDevices[position].name ?: ""
        // Only the displayed text is renamed, and the stored device is unchanged. For example,
        // "PIE 2" is shown as "VelmeVan 2".
        val dispositivoname = name.replace("PIE", "VelmeVan")
        holder.mContentView.text=dispositivoname

        // The listener receives the device found at the position captured when the row was bound,
        // looked up from the list at tap time.
        holder.mView.setOnClickListener { mListener.onClickDevice(mDevices[position]) }
    }

    override fun getItemCount(): Int {
        return mDevices.size
    }

    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mContentView: TextView = mView.findViewById(R.id.textView_scanneddevice_name)

    }
}
