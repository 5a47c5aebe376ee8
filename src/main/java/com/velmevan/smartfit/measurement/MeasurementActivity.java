/*
 * Builds the menu screen: one MenuItem for each string in R.array.menu_titulos, in array order,
 * shown in lista_menu through DrawerListAdapter. The adapter receives this activity twice, once as
 * context and once as activity.
 */
package com.velmevan.smartfit.measurement;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.velmevan.smartfit.MenuItem;
import com.velmevan.smartfit.R;
import com.velmevan.smartfit.settings.DrawerListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen opened by a good login: the app menu, whose titles open the other screens.
 */
public class MeasurementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        List<MenuItem> menu = new ArrayList<>();
        // An empty array gives an empty menu with no error.
        for (String titulo : getResources().getStringArray(R.array.menu_titulos)) {
            menu.add(new MenuItem(titulo));
        }
        ListView lista_menu = findViewById(R.id.lista_menu);
        lista_menu.setAdapter(new DrawerListAdapter(this, this, menu));
    }
}
