/*
 * Holds the title text of one menu entry, which can be read and replaced.
 */
package com.velmevan.smartfit;

public class MenuItem{

    private String tituloMenu;

    public MenuItem(String tituloMenu) {
        this.tituloMenu = tituloMenu;
    }

    public String getTituloMenu() {
        return tituloMenu;
    }

    public void setTituloMenu(String tituloMenu) {
        this.tituloMenu = tituloMenu;
    }
}
