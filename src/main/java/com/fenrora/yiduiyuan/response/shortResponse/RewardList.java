/*
 * Holds one reward row that is read-only except for countDownTime, the only field with a setter,
 * so the countdown text can be replaced while the times and amount keep their filled values.
 * amount is a String and both times are longs.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * One reward of the wallet reward list, with its countdown text.
 */
public class RewardList {
    private int type;
    private String amount;
    private boolean reward;
    private long createTime;
    private long endTime;
    private String date;
    private String countDownTime;

    public int getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isReward() {
        return reward;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getDate() {
        return date;
    }

    public String getCountDownTime() {
        return countDownTime;
    }

    public void setCountDownTime(String countDownTime) {
        this.countDownTime = countDownTime;
    }
}
