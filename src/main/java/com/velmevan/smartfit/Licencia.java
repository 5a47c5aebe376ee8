/*
 * Plain holder for four licence values, each kept as the text received, with one getter and one
 * setter per field and no checks; the shared instance lives in Utilidades.licencia.
 */
package com.velmevan.smartfit;

/**
 * Licence of the signed-in user, as the server sends it at login (Connection.login).
 */
public class Licencia {

    private String id;
    private String fecha_ini;
    private String fecha_fin;
    /**
     * Kept as a String like the other fields, so nothing here parses it or checks its range.
     */
    private String dias_restantes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFecha_ini() {
        return fecha_ini;
    }

    public void setFecha_ini(String fecha_ini) {
        this.fecha_ini = fecha_ini;
    }

    public String getFecha_fin() {
        return fecha_fin;
    }

    public void setFecha_fin(String fecha_fin) {
        this.fecha_fin = fecha_fin;
    }

    public String getDias_restantes() {
        return dias_restantes;
    }

    public void setDias_restantes(String dias_restantes) {
        this.dias_restantes = dias_restantes;
    }
}
