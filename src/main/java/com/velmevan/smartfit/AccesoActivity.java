/*
 * Login screen that checks location, validates the form, calls the licence server and opens the
 * measurement screen when the server accepts the login. onCreate records, on first run only, the
 * keyboard subtype that was active and loads remembered credentials. The login button checks that
 * location is on, validates email and password, saves or clears the remembered credentials, and
 * starts ExecuteLogin. ExecuteLogin calls Connection.login off the UI thread and turns its result
 * into either MeasurementActivity or a warning dialog. The back key closes the app only when the
 * current keyboard subtype matches the recorded one.
 */
package com.velmevan.smartfit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velmevan.smartfit.measurement.MeasurementActivity;

import java.util.Objects;

public class AccesoActivity extends AppCompatActivity{

    private Button BTN_login;
    private EditText ET_clave, ET_email;
    private LinearLayout LY_olvido;
    private CheckBox guarda_login;
    private SharedPreferences mispreferencias;
    /**
     * String form of the keyboard subtype saved in the "PrefeKBINI" preferences; onKeyDown
     * compares the current subtype against it.
     */
    private String ref_keyboard_ini;

    /**
     * The two *Exit fields are filled only in onKeyDown; imeManager and currentSubtype are filled
     * only in onCreate.
     */
    InputMethodManager imeManagerExit;
    InputMethodManager imeManager;
    InputMethodSubtype subtypeExit;
    InputMethodSubtype currentSubtype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acceso);
        // Declared final so the login click listener below can query the location providers.
        final LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        imeManager = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Objects.toString further down turns a null subtype into the empty string, so the string
        // comparisons never meet null.
        currentSubtype = imeManager.getCurrentInputMethodSubtype();

        mispreferencias = getSharedPreferences("PrefeKBINI", MODE_PRIVATE);
        // The empty default means nothing has been stored yet.
        ref_keyboard_ini = mispreferencias.getString("ref_keyboard_ini","");

        // Only when nothing is stored is the current subtype recorded, so later launches keep
        // comparing against the keyboard that was active on the first run.
        if(ref_keyboard_ini.equals("")){
           ref_keyboard_ini = Objects.toString(currentSubtype, "");
           Utilidades.SaveKeyboardINI(ref_keyboard_ini, AccesoActivity.this);
        }

        LY_olvido = findViewById(R.id.LY_olvido);
        BTN_login = findViewById(R.id.BTN_login);
        ET_clave = findViewById(R.id.ET_clave);
        ET_email = findViewById(R.id.ET_email);
        guarda_login = findViewById(R.id.guarda_login);

        LY_olvido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilidades.recuperarDatos(AccesoActivity.this);
            }
        });

        // Fills the email, password and checkbox from the remembered values before any click can
        // read them.
        Utilidades.CargarPreferenciasRecordar(ET_email, ET_clave, guarda_login, this);

        BTN_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The GPS dialog appears only when both checks report location off; if either
                // passes, validation goes ahead.
                if (!manager.isProviderEnabled("location") && !checkIfLocationOpened()){
                    buildAlertMessageNoGps();
                }
                else{
                    // Rules run in order and only the first failing one shows a warning: a
                    // non-blank email, then an "@" in it, then a non-blank password, then a length
                    // of 3 to 16.
                    if(ET_email.getText().toString().trim().equalsIgnoreCase("")){
                        Utilidades.openWarningDialog(AccesoActivity.this, getResources().getString(R.string.email_vacio));
                    }
                    else if(!ET_email.getText().toString().trim().contains("@")){
                        Utilidades.openWarningDialog(AccesoActivity.this, getResources().getString(R.string.email_formato));
                    }
                    else if(ET_clave.getText().toString().trim().equalsIgnoreCase("")){
                        Utilidades.openWarningDialog(AccesoActivity.this, getResources().getString(R.string.pass_vacia));
                    }
                    else if(ET_clave.getText().toString().length()<3 || ET_clave.getText().toString().length()>16){
                        Utilidades.openWarningDialog(AccesoActivity.this, getResources().getString(R.string.pass_tamano));
                    }
                    else{
                        // Saving or clearing happens before the request runs, so the remembered
                        // values change even if the login then fails.
                        if(guarda_login.isChecked()){
                            Utilidades.GuardarPreferenciasRecordar(ET_email, ET_clave, guarda_login, AccesoActivity.this);
                        }
                        else{
                            Utilidades.BorrarPreferenciasRecordar(AccesoActivity.this);
                        }
                        // execute() runs doInBackground on a worker thread; onPostExecute later
                        // runs on the UI thread.
                        new ExecuteLogin(ET_email.getText().toString().trim(), ET_clave.getText().toString().trim()).execute();
                    }
                }
            }
        });
    }

    /**
     * The dialog can't be dismissed by tapping outside it; "Yes" opens the system location
     * settings and "No" just closes the dialog.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    private boolean checkIfLocationOpened() {
        // Reads the comma-separated list of allowed location providers and treats the presence of
        // "gps" or "network" as location being on.
        String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED );
        System.out.println("Provider contains=> " + provider);
        if (provider.contains("gps") ||  provider.contains("network")){
            return true;
        }
        return false;
    }

    /**
     * The result is passed through the resultado field rather than through the AsyncTask return
     * value, which is always null.
     */
    private class ExecuteLogin extends AsyncTask {
        private String email;
        private String password;
        private String resultado;

        public ExecuteLogin(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... args) {
            // Build.ID is sent as the "mac" parameter of the login request.
            String iMeiDeviceID = android.os.Build.ID;
            // Holds "0" to "3" from Connection.login or one of the server's error texts passed
            // through unchanged.
            resultado = Connection.login(email, password, iMeiDeviceID);

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // "0" means Connection.login has already filled Utilidades.licencia; finish() removes
            // this screen so back does not return to it.
            if(resultado.equalsIgnoreCase("0")) {
                Toast.makeText(AccesoActivity.this, "Login correct", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(AccesoActivity.this, MeasurementActivity.class);
                startActivity(intent);
                finish();
            }
            else if(resultado.equalsIgnoreCase("1")) {
                Utilidades.openWarningDialog(AccesoActivity.this,"Empty connection response");
            }
            else if(resultado.equalsIgnoreCase("clave incorrecta")) {
                Utilidades.openWarningDialog(AccesoActivity.this,"Incorrect password");
            }
            else if(resultado.equalsIgnoreCase("dispositivo incorrecto")) {
                Utilidades.openWarningDialog(AccesoActivity.this,"License already used by another device");
            }
            else if(resultado.equalsIgnoreCase("email incorrecto")) {
                Utilidades.openWarningDialog(AccesoActivity.this,"The email does not exist");
            }
            else if(resultado.equalsIgnoreCase("subscripción finalizada")) {
                Utilidades.openWarningDialog(AccesoActivity.this,"subscription finished");
            }
            else{
                // Covers the codes "2" (the HTTP status was not OK) and "3" (exception), which are
                // shown as the bare digit.
                Utilidades.openWarningDialog(AccesoActivity.this,resultado );
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            imeManagerExit = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            subtypeExit = imeManagerExit.getCurrentInputMethodSubtype();

            // On a mismatch the activity stays open and the input method picker is shown; on a
            // match, finishAffinity runs on API 16 and above, then the process is killed at every
            // API level.
            if (!ref_keyboard_ini.equals(Objects.toString(subtypeExit, ""))) {
                Toast.makeText(this, "Set your original keyboard as the main keyboard to exit the app", Toast.LENGTH_SHORT).show();
                ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    //Para android 4.1 para abajo, usar finish
                    finishAffinity();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }

        // Menu and Home are reported as not handled; every other key, including back, then reaches
        // the superclass.
        if((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME)){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
