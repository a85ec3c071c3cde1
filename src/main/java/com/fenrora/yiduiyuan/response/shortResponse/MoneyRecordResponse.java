/*
 * Holds a wallet record reply: an int error, a long totalIncome, three VIP reward values and a
 * list of Records. Only getters exist, so all values are read-only once filled, and unfilled ones
 * stay at 0 or null.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of the wallet records: the total income, the VIP reward and the records.
 */
public class MoneyRecordResponse {
    private int error;
    /**
     * totalIncome is a separate long; nothing here sums the record amounts to produce it.
     */
    private long totalIncome;
    private int vipReward;
    private int vipRewardTotal;
    private long vipRewardEndTime;
    private ArrayList<Records> records;

    public int getError() {
        return error;
    }

    public long getTotalIncome() {
        return totalIncome;
    }

    public int getVipReward() {
        return vipReward;
    }

    public int getVipRewardTotal() {
        return vipRewardTotal;
    }

    public long getVipRewardEndTime() {
        return vipRewardEndTime;
    }

    public ArrayList<Records> getRecords() {
        return records;
    }

    /**
     * One wallet record.
     */
    public static class Records {
        /**
         * Records has the same fields as IncomeDetailResponse.IncomeDetailRecord but is a distinct
         * type, so one cannot be passed where the other is expected.
         */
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
