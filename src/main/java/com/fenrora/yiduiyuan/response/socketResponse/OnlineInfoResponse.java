/*
 * Holds online-time reward state from a reply: counts, two targets and a list of frozen entries.
 * The caller can set reward and roomType. Each FreezeBean carries a selected flag that can also be
 * set, so entries can be marked in place.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

import java.util.ArrayList;

/**
 * Online-time reward state of the owner: minutes online, income, targets and frozen rewards.
 */
public class OnlineInfoResponse {
    private int error;
    private int onlineTime;
    private int income;
    private boolean reward;
    private int target1;
    private int target2;
    private ArrayList<FreezeBean> freezes;
    private String roomType;

    public int getError() {
        return error;
    }

    public int getOnlineTime() {
        return onlineTime;
    }

    public int getIncome() {
        return income;
    }

    public boolean isReward() {
        return reward;
    }

    public void setReward(boolean reward) {
        this.reward = reward;
    }

    public int getTarget1() {
        return target1;
    }

    public int getTarget2() {
        return target2;
    }

    public ArrayList<FreezeBean> getFreezes() {
        return freezes;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    /**
     * One frozen reward day with its two target conditions.
     */
    public static class FreezeBean {
        private String date;
        private long createTime;
        /**
         * date is kept as text beside the numeric createTime, and nothing here keeps the two in
         * step.
         */
        private int condition1;
        private int condition2;
        /**
         * selected starts false on every entry until a caller sets it.
         */
        private boolean selected;

        public String getDate() {
            return date;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getCondition1() {
            return condition1;
        }

        public int getCondition2() {
            return condition2;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
