/*
 * Drives MyKeyboard end to end: a reading is pushed as a characteristic change into the GATT
 * callback that BleService registered, and the tests check what lands in a real EditText and which
 * key codes were sent. setUp wires the pieces in order: media info for the sound, the service, a
 * keyboard started with the intent recorded during service setup, an input connection bound to the
 * field, and a connected device. Each test saves a configuration through Utilidades first, then
 * sends readings and reads the field, the key list, the media player or ConfigActivity's views.
 */
package com.velmevan.smartfit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.TextView;

import com.velmevan.smartfit.ble.BleService;
import com.velmevan.smartfit.settings.ConfigActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Readings from the device through the real BleService, typed by the real MyKeyboard into a bound field. */
@RunWith(RobolectricTestRunner.class)
public class ReadingsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Key codes of ACTION_DOWN events only, so each key press is counted once in sending order.
     */
    private final List<Integer> keys = new ArrayList<>();
    private EditText field;
    private MyKeyboard keyboard;
    private BluetoothGatt gatt;

    @Before
    public void setUp() {
        // Gives the sample sound a 500 ms duration and no preparation delay, so the shadow player
        // for it can be prepared and started inside a test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.sample),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        BleService service = Robolectric.setupService(BleService.class);
        // The intent recorded as started while BleService was set up is passed on, so MyKeyboard
        // is created and started with that intent rather than a blank one.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        keyboard = Robolectric.buildService(MyKeyboard.class, started).create().startCommand(0, 1).get();

        field = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
        // Swapping the keyboard's input connection by reflection makes everything it commits or
        // sends go into field, with sendKeyEvent wrapped to record key codes.
        ReflectionHelpers.setField(keyboard, "mStartedInputConnection",
                new InputConnectionWrapper(field.onCreateInputConnection(new EditorInfo()), true) {
                    @Override
                    public boolean sendKeyEvent(KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) keys.add(event.getKeyCode());
                        return super.sendKeyEvent(event);
                    }
                });

        BluetoothDevice pie = DeviceTest.device("00:11:22:33:44:55", "PIE");
        // connect must come first: it gives the shadow device the GATT whose callback reading()
        // calls, and get(0) would fail on an empty list.
        service.connect(pie);
        gatt = shadowOf(pie).getBluetoothGatts().get(0);
    }

    /**
     * Packs a reading as one byte for the button followed by the UTF-8 text; reading(0, "4 mm")
     * gives five bytes: 0, '4', ' ', 'm', 'm'.
     */
    private void reading(int button, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] value = new byte[bytes.length + 1];
        value[0] = (byte) button;
        System.arraycopy(bytes, 0, value, 1, bytes.length);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                BleService.Companion.getMEASUREMENT_CHARACTERISTIC(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }

    private void configure(boolean unidad, boolean espacio, boolean coma, boolean sonido, boolean decimales2,
                           String prefixL, String sufixL, String ceroL, String prefixR, String sufixR) {
        // Only the ten arguments of configure vary between tests; the other positions are fixed at
        // false, true, true and "NONE".
        Utilidades.GuardarConfiguracion(false, unidad, espacio, coma, true, true, sonido, decimales2,
                "NONE", prefixL, sufixL, ceroL, prefixR, sufixR, "NONE", app);
    }

    @Test
    public void leftReadingTypedByTheLeftRules() {
        configure(true, false, true, false, false, "TAB", "ENTER", "NONE", "NONE", "NONE");
        // With these flags "12,5 mm" is expected as "12.5mm", and the TAB prefix and ENTER suffix
        // as DPAD_RIGHT then ENTER.
        reading(0, "12,5 mm");
        assertEquals("12.5mm", field.getText().toString());
        assertEquals(List.of(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER), keys);
    }

    @Test
    public void rightReadingTypedByTheRightRules() {
        configure(false, true, true, false, true, "TAB", "ENTER", "NONE", "NONE", "TAB");
        // Button 1 picks the right-hand rules: the text is expected as "3,5", and only the TAB
        // suffix sends a key.
        reading(1, "3,5 cm");
        assertEquals("3,5", field.getText().toString());
        assertEquals(List.of(KeyEvent.KEYCODE_DPAD_RIGHT), keys);
    }

    @Test
    public void zeroReadingRunsItsActionInsteadOfTyping() {
        configure(true, true, false, false, false, "ENTER", "ENTER", "DELETE+TAB", "NONE", "NONE");
        // The caret after "7" gives the zero action something to delete; "0 mm" then empties the
        // field and sends only DPAD_RIGHT, typing no text.
        field.setText("7");
        field.setSelection(1);
        reading(0, "0 mm");
        assertEquals("", field.getText().toString());
        assertEquals(List.of(KeyEvent.KEYCODE_DPAD_RIGHT), keys);
    }

    @Test
    public void soundPlaysUnlessSonidoIsSet() {
        configure(true, true, false, true, false, "NONE", "NONE", "NONE", "NONE", "NONE");
        reading(0, "4 mm");
        // With sonido true the player is expected to stay PREPARED; with it false, the next
        // reading leaves it STARTED.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(keyboard.mp).getState());
        configure(true, true, false, false, false, "NONE", "NONE", "NONE", "NONE", "NONE");
        reading(0, "5 mm");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(keyboard.mp).getState());
    }

    @Test
    public void configShowsUsageAndConnectionLive() {
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        reading(0, "2,5 cm");
        reading(1, "1 in");
        assertEquals("2", ((TextView) config.findViewById(R.id.TV_click1)).getText().toString());
        // Two readings add up: 2.5 cm is 25 mm and 1 in is 25.4 mm, giving "50.4 mm" after a click
        // count of "2".
        assertEquals("50.4 mm", ((TextView) config.findViewById(R.id.TV_distancia1)).getText().toString());
        shadowOf(gatt).notifyConnection("00:11:22:33:44:55");
        assertEquals("Connected", ((TextView) config.findViewById(R.id.TVStatus2)).getText().toString());
    }

    @Test
    public void onScreenKeysTypeShiftAndDelete() {
        // The input view must exist before onKey is called.
        keyboard.onCreateInputView();
        // SHIFT before 'a' gives "A", and the second SHIFT leaves 'b' lower case, so the field
        // reads "Ab".
        for (int code : new int[]{Keyboard.KEYCODE_SHIFT, 'a', Keyboard.KEYCODE_SHIFT, 'b'}) keyboard.onKey(code, null);
        assertEquals("Ab", field.getText().toString());
        keyboard.onKey(Keyboard.KEYCODE_DELETE, null);
        // DELETE removes the "b", while DONE changes no text and is seen only as one ENTER key
        // code.
        keyboard.onKey(Keyboard.KEYCODE_DONE, null);
        assertEquals("A", field.getText().toString());
        assertEquals(List.of(KeyEvent.KEYCODE_ENTER), keys);
    }
}
