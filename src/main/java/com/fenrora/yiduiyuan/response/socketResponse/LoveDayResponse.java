/*
 * Holds a sender and a receiver side by side, each with avatar, name and gender, plus a type
 * value. Unlike the other replies here, every field has a public setter, so an instance can be
 * filled by hand as well as read.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Couple display data: sender and receiver avatar, name and gender, with the display type.
 */
public class LoveDayResponse {
    private int type;
    private String avatar;
    private String nickName;
    /**
     * gender and receiverGender are ints. The receiver's name field is receiverName, so it does
     * not mirror nickName by name.
     */
    private int gender;
    private String receiverAvatar;
    private String receiverName;
    private int receiverGender;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getReceiverAvatar() {
        return receiverAvatar;
    }

    public void setReceiverAvatar(String receiverAvatar) {
        this.receiverAvatar = receiverAvatar;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public int getReceiverGender() {
        return receiverGender;
    }

    public void setReceiverGender(int receiverGender) {
        this.receiverGender = receiverGender;
    }
}
