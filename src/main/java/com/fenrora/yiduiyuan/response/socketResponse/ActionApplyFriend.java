/*
 * Read-only friend application push. applyId identifies the application, the profile fields
 * describe the sender, and giftId is an int, so a push without one reads as 0.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Socket push carrying a friend application and the gift sent with it.
 */
public class ActionApplyFriend {
    private String applyId;
    private String nickName;
    private String avatar;
    private String age;
    private String location;
    private int giftId;

    public String getApplyId() {
        return applyId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAge() {
        return age;
    }

    public String getLocation() {
        return location;
    }

    public int getGiftId() {
        return giftId;
    }
}
