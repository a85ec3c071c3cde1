/*
 * Models a team reply: an error code and a list of MatchMaker entries. Each entry holds profile
 * fields, a type, an invite value, and count, time and income figures. All fields are read-only,
 * but getMatchmakers returns the stored list itself, so adding or removing through it changes this
 * reply.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of a supervisor's team.
 */
public class TeamListResponse {
    private int error;
    private ArrayList<MatchMaker> matchmakers;

    public int getError() {
        return error;
    }

    public ArrayList<MatchMaker> getMatchmakers() {
        return matchmakers;
    }

    /**
     * One matchmaker of the team.
     */
    public static class MatchMaker {
        private String uid;
        private String nickName;
        private String avatar;
        private int gender;
        private String headType;
        private int type;
        private String invite;
        private int count;
        private int time;
        /**
         * income is a long while count and time are ints, so only income can go above 2147483647
         * without wrapping.
         */
        private long income;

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

        public int getType() {
            return type;
        }

        public String getInvite() {
            return invite;
        }

        public int getCount() {
            return count;
        }

        public int getTime() {
            return time;
        }

        public long getIncome() {
            return income;
        }
    }
}
