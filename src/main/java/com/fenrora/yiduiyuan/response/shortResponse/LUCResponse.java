/*
 * Holds one contact as read-only data: ids and names as Strings, a gender code, a type code and
 * three int counts. It has no setters or constructor, so a field left unfilled reads as null or 0,
 * and a 0 count cannot be told apart from a missing one.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * One contact of the level-up contact list: a supervisor or matchmaker with the counts of their
 * team.
 */
public class LUCResponse {
    private String uid;
    private String nickName;
    private String avatar;
    private int gender;
    private String headType;
    private int type;
    private int supervisor;
    private int female;
    private int male;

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

    public String getHeadType() {
        return headType;
    }

    public int getType() {
        return type;
    }

    public int getSupervisor() {
        return supervisor;
    }

    public int getFemale() {
        return female;
    }

    public int getMale() {
        return male;
    }
}
