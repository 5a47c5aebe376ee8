/*
 * Robolectric tests for the login screen AccesoActivity: form checks, the GPS dialog, remember-me
 * preferences, server answers, password recovery and the back key. A helper server process is
 * started once before all tests on a free port. Its URL reaches Connection through the
 * smartfit.server system property. Tests that go over the network wait with Host.idleUntil until
 * the result dialog appears. Host also sets the active keyboard before each test, and the back-key
 * tests change it to check when the app may exit.
 */
package com.velmevan.smartfit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class AccesoActivityTest {

    private static Process server;

    /** Starts the licence-server stand-in of stubs/ unless -Dsmartfit.server already points at one. */
    @BeforeClass
    public static void startServer() throws Exception {
        // A server URL set from outside takes priority, and then no process is started or stopped.
        if (System.getProperty("smartfit.server") != null) return;
        int port;
        // Binding to port 0 lets the system pick a free port; the socket is closed before the
        // server starts so that the server can take that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Runs the server source file with the same Java runtime; stderr is merged into stdout so
        // that one reader drains both.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LicenceServer.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        // Blocks until the server prints its first line, which serves as the ready signal before
        // any test connects.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        System.setProperty("smartfit.server", "http://localhost:" + port + "/webservice/api.php");
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.destroy();
            // The property is cleared only when this class started the server, so a URL given from
            // outside stays in place.
            System.clearProperty("smartfit.server");
        }
    }

    @Before
    public void keyboard() {
        // Every test starts with en_US, which the back-key test treats as the original keyboard.
        Host.setKeyboard("en_US");
    }

    private AccesoActivity start() {
        // setup runs create, start and resume, so the views exist and are shown.
        return Robolectric.buildActivity(AccesoActivity.class).setup().get();
    }

    private void login(AccesoActivity activity, String email, String clave, boolean recordar) {
        ((EditText) activity.findViewById(R.id.ET_email)).setText(email);
        ((EditText) activity.findViewById(R.id.ET_clave)).setText(clave);
        ((CheckBox) activity.findViewById(R.id.guarda_login)).setChecked(recordar);
        // The fields are filled before the click because the button reads them when it runs the
        // checks and the request.
        activity.findViewById(R.id.BTN_login).performClick();
    }

    @Test
    public void launcherOpensTheLoginForm() {
        AccesoActivity activity = start();
        assertTrue(activity.findViewById(R.id.BTN_login).isShown());
        assertTrue(activity.findViewById(R.id.ET_email).isShown());
    }

    @Test
    public void formChecksWarnBeforeAnyRequest() {
        AccesoActivity activity = start();
        // Each row holds an email, a password and the expected dialog text. A blank password, a
        // 2-character one and a 17-character one must all be refused before any request.
        String[][] cases = {
                {"", "secret", activity.getString(R.string.email_vacio)},
                {"user.example.com", "secret", activity.getString(R.string.email_formato)},
                {"user@example.com", " ", activity.getString(R.string.pass_vacia)},
                {"user@example.com", "ab", activity.getString(R.string.pass_tamano)},
                {"user@example.com", "abcdefghijklmnopq", activity.getString(R.string.pass_tamano)},
        };
        for (String[] c : cases) {
            login(activity, c[0], c[1], false);
            assertEquals(c[2], Host.dialogMessage());
            // The dialog is closed before the next case, so each check sees a new one.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void locationOffOpensTheGpsDialog() {
        AccesoActivity activity = start();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, login shows the enable-GPS question instead of contacting the server.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        login(activity, "user@example.com", "secret", false);
        assertEquals("Your GPS seems to be disabled, do you want to enable it?", Host.dialogMessage());
    }

    @Test
    public void rememberMeFillsTheNextStartAndUncheckedClearsIt() throws Exception {
        AccesoActivity activity = start();
        login(activity, "user@example.com", "secret", true);
        // Waits until the login round trip ends in a dialog before starting the screen again.
        Host.idleUntil(() -> Host.dialogMessage() != null);

        AccesoActivity again = start();
        assertEquals("user@example.com", ((EditText) again.findViewById(R.id.ET_email)).getText().toString());
        assertEquals("secret", ((EditText) again.findViewById(R.id.ET_clave)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.guarda_login)).isChecked());

        // Logging in with the box unchecked must erase the saved values, as the third start shows.
        login(again, "user@example.com", "secret", false);
        Host.idleUntil(() -> Host.dialogMessage() != null);
        AccesoActivity third = start();
        assertEquals("", ((EditText) third.findViewById(R.id.ET_email)).getText().toString());
        assertFalse(((CheckBox) third.findViewById(R.id.guarda_login)).isChecked());
    }

    @Test
    public void loginIsRefusedByTheLicenceServer() throws Exception {
        AccesoActivity activity = start();
        login(activity, "user@example.com", "secret", false);
        Host.idleUntil(() -> Host.dialogMessage() != null);
        // The server reports this account as unknown, so no next screen is started.
        assertEquals("The email does not exist", Host.dialogMessage());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        AccesoActivity activity = start();
        activity.findViewById(R.id.LY_olvido).performClick();
        sendEmailInDialog("user@example.com");
        // Polls until the answer appears, because recuperarDatos fetches it on a worker thread.
        Host.idleUntil(() -> "email incorrecto".equals(Host.dialogMessage()));
        assertEquals("email incorrecto", Host.dialogMessage());
    }

    private void sendEmailInDialog(String email) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's EditText has no id, so the test finds it by walking the view tree.
        findEditText((ViewGroup) dialog.getWindow().getDecorView()).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search that returns the first EditText found, or null if there is none.
     */
    private EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) return (EditText) child;
            if (child instanceof ViewGroup) {
                EditText found = findEditText((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void serverThatDoesNotAnswerGivesTheErrorResult() throws Exception {
        String before = System.getProperty("smartfit.server");
        int port;
        // Nothing listens on a port freed right after binding, so every request to it fails to
        // connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("smartfit.server", "http://localhost:" + port + "/webservice/api.php");
        try {
            // Connection returns "3" for login and "1" for recovery when the server cannot be
            // reached.
            assertEquals("3", Connection.login("user@example.com", "secret", "id"));
            assertEquals("1", Connection.recuperarContraseña("user@example.com"));
        } finally {
            // The previous URL is restored even when an assertion fails, so later tests still use
            // the running server.
            System.setProperty("smartfit.server", before);
        }
    }

    @Test
    public void backExitsOnlyWithTheOriginalKeyboard() {
        AccesoActivity activity = start();
        Host.setKeyboard("es_ES");
        // With another keyboard active, back shows a toast and the activity stays open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Set your original keyboard as the main keyboard to exit the app", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Host.setKeyboard("en_US");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyboardWithoutASubtypeStartsAndExits() {
        // With no keyboard subtype, the screen must still start, and back must still close it.
        Host.setKeyboard(null);
        AccesoActivity activity = start();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
