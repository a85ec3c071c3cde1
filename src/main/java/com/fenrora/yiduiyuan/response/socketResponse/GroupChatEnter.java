/*
 * Defines only the nested Records row type; the outer class has no fields of its own. Each row
 * carries sender details, text, gift fields and role flags together, read only through getters.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Reply to entering a group chat; Records is one chat row.
 */
public class GroupChatEnter {

    /**
     * One group chat record; gravity is the row view type.
     */
    public static class Records {
        private int gravity;
        private String type;
        private String nickName;
        private String avatar;
        private int gender;
        private String headType;
        private String vipType;
        private String content;
        private String giftName;
        private String giftPath;
        private String receiverName;
        /**
         * time is a long, while showTime is a separate flag. Whether a timestamp is displayed
         * comes from that flag as given, not from anything computed from time here.
         */
        private long time;
        private boolean showTime;
        /**
         * owner and admin are independent booleans, and both are false unless set.
         */
        private boolean owner;
        private boolean admin;

        public int getGravity() {
            return gravity;
        }

        public String getType() {
            return type;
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

        public String getVipType() {
            return vipType;
        }

        public String getContent() {
            return content;
        }

        public String getGiftName() {
            return giftName;
        }

        public String getGiftPath() {
            return giftPath;
        }

        public String getReceiverName() {
            return receiverName;
        }

        public long getTime() {
            return time;
        }

        public boolean isShowTime() {
            return showTime;
        }

        public boolean isOwner() {
            return owner;
        }

        public boolean isAdmin() {
            return admin;
        }
    }
}
