/*
 * Drives the keyboard setup screen. One button opens the system input method settings so the
 * keyboard can be enabled, another shows the system picker so it can be chosen, and next checks
 * the result before moving on to SatisfaccionActivity. The check compares the current input method
 * subtype, as text, with a reference stored under "PrefeKBINI"; only a difference marks the
 * keyboard as activated. Skip moves on without the check or any record, and back just closes the
 * screen.
 */
package com.velmevan.smartfit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmevan.smartfit.settings.SatisfaccionActivity;

import java.util.Objects;

public class SelectKeyBoardActivity extends AppCompatActivity {
    private TextView btn_keyboard1, btn_keyboard2,next,skip;
    private ImageView back;
    /**
     * Holds the subtype text from the last press of next; empty until then.
     */
    private String teclado_actual="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_key_board);


        btn_keyboard1 = findViewById(R.id.btn_keyboard1);
        btn_keyboard2 = findViewById(R.id.btn_keyboard2);
        next = findViewById(R.id.next);
        back = findViewById(R.id.back);
        skip = findViewById(R.id.skip);



        btn_keyboard1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Request code 0; the user enables the keyboard in the system screen and then
                // comes back here.
                startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS),0);

            }
        });
        btn_keyboard2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                InputMethodManager imeManager = (InputMethodManager) getApplicationContext().
                        getSystemService(INPUT_METHOD_SERVICE);
                // Nothing here waits for the choice; next reads the current subtype when pressed.
                imeManager.showInputMethodPicker();

            }
        });


        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imeManager = (InputMethodManager) getApplicationContext().
                        getSystemService(INPUT_METHOD_SERVICE);

                // getCurrentInputMethodSubtype may return null, for example when the current IME
                // has no subtypes. It then counts as "", as no keyboard reference.
                InputMethodSubtype currentInputMethodSubtype = imeManager.getCurrentInputMethodSubtype();


                // Stored through Utilidades before the preferences below are read.
                Utilidades.SaveKeyboardMETRO(Objects.toString(currentInputMethodSubtype, ""),SelectKeyBoardActivity.this);

                teclado_actual = Objects.toString(currentInputMethodSubtype, "");
                SharedPreferences mPrefesLocalINI = getSharedPreferences("PrefeKBINI", Context.MODE_PRIVATE);
                String teclado_inicial = mPrefesLocalINI.getString("ref_keyboard_ini","");

                SharedPreferences mPrefesLocal = getSharedPreferences("PrefeKBMETRO", Context.MODE_PRIVATE);
                String teclado_app = mPrefesLocal.getString("ref_keyboard_app","");
                // An empty "ref_keyboard_app" means the current keyboard reports no subtype, so
                // setup is treated as not done.
                if(teclado_app.equals("")){
                    Toast.makeText(SelectKeyBoardActivity.this,"Install the Sample Fit keyboard", Toast.LENGTH_SHORT).show();
                }else{
                    // A match with the reference in "PrefeKBINI" means the active keyboard has not
                    // changed, so the user is asked to switch it instead of moving on.
                    if (teclado_inicial.equals(teclado_actual)) {
                        Toast.makeText(SelectKeyBoardActivity.this,"Set the Sample Fit keyboard as the main", Toast.LENGTH_SHORT).show();
                    } else {
                        Utilidades.GuardarTecladoActivado(true, SelectKeyBoardActivity.this);
                        startActivity(new Intent(SelectKeyBoardActivity.this, SatisfaccionActivity.class));
                        // finish removes this screen, so going back from SatisfaccionActivity does
                        // not return here.
                        finish();
                    }
                }
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves on without calling GuardarTecladoActivado, so nothing records the keyboard
                // as activated.
                startActivity(new Intent(SelectKeyBoardActivity.this,SatisfaccionActivity.class));
                finish();

            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                finish();

            }
        });
    }

}
