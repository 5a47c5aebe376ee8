/*
 * Runs a custom input method that types the taps of a small on-screen keyboard and, once started
 * as a foreground service, writes each value published through Utilidades.valor into the focused
 * text field. onStartCommand creates the click sound player, posts the foreground notification and
 * registers a change listener. On each change the listener reads two preference files to pick a
 * side ("izq" or "der" under "tipo"). It then either plays the sound and writes the value with
 * optional key presses before and after it, or, for a zero reading, runs the configured zero
 * action. onDestroy releases the same shared MediaPlayer.
 */
package com.velmevan.smartfit;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;

/**
 * Serves as both the input method and the listener for its own key view, so key taps arrive at
 * onKey on this same instance.
 */
public class MyKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener {
    /**
     * Set only in onCreateInputView and null until the system asks for the input view; the shift
     * case in onKey uses both fields, so it depends on that call having happened first.
     */
    private KeyboardView kv;
    private Keyboard keyboard;
    /**
     * The service itself; used as the context when the click player is created or recreated.
     */
    Context context = this;
    /**
     * Reassigned on every key tap in onKey; the change listener fetches its own local connection
     * instead of using this field.
     */
    InputConnection ic;
    /**
     * Click player shared by the listener and onDestroy; it is swapped for a new instance whenever
     * it is recreated, so only this field should hold the current player.
     */
    MediaPlayer mp;
    private int keycode = 0;

    /**
     * Toggled by each shift tap and kept until the next one, so caps stays on for every following
     * letter rather than for a single key.
     */
    private boolean isCaps = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base result is kept and returned unchanged, so the restart behaviour stays the one
        // InputMethodService reports.
        int rt = super.onStartCommand(intent, flags, startId);
        // Created before the listener is registered, because every non-zero reading may call
        // mp.isPlaying() and mp.start(). If onStartCommand runs again, the old player is released
        // first.
        if (mp != null) mp.release();
        mp = MediaPlayer.create(context, R.raw.sample);

