/*
 * Defines the group log reply and its OperateList entry, which pairs the acting name with the name
 * acted on, an int operation type and a time.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * Reply of a group's operation log.
 */
public class GroupLogResponse {
    private int error;

    public int getError() {
        return error;
    }

    /**
     * One operation of the log.
     */
    public static class OperateList {
        private String avatar;
        private int gender;
        private String operateName;
        private String operatedName;
        private int type;
        private long createTime;
        /**
         * showTime is read from the reply as a plain boolean; nothing in this class derives it
         * from createTime.
         */
        private boolean showTime;

        public String getAvatar() {
            return avatar;
        }

        public int getGender() {
            return gender;
        }

        public String getOperateName() {
            return operateName;
        }

        public String getOperatedName() {
            return operatedName;
        }

        public int getType() {
            return type;
        }

        public long getCreateTime() {
            return createTime;
        }

        public boolean isShowTime() {
            return showTime;
        }
    }
}
