/*
 * Carries a mic application pushed over the socket: the applicant's uid and profile, a diamond
 * value and the speakerApply flag. age and diamond arrive as Strings while gender is an int, so
 * numeric use of age or diamond needs parsing first.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Socket push sent when a user applies to go on the mic.
 */
public class ActionApply {
    private String uid;
    private String nickName;
    private String avatar;
    private String age;
    private String location;
    private int gender;
    private String diamond;
    /**
     * A missing speakerApply reads as false.
     */
    private boolean speakerApply;

    public String getUid() {
        return uid;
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

    public int getGender() {
        return gender;
    }

    public String getDiamond() {
        return diamond;
    }

    public boolean isSpeakerApply() {
        return speakerApply;
    }
}
