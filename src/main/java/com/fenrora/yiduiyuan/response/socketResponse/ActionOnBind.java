/*
 * Holds the two sides of a couple binding as matching send and receive groups of avatar, nickname
 * and gender. Every field is read-only, and each gender is an int that reads 0 when absent.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Socket push sent when two users become a certified couple.
 */
public class ActionOnBind {
    private String sendAvatar;
    private String sendNickName;
    private int sendGender;
    private String receiveAvatar;
    private String receiveNickName;
    private int receiveGender;

    public String getSendAvatar() {
        return sendAvatar;
    }

    public String getSendNickName() {
        return sendNickName;
    }

    public int getSendGender() {
        return sendGender;
    }

    public String getReceiveAvatar() {
        return receiveAvatar;
    }

    public String getReceiveNickName() {
        return receiveNickName;
    }

    public int getReceiveGender() {
        return receiveGender;
    }
}
