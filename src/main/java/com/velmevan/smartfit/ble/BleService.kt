/*
 * Talks to the measuring device over Bluetooth LE: scans, connects, enables the notifications of
 * the measurement characteristic (the negotiation), reads battery and firmware, and hands each
 * reading to the keyboard (Utilidades.valor) and to the usage counters (Utilidades.valor2).
 * Listener callbacks are delivered on the main thread.
 */
package com.velmevan.smartfit.ble

import android.app.Service
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.velmevan.smartfit.MyKeyboard
import com.velmevan.smartfit.Utilidades
import java.util.UUID

/**
 * Clients receive this object itself through LocalBinder, so their calls run on the caller's
 * thread. Scan and GATT callbacks arrive on Bluetooth binder threads and are forwarded to the
 * listeners through mHandler.
 */
class BleService : Service() {

    companion object {
        // The device's measurement service and characteristic
        val MEASUREMENT_SERVICE: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
        /**
         * Notifications from this characteristic carry the readings passed to onReading; changes
         * on any other characteristic are ignored.
         */
        val MEASUREMENT_CHARACTERISTIC: UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
        /**
         * Battery and firmware use the standard Bluetooth service and characteristic numbers and
         * are read only when the query methods are called.
         */
        val BATTERY_SERVICE: UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
        val BATTERY_LEVEL: UUID = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")
        val DEVICE_INFORMATION_SERVICE: UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")
        val FIRMWARE_REVISION: UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb")
        /**
         * Standard client characteristic configuration descriptor; writing
         * ENABLE_NOTIFICATION_VALUE to it makes the device start sending notifications.
         */
        val CLIENT_CHARACTERISTIC_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    interface BtConnectionListener {
        fun onChangeGattConnectionState(isConnected: Boolean)

        fun onChangeNegotiationStatus(status: NegotiationStatus)

        fun onDetectDevice(device: BluetoothDevice)
    }

    interface BtDeviceInfoListener {
        fun onReceiveBatteryLevel(level: Int)

        fun onReceiveFirmwareVersion(version: String)
    }

    /**
     * Successful only when the notification descriptor write reports GATT_SUCCESS. Failed when the
     * measurement descriptor is missing or the write fails.
     */
    enum class NegotiationStatus { Successful, Failed }

    inner class LocalBinder : Binder() {
        val service: BleService
            get() = this@BleService
    }

    /**
     * Empty until a negotiation succeeds and reset to empty on disconnect, so a non-empty value
     * marks a finished negotiation.
     */
    var mConnectedDeviceName = ""

    private val mBinder = LocalBinder()
    /**
     * Handler on the main looper, used by onMain so that listener methods can touch views.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Only one listener of each kind is kept; registering again replaces the previous one.
     */
    private var mConnListener: BtConnectionListener? = null
    private var mInfoListener: BtDeviceInfoListener? = null
    private var mGatt: BluetoothGatt? = null
    /**
     * Addresses already reported in the current scan.
     */
    private val mDetected = HashSet<String>()

    override fun onCreate() {
        super.onCreate()
        // MyKeyboard's onStartCommand registers the listener that types the readings
        startService(Intent(this, MyKeyboard::class.java))
    }

    override fun onBind(intent: Intent): IBinder = mBinder

    fun registerBtConnListener(listener: BtConnectionListener) {
        mConnListener = listener
    }

    fun registerBtDeviceInfoListener(listener: BtDeviceInfoListener) {
        mInfoListener = listener
    }

    fun unregisterListeners() {
        mConnListener = null
        mInfoListener = null
    }

    /**
     * Looked up on every use. It is null when there is no Bluetooth adapter or when Bluetooth is
     * off, and then the scanning calls do nothing.
     */
    private val scanner
        get() = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter?.bluetoothLeScanner

    fun startScanning() {
        // Clearing first lets devices seen in an earlier scan be reported again.
        mDetected.clear()
        // stopScanning must pass this same callback object to stop this scan.
        scanner?.startScan(mScanCallback)
    }

    fun stopScanning() {
        scanner?.stopScan(mScanCallback)
    }

    fun connect(device: BluetoothDevice) {
        // The previous GATT is closed first, so only one connection client stays open. autoConnect
        // false asks for a direct connection now instead of waiting in the background.
        mGatt?.close()
        mGatt = device.connectGatt(this, false, mGattCallback)
    }

    fun disconnect() {
        // Only asks for the disconnect; close and the reset of mGatt happen later in
        // onConnectionStateChange.
        mGatt?.disconnect()
    }

    fun queryBatteryLevel() {
        read(BATTERY_SERVICE, BATTERY_LEVEL)
    }

    fun queryFirmwareVersion() {
        read(DEVICE_INFORMATION_SERVICE, FIRMWARE_REVISION)
    }

    private fun read(service: UUID, characteristic: UUID) {
        // With no current GATT (before a connection or after the link drops) the query is skipped.
        // A missing service or characteristic is skipped the same way.
        val gatt = mGatt ?: return
        gatt.getService(service)?.getCharacteristic(characteristic)?.let { gatt.readCharacteristic(it) }
    }

    private fun onMain(block: () -> Unit) {
        // Posts instead of running the block directly, so the listener always runs later on the
        // main thread, even when called from there.
        mHandler.post(block)
    }

    private val mScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            // Each named device is reported once a scan
            if (device.name != null && mDetected.add(device.address))
                onMain { mConnListener?.onDetectDevice(device) }
        }
    }

    private val mGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // Any state other than connected is handled as a disconnect.
            val connected = newState == BluetoothProfile.STATE_CONNECTED
            // The shared connection flag is set directly on the callback thread, before the
            // listener is posted.
            Utilidades.valor3.setConnection(connected)
            onMain { mConnListener?.onChangeGattConnectionState(connected) }
            if (connected) {
                // The result arrives in onServicesDiscovered, which starts the negotiation.
                gatt.discoverServices()
            } else {
                mConnectedDeviceName = ""
                gatt.close()
                // mGatt is cleared only if this event belongs to the current connection, so a late
                // event from an older GATT does not drop a newer one.
                if (mGatt == gatt) mGatt = null
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // The discovery status is not checked. A missing service, characteristic or descriptor
            // all end in Failed.
            val characteristic = gatt.getService(MEASUREMENT_SERVICE)?.getCharacteristic(MEASUREMENT_CHARACTERISTIC)
            val descriptor = characteristic?.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG)
            if (descriptor == null) {
                onMain { mConnListener?.onChangeNegotiationStatus(NegotiationStatus.Failed) }
                return
            }
            // Both steps are needed: the local flag sends notifications to
            // onCharacteristicChanged, and the descriptor write asks the device to send them.
            gatt.setCharacteristicNotification(characteristic, true)
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(descriptor)
        }

        // Every descriptor write ends here. This class issues only the notification enable, so its
        // status decides the negotiation.
        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            val negotiationStatus = if (status == BluetoothGatt.GATT_SUCCESS) {
                mConnectedDeviceName = gatt.device.name ?: ""
                NegotiationStatus.Successful
            } else NegotiationStatus.Failed
            onMain { mConnListener?.onChangeNegotiationStatus(negotiationStatus) }
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // A failed read is dropped without telling the listener.
            if (status != BluetoothGatt.GATT_SUCCESS) return
            when (characteristic.uuid) {
                BATTERY_LEVEL -> {
                    // The battery level is one unsigned byte at offset 0; for example, the byte 80
                    // gives 80.
                    val level = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0)
                    onMain { mInfoListener?.onReceiveBatteryLevel(level) }
                }
                FIRMWARE_REVISION -> {
                    // The firmware is the whole value read as a string from offset 0; for example,
                    // the bytes of "1.0.3" give "1.0.3".
                    val version = characteristic.getStringValue(0)
                    onMain { mInfoListener?.onReceiveFirmwareVersion(version) }
                }
            }
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            if (characteristic.uuid == MEASUREMENT_CHARACTERISTIC) onReading(characteristic.value)
        }
    }

    /** A reading: first byte the button (0 left, 1 right), then the text the device shows, e.g. "12,5 mm". */
    private fun onReading(value: ByteArray) {
        val texto = String(value, 1, value.size - 1, Charsets.UTF_8)
        // The button is saved as "izq" when the first byte is 0 and "der" for any other value.
        getSharedPreferences("PreferenciasBoton", Context.MODE_PRIVATE).edit()
                .putString("tipo", if (value[0].toInt() == 0) "izq" else "der").apply()
        // The totals add up across readings and app runs: each reading adds one count and its
        // length in millimetres.
        val uso = getSharedPreferences("PreferenciasUso", Context.MODE_PRIVATE)
        uso.edit()
                .putInt("counts", uso.getInt("counts", 0) + 1)
                .putFloat("distancias", uso.getFloat("distancias", 0f) + milimetros(texto))
                .apply()
        Utilidades.valor2.setCount(1)
        // The text is set on valor before its count, so the new reading is already in place when
        // the count changes.
        Utilidades.valor.setDato(texto)
        Utilidades.valor.setCount(1)
    }

    /**
     * Takes the number before the first space and reads a comma as a decimal point. It multiplies
     * by 10 for cm and by 25.4 for in. For example, "12,5 mm" gives 12.5, "2 in" gives 50.8, and
     * text with no number gives 0.
     */
    private fun milimetros(texto: String): Float {
        val partes = texto.trim().split(" ")
        val numero = partes[0].replace(',', '.').toFloatOrNull() ?: 0f
        // A missing unit, or any unit other than cm and in, leaves the number unchanged.
        return when (partes.getOrNull(1)) {
            "cm" -> numero * 10
            "in" -> numero * 25.4f
            else -> numero
        }
    }
}
