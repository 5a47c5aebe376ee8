/*
 * Holds static state that other classes read and write (three Dato objects and one Licencia), plus
 * dialog helpers, SharedPreferences helpers and a Base64 pair. Each save helper opens its
 * preferences file through guardar and ends with apply. apply updates the in-memory values at once
 * and writes to disk in the background, so a read right after a save sees the new value. Different
 * settings groups use different file names, and a reader must use the same file name and key as
 * the writer. The Base64 pair converts strings to and from the UTF-8 encoded form exchanged with
 * Connection.
 */
package com.velmevan.smartfit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;

/**
 * Values shared by the screens, the keyboard and the Bluetooth service, and the preferences that
 * they save.
 */
public class Utilidades {

    // Reading typed by MyKeyboard
    public static Dato valor = new Dato();
    // Usage (clicks and distance) shown by ConfigActivity
    public static Dato valor2 = new Dato();
    // Connection state shown by ConfigActivity
    public static Dato valor3 = new Dato();
    /**
     * One static licence object; whatever one class sets on it is seen by every other class that
     * reads Utilidades.licencia.
     */
    public static Licencia licencia = new Licencia();

    /**
     * The OK button has no listener, so pressing it only closes the dialog.
     */
    public static void openWarningDialog(Activity activity, String mensaje) {
        new AlertDialog.Builder(activity)
                .setMessage(mensaje)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void recuperarDatos(final Activity activity) {
        // The EditText is created here and placed in the dialog, so the click listener below reads
        // it through this captured final reference.
        final EditText ET_email = new EditText(activity);
        ET_email.setHint("Email");
        new AlertDialog.Builder(activity)
                .setMessage("Enter the email of your account")
                .setView(ET_email)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read and trimmed on the main thread before the worker
                        // starts, because Android views must only be touched from the UI thread.
                        final String email = ET_email.getText().toString().trim();
                        // The request runs on a new thread because Android does not allow network
                        // calls on the main thread; runOnUiThread brings the answer back to show
                        // it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Whatever string the server call returns is shown as it is. An
                                // empty email is sent unchanged.
                                final String respuesta = Connection.recuperarContraseña(email);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        openWarningDialog(activity, respuesta);
                                    }
                                });
                            }
                        }).start();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Writes the email, the password text and the checkbox state in one editor, so that
     * CargarPreferenciasRecordar can later restore all three together.
     */
    public static void GuardarPreferenciasRecordar(EditText email, EditText clave, CheckBox recordar, Context context) {
        guardar(context, "PreferenciasRecordar")
                .putString("email", email.getText().toString())
                .putString("clave", clave.getText().toString())
                .putBoolean("recordar", recordar.isChecked())
                .apply();
    }

    /**
     * The defaults are an empty string and false, so a fresh install or a cleared file leaves the
     * form blank and the box unchecked.
     */
    public static void CargarPreferenciasRecordar(EditText email, EditText clave, CheckBox recordar, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("PreferenciasRecordar", Context.MODE_PRIVATE);
        email.setText(preferences.getString("email", ""));
        clave.setText(preferences.getString("clave", ""));
        recordar.setChecked(preferences.getBoolean("recordar", false));
    }

    public static void BorrarPreferenciasRecordar(Context context) {
        // Clears every key in the file, not only the checkbox, so the next load falls back to the
        // defaults.
        guardar(context, "PreferenciasRecordar").clear().apply();
    }

    /**
     * The two keyboard values go into separate files under different keys, so reading one never
     * returns the other.
     */
    public static void SaveKeyboardINI(String teclado, Context context) {
        guardar(context, "PrefeKBINI").putString("ref_keyboard_ini", teclado).apply();
    }

    public static void SaveKeyboardMETRO(String teclado, Context context) {
        guardar(context, "PrefeKBMETRO").putString("ref_keyboard_app", teclado).apply();
    }

    /**
     * Readers must use this exact file name, PreferenciasTecladoActgivado, and the key activado to
     * see this value.
     */
    public static void GuardarTecladoActivado(boolean activado, Context context) {
        guardar(context, "PreferenciasTecladoActgivado").putBoolean("activado", activado).apply();
    }

    /**
     * Name, battery, firmware and device share PreferenciasDatos, but each helper writes only its
     * own key and leaves the others untouched.
     */
    public static void GuardarNombre(String nombre, Context context) {
        guardar(context, "PreferenciasDatos").putString("nombre", nombre).apply();
    }

    public static void GuardarBateria(String bateria, Context context) {
        guardar(context, "PreferenciasDatos").putString("bateria", bateria).apply();
    }

    public static void GuardarFireware(String fire, Context context) {
        guardar(context, "PreferenciasDatos").putString("fire", fire).apply();
    }

    public static void GuardarDispositivo(String dispositivo, Context context) {
        guardar(context, "PreferenciasDatos").putString("dispositivo", dispositivo).apply();
    }

    /**
     * All fifteen values (eight booleans, then seven strings) are passed by position, so callers
     * must keep this order. They are written in one editor with a single apply.
     */
    public static void GuardarConfiguracion(boolean dispositivo, boolean unidad, boolean espacio, boolean coma,
                                            boolean decimales, boolean redondeo, boolean sonido, boolean decimales2,
                                            String mult, String prefixL, String sufixL, String ceroL,
                                            String prefixR, String sufixR, String ceroR, Context context) {
        guardar(context, "PreferenciasConfiguracion")
                .putBoolean("dispositivo", dispositivo)
                .putBoolean("unidad", unidad)
                .putBoolean("espacio", espacio)
                .putBoolean("coma", coma)
                .putBoolean("decimales", decimales)
                .putBoolean("redondeo", redondeo)
                .putBoolean("sonido", sonido)
                .putBoolean("decimales2", decimales2)
                .putString("mult", mult)
                .putString("prefixL", prefixL)
                .putString("sufixL", sufixL)
                .putString("ceroL", ceroL)
                .putString("prefixR", prefixR)
                .putString("sufixR", sufixR)
                .putString("ceroR", ceroR)
                .apply();
    }

    // Wire format of the fields that Connection posts
    public static String encriptaBase64(String texto) {
        // NO_WRAP keeps the output on one line with no trailing newline; for example, "ab" becomes
        // "YWI=".
        return Base64.encodeToString(texto.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    // Inverse of encriptaBase64, for the fields that the server sends
    public static String decrypt(String texto) {
        // DEFAULT decoding also accepts input that contains line breaks. Input that is not valid
        // Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(texto, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    private static SharedPreferences.Editor guardar(Context context, String fichero) {
        // Returns an editor without saving anything; each caller must end its chain with apply, or
        // nothing is written.
        return context.getSharedPreferences(fichero, Context.MODE_PRIVATE).edit();
    }
}
