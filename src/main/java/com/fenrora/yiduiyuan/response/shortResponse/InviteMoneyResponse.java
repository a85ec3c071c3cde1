/*
 * Holds the invite cash reply: an int error and a list of Invites rows, each an id, name, avatar,
 * gender code and two ints. Invites shares uid, nickName, avatar, reward and achieve with
 * HNInviteResponse.Invite, but the two are separate types and not interchangeable.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of the invite cash list.
 */
public class InviteMoneyResponse {
    private int error;
    private ArrayList<Invites> invites;

    public int getError() {
        return error;
    }

    public ArrayList<Invites> getInvites() {
        return invites;
    }

    /**
     * One invited user and the cash it brings.
     */
    public static class Invites {
        private String uid;
        private String nickName;
        private String avatar;
        private int gender;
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

        public int getGender() {
            return gender;
        }

        public int getReward() {
            return reward;
        }

        /**
         * reward is the only Invites value with a setter, so it can be changed after the row is
         * filled.
         */
        public void setReward(int reward) {
            this.reward = reward;
        }

        public int getAchieve() {
            return achieve;
        }
    }
}
