/*
 * Carries one gift's catalogue data and a selected flag for the panel. id, name, img and diamond
 * can be set, but discountDiamond, the discount window strings and show have no setters here, so
 * only the parsed JSON fills them.
 */
package com.fenrora.yiduiyuan.base;

/**
 * A gift, read from res/raw/gift.json (show 1 lists it in the gift panel), with its price in
 * diamonds and an optional discount window.
 */
public class Gift {
    private int id;
    private String name;
    private String img;
    private int diamond;
    private int discountDiamond;
    /**
     * Start and end of the discount window as strings; this class neither parses nor compares
     * them.
     */
    private String discountStart;
    private String discountEnd;
    private int show;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getDiamond() {
        return diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public int getDiscountDiamond() {
        return discountDiamond;
    }

    public String getDiscountStart() {
        return discountStart;
    }

    public String getDiscountEnd() {
        return discountEnd;
    }

    public int getShow() {
        return show;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
