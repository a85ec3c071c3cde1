/*
 * Holds one row of the friend lists as a plain data object: private fields with getters, filled by
 * name when a reply is parsed into it. Only location, apply and footer have setters, so these are
 * the only fields code here can change after parsing.
 */
package com.fenrora.yiduiyuan.response;

/**
 * A friend, a friend request or a section row of the friend list (footer rows carry their text in
 * location).
 */
public class User {
    private String uid;
    private String nickName;
    private String avatar;
    private int gender;
    /**
     * Age is kept as text rather than a number, so an absent value is null instead of 0.
     */
    private String age;
    private String location;
    private String declaration;
    private String headType;
    private String vipType;
    private String rid;
    private String roomType;
    private String roomName;
    /**
     * apply and footer default to false, so a plain friend row needs neither key in the reply.
     */
    private boolean apply;
    private boolean footer;
    private boolean lover;
    /**
     * offline is an int here but a String in GroupMembers.Members, so code mixing both rows must
     * convert.
     */
    private int offline;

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

    public String getAge() {
        return age;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDeclaration() {
        return declaration;
    }

    public String getHeadType() {
        return headType;
    }

    public String getVipType() {
        return vipType;
    }

    public String getRid() {
        return rid;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getRoomName() {
        return roomName;
    }

    public boolean isApply() {
        return apply;
    }

    public void setApply(boolean apply) {
        this.apply = apply;
    }

    public boolean isFooter() {
        return footer;
    }

    public void setFooter(boolean footer) {
        this.footer = footer;
    }

    public boolean isLover() {
        return lover;
    }

    public int getOffline() {
        return offline;
    }
}
