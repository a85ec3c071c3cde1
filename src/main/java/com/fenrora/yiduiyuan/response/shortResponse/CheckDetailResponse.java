package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * Reply of the profile check query: the avatar and declaration waiting for review and the daily
 * change limits.
 */
public class CheckDetailResponse {
    private int error;
    private String checkAvatar;
    private String checkDecla;
    private int avatarCount;
    private int avatarLimit;
    private int declaCount;
    private int declaLimit;

    public int getError() {
        return error;
    }

    public String getCheckAvatar() {
        return checkAvatar;
    }

    public String getCheckDecla() {
        return checkDecla;
    }

    public int getAvatarCount() {
        return avatarCount;
    }

    public void setAvatarCount(int avatarCount) {
        this.avatarCount = avatarCount;
    }

    public int getAvatarLimit() {
        return avatarLimit;
    }

    public int getDeclaCount() {
        return declaCount;
    }

    public int getDeclaLimit() {
        return declaLimit;
    }
}
