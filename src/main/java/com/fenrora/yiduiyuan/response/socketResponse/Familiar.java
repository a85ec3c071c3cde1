/*
 * Holds a list of users read from a reply, each with a selected flag the client toggles. Only that
 * flag has a setter, so each user's data stays as read while the selection state changes in place.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

import java.util.ArrayList;

/**
 * List of familiar users (or group members) for inviting.
 */
public class Familiar {
    private int error;
    private ArrayList<User> userList;

    public int getError() {
        return error;
    }

    public ArrayList<User> getUserList() {
        return userList;
    }

    /**
     * One user in the list; selected marks it for an invite.
     */
    public static class User {
        private String uid;
        private String nickName;
        /**
         * avatar holds several strings rather than one, so take the first only after a size check.
         */
        private ArrayList<String> avatar;
        private int gender;
        private String age;
        private String location;
        private String diamond;
        private String speakerCount;
        /**
         * selected starts false and is the only field a caller can change.
         */
        private boolean selected;

        public String getUid() {
            return uid;
        }

        public String getNickName() {
            return nickName;
        }

        public ArrayList<String> getAvatar() {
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

        public String getDiamond() {
            return diamond;
        }

        public String getSpeakerCount() {
            return speakerCount;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
