/*
 * Shows the licence details that Connection.login stored in Utilidades.licencia and offers two
 * links. Opening SatisfaccionActivity finishes this screen, while opening ConfigActivity keeps it
 * on the back stack.
 */
package com.velmevan.smartfit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmevan.smartfit.settings.ConfigActivity;
import com.velmevan.smartfit.settings.SatisfaccionActivity;

public class AcercadeActivity extends AppCompatActivity{

    private TextView ID, fecha_ini, fecha_fin, dias_restantes;
    private LinearLayout document, conf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acercade);

        ID = findViewById(R.id.ID);
        fecha_ini = findViewById(R.id.fecha_ini);
        fecha_fin = findViewById(R.id.fecha_fin);
        dias_restantes = findViewById(R.id.dias_restantes);
        document = findViewById(R.id.document);
        conf = findViewById(R.id.conf);

        // The values are the decrypted strings from the last successful login; before one, they
        // are whatever licencia holds initially.
        ID.setText(Utilidades.licencia.getId());
        fecha_ini.setText(Utilidades.licencia.getFecha_ini());
        fecha_fin.setText(Utilidades.licencia.getFecha_fin());
        dias_restantes.setText(Utilidades.licencia.getDias_restantes());

        document.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AcercadeActivity.this, SatisfaccionActivity.class);
                startActivity(intent);
                // Unlike the settings link, this one finishes the screen, so back from
                // SatisfaccionActivity does not return here.
                finish();
            }
        });

        conf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AcercadeActivity.this, ConfigActivity.class);
                startActivity(intent);
            }
        });
    }
}
