/*
 * Pairs one withdraw amount with a selected flag that callers set. A fresh instance holds amount 0
 * and selected false until the setters run.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * One withdraw amount to choose.
 */
public class WithDrawBean {
    private int amount;
    private boolean selected;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
