/*
 * Holds a group list reply as plain data: an int error and a list of GroupList entries, each with
 * text fields, two flags, a message type and a list of User leaders. No constructor or setter
 * fills the top-level fields, so any value left unfilled keeps its Java default: 0 for error and
 * null for the list.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import com.fenrora.yiduiyuan.response.User;
import java.util.ArrayList;

/**
 * Reply of the group list.
 */
public class GroupResponse {
    private int error;
    private ArrayList<GroupList> groupList;

    public int getError() {
        return error;
    }

    /**
     * Returns the held list itself, not a copy, so changes made by a caller show in this object.
     */
    public ArrayList<GroupList> getGroupList() {
        return groupList;
    }

    /**
     * One group of the list.
     */
    public static class GroupList {
        private String gid;
        private String name;
        private String avatar;
        private String introduction;
        private String location;
        /**
         * count is held as a String, so it must be parsed before any arithmetic.
         */
        private String count;
        private int msgType;
        private boolean showTip;
        private boolean joined;
        private ArrayList<User> leaderInfo;

        public String getGid() {
            return gid;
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

        public int getMsgType() {
            return msgType;
        }

        /**
         * msgType is the only GroupList field with a setter, so it alone can change after the
         * object is filled.
         */
        public void setMsgType(int msgType) {
            this.msgType = msgType;
        }

        public boolean isJoined() {
            return joined;
        }

        public boolean isShowTip() {
            return showTip;
        }

        public ArrayList<User> getLeaderInfo() {
            return leaderInfo;
        }
    }
}
