package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Room creation choice: room name, room type code and the ROOMTYPE picked in the dialog.
 */
public class ActionCreateRoom {
    private String name;
    private String type;
    private int ROOMTYPE;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getROOMTYPE() {
        return ROOMTYPE;
    }

    public void setROOMTYPE(int ROOMTYPE) {
        this.ROOMTYPE = ROOMTYPE;
    }
}
