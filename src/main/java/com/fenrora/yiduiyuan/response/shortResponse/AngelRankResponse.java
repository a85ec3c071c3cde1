package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * One sender in a room's angel rank: who and how many diamonds they sent.
 */
public class AngelRankResponse {
    private String uid;
    private String avatar;
    private int gender;
    private int count;

    public String getUid() {
        return uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public int getCount() {
        return count;
    }
}
