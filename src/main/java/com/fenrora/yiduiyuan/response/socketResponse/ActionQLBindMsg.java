package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Socket push carrying a couple-binding request from the user uid.
 */
public class ActionQLBindMsg {
    private String uid;
    private String nickName;
    private String avatar;
    private int gender;

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }
}
