/*
 * Checks the app's screens under Robolectric: which activity each menu row, link and button
 * starts, what the About screen shows, and how the keyboard setup and output settings screens
 * behave. Each test builds a fresh activity, clicks a view and reads either the next started
 * intent, the latest toast, the activity's views or the keyboard preference. Host.setKeyboard
 * decides which subtype the keyboard setup screen sees, and SharedPreferences written by one
 * activity are read back by the next one built in the same test.
 */
package com.velmevan.smartfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velmevan.smartfit.measurement.MeasurementActivity;
import com.velmevan.smartfit.settings.ConfigActivity;
import com.velmevan.smartfit.settings.SatisfaccionActivity;
import com.velmevan.smartfit.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * getNextStartedActivity removes the intent it returns, so repeated calls on one activity
     * check successive launches in order.
     */
    private static void assertOpens(Activity from, int id, Class<?> screen) {
        from.findViewById(id).performClick();
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    private static TextView menuTitle(Activity activity, int position) {
        ListView menu = activity.findViewById(R.id.lista_menu);
        // Builds the row view for a position straight from the adapter and returns its name
        // TextView; the tests click that view, not the list row.
        return menu.getAdapter().getView(position, null, menu).findViewById(R.id.name);
    }

    @Test
    public void menuTitlesOpenTheirScreens() {
        MeasurementActivity activity = Robolectric.buildActivity(MeasurementActivity.class).setup().get();
        Class<?>[] screens = {AccesoActivity.class, SettingsActivity.class, SelectKeyBoardActivity.class,
                SatisfaccionActivity.class, AcercadeActivity.class};
        String[] titles = {"Login", "Bluetooth device", "Keyboard", "Document", "About"};
        // screens and titles are paired by index, and the row at position i must show titles[i]
        // and open screens[i].
        for (int i = 0; i < screens.length; i++) {
            TextView title = menuTitle(activity, i);
            assertEquals(titles[i], title.getText().toString());
            title.performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void documentTitleDoesNotReopenSatisfaccion() {
        SatisfaccionActivity activity = Robolectric.buildActivity(SatisfaccionActivity.class).setup().get();
        // Position 3 is the "Document" row, which opens SatisfaccionActivity from other screens;
        // on SatisfaccionActivity itself no activity is expected to start.
        menuTitle(activity, 3).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTheLicenceAndLinks() {
        // The static licence fields are set before the activity is built, since the test expects
        // them on screen straight after setup.
        Utilidades.licencia.setId("L-7");
        Utilidades.licencia.setFecha_ini("2026-01-01");
        Utilidades.licencia.setFecha_fin("2027-01-01");
        Utilidades.licencia.setDias_restantes("14");
        AcercadeActivity activity = Robolectric.buildActivity(AcercadeActivity.class).setup().get();
        assertEquals("L-7", ((TextView) activity.findViewById(R.id.ID)).getText().toString());
        assertEquals("2026-01-01", ((TextView) activity.findViewById(R.id.fecha_ini)).getText().toString());
        assertEquals("2027-01-01", ((TextView) activity.findViewById(R.id.fecha_fin)).getText().toString());
        assertEquals("14", ((TextView) activity.findViewById(R.id.dias_restantes)).getText().toString());
        assertOpens(activity, R.id.conf, ConfigActivity.class);
        assertOpens(activity, R.id.document, SatisfaccionActivity.class);
    }

    @Test
    public void keyboardSetupNextChecksTheKeyboardThenFinishes() {
        // With the "en_US" subtype, next is expected to refuse with a toast and leave the keyboard
        // flag unset.
        Host.setKeyboard("en_US");
        Robolectric.buildActivity(AccesoActivity.class).setup();
        SelectKeyBoardActivity activity = Robolectric.buildActivity(SelectKeyBoardActivity.class).setup().get();
        activity.findViewById(R.id.next).performClick();
        assertEquals("Set the Sample Fit keyboard as the main", ShadowToast.getTextOfLatestToast());
        assertFalse(activado());

        activity.findViewById(R.id.btn_keyboard1).performClick();
        // This button is expected to open the system input method settings rather than an app
        // screen.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // With the "fr_FR" subtype the same button succeeds: it opens SatisfaccionActivity, sets
        // the flag and finishes.
        Host.setKeyboard("fr_FR");
        assertOpens(activity, R.id.next, SatisfaccionActivity.class);
        assertTrue(activado());
        assertTrue(activity.isFinishing());
    }

    private static boolean activado() {
        // The preference file and key are read exactly as named; a missing key reads as false, so
        // tests that never activate see false.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PreferenciasTecladoActgivado", Context.MODE_PRIVATE)
                .getBoolean("activado", false);
    }

    @Test
    public void keyboardSetupNextWithoutASubtypeAsksToInstall() {
        // A null locale clears the subtype, which the screen answers with the install toast
        // instead of the one asking to set the keyboard as main.
        Host.setKeyboard(null);
        SelectKeyBoardActivity activity = Robolectric.buildActivity(SelectKeyBoardActivity.class).setup().get();
        activity.findViewById(R.id.next).performClick();
        assertEquals("Install the Sample Fit keyboard", ShadowToast.getTextOfLatestToast());
        assertFalse(activado());
    }

    @Test
    public void keyboardSetupSkipGoesOnWithoutActivating() {
        SelectKeyBoardActivity activity = Robolectric.buildActivity(SelectKeyBoardActivity.class).setup().get();
        // Skip moves on to SatisfaccionActivity but is expected to leave the keyboard flag unset.
        assertOpens(activity, R.id.skip, SatisfaccionActivity.class);
        assertFalse(activado());
    }

    @Test
    public void outputSettingsAreSavedAndShownAgain() {
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.checkboxUnidades)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.checkboxcomas)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkboxmute)).setChecked(true);
        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.spinner6)).setSelection(5);
        // Saving shows a toast and finishes the activity; the values are then expected to persist
        // for the next instance.
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("Saved configuration", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // A second instance must show the saved values: spinner position 1 reads "TAB" and
        // position 5 reads "SHIFT+ENTER+DELETE", while checkboxespacios and spinner0, which this
        // test never changed, read checked and "NONE".
        ConfigActivity again = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.checkboxUnidades)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.checkboxcomas)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.checkboxmute)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.checkboxespacios)).isChecked());
        assertEquals("TAB", ((Spinner) again.findViewById(R.id.spinner1)).getSelectedItem());
        assertEquals("SHIFT+ENTER+DELETE", ((Spinner) again.findViewById(R.id.spinner6)).getSelectedItem());
        assertEquals("NONE", ((Spinner) again.findViewById(R.id.spinner0)).getSelectedItem());
    }

    @Test
    public void decimalBoxesStayConsistent() {
        ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        CheckBox decimales = activity.findViewById(R.id.checkboxdecimales);
        CheckBox decimales2 = activity.findViewById(R.id.checkboxdecimales2);
        // decimales starts checked; checking decimales2 checks decimales again, and unchecking
        // decimales unchecks decimales2, so decimales2 is never left checked alone.
        decimales.performClick();
        assertFalse(decimales.isChecked());
        decimales2.performClick();
        assertTrue(decimales.isChecked());
        decimales.performClick();
        assertFalse(decimales2.isChecked());
    }

    @Test
    public void outputSettingsLinksOpenTheirScreens() {
        Class<?>[] screens = {AcercadeActivity.class, SatisfaccionActivity.class, SettingsActivity.class, SelectKeyBoardActivity.class};
        int[] links = {R.id.info, R.id.document, R.id.LY_connect, R.id.LY_kb_instal};
        for (int i = 0; i < links.length; i++) {
            // A fresh activity is built for each link because every link click is expected to
            // finish the activity it was made on.
            ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class).setup().get();
            assertOpens(activity, links[i], screens[i]);
            assertTrue(activity.isFinishing());
        }
    }
}
