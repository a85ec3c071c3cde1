/*
 * Holds one speaker's gift ranking: an int total, a rank name the caller sets, and a list of
 * entries. Each entry has a sender's profile and the amount sent.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

import java.util.ArrayList;

/**
 * Gift ranking of one speaker: total love and the rank entries.
 */
public class SpeakerRankResponse {
    private int totals;
    private String rankName;
    /**
     * speakerRanks is null when no list was set, so check it before iterating.
     */
    private ArrayList<SpeakerRanks> speakerRanks;

    public int getTotals() {
        return totals;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public ArrayList<SpeakerRanks> getSpeakerRanks() {
        return speakerRanks;
    }

    /**
     * One rank entry: a sender and the amount sent.
     */
    public static class SpeakerRanks {
        private String nickName;
        private String avatar;
        private int gender;
        private String age;
        private String location;
        /**
         * amount is a String while totals is an int, so adding entries up needs parsing first.
         */
        private String amount;

        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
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

        public String getAmount() {
            return amount;
        }
    }
}
