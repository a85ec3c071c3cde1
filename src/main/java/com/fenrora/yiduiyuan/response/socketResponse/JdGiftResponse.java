package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Egg smashing reward: reward kind, amount, description and gift id.
 */
public class JdGiftResponse {
    private int rewardId;
    private int rewardAmount;
    private String desc;
    private int giftId;

    public int getRewardId() {
        return rewardId;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getDesc() {
        return desc;
    }

    public int getGiftId() {
        return giftId;
    }
}
