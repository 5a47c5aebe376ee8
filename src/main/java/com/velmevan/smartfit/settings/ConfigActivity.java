/*
 * Shows the stored name, battery and fire values, a live connection status and usage counters, and
 * lets the user edit output options kept in SharedPreferences. onCreate binds the views and fills
 * seven spinners from string arrays. It then reads three preference files ("PreferenciasDatos",
 * "PreferenciasUso", "PreferenciasConfiguracion") to set the labels, checkboxes and spinner
 * positions. Listeners registered on the static objects Utilidades.valor3 and Utilidades.valor2
 * refresh the status and usage labels while the screen is open, and onDestroy clears them. The
 * save button passes every checkbox and spinner value to Utilidades.GuardarConfiguracion and
 * closes the screen.
 */
package com.velmevan.smartfit.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velmevan.smartfit.AcercadeActivity;
import com.velmevan.smartfit.Dato;
import com.velmevan.smartfit.R;
import com.velmevan.smartfit.SelectKeyBoardActivity;
import com.velmevan.smartfit.Utilidades;

public class ConfigActivity extends AppCompatActivity {


    /**
     * Views are looked up once in onCreate and kept in fields so the change listeners registered
     * there can update them later.
     */
    private TextView TVName, TVStatus2,TVBattery,TVFire,TV_distancia1,TV_click1;
    private Button btn_save;
    /**
     * Spinner n is filled by spAdaptadorn. The order of items in each array fixes the index that
     * the load switches in onCreate select for a stored value.
     */
    private ArrayAdapter<CharSequence> spAdaptador0,spAdaptador1,spAdaptador2,spAdaptador3,spAdaptador4,spAdaptador5,spAdaptador6;
    private Spinner spinner0,spinner1,spinner2,spinner3,spinner4,spinner5,spinner6;
    private CheckBox checkboxdispositivo,checkboxUnidades,checkboxespacios,checkboxcomas,checkboxdecimales,checkboxredondeo,
            checkboxmute,checkboxdecimales2;
    private LinearLayout info,document, LY_connect, LY_kb_instal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        document = findViewById(R.id.document);
        info = findViewById(R.id.info);
        TVName = findViewById(R.id.TVName);
        TVStatus2= findViewById(R.id.TVStatus2);
        TVBattery = findViewById(R.id.TVBattery);
        TVFire = findViewById(R.id.TVFire);
        TV_distancia1= findViewById(R.id.TV_distancia1);
        TV_click1= findViewById(R.id.TV_click1);
        LY_connect = findViewById(R.id.LY_connect);
        LY_kb_instal = findViewById(R.id.LY_kb_instal);

        btn_save = findViewById(R.id.btn_save);

        spinner0 = findViewById(R.id.spinner0);
        spinner1 = findViewById(R.id.spinner1);
        spinner2 = findViewById(R.id.spinner2);
        spinner3 = findViewById(R.id.spinner3);
        spinner4 = findViewById(R.id.spinner4);
        spinner5 = findViewById(R.id.spinner5);
        spinner6 = findViewById(R.id.spinner6);

        checkboxdispositivo=findViewById(R.id.checkboxdispositivo);
        checkboxUnidades=findViewById(R.id.checkboxUnidades);
        checkboxespacios=findViewById(R.id.checkboxespacios);
        checkboxcomas=findViewById(R.id.checkboxcomas);
        checkboxdecimales=findViewById(R.id.checkboxdecimales);
        checkboxredondeo=findViewById(R.id.checkboxredondeo);
        checkboxmute=findViewById(R.id.checkboxmute);
        checkboxdecimales2=findViewById(R.id.checkboxdecimales2);

        spAdaptador0 = ArrayAdapter.createFromResource(this, R.array.sp_mult, android.R.layout.simple_spinner_item);
        spinner0.setAdapter(spAdaptador0);

        spAdaptador1 = ArrayAdapter.createFromResource(this, R.array.sp_prefix, android.R.layout.simple_spinner_item);
        spinner1.setAdapter(spAdaptador1);

        spAdaptador2 = ArrayAdapter.createFromResource(this, R.array.sp_sufix, android.R.layout.simple_spinner_item);
        spinner2.setAdapter(spAdaptador2);

