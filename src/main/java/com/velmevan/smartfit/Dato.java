/*
 * Holds a text value, a running count and a connection flag, and notifies listeners of changes.
 * setCount notifies the first listener and setConnection notifies the second; setDato notifies
 * neither. Each listener slot holds one callback, and setting it replaces the previous one.
 */
package com.velmevan.smartfit;

public class Dato {

    private String dato = "default";
    private int count = 0;
    private boolean connection = false;
    private ChangeListener listener;
    private ChangeListener listener2;

    public String getDato() {
        return dato;
    }

    public int getCount() {
        return count;
    }

    public boolean getConnection(){return connection;}

    public void setDato(String dato) {
        this.dato = dato;
    }

    /**
     * Adds to the count instead of replacing it: with count 2, setCount(3) gives 5, and
     * setCount(-getCount()) resets it to 0.
     */
    public void setCount(int inc) {
        this.count = this.count + inc;
        if (listener != null) listener.onChange();
    }

    public void setConnection(boolean con) {
        this.connection = con;
        if (listener2 != null) listener2.onChange();
    }


    public ChangeListener getListener() {
        return listener;
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public ChangeListener getListener2() {
        return listener2;
    }

    public void setListener2(ChangeListener listener2) {
        this.listener2 = listener2;
    }

    public interface ChangeListener {
        void onChange();
    }




}
