/*
 * Holds an income detail reply: an int error and a list of IncomeDetailRecord rows, each a type
 * code, a related uid, a time and an amount. The list is null when absent, since nothing here
 * creates it.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of a member's income detail.
 */
public class IncomeDetailResponse {
    private int error;
    private ArrayList<IncomeDetailRecord> records;

    public int getError() {
        return error;
    }

    public ArrayList<IncomeDetailRecord> getRecords() {
        return records;
    }

    /**
     * One income record.
     */
    public static class IncomeDetailRecord {
        private int type;
        private String relateUid;
        private long time;
        private long amount;

        public int getType() {
            return type;
        }

        public String getRelateUid() {
            return relateUid;
        }

        public long getTime() {
            return time;
        }

        public long getAmount() {
            return amount;
        }
    }
}
