/*
 * Carries the mic slot index and a nested User with that user's uid and profile, all read-only.
 * The index is an int, so a missing index reads as 0 and cannot be told apart from an explicit 0.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Socket push sent when user goes on the mic at index.
 */
public class ActionSpeakerOn {
    private int index;
    private User user;

    public int getIndex() {
        return index;
    }

    public User getUser() {
        return user;
    }

    /**
     * The user who went on the mic.
     */
    public static class User {
        private String uid;
        private String nickName;
        private String avatar;
        /**
         * age, cdAge and height are all Strings, so any arithmetic on them needs parsing first;
         * cdAge is kept separate from age.
         */
        private String age;
        private String cdAge;
        private String height;
        private String location;
        /**
         * headType is a String here, as in the search and team replies.
         */
        private String headType;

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

        public String getCdAge() {
            return cdAge;
        }

        public String getHeight() {
            return height;
        }

        public String getLocation() {
            return location;
        }

        public String getHeadType() {
            return headType;
        }
    }
}
