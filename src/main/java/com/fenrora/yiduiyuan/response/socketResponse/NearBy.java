/*
 * Holds a list of nearby users read from a reply, each with profile, room and status fields. Two
 * client-side flags, selected and showGood, have setters and change in place, while the rest stay
 * as read.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

import java.util.ArrayList;

/**
 * List of nearby users.
 */
public class NearBy {
    /**
     * Unlike Familiar, this reply has no error field, so a null userList is the only sign of a
     * missing list.
     */
    private ArrayList<User> userList;

    public ArrayList<User> getUserList() {
        return userList;
    }

    /**
     * One nearby user; offline above 0 means offline.
     */
    public static class User {
        private String uid;
        private String nickName;
        /**
         * avatar holds one string and avatarAll a list; nothing here ties the two together.
         */
        private String avatar;
        private ArrayList<String> avatarAll;
        private int gender;
        private String age;
        private String location;
        private String declaration;
        private String education;
        private String income;
        private String marital;
        private String headType;
        private String vipType;
        /**
         * Because offline defaults to 0, a user whose entry lacks it counts as online.
         */
        private int offline;
        private String rid;
        private String roomType;
        /**
         * diamond and speakerCount are Strings, so parse them before comparing or summing; as
         * text, "10" sorts before "9".
         */
        private String diamond;
        private String speakerCount;
        private long createTime;
        /**
         * selected and showGood start false and are the only writable fields.
         */
        private boolean selected;
        private boolean showGood;

        public String getUid() {
            return uid;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public ArrayList<String> getAvatarAll() {
            return avatarAll;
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

        public String getDeclaration() {
            return declaration;
        }

        public String getEducation() {
            return education;
        }

        public String getIncome() {
            return income;
        }

        public String getMarital() {
            return marital;
        }

        public String getHeadType() {
            return headType;
        }

        public String getVipType() {
            return vipType;
        }

        public int getOffline() {
            return offline;
        }

        public String getRid() {
            return rid;
        }

        public String getRoomType() {
            return roomType;
        }

        public String getDiamond() {
            return diamond;
        }

        public String getSpeakerCount() {
            return speakerCount;
        }

        public long getCreateTime() {
            return createTime;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isShowGood() {
            return showGood;
        }

        public void setShowGood(boolean showGood) {
            this.showGood = showGood;
        }
    }
}
