/*
 * Base of the presenters that drive the Bluetooth device through BleService. The view is the
 * screen (an Activity), which is also the Context that binds the service and checks permissions.
 */
package com.velmevan.smartfit.ble

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import android.support.v4.content.ContextCompat

abstract class BlePresenter(private val mView: View) {

    abstract val mBleServiceConnection: ServiceConnection

    var mBleService: BleService? = null

    private val mContext: Context
        get() = mView as Context

    fun setupBinder(iBinder: IBinder?) {
        mBleService = (iBinder as? BleService.LocalBinder)?.service
    }

    fun checkLocationPermissions() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            mView.askLocationPermission()
    }

    fun checkBtPermission() {
        val adapter = (mContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        if (adapter == null || !adapter.isEnabled)
            mView.askBtPermission()
    }

    fun bindPieBleService() {
        val intent = Intent(mContext, BleService::class.java)
        // Started as well as bound, so the connection and the readings outlive this screen
        mContext.startService(intent)
        mContext.bindService(intent, mBleServiceConnection, Context.BIND_AUTO_CREATE)
    }

    fun unbindPieBleService() {
        mContext.unbindService(mBleServiceConnection)
    }

    fun startScanning() {
        mBleService?.startScanning()
    }

    fun connectDevice(device: BluetoothDevice) {
        mBleService?.connect(device)
    }

    fun disconnectDevice() {
        mBleService?.disconnect()
        mView.invalidateDeviceInfo()
    }

    /** The screen's right-hand (Next) button: the scan is no longer needed. */
    fun btn_derecho() {
        mBleService?.stopScanning()
    }

    interface View {
        fun invalidateDeviceInfo()

        fun askLocationPermission()

        fun askBtPermission()
    }
}
