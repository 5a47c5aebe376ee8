/*
 * Keeps the devices found by a scan and shows them in a list whose rows report taps to the host
 * activity. The host must implement ScannedDeviceListener, which onAttach checks. onCreateView
 * builds the adapter only when the root is a RecyclerView and a listener is set. addDevice and
 * invalidateDeviceList change the shared list and then notify the adapter if it exists, so calls
 * made before the view is created change only the data.
 */
package com.velmevan.smartfit.settings

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.velmevan.smartfit.R

class DeviceListFragment : Fragment() {
    // Variable
    private var mListener: ScannedDeviceListener? = null
    /**
     * Passed by reference to the adapter, so edits made here are what the rows display.
     */
    private val mDeviceList = ArrayList<BluetoothDevice>()
    private var mDeviceAdapter: DeviceListAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Attaching to any other context fails at once with a RuntimeException.
        if(context is ScannedDeviceListener)
            mListener = context
        else
            throw RuntimeException("$context must implement ScannedDeviceListener")
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mView = inflater.inflate(R.layout.fragment_devicelist, container, false)
        if(mView is RecyclerView && mListener != null) {
            mDeviceAdapter = DeviceListAdapter(mDeviceList, mListener!!)
            with(mView){
                layoutManager = LinearLayoutManager(mView.context)
                adapter = mDeviceAdapter
            }
        }
        return mView
    }

    fun addDevice(device: BluetoothDevice) {
        mDeviceList.add(device)
        // A full refresh is used even when only one device is added.
        mDeviceAdapter?.notifyDataSetChanged()
    }

    fun invalidateDeviceList() {
        mDeviceList.clear()
        mDeviceAdapter?.notifyDataSetChanged()
    }

    interface ScannedDeviceListener {
        fun onClickDevice(device: BluetoothDevice)
    }
}
