/*
 * Tests the device settings screen against a real BleService, with Robolectric shadows acting as
 * the Bluetooth adapter, scanner, devices and GATT connections. setUp grants the permissions,
 * turns the adapter on, routes the screen's bind call to a service the test created, and starts
 * SettingsActivity. Each test then queues scan results, clicks a list row to connect, and answers
 * service discovery and reads through ShadowBluetoothGatt. Results are checked in the screen's two
 * RecyclerView lists, in toasts and in Utilidades.valor3.
 */
package com.velmevan.smartfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmevan.smartfit.ble.BleService;
import com.velmevan.smartfit.settings.SatisfaccionActivity;
import com.velmevan.smartfit.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

/** The Bluetooth device screen with the real BleService bound; the test plays the device through the shadows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BluetoothAdapter adapter;
    private SettingsActivity activity;

    static BluetoothDevice device(String address, String name) {
        // The name is set on the shadow; null is allowed and gives a device with no name.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    static BluetoothGattService service(UUID uuid, UUID characteristic, int property, byte[] value) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Each service holds one characteristic with the given properties and value, plus a client
        // configuration descriptor.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(characteristic, property, 0);
        c.setValue(value);
        // Same UUID as BleService's CLIENT_CHARACTERISTIC_CONFIG; without this descriptor the
        // negotiation fails.
        c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        service.addCharacteristic(c);
        return service;
    }

    /** Connects through the screen's list row, as the device answers: the services it has, then the link. */
    static BluetoothGatt connect(BluetoothDevice device, BluetoothGattService... services) {
        // Takes the first GATT recorded on the shadow, the one created by the row click, so a
        // connect attempt must come before this call.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService service : services) shadow.addDiscoverableService(service);
        // The services are added before the connection is reported, so discoverServices finds
        // them.
        shadow.notifyConnection(device.getAddress());
        idle();
        return gatt;
    }

    static void idle() {
        // Five passes also run messages that were posted while earlier messages ran, such as
        // BleService forwarding a callback through its handler.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BleService service = Robolectric.setupService(BleService.class);
        // The screen's bind call receives this service's binder, so the activity uses the same
        // instance the test set up.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.onBind(new Intent()));
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
    }

    private RecyclerView list(int frame) {
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(frame)).getChildAt(0);
        // A RecyclerView creates its child rows only during layout, so it is measured and laid out
        // at 480x800 before rows are read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private String row(int frame, int position, int text) {
        return ((TextView) list(frame).getChildAt(position).findViewById(text)).getText().toString();
    }

    private String info(int position) {
        return row(R.id.frame_settings_top, position, R.id.textView_deviceinfoviewholder_content);
    }

    private BluetoothDevice scanAndPick(BluetoothDevice... devices) {
        // Results are queued before the scan button is clicked, so the shadow scanner reports them
        // once scanning starts.
        for (BluetoothDevice device : devices)
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        activity.findViewById(R.id.button_settings_scan).performClick();
        idle();
        // Clicks the first row of the scan list to start connecting, and returns the first device
        // passed in.
        list(R.id.frame_settings_bottom).getChildAt(0).performClick();
        return devices[0];
    }

    @Test
    public void scanListsNamedDevicesOnce() {
        BluetoothDevice pie = device("00:11:22:33:44:55", "PIE");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(pie, null, -50, 0));
        // The same address seen twice with a different signal strength must still give only one
        // row.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(pie, null, -40, 1));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device("00:11:22:33:44:66", "Tape"), null, -50, 0));
        // The result with no name is dropped by BleService and adds no row.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device("00:11:22:33:44:77", null), null, -50, 0));
        activity.findViewById(R.id.button_settings_scan).performClick();
        idle();
        assertEquals(2, list(R.id.frame_settings_bottom).getAdapter().getItemCount());
        // Rows may appear in any order, so the names are compared as a set; the device named PIE
        // is listed under another display name.
        assertEquals(new HashSet<>(Arrays.asList("VelmeVan", "Tape")), new HashSet<>(Arrays.asList(
                row(R.id.frame_settings_bottom, 0, R.id.textView_scanneddevice_name),
                row(R.id.frame_settings_bottom, 1, R.id.textView_scanneddevice_name))));
    }

    @Test
    public void deviceWithoutANameIsListedAndConnects() {
        // Adds a row directly, bypassing the scan filter, to check that a null name shows as an
        // empty string.
        activity.addDeviceToList(device("00:11:22:33:44:88", null));
        idle();
        assertEquals("", row(R.id.frame_settings_bottom, 0, R.id.textView_scanneddevice_name));
        list(R.id.frame_settings_bottom).getChildAt(0).performClick();
        // The toast text ends right after "Connecting to " because the name is empty.
        assertEquals("Connecting to ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectingShowsTheDeviceThenDisconnectResetsIt() {
        BluetoothDevice pie = scanAndPick(device("00:11:22:33:44:55", "PIE"));
        // The connecting toast shows a display name, not the advertised name PIE.
        assertEquals("Connecting to Sample Fit", ShadowToast.getTextOfLatestToast());
        // Answers with the measurement, battery and firmware services, so the negotiation succeeds
        // and both reads return values.
        connect(pie,
                service(BleService.Companion.getMEASUREMENT_SERVICE(), BleService.Companion.getMEASUREMENT_CHARACTERISTIC(),
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, new byte[0]),
                service(BleService.Companion.getBATTERY_SERVICE(), BleService.Companion.getBATTERY_LEVEL(),
                        BluetoothGattCharacteristic.PROPERTY_READ, new byte[]{80}),
                service(BleService.Companion.getDEVICE_INFORMATION_SERVICE(), BleService.Companion.getFIRMWARE_REVISION(),
                        BluetoothGattCharacteristic.PROPERTY_READ, "1.0.3".getBytes()));
        assertEquals(activity.getString(R.string.settings_connected), ShadowToast.getTextOfLatestToast());
        assertTrue(Utilidades.valor3.getConnection());
        assertEquals("Sample Fit", info(0));
        // The battery byte 80 is shown with a percent sign, and the firmware bytes come back as
        // the same text.
        assertEquals("80 %", info(1));
        assertEquals("1.0.3", info(2));

        activity.findViewById(R.id.button_settings_disconnect).performClick();
        idle();
        // Disconnect resets all three info rows to Unknown and sets the shared connection flag to
        // false.
        assertEquals("Unknown", info(0));
        assertEquals("Unknown", info(1));
        assertEquals("Unknown", info(2));
        assertEquals(false, Utilidades.valor3.getConnection());
        assertEquals(activity.getString(R.string.settings_disconnected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedNegotiationChangesNoRow() {
        BluetoothDevice other = scanAndPick(device("00:11:22:33:44:66", "Tape"));
        // Without the measurement service the negotiation fails, so the info rows stay Unknown.
        connect(other, service(BleService.Companion.getBATTERY_SERVICE(), BleService.Companion.getBATTERY_LEVEL(),
                BluetoothGattCharacteristic.PROPERTY_READ, new byte[]{80}));
        assertEquals("Unknown", info(0));
        assertEquals("Unknown", info(1));
    }

    @Test
    public void nextNeedsADeviceThenOpensKeyboardSetupOrTheEnd() {
        // Before any device is connected, Next only shows a toast.
        activity.findViewById(R.id.LY_next).performClick();
        assertEquals("Connect Sample Fit with your device", ShadowToast.getTextOfLatestToast());

        BluetoothDevice pie = scanAndPick(device("00:11:22:33:44:55", "PIE"));
        connect(pie, service(BleService.Companion.getMEASUREMENT_SERVICE(), BleService.Companion.getMEASUREMENT_CHARACTERISTIC(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, new byte[0]));
        activity.findViewById(R.id.LY_next).performClick();
        // With a device connected but the keyboard not yet marked active, Next opens keyboard
        // selection.
        assertEquals(SelectKeyBoardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Once the keyboard is marked active in preferences, Next goes to the end screen instead.
        Utilidades.GuardarTecladoActivado(true, app);
        activity.findViewById(R.id.LY_next).performClick();
        assertEquals(SatisfaccionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
