package com.fenrora.yiduiyuan.base;

/**
 * A diamond (爱心) package to buy, read from res/raw/charge.json, with the pay channel chosen for it
 * in a dialog.
 */
public class Charge {
    private String id;
    private String price;
    private int diamond;
    private int chargeType;
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
