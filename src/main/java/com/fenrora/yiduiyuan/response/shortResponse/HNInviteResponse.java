/*
 * Holds a matchmaker invite reply: an int error and a list of Invite rows, each with an id, name,
 * avatar and several numbers. Unfilled fields keep Java defaults, so the list reads as null, not
 * empty, when absent.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of the matchmaker invite list.
 */
public class HNInviteResponse {
    private int error;
    private ArrayList<Invite> invites;

    public int getError() {
        return error;
    }

    public ArrayList<Invite> getInvites() {
        return invites;
    }

    /**
     * One invited user.
     */
    public static class Invite {
        private String uid;
        private String nickName;
        private String avatar;
        private int inroomTime;
        /**
         * income is a long, while the other numeric values are ints.
         */
        private long income;
        private int reward;
        private int achieve;

        public String getUid() {
            return uid;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getInroomTime() {
            return inroomTime;
        }

        public long getIncome() {
            return income;
        }

        public int getReward() {
            return reward;
        }

        /**
         * reward is the only Invite field with a setter; the other values stay as filled.
         */
        public void setReward(int reward) {
            this.reward = reward;
        }

        public int getAchieve() {
            return achieve;
        }
    }
}
