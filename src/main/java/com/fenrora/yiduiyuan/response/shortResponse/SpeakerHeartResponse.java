/*
 * Carries one speaker's heart tally: the speaker's uid and profile, a second uid named topUid, and
 * totalAmount. Unlike most reply types around it, every field here has a setter, so callers can
 * build or adjust an entry in code.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * The heart (心动) state of a speaker of the angel room.
 */
public class SpeakerHeartResponse {
    private String uid;
    private String topUid;
    private String nickName;
    private String avatar;
    private int gender;
    /**
     * An int total, so it tops out at 2147483647; a new instance holds 0 until setTotalAmount
     * runs.
     */
    private int totalAmount;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTopUid() {
        return topUid;
    }

    public void setTopUid(String topUid) {
        this.topUid = topUid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }
}
