/*
 * Holds the invite reward reply: an int error, a totalNum and a list of Invite rows. totalNum is a
 * separate field, and nothing here keeps it equal to the list size, so a caller showing both may
 * see different numbers.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of the invite reward list.
 */
public class InviteResponse {
    private int error;
    private int totalNum;
    private ArrayList<Invite> invites;

    public int getError() {
        return error;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public ArrayList<Invite> getInvites() {
        return invites;
    }

    /**
     * One invited user and the reward state.
     */
    public static class Invite {
        private String uid;
        private String nickName;
        private String avatar;
        private int gender;
        private String headType;
        private int chargeBack;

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

        public int getChargeBack() {
            return chargeBack;
        }

        /**
         * chargeBack is the only Invite field with a setter; headType stays a String and gender an
         * int as filled.
         */
        public void setChargeBack(int chargeBack) {
            this.chargeBack = chargeBack;
        }
    }
}
