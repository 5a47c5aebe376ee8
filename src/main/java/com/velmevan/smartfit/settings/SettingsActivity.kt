/*
 * Hosts the Bluetooth settings screen, with a device-info panel on top and a scanned-device list
 * below, and acts as the View for SettingsPresenter. Button taps and device picks go to the
 * presenter. Its results come back through the show, addDeviceToList and invalidate callbacks,
 * most of which post their fragment updates to the UI thread. Permission checks and service
 * binding happen in onStart, and onStop unbinds. The next control moves on only once the
 * device-name row no longer reads "Unknown", and a saved preference flag picks the following
 * screen.
 */
package com.velmevan.smartfit.settings

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import com.velmevan.smartfit.AccesoActivity
import com.velmevan.smartfit.R
import com.velmevan.smartfit.SelectKeyBoardActivity
import com.velmevan.smartfit.Utilidades
import com.velmevan.smartfit.ble.BleService

class SettingsActivity : AppCompatActivity(), DeviceListFragment.ScannedDeviceListener, SettingsPresenter.View {
    // To manager the Bluetooth connection service
    protected var mBleService:BleService? = null
    private var ok = false

    /**
     * Created during construction with this activity as its view, before onCreate runs.
     */
    internal val mPresenter = SettingsPresenter(this)
    internal val mDeviceListFragment = DeviceListFragment()

    private var infodevice = ""

    private var teclado2 = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_settings)

        // To initialize UI
        supportFragmentManager.beginTransaction()
                .add(R.id.frame_settings_top, mDeviceInfoFragment)
                .add(R.id.frame_settings_bottom, mDeviceListFragment)
                .commit()

        // Button
        val siguiente = findViewById< LinearLayout>(R.id.LY_next)
        siguiente.setOnClickListener{

            // "Unknown" is both the starting value and the reset value of the name row in
            // DeviceInfoFragment, so any other value means a name has been received.
            if(mDeviceInfoFragment.dispositivo != "Unknown")
            {
                mPresenter.btn_derecho()

                // Reads the "activado" flag from a private preferences file. If the flag is
                // missing it counts as false, and the keyboard selection screen opens.
                val prefs = applicationContext.getSharedPreferences("PreferenciasTecladoActgivado", Context.MODE_PRIVATE)
                val tecladoactivado = prefs.getBoolean("activado", false)
                if (tecladoactivado){
                    val intent = Intent(this, SatisfaccionActivity::class.java)
                    startActivity(intent)
                }
                else {
                    val intent = Intent(this, SelectKeyBoardActivity::class.java)
                    startActivity(intent)
                }
            }
            else
                Toast.makeText(this, "Connect Sample Fit with your device", Toast.LENGTH_LONG).show()

        }

        val disconnect = findViewById<Button>(R.id.button_settings_disconnect)
        disconnect.setOnClickListener {
            mPresenter.disconnectDevice()
        }

        val scan = findViewById<Button>(R.id.button_settings_scan)
        // The list is cleared after the scan starts so new results replace old entries. The click
        // handler already runs on the UI thread, so runOnUiThread runs the clear immediately.
        scan.setOnClickListener {
            mPresenter.startScanning()
            Toast.makeText(this, "Scanning...", Toast.LENGTH_LONG).show()
            runOnUiThread {
                mDeviceListFragment.invalidateDeviceList()
            }
        }
    }

    /**
     * Runs every time the screen becomes visible, so the permission checks and binding repeat
     * after returning from another screen. onStop undoes the binding.
     */
    override fun onStart() {
        super.onStart()
        mPresenter.checkLocationPermissions()
        mPresenter.checkBtPermission()
        mPresenter.bindPieBleService()
    }

    override fun onStop() {
        super.onStop()
        mPresenter.unbindPieBleService()
    }

    override fun invalidateDeviceInfo() {
        mDeviceInfoFragment.invalidateInfo()
    }

    override fun showDeviceName(name: String) {
        // Posted to the UI thread because the fragment updates redraw views. infodevice keeps the
        // raw name, before any renaming.
        runOnUiThread {
            mDeviceInfoFragment.refreshPieName(name)
            infodevice = name
        }
    }

    override fun showBatteryLevel(level: Int) {
        runOnUiThread {
            mDeviceInfoFragment.refreshBattery(level)
        }
    }

    override fun showFirmwareVersion(version: String) {
        runOnUiThread {
            mDeviceInfoFragment.refreshFirmware(version)
        }
    }

    override fun addDeviceToList(device: BluetoothDevice) {
        runOnUiThread {
            mDeviceListFragment.addDevice(device)
        }
    }

    override fun notifyConnectionState(connected: Boolean) {
        val text = if(connected) getString(R.string.settings_connected)
                    else getString(R.string.settings_disconnected)
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    override fun onClickDevice(device: BluetoothDevice) {
        // Connect device with service
        Utilidades.GuardarDispositivo(device.name, this)
        mPresenter.connectDevice(device)
        val dispositivoname2 = (device.name ?: "").replace("PIE", "Sample Fit")

        Toast.makeText(this, "Connecting to ${dispositivoname2}", Toast.LENGTH_LONG).show()
        // To clear Device List Group
        mDeviceListFragment.invalidateDeviceList()
        ok = true
    }

    override fun askLocationPermission() {
        // Request code 2 keeps this request apart from the Bluetooth enable request, which uses 1.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 2)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when(keyCode)
        {
            // Back opens AccesoActivity and finishes this screen instead of returning to the
            // previous one. The super call still runs, and its result is returned.
            KeyEvent.KEYCODE_BACK -> {
                val intent = Intent(this, AccesoActivity::class.java)
                this.startActivity(intent)
                finish()
                super.onKeyDown(keyCode, event)
            }

            // Menu and Home are reported as not handled, and super is not called for them.
            KeyEvent.KEYCODE_MENU -> {
                false
            }
            KeyEvent.KEYCODE_HOME -> {
                false
            }
            else -> {

                super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun askBtPermission() {
        startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1)
    }

    /**
     * Property initializers run in declaration order, so this one runs after mPresenter and
     * mDeviceListFragment. onCreate, where the fragment is first used, runs after all of them.
     */
    private val mDeviceInfoFragment = DeviceInfoFragment()
}
