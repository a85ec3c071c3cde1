/*
 * Holds one selectable reason as a name and a selected flag, both with setters, so instances can
 * be built and toggled in code.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * One report (举报) reason to choose.
 */
public class JBBean {
    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
