/*
 * Holds the invite coupon reply: an int error, three invite figures and a list of Rank rows. Only
 * getters exist, so every value is read-only once filled, and unfilled ones keep Java defaults.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of the invite coupon page: the user's invite figures and the rank.
 */
public class InviteCouponResponse {
    private int error;
    /**
     * inviteDiamond and inviteNum are Strings while inviteCoupon is an int, so the first two need
     * parsing before any arithmetic.
     */
    private String inviteDiamond;
    private String inviteNum;
    private int inviteCoupon;
    private ArrayList<Rank> ranks;

    public int getError() {
        return error;
    }

    public String getInviteDiamond() {
        return inviteDiamond;
    }

    public String getInviteNum() {
        return inviteNum;
    }

    public int getInviteCoupon() {
        return inviteCoupon;
    }

    public ArrayList<Rank> getRanks() {
        return ranks;
    }

    /**
     * One row of the invite rank.
     */
    public static class Rank {
        private String nickName;
        private String diamond;
        private int coupon;

        public String getNickName() {
            return nickName;
        }

        public String getDiamond() {
            return diamond;
        }

        public int getCoupon() {
            return coupon;
        }
    }
}