        spAdaptador3 = ArrayAdapter.createFromResource(this, R.array.sp_ceroL, android.R.layout.simple_spinner_item);
        spinner3.setAdapter(spAdaptador3);

        // Spinners 1 and 4 share the sp_prefix array, and spinners 2 and 5 share sp_sufix, so each
        // pair offers the same choices at the same positions. Spinners 3 and 6 use separate
        // arrays.
        spAdaptador4 = ArrayAdapter.createFromResource(this, R.array.sp_prefix, android.R.layout.simple_spinner_item);
        spinner4.setAdapter(spAdaptador4);

        spAdaptador5 = ArrayAdapter.createFromResource(this, R.array.sp_sufix, android.R.layout.simple_spinner_item);
        spinner5.setAdapter(spAdaptador5);

        spAdaptador6 = ArrayAdapter.createFromResource(this, R.array.sp_ceroR, android.R.layout.simple_spinner_item);
        spinner6.setAdapter(spAdaptador6);

        // Each of the four navigation rows starts its target and then finishes this activity.
        // Pressing Back from the target does not return here, and any unsaved edits on this screen
        // are dropped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfigActivity.this, AcercadeActivity.class);
                startActivity(intent);
                ConfigActivity.this.finish();
            }
        });

        document.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfigActivity.this, SatisfaccionActivity.class);
                startActivity(intent);
                ConfigActivity.this.finish();
            }
        });
        LY_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfigActivity.this, SettingsActivity.class);
                startActivity(intent);
                ConfigActivity.this.finish();
            }
        });
        LY_kb_instal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfigActivity.this, SelectKeyBoardActivity.class);
                startActivity(intent);
                ConfigActivity.this.finish();
            }
        });

        //Info Smartfit
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("PreferenciasDatos", Context.MODE_PRIVATE);
        // When the name was never stored, the default is returned and the label reads Unknown.
        // Battery and fire below follow the same pattern.
        if(sharedPreferences.getString("nombre","").equals("")){
            TVName.setText("Unknown");
        } else{
            TVName.setText(sharedPreferences.getString("nombre",""));
        }

        //Info Status
        if(Utilidades.valor3.getConnection()){
            TVStatus2.setText("Connected");
            TVStatus2.setTextColor(getResources().getColor(R.color.verde_historial));
        } else{
            TVStatus2.setText("Disconnected");
            TVStatus2.setTextColor(getResources().getColor(R.color.colorRojo));
        }

        //Info Bateria
        if(sharedPreferences.getString("bateria","").equals("")){
            TVBattery.setText("Unknown");
        } else{
            TVBattery.setText(sharedPreferences.getString("bateria",""));
        }

        //Info Fire
        if(sharedPreferences.getString("fire","").equals("")){
            TVFire.setText("Unknown");
        } else{
            TVFire.setText(sharedPreferences.getString("fire",""));
        }

        // onDestroy clears this listener again. runOnUiThread lets onChange be called from any
        // thread while the TextView is still changed only on the main thread.
        Utilidades.valor3.setListener2(new Dato.ChangeListener() {
            @Override
            public void onChange() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(Utilidades.valor3.getConnection()){
                                TVStatus2.setText("Connected");
                                TVStatus2.setTextColor(getResources().getColor(R.color.verde_historial));
                            } else{
                                TVStatus2.setText("Disconnected");
                                TVStatus2.setTextColor(getResources().getColor(R.color.colorRojo));
                            }
                        }
                    });

                }catch (Exception ex){
                    Log.d("conectado","error conexion: "+ex);
                    ex.printStackTrace();
                }
            }
        });


        //Info Clicks y Distancia
        SharedPreferences sharedPreferences1 = getApplicationContext().getSharedPreferences("PreferenciasUso", Context.MODE_PRIVATE);
        // Both values default to zero, so an empty file shows "0" and "0.0 mm". A stored distance
        // of 12.5f shows as "12.5 mm".
        int c_int = sharedPreferences1.getInt("counts",0);
        float d_float = sharedPreferences1.getFloat("distancias",0);

        String c = String.valueOf(c_int);
        String d = String.valueOf(d_float)+" mm";

        TV_click1.setText(c);
        TV_distancia1.setText(d);

        // This listener does not take values from valor2. On each change it rereads
        // PreferenciasUso, so the labels show whatever was last written to that file.
        Utilidades.valor2.setListener(new Dato.ChangeListener() {
            @Override
            public void onChange() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //Info Clicks y Distancia
                            SharedPreferences sharedPreferences2 = getApplicationContext().getSharedPreferences("PreferenciasUso", Context.MODE_PRIVATE);
                            int c_int = sharedPreferences2.getInt("counts",0);
                            float d_float = sharedPreferences2.getFloat("distancias",0);

                            String c = String.valueOf(c_int);
                            String d = String.valueOf(d_float)+" mm";

                            TV_click1.setText(c);
                            TV_distancia1.setText(d);
                        }
                    });

                }catch (Exception ex){
                    Log.d("testuso","error info uso: "+ex);
                    ex.printStackTrace();
                }
            }
        });

        //Info Configuración
        SharedPreferences sharedPreferences2 = getApplicationContext().getSharedPreferences("PreferenciasConfiguracion", Context.MODE_PRIVATE);
        // Each checkbox mirrors one boolean key. The second argument is used when the key is
        // absent, so on first run unidad, espacio, decimales and redondeo start checked, while
        // dispositivo, coma and sonido start unchecked.
        if(sharedPreferences2.getBoolean("dispositivo",false)){
            checkboxdispositivo.setChecked(true);
        } else{
            checkboxdispositivo.setChecked(false);
        }
        if(sharedPreferences2.getBoolean("unidad",true)){
            checkboxUnidades.setChecked(true);
        } else{
            checkboxUnidades.setChecked(false);
        }
        if(sharedPreferences2.getBoolean("espacio",true)){
            checkboxespacios.setChecked(true);
        } else{
            checkboxespacios.setChecked(false);
        }
        if(sharedPreferences2.getBoolean("coma",false)){
            checkboxcomas.setChecked(true);
        } else{
            checkboxcomas.setChecked(false);
        }
        if(sharedPreferences2.getBoolean("decimales",true)){
            checkboxdecimales.setChecked(true);
        } else{
            checkboxdecimales.setChecked(false);
        }
        if(sharedPreferences2.getBoolean("redondeo",true)){
            checkboxredondeo.setChecked(true);
        } else{
            checkboxredondeo.setChecked(false);
        }
        if(sharedPreferences2.getBoolean("sonido",false)){
            checkboxmute.setChecked(true);
        } else{
            checkboxmute.setChecked(false);
        }

        //Info Funciones Enter

        //Spinner 0
        switch (sharedPreferences2.getString("mult","NONE")) {
            // Stored strings are mapped to adapter positions by hand. A value that matches no case
            // leaves the spinner at its initial position 0. For example, "x4" selects position 2.
            case "NONE":
                spinner0.setSelection(0);
                break;
            case "x2":
                spinner0.setSelection(1);
                break;
            case "x4":
                spinner0.setSelection(2);
                break;
        }

        //Spinner 1
        switch (sharedPreferences2.getString("prefixL","NONE")) {
            case "NONE":
                spinner1.setSelection(0);
                break;
            case "TAB":
                spinner1.setSelection(1);
                break;
            case "ENTER":
                spinner1.setSelection(2);
                break;
        }
        //Spinner 2
        switch (sharedPreferences2.getString("sufixL","NONE")) {
            case "NONE":
                spinner2.setSelection(0);
                break;
            case "TAB":
                spinner2.setSelection(1);
                break;
            case "ENTER":
                spinner2.setSelection(2);
                break;
        }

        //Spinner 3
        switch (sharedPreferences2.getString("ceroL","NONE")) {
            // Spinners 3 and 6 have six cases, positions 0 to 5. If the order of their arrays
            // changes, these indexes must change with it.
            case "NONE":
                spinner3.setSelection(0);
                break;
            case "DELETE+TAB":
                spinner3.setSelection(1);
                break;
            case "SHIFT+TAB+DELETE":
                spinner3.setSelection(2);
                break;
            case "ENTER":
                spinner3.setSelection(3);
                break;
            case "TAB":
                spinner3.setSelection(4);
                break;
            case "SHIFT+ENTER+DELETE":
                spinner3.setSelection(5);
                break;
        }

        //Spinner 4
        switch (sharedPreferences2.getString("prefixR","NONE")) {
            case "NONE":
                spinner4.setSelection(0);
                break;
            case "TAB":
                spinner4.setSelection(1);
                break;
            case "ENTER":
                spinner4.setSelection(2);
                break;
        }

        //Spinner 5
        switch (sharedPreferences2.getString("sufixR","NONE")) {
            case "NONE":
                spinner5.setSelection(0);
                break;
            case "TAB":
                spinner5.setSelection(1);
                break;
            case "ENTER":
                spinner5.setSelection(2);
                break;
        }

        //Spinner 6
        switch (sharedPreferences2.getString("ceroR","NONE")) {
            case "NONE":
                spinner6.setSelection(0);
                break;
            case "DELETE+TAB":
                spinner6.setSelection(1);
                break;
            case "SHIFT+TAB+DELETE":
                spinner6.setSelection(2);
                break;
            case "ENTER":
                spinner6.setSelection(3);
                break;
            case "TAB":
                spinner6.setSelection(4);
                break;
            case "SHIFT+ENTER+DELETE":
                spinner6.setSelection(5);
                break;
        }

        //Check 2
        if(sharedPreferences2.getBoolean("decimales2",false)){
            checkboxdecimales2.setChecked(true);
        } else{
            checkboxdecimales2.setChecked(false);
        }

        // Saving reads the current widget state, not the preferences, so the checkboxes and
        // spinner choices reach GuardarConfiguracion exactly as shown on screen.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // When the dispositivo box is unchecked, false is committed synchronously to
                // PreferenciasConfiguracion before GuardarConfiguracion runs. A checked box writes
                // nothing here and is only passed on in the call below.
                if(!checkboxdispositivo.isChecked()){
                    //guardar configuracion
                    SharedPreferences sp = getSharedPreferences("PreferenciasConfiguracion", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("dispositivo",false);
                    editor.commit();
                }

                // Arguments are positional: the eight booleans in checkbox order, then the
                // selected text of spinners 0 to 6, then the application context.
                // getSelectedItem().toString() passes the displayed array string, which is the
                // kind of value the switches in onCreate compare against.
                Utilidades.GuardarConfiguracion(checkboxdispositivo.isChecked(),
                        checkboxUnidades.isChecked(),
                        checkboxespacios.isChecked(),
                        checkboxcomas.isChecked(),
                        checkboxdecimales.isChecked(),
                        checkboxredondeo.isChecked(),
                        checkboxmute.isChecked(),
                        checkboxdecimales2.isChecked(),
                        spinner0.getSelectedItem().toString(),
                        spinner1.getSelectedItem().toString(),
                        spinner2.getSelectedItem().toString(),
                        spinner3.getSelectedItem().toString(),
                        spinner4.getSelectedItem().toString(),
                        spinner5.getSelectedItem().toString(),
                        spinner6.getSelectedItem().toString(),
                        getApplicationContext());
                Toast.makeText(getApplicationContext(),"Saved configuration",Toast.LENGTH_SHORT).show();
                // finish closes the screen after the toast is queued, and the following onDestroy
                // detaches both listeners.
                finish();
            }
        });


    }

    // The static data objects keep their listeners, so these are dropped with the screen
    @Override
    protected void onDestroy() {
        Utilidades.valor3.setListener2(null);
        Utilidades.valor2.setListener(null);
        super.onDestroy();
    }

    /**
     * Keeps the two decimal boxes consistent so that decimales2 is checked only together with
     * decimales. Unchecking decimales clears decimales2, and checking decimales2 checks decimales.
     * setChecked raises no click event, so these updates do not call this method again. The public
     * void (View) signature is the one a layout's android:onClick attribute requires.
     */
    public void onCheckboxClicked(View v) {
        boolean checked = ((CheckBox) v).isChecked();

        switch(v.getId()) {
            case R.id.checkboxdecimales:
                if (!checked){
                    checkboxdecimales2.setChecked(false);
                }
                break;

            case R.id.checkboxdecimales2:
                if (checked){
                    checkboxdecimales.setChecked(true);
                }
                break;
        }
    }

}
