/*
 * Shows three device facts (name, battery and firmware) in a list and lets the host activity
 * update them one at a time. The items are built once, in the constructor, in the order 0 to 2.
 * That same mutable list is given to the adapter, so each refresh method edits an item's details
 * in place and then tells the adapter which row to redraw. Each refresh also passes the new text
 * to a Utilidades method. invalidateInfo resets every row to "Unknown", the value that callers of
 * the dispositivo getter compare against.
 */
package com.velmevan.smartfit.settings

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velmevan.smartfit.R
import com.velmevan.smartfit.Utilidades

class DeviceInfoFragment : Fragment() {

    /**
     * This fragment is to show information related to bluetooth device and settings of them
     */



    private val mSettingItems: MutableList<SettingItem> = ArrayList()
    /**
     * Filled alongside mSettingItems by addItem and keyed by the item id, which is "0", "1" or
     * "2".
     */
    private val mSettingItemMap: MutableMap<String, SettingItem> = HashMap()
    private val mDeviceInfoAdapter: DeviceInfoAdapter

    /**
     * Runs during construction, before any view exists. The adapter only holds the list, so it can
     * be created here and attached later in onCreateView.
     */
    init {
        /*
         *  Setting information item
         */
        for (i in 0..2) {
            addItem(createItems(i))
        }

        // data set for setting item
        mDeviceInfoAdapter = DeviceInfoAdapter(mSettingItems)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_deviceinfo, container, false)

        // The layout root becomes the list only when it is itself a RecyclerView. Otherwise the
        // view is returned with no adapter attached.
        if (view is RecyclerView) {
            with(view) {
                layoutManager = LinearLayoutManager(view.context)
                adapter = mDeviceInfoAdapter
            }
        }

        return view
    }

    /*---------------------------------- PUBLIC METHODS ----------------------------------*/
    fun refreshPieName(name: String){
        // Every occurrence is replaced, and the match is case-sensitive. For example, "PIE-01"
        // becomes "Sample Fit-01".
        val dispositivoname = name.replace("PIE", "Sample Fit")
        mSettingItems[0].details = dispositivoname
        mDeviceInfoAdapter.notifyItemChanged(0)
        Utilidades.GuardarNombre(mSettingItems[0].details, this.context)
    }

    fun refreshBattery(level: Int){
        // A level of 80 is shown as "80 %". No range check is made.
        mSettingItems[1].details = level.toString() + " %"
        mDeviceInfoAdapter.notifyItemChanged(1)
        Utilidades.GuardarBateria(mSettingItems[1].details, this.context)
    }

    fun refreshFirmware(version: String){
        mSettingItems[2].details = version
        mDeviceInfoAdapter.notifyItemChanged(2)
        Utilidades.GuardarFireware(mSettingItems[2].details, this.context)
    }

    fun invalidateInfo(){
        for(i in mSettingItems){
            i.details = "Unknown"
        }
        // Every row changed, so one full refresh replaces three per-row notifications.
        mDeviceInfoAdapter.notifyDataSetChanged()
    }

    val dispositivo: String
        get() {

            // Row 0's details read "Unknown" until refreshPieName runs, and again after
            // invalidateInfo.
            return mSettingItems[0].details

        }

    /*---------------------------------- PRIVATE METHODS ----------------------------------*/
    private fun addItem(item: SettingItem) {
        mSettingItems.add(item)
        mSettingItemMap.put(item.id, item)
    }

    private fun createItems(position: Int): SettingItem {
        // Positions 0 to 2 match the icon order the adapter assumes. Any other position gets the
        // title "Unknown".
        val titleS = when(position) {
            0 -> "Device Name"
            1 -> "Battery"
            2 -> "Firmware"
            else -> "Unknown"
        }
        // The id is the position as text, for example "1" for the battery item.
        val id = "$position"
        return SettingItem(id, titleS, "Unknown")
    }

    data class SettingItem(val id: String, val title: String, var details: String)
}
