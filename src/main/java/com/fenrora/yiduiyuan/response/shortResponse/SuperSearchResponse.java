/*
 * Wraps a search reply: an error code and one nested UserInfo for the user found. Both levels
 * expose only getters, so values arrive by reflection. When no user object is present, getUserInfo
 * returns null, and reading a field through it would throw a NullPointerException.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * Reply of the supervisor search: the user found.
 */
public class SuperSearchResponse {
    private int error;
    private UserInfo userInfo;

    public int getError() {
        return error;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * The user found.
     */
    public static class UserInfo {
        private String uid;
        private String nickName;
        private String avatar;
        private int gender;
        private String headType;
        /**
         * matchmaker is an int here, unlike the String matchmaker carried by ActionUpdate.
         */
        private int matchmaker;
        private int hostCount;
        private int hostTime;
        /**
         * Read with isBind(); a missing value reads as false, the same as an explicit false.
         */
        private boolean bind;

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

        public int getMatchmaker() {
            return matchmaker;
        }

        public int getHostCount() {
            return hostCount;
        }

        public int getHostTime() {
            return hostTime;
        }

        public boolean isBind() {
            return bind;
        }
    }
}
