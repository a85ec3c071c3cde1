/*
 * Holds an invite push: room id and type, the inviter's profile, the guest's uid and profile, and
 * the list of Speaker entries. Most fields are read-only. roomType, guestNickName, cancel and
 * inRoom have setters, so those values can be rewritten on an instance after the push is read.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

import java.util.ArrayList;

/**
 * Socket push inviting the user into a room or onto the mic, with owner, guest and speaker data.
 */
public class ActionInvite {
    private String rid;
    private String roomType;
    private String nickName;
    private String avatar;
    private int gender;
    /**
     * Ages travel as Strings for both the inviter and the guest.
     */
    private String age;
    private String location;
    /**
     * The uid field is spelled gusetUid and read through getGusetUid, unlike the other guest
     * fields.
     */
    private String gusetUid;
    private String guestNickName;
    private String guestAvatar;
    private String guestAge;
    private String guestLocation;
    /**
     * getSpeaker returns this list itself; each Speaker keeps only avatar and gender, with no uid.
     */
    private ArrayList<Speaker> speaker;
    /**
     * cancel starts false; setCancel(true) flips it on an existing instance.
     */
    private boolean cancel;
    private boolean inRoom;

    public String getRid() {
        return rid;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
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

    public String getAge() {
        return age;
    }

    public String getLocation() {
        return location;
    }

    public String getGusetUid() {
        return gusetUid;
    }

    public String getGuestNickName() {
        return guestNickName;
    }

    public void setGuestNickName(String guestNickName) {
        this.guestNickName = guestNickName;
    }

    public String getGuestAvatar() {
        return guestAvatar;
    }

    public String getGuestAge() {
        return guestAge;
    }

    public String getGuestLocation() {
        return guestLocation;
    }

    public ArrayList<Speaker> getSpeaker() {
        return speaker;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void setInRoom(boolean inRoom) {
        this.inRoom = inRoom;
    }

    /**
     * A user on a mic slot.
     */
    public static class Speaker {
        private String avatar;
        private int gender;

        public String getAvatar() {
            return avatar;
        }

        public int getGender() {
            return gender;
        }
    }
}
