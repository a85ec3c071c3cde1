/*
 * Holds a group's details and its members as a list of Member rows, each with an admin flag.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of a group's info: the group and its members.
 */
public class GroupInfoResponse {
    private int error;
    private String name;
    private String avatar;
    private String introduction;
    private String location;
    /**
     * count is text, not a number, so comparing it with members.size() needs parsing first;
     * nothing here keeps the two in step.
     */
    private String count;
    /**
     * joined is false when the key is absent.
     */
    private boolean joined;
    private ArrayList<Member> members;

    public int getError() {
        return error;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getLocation() {
        return location;
    }

    public String getCount() {
        return count;
    }

    public boolean isJoined() {
        return joined;
    }

    public ArrayList<Member> getMembers() {
        return members;
    }

    /**
     * One member of a group.
     */
    public static class Member {
        private String uid;
        private String nickName;
        private String avatar;
        private int gender;
        /**
         * Member has no age, location or offline value, unlike GroupMembers.Members.
         */
        private boolean admin;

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

        public boolean isAdmin() {
            return admin;
        }
    }
}
