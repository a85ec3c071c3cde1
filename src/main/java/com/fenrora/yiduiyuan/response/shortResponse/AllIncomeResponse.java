package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of the all-time income query: the total share (in fen) and one record per month.
 */
public class AllIncomeResponse {
    private int error;
    private long totalAmount;
    private ArrayList<AllRecords> records;

    public int getError() {
        return error;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public ArrayList<AllRecords> getRecords() {
        return records;
    }

    /**
     * Income of one month.
     */
    public static class AllRecords {
        private String month;
        private long income;

        public String getMonth() {
            return month;
        }

        public long getIncome() {
            return income;
        }
    }
}
