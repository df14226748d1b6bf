/*
 * Holds a code number, its display name and a selection flag. It implements Serializable so a
 * whole object can travel through Java serialization, and isSelected stays false until setSelected
 * is called.
 */
package com.alrolix.supervise.gty.bean;

import java.io.Serializable;

public class Pwyz implements Serializable {
    private String dmzbh;
    private String dmzmc;
    private boolean isSelected;

    public String getDmzbh() {
        return dmzbh;
    }

    public void setDmzbh(String dmzbh) {
        this.dmzbh = dmzbh;
    }

    public String getDmzmc() {
        return dmzmc;
    }

    public void setDmzmc(String dmzmc) {
        this.dmzmc = dmzmc;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
