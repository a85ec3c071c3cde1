/*
 * Defines the member list reply and its Members entry: a member's identity, age, location, offline
 * value and admin flag.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * Reply of a group's member list.
 */
public class GroupMembers {
    private int error;

    public int getError() {
        return error;
    }

    /**
     * One member of the group.
     */
    public static class Members {
        private String uid;
        private String nickName;
        private String avatar;
        private int gender;
        /**
         * age is a String, as in User, while CommentDetailResponse.Reply keeps it as an int.
         */
        private String age;
        private String location;
        /**
         * offline is a String here but an int in User, so code sharing member and friend rows must
         * convert; an absent key leaves it null, not 0.
         */
        private String offline;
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

        public String getAge() {
            return age;
        }

        public String getLocation() {
            return location;
        }

        public String getOffline() {
            return offline;
        }

        public boolean isAdmin() {
            return admin;
        }
    }
}
