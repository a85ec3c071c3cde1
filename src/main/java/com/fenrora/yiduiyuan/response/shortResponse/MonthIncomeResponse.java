/*
 * Holds a monthly income reply: an int error, a long totalAmount and a list of MonthRecords, each
 * a day String and a long income. totalAmount is a separate field, not computed from the records
 * here.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of the monthly income query.
 */
public class MonthIncomeResponse {
    private int error;
    private long totalAmount;
    private ArrayList<MonthRecords> records;

    public int getError() {
        return error;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public ArrayList<MonthRecords> getRecords() {
        return records;
    }

    /**
     * One income record of the month.
     */
    public static class MonthRecords {
        private String day;
        private long income;

        public String getDay() {
            return day;
        }

        public long getIncome() {
            return income;
        }
    }
}
