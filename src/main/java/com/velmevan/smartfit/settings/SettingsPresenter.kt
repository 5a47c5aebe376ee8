/*
 * Drives the settings screen from a bound BLE service. When the service connects, the presenter
 * registers itself as connection and device-info listener, shows the connected device's name and
 * starts a query chain. A battery-level reply triggers the firmware-version query, so device info
 * arrives as name, battery, then firmware. A successful negotiation shows the name again and
 * restarts the chain, and connection-state changes and detected devices are passed straight to the
 * view.
 */
package com.velmevan.smartfit.settings

import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.velmevan.smartfit.ble.BlePresenter
import com.velmevan.smartfit.ble.BleService

class SettingsPresenter(private val mView: View) : BlePresenter(mView),
    BleService.BtDeviceInfoListener,
    BleService.BtConnectionListener {

    override val mBleServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            // Runs before any mBleService access below; each later access uses a safe call, so
            // every step is skipped while mBleService is null.
            setupBinder(iBinder)

            // Register listeners
            mBleService?.registerBtConnListener(this@SettingsPresenter)
            mBleService?.registerBtDeviceInfoListener(this@SettingsPresenter)

            // Show device name and request the battery level from the connected device
            mBleService?.let {
                // An empty name is shown as "Unknown" rather than as a blank label.
                val deviceName = if (it.mConnectedDeviceName.isEmpty()) {
                    "Unknown"
                } else {
                    it.mConnectedDeviceName
                }

                mView.showDeviceName(deviceName)
                // The reply reaches onReceiveBatteryLevel, which then asks for the firmware
                // version.
                it.queryBatteryLevel()
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
            // Unregister listeners and stop scanning
            mBleService?.unregisterListeners()
            mBleService?.stopScanning()
        }
    }

    override fun onReceiveBatteryLevel(level: Int) {
        mView.showBatteryLevel(level)
        // The firmware query is sent only after a battery reply, so the two requests are made one
        // after the other.
        mBleService?.queryFirmwareVersion()
    }

    override fun onReceiveFirmwareVersion(version: String) {
        mView.showFirmwareVersion(version)
    }

    override fun onChangeNegotiationStatus(status: BleService.NegotiationStatus) {
        // Any status other than Successful is ignored here.
        if (status == BleService.NegotiationStatus.Successful) {
            mBleService?.let {
                // Display device name if not null
                it.mConnectedDeviceName?.let { name ->
                    mView.showDeviceName(name)
                }
            }

            // Restarts the battery-then-firmware chain for the newly negotiated device.
            mBleService?.queryBatteryLevel()
        }
    }

    override fun onChangeGattConnectionState(isConnected: Boolean) {
        mView.notifyConnectionState(isConnected)
    }

    override fun onDetectDevice(device: BluetoothDevice) {
        mView.addDeviceToList(device)
    }

    interface View : BlePresenter.View {
        fun showBatteryLevel(level: Int)

        fun showDeviceName(name: String)

        fun showFirmwareVersion(version: String)

        fun addDeviceToList(device: BluetoothDevice)

        fun notifyConnectionState(connected: Boolean)
    }
}