        Log.d("TOMAS", "onStartCommand");
        // NotificationChannel exists only from API 26. The id string must match the one in
        // buildPieNotification, or the notification is posted to a channel that was never created.
        // Creating a channel whose id already exists does not add a second one, so repeated starts
        // do not pile up channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "com.velmevan.piedemo.KEY_DEMO_CHANNEL_ID";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "SERVICIO IMPRESION ACTIVO", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
        }
        // A fixed notification id means each start updates the same notification instead of adding
        // another.
        startForeground(3143, buildPieNotification());
        // Registered on every start; from then on, each change reported by Utilidades.valor runs
        // onChange on this service. The whole body sits in a try/catch, so an exception during one
        // reading is logged and does not propagate to the code that reports the change.
        Utilidades.valor.setListener(new Dato.ChangeListener() {
            @Override
            public void onChange() {
                try{
                    // Fetched per change. When no field is focused it is null and the reading is
                    // ignored entirely, sound included.
                    InputConnection ic = getCurrentInputConnection();
                    if (ic != null) {

                    // Both preference files are read again on every change, so settings edited
                    // elsewhere apply to the next reading without restarting the service.
                    SharedPreferences mPreferences = getApplicationContext().getSharedPreferences("PreferenciasConfiguracion", Context.MODE_PRIVATE);
                    SharedPreferences idbtn = getApplicationContext().getSharedPreferences("PreferenciasBoton", Context.MODE_PRIVATE);
                    // Only the exact values "izq" and "der" do anything. A missing "tipo" reads as
                    // "" and matches neither, so nothing is typed.
                    if (idbtn.getString("tipo","").equals("izq")){

                        Log.d("cerosss",Utilidades.valor.getDato());
                        // Only the exact strings "0 mm", "0 cm" and "0 in" count as zero; anything
                        // else, including "0.0 mm", takes the value path. Zero readings skip the
                        // sound and go to the ceroL action further down.
                        if (!Utilidades.valor.getDato().equals("0 mm")&&!Utilidades.valor.getDato().equals("0 cm")&&!Utilidades.valor.getDato().equals("0 in")){
                            // The sound plays when "sonido" is false, which is also its default,
                            // so it is on unless that preference is set to true.
                            if(!mPreferences.getBoolean("sonido",false)){
                                // A player that is still playing is stopped, released and replaced
                                // by a newly created one, because a stopped MediaPlayer cannot
                                // start again until it is prepared, and MediaPlayer.create returns
                                // a prepared player. A player that has already finished is started
                                // again directly and plays from the beginning.
                                if(mp.isPlaying()){
                                    mp.stop();
                                    mp.release();
                                    mp = MediaPlayer.create(context, R.raw.sample);
                                }
                                mp.start();
                            }

                            // The dot version is written back into Utilidades.valor, so every
                            // later getDato in this call sees it. Example: "12,5 mm" becomes "12.5
                            // mm".
                            if (mPreferences.getBoolean("coma", false)) {
                                String nuevoValor = Utilidades.valor.getDato().replace(",", ".");
                                Utilidades.valor.setDato(nuevoValor);
                            }
                            // prefixL decides what happens before the value. "NONE" (the default)
                            // writes the value straight away, "TAB" first sends a D-pad right
                            // press and release, and "ENTER" first sends Enter. Any other string
                            // writes no value at all, although the suffix step below still runs.
                            if (mPreferences.getString("prefixL", "NONE").equals("NONE")) {
                                // unidad and espacio both default to true, which gives the value
                                // exactly as it was received.
                                if (mPreferences.getBoolean("unidad", true)) {
                                    if (mPreferences.getBoolean("espacio", true)){
                                        ic.commitText("", 1);   // elimina anterior valor
                                        // The value is left as composing text rather than
                                        // committed, so the empty commit on the next reading
                                        // replaces it; a stream of readings therefore keeps
                                        // overwriting one value in place.
                                        ic.setComposingText(Utilidades.valor.getDato(), 1);
                                    }else {
                                        // Example: "12.5 mm" becomes "12.5mm". The three replaces
                                        // run in turn, so only the unit actually present changes.
                                        String cadena = Utilidades.valor.getDato();
                                        String rpt = cadena.replace(" mm", "mm").replace(" cm", "cm").replace(" in", "in");
                                        ic.commitText("", 1);
                                        ic.setComposingText(rpt, 1);
                                    }

                                } else {
                                    // With unidad false, the unit and its leading space are
                                    // dropped: "12.5 mm" becomes "12.5".
                                    String cadena = Utilidades.valor.getDato();
                                    String rpt = cadena.replace(" mm", "").replace(" cm", "").replace(" in", "");
                                    ic.commitText("", 1);
                                    ic.setComposingText(rpt, 1);
                                }
                            } else {
                                if (mPreferences.getString("prefixL", "NONE").equals("TAB")) {
                                    KeyEvent KP1;
                                    KeyEvent KP2;
                                    // Each key is sent as a separate down event and up event so
                                    // the target view sees a full press; the value is then written
                                    // at the cursor position that results.
                                    KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                                    KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                                    ic.sendKeyEvent(KP1);
                                    ic.sendKeyEvent(KP2);
                                    // Same unit formatting as in the NONE branch, applied after
                                    // the key press.
                                    if (mPreferences.getBoolean("unidad", true)) {
                                        if (mPreferences.getBoolean("espacio", true)){
                                            ic.commitText("", 1);   // elimina anterior valor
                                            ic.setComposingText(Utilidades.valor.getDato(), 1);
                                        }else {
                                            String cadena = Utilidades.valor.getDato();
                                            String rpt = cadena.replace(" mm", "mm").replace(" cm", "cm").replace(" in", "in");
                                            ic.commitText("", 1);
                                            ic.setComposingText(rpt, 1);
                                        }

                                    } else {
                                        String cadena = Utilidades.valor.getDato();
                                        String rpt = cadena.replace(" mm", "").replace(" cm", "").replace(" in", "");
                                        ic.commitText("", 1);
                                        ic.setComposingText(rpt, 1);
                                    }
                                } else if (mPreferences.getString("prefixL", "NONE").equals("ENTER")) {
                                    KeyEvent KP1;
                                    KeyEvent KP2;
                                    KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
                                    KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
                                    ic.sendKeyEvent(KP1);
                                    ic.sendKeyEvent(KP2);
                                    if (mPreferences.getBoolean("unidad", true)) {
                                        if (mPreferences.getBoolean("espacio", true)){
                                            ic.commitText("", 1);   // elimina anterior valor
                                            ic.setComposingText(Utilidades.valor.getDato(), 1);
                                        }else {
                                            String cadena = Utilidades.valor.getDato();
                                            String rpt = cadena.replace(" mm", "mm").replace(" cm", "cm").replace(" in", "in");
                                            ic.commitText("", 1);
                                            ic.setComposingText(rpt, 1);
                                        }

                                    } else {
                                        String cadena = Utilidades.valor.getDato();
                                        String rpt = cadena.replace(" mm", "").replace(" cm", "").replace(" in", "");
                                        ic.commitText("", 1);
                                        ic.setComposingText(rpt, 1);
                                    }
                                }
                            }
                            // sufixL runs after the value, whichever prefix was used, and sends
                            // the same key pairs; "NONE" or any unrecognised string sends nothing.
                            if (mPreferences.getString("sufixL", "NONE").equals("TAB")) {
                                KeyEvent KP1;
                                KeyEvent KP2;
                                KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                                KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                                ic.sendKeyEvent(KP1);
                                ic.sendKeyEvent(KP2);
                            } else if (mPreferences.getString("sufixL", "NONE").equals("ENTER")) {
                                KeyEvent KP1;
                                KeyEvent KP2;
                                KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
                                KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
                                ic.sendKeyEvent(KP1);
                                ic.sendKeyEvent(KP2);
                            }
                        }else {
                            // ceroL picks the action for a zero reading. No branch types the zero
                            // itself, and an unrecognised value does nothing.
                            if (mPreferences.getString("ceroL", "NONE").equals("DELETE+TAB")){
                                KeyEvent KP1;
                                KeyEvent KP2;
                                // deleteSurroundingText(1, 0) removes one character before the
                                // cursor. The empty commit then clears any composing text, such as
                                // a value left by an earlier reading, before the cursor moves
                                // right.
                                ic.deleteSurroundingText(1, 0);
                                ic.commitText("", 1);
                                KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                                KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                                ic.sendKeyEvent(KP1);
                                ic.sendKeyEvent(KP2);
                            }else if (mPreferences.getString("ceroL", "NONE").equals("SHIFT+TAB+DELETE")){
                                KeyEvent KP1;
                                KeyEvent KP2;
                                ic.deleteSurroundingText(1, 0);
                                ic.commitText("", 1);
                                // The key sent here is D-pad left, whatever the option name says.
                                // One character is deleted at the old cursor position and one more
                                // at the new one.
                                KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
                                KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
                                ic.sendKeyEvent(KP1);
                                ic.sendKeyEvent(KP2);
                                ic.deleteSurroundingText(1, 0);
                                ic.commitText("", 1);
                            }else if(mPreferences.getString("ceroL", "NONE").equals("ENTER")){
                                KeyEvent KP1;
                                KeyEvent KP2;
                                // Only Enter is sent; nothing is deleted.
                                KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
                                KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
                                ic.sendKeyEvent(KP1);
                                ic.sendKeyEvent(KP2);
                            }else if(mPreferences.getString("ceroL", "NONE").equals("TAB")){
                                KeyEvent KP1;
                                KeyEvent KP2;
                                // Only the cursor move is sent; nothing is deleted.
                                KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                                KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                                ic.sendKeyEvent(KP1);
                                ic.sendKeyEvent(KP2);


                                keycode=KP2.getKeyCode();

                            }else if(mPreferences.getString("ceroL", "NONE").equals("SHIFT+ENTER+DELETE")){
                                KeyEvent KP1;
                                KeyEvent KP2;
                                ic.deleteSurroundingText(1, 0);
                                ic.commitText("", 1);
                                // This option sends D-pad up between its two single-character
                                // deletions.
                                KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
                                KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
                                ic.sendKeyEvent(KP1);
                                ic.sendKeyEvent(KP2);
                                ic.deleteSurroundingText(1, 0);
                                ic.commitText("", 1);
                            }
                        }

                    }else if (idbtn.getString("tipo","").equals("der")){
                        Log.d("cerosss","kb: "+Utilidades.valor.getDato());
                        // Same zero test as on the left side.
                        if (!Utilidades.valor.getDato().equals("0 mm")&&!Utilidades.valor.getDato().equals("0 cm")&&!Utilidades.valor.getDato().equals("0 in")){
                            if(!mPreferences.getBoolean("sonido",false)){
                                if(mp.isPlaying()){
                                    mp.stop();
                                    mp.release();
                                    mp = MediaPlayer.create(context, R.raw.sample);
                                }
                                mp.start();
                            }

                            // With decimales2 true, the value is written without the comma
                            // replacement. In the NONE-prefix branch both espacio paths write the
                            // value as received; the TAB and ENTER branches still apply espacio.
                            if (mPreferences.getBoolean("decimales2", false)) {
                                if (mPreferences.getString("prefixR", "NONE").equals("NONE")) {

                                    if (mPreferences.getBoolean("unidad", true)) {
                                        if (mPreferences.getBoolean("espacio", true)){
                                            ic.commitText("", 1);
                                            ic.setComposingText(Utilidades.valor.getDato(), 1);
                                        }else {
                                            ic.commitText("", 1); // elimina anterior valor
                                            ic.setComposingText(Utilidades.valor.getDato(), 1);
                                        }

                                    } else {
                                        String cadena = Utilidades.valor.getDato();
                                        String rpt = cadena.replace(" mm", "").replace(" cm", "").replace(" in", "");
                                        ic.commitText("", 1);
                                        ic.setComposingText(rpt, 1);
                                    }
                                } else {
                                    if (mPreferences.getString("prefixR", "NONE").equals("TAB")) {
                                        KeyEvent KP1;
                                        KeyEvent KP2;
                                        KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                                        KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                                        ic.sendKeyEvent(KP1);
                                        ic.sendKeyEvent(KP2);
                                        if (mPreferences.getBoolean("unidad", true)) {
                                            if (mPreferences.getBoolean("espacio", true)){
                                                ic.commitText("", 1);   // elimina anterior valor
                                                ic.setComposingText(Utilidades.valor.getDato(), 1);
                                            }else {
                                                String cadena = Utilidades.valor.getDato();
                                                String rpt = cadena.replace(" mm", "mm").replace(" cm", "cm").replace(" in", "in");
                                                ic.commitText("", 1);
                                                ic.setComposingText(rpt, 1);
                                            }

                                        } else {
                                            String cadena = Utilidades.valor.getDato();
                                            String rpt = cadena.replace(" mm", "").replace(" cm", "").replace(" in", "");
                                            ic.commitText("", 1);
                                            ic.setComposingText(rpt, 1);
                                        }
                                    } else if (mPreferences.getString("prefixR", "NONE").equals("ENTER")) {
                                        KeyEvent KP1;
                                        KeyEvent KP2;
                                        KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
                                        KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
                                        ic.sendKeyEvent(KP1);
                                        ic.sendKeyEvent(KP2);
                                        if (mPreferences.getBoolean("unidad", true)) {
                                            if (mPreferences.getBoolean("espacio", true)){
                                                ic.commitText("", 1);   // elimina anterior valor
                                                ic.setComposingText(Utilidades.valor.getDato(), 1);
                                            }else {
                                                String cadena = Utilidades.valor.getDato();
                                                String rpt = cadena.replace(" mm", "mm").replace(" cm", "cm").replace(" in", "in");
                                                ic.commitText("", 1);
                                                ic.setComposingText(rpt, 1);
                                            }

                                        } else {
                                            String cadena = Utilidades.valor.getDato();
                                            String rpt = cadena.replace(" mm", "").replace(" cm", "").replace(" in", "");
                                            ic.commitText("", 1);
                                            ic.setComposingText(rpt, 1);
                                        }
                                    }
                                }
                            } else {
                                // Without decimales2, the right side behaves like the left: comma
                                // replacement, then prefix, unit formatting and value.
                                if (mPreferences.getBoolean("coma", false)) {
                                    String nuevoValor = Utilidades.valor.getDato().replace(",", ".");
                                    Utilidades.valor.setDato(nuevoValor);
                                }
                                if (mPreferences.getString("prefixR", "NONE").equals("NONE")) {
                                    if (mPreferences.getBoolean("unidad", true)) {
                                        if (mPreferences.getBoolean("espacio", true)){
                                            ic.commitText("", 1);   // elimina anterior valor
                                            ic.setComposingText(Utilidades.valor.getDato(), 1);
                                        }else {
                                            String cadena = Utilidades.valor.getDato();
                                            String rpt = cadena.replace(" mm", "mm").replace(" cm", "cm").replace(" in", "in");
                                            ic.commitText("", 1);
                                            ic.setComposingText(rpt, 1);
                                        }

                                    } else {
                                        String cadena = Utilidades.valor.getDato();
                                        String rpt = cadena.replace(" mm", "").replace(" cm", "").replace(" in", "");
                                        ic.commitText("", 1);
                                        ic.setComposingText(rpt, 1);
                                    }
                                } else {
                                    if (mPreferences.getString("prefixR", "NONE").equals("TAB")) {
                                        KeyEvent KP1;
                                        KeyEvent KP2;
                                        KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                                        KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                                        ic.sendKeyEvent(KP1);
                                        ic.sendKeyEvent(KP2);
                                        if (mPreferences.getBoolean("unidad", true)) {
                                            if (mPreferences.getBoolean("espacio", true)){
                                                ic.commitText("", 1);   // elimina anterior valor
                                                ic.setComposingText(Utilidades.valor.getDato(), 1);
                                            }else {
                                                String cadena = Utilidades.valor.getDato();
                                                String rpt = cadena.replace(" mm", "mm").replace(" cm", "cm").replace(" in", "in");
                                                ic.commitText("", 1);
                                                ic.setComposingText(rpt, 1);
                                            }

                                        } else {
                                            String cadena = Utilidades.valor.getDato();
                                            String rpt = cadena.replace(" mm", "").replace(" cm", "").replace(" in", "");
                                            ic.commitText("", 1);
                                            ic.setComposingText(rpt, 1);
                                        }
                                    } else if (mPreferences.getString("prefixR", "NONE").equals("ENTER")) {
                                        KeyEvent KP1;
                                        KeyEvent KP2;
                                        KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
                                        KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
                                        ic.sendKeyEvent(KP1);
                                        ic.sendKeyEvent(KP2);
                                        if (mPreferences.getBoolean("unidad", true)) {
                                            if (mPreferences.getBoolean("espacio", true)){
                                                ic.commitText("", 1);   // elimina anterior valor
                                                ic.setComposingText(Utilidades.valor.getDato(), 1);
                                            }else {
                                                String cadena = Utilidades.valor.getDato();
                                                String rpt = cadena.replace(" mm", "mm").replace(" cm", "cm").replace(" in", "in");
                                                ic.commitText("", 1);
                                                ic.setComposingText(rpt, 1);
                                            }

                                        } else {
                                            String cadena = Utilidades.valor.getDato();
                                            String rpt = cadena.replace(" mm", "").replace(" cm", "").replace(" in", "");
                                            ic.commitText("", 1);
                                            ic.setComposingText(rpt, 1);
                                        }
                                    }
                                }
                            }
                            // sufixR applies after either decimales2 path.
                            if (mPreferences.getString("sufixR", "NONE").equals("TAB")) {
                                KeyEvent KP1;
                                KeyEvent KP2;
                                KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                                KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                                ic.sendKeyEvent(KP1);
                                ic.sendKeyEvent(KP2);
                            } else if (mPreferences.getString("sufixR", "NONE").equals("ENTER")) {
                                KeyEvent KP1;
                                KeyEvent KP2;
                                KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
                                KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
                                ic.sendKeyEvent(KP1);
                                ic.sendKeyEvent(KP2);
                            }
                        }else {
                            // ceroR offers the same five zero actions as ceroL, with identical key
                            // sequences.
                            if (mPreferences.getString("ceroR", "NONE").equals("DELETE+TAB")){
                                KeyEvent KP1;
                                KeyEvent KP2;
                                ic.deleteSurroundingText(1, 0);
                                ic.commitText("", 1);
                                KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                                KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                                ic.sendKeyEvent(KP1);
                                ic.sendKeyEvent(KP2);
                            }else if (mPreferences.getString("ceroR", "NONE").equals("SHIFT+TAB+DELETE")){
                                KeyEvent KP1;
                                KeyEvent KP2;
                                ic.deleteSurroundingText(1, 0);
                                ic.commitText("", 1);
                                KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
                                KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
                                ic.sendKeyEvent(KP1);
                                ic.sendKeyEvent(KP2);
                                ic.deleteSurroundingText(1, 0);
                                ic.commitText("", 1);
                            }else if(mPreferences.getString("ceroR", "NONE").equals("ENTER")){
                                KeyEvent KP1;
                                KeyEvent KP2;
                                KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
                                KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);
                                ic.sendKeyEvent(KP1);
                                ic.sendKeyEvent(KP2);
                            }else if(mPreferences.getString("ceroR", "NONE").equals("TAB")){
                                KeyEvent KP1;
                                KeyEvent KP2;
                                KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                                KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                                ic.sendKeyEvent(KP1);
                                ic.sendKeyEvent(KP2);


                                keycode=KP2.getKeyCode();


                            }else if(mPreferences.getString("ceroR", "NONE").equals("SHIFT+ENTER+DELETE")){
                                KeyEvent KP1;
                                KeyEvent KP2;
                                ic.deleteSurroundingText(1, 0);
                                ic.commitText("", 1);
                                KP1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
                                KP2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
                                ic.sendKeyEvent(KP1);
                                ic.sendKeyEvent(KP2);
                                ic.deleteSurroundingText(1, 0);
                                ic.commitText("", 1);
                            }
                        }
                    }
                }}catch (Exception e){
                    e.printStackTrace();
                    Log.d("testeventos","eventos: "+e.toString());
                }
            }
        });
        return rt;
    }

    /**
     * Builds the persistent notification for startForeground. The channel id must equal the one
     * created in onStartCommand; on versions before API 26 the compat builder ignores it.
     */
    private Notification buildPieNotification() {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "com.velmevan.piedemo.KEY_DEMO_CHANNEL_ID")
                        .setContentTitle("SERVICIO IMPRESION ACTIVO");

        // A small icon is required, since the system refuses to post a notification without one.
        builder.setSmallIcon(R.drawable.noti_connected);


        return builder.build();
    }

    @Override
    public void onDestroy() {
        // Releases the player created in onStartCommand; the null check covers a service destroyed
        // without ever being started that way.
        if (mp != null) mp.release();
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        Log.d("servicios","unicio");

        // Inflated without a parent; the system attaches the returned view itself.
        kv = (KeyboardView)getLayoutInflater().inflate(R.layout.keyboard, null);
        keyboard = new Keyboard(this, R.xml.qwerty);
        kv.setKeyboard(keyboard);
        kv.setOnKeyboardActionListener(this);
        return kv;
    }

    @Override
    public void onPress(int primaryCode) {
        Log.d("longkeypress","onPress");
    }

    @Override
    public void onKey(int i, int[] ints) {
        Log.d("longkeypress","onKey");
        ic= getCurrentInputConnection();
        playClick(i);
        switch(i){
            // Removes one character before the cursor.
            case Keyboard.KEYCODE_DELETE :
                ic.deleteSurroundingText(1, 0);
                break;
            case Keyboard.KEYCODE_SHIFT:
                isCaps = !isCaps;
                keyboard.setShifted(isCaps);
                // Redraws every key so the labels follow the new shift state.
                kv.invalidateAllKeys();
                break;
            case Keyboard.KEYCODE_DONE:
                // Done sends an Enter key-down event to the field.
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                break;
            default:
                // Every other code is treated as a character: 97 becomes 'a', or 'A' with caps on.
                // Non-letters such as digits are committed unchanged whatever the caps state.
                char code = (char)i;
                if(Character.isLetter(code) && isCaps){
                    code = Character.toUpperCase(code);
                }
                ic.commitText(String.valueOf(code),1);

        }

    }

    private void playClick(int i){

    }

    @Override
    public void onRelease(int primaryCode) {
        Log.d("longkeypress","onRelease");
    }

    @Override
    public void onText(CharSequence text) {
        // Text carried by a key arrives here and is only logged, not written into the field.
        Log.d("longkeypress","onText");
    }

    @Override
    public void swipeLeft() {
        // Swipes only log, so they change neither the caps state nor the layout.
        Log.d("longkeypress","swipeLeft");
    }

    @Override
    public void swipeRight() {
        Log.d("longkeypress","swipeRight");
    }

    @Override
    public void swipeDown() {
        Log.d("longkeypress","swipeDown");
    }

    @Override
    public void swipeUp() {
        Log.d("longkeypress","swipeUp");
    }
}
