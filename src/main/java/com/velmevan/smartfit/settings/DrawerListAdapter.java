/*
 * Supplies the rows of a navigation drawer list. Each row is a drawer_item layout whose text comes
 * from a MenuItem, and tapping that text starts the activity that belongs to the row's position.
 * The context given at construction starts the activities, and its own type decides whether a
 * position is skipped because that screen is already showing.
 */
package com.velmevan.smartfit.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmevan.smartfit.AccesoActivity;
import com.velmevan.smartfit.AcercadeActivity;
import com.velmevan.smartfit.MenuItem;
import com.velmevan.smartfit.R;
import com.velmevan.smartfit.SelectKeyBoardActivity;

import java.util.List;

public class DrawerListAdapter extends ArrayAdapter {

    private Context contexto ;
    private Activity cont;

    /**
     * Layout id 0 is passed to the superclass because getView inflates drawer_item itself. objects
     * must hold MenuItem instances, since getView casts each item.
     */
    public DrawerListAdapter(Context context,Activity cont, List objects) {
        super(context, 0, objects);
        contexto=context;
        this.cont=cont;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled convertView is reused and only a null one is inflated. The click listener is
        // set again on every call, so a recycled row opens the screen for its current position.
        if(view == null){
            LayoutInflater inflater = (LayoutInflater)
                    parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.drawer_item,null);

        }
        ImageView icono = view.findViewById(R.id.icon);
        TextView titulo = view.findViewById(R.id.name);

        MenuItem menuItem = (MenuItem)getItem(pos);
        titulo.setText(menuItem.getTituloMenu());

        titulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Position 0 has no current-screen check and always starts AccesoActivity.
                // Positions 1 to 4 start their activity only when contexto is not already of that
                // type, and any other position does nothing. For example, tapping row 2 with a
                // SelectKeyBoardActivity context starts nothing.
                if(pos==0){
                    Intent intent = new Intent(contexto,AccesoActivity.class);
                    contexto.startActivity(intent);

                }
                if(pos==1 && !(contexto instanceof SettingsActivity)){
                    Intent intent = new Intent(contexto,SettingsActivity.class);
                    contexto.startActivity(intent);

                }
                if(pos==2 && !(contexto instanceof SelectKeyBoardActivity)){

                    Intent intent = new Intent(contexto,SelectKeyBoardActivity.class);
                    contexto.startActivity(intent);

                }
                if(pos==3 && !(contexto instanceof SatisfaccionActivity)){


                    Intent intent = new Intent(contexto,SatisfaccionActivity.class);
                    contexto.startActivity(intent);
                }
                if(pos==4 && !(contexto instanceof AcercadeActivity)){

                    Intent intent = new Intent(contexto,AcercadeActivity.class);
                    contexto.startActivity(intent);
                }

            }//onclick
        });
        return view;
    }

}
