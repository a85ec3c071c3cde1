package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * One red packet taken: who took it, how much and when.
 */
public class HBResponse {
    private String avatar;
    private String nickName;
    private String amount;
    private long time;

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAmount() {
        return amount;
    }

    public long getTime() {
        return time;
    }
}
