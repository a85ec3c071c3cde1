/*
 * Holds a point record reply: an int error and a list of PointRecord rows, each a type code, an
 * int amount, a buyUid and a long time. amount is an int here, while the income and wallet records
 * keep amount as a long.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of the point records.
 */
public class PointRecordResponse {
    private int error;
    private ArrayList<PointRecord> records;

    public int getError() {
        return error;
    }

    public ArrayList<PointRecord> getRecords() {
        return records;
    }

    /**
     * One point record.
     */
    public static class PointRecord {
        private int type;
        private int amount;
        private String buyUid;
        private long time;

        public int getType() {
            return type;
        }

        public int getAmount() {
            return amount;
        }

        public String getBuyUid() {
            return buyUid;
        }

        public long getTime() {
            return time;
        }
    }
}
