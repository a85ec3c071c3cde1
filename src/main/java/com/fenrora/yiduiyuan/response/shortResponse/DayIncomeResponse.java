/*
 * Holds today's income reply: a long total and a list of DayRecords, each naming the sender and a
 * typed amount. The total is taken as sent; nothing here sums the records or checks them against
 * it.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of the daily income query: today's total share (in fen) and its records.
 */
public class DayIncomeResponse {
    private int error;
    /**
     * A long in fen, so 12345 is 123.45; integer division by 100 would drop the .45.
     */
    private long totalAmount;
    private ArrayList<DayRecords> records;

    public int getError() {
        return error;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public ArrayList<DayRecords> getRecords() {
        return records;
    }

    /**
     * One income record of the day.
     */
    public static class DayRecords {
        private String uid;
        private String nickName;
        private String avatar;
        private int gender;
        /**
         * type is a raw int with no meaning assigned in this class.
         */
        private int type;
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

        public int getType() {
            return type;
        }

        public long getIncome() {
            return income;
        }
    }
}
