/*
 * Holds one rank row as read-only data: a uid, nickname, int amount, String score, long
 * createTime, type code and int rank. score is a String while amount is an int, so only amount can
 * be used in arithmetic without parsing.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * One rank record: a weekly or monthly rank of income or invites.
 */
public class Record {
    private String uid;
    private String nickName;
    private int amount;
    private String score;
    private long createTime;
    private int type;
    private int rank;

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public int getAmount() {
        return amount;
    }

    public String getScore() {
        return score;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getType() {
        return type;
    }

    public int getRank() {
        return rank;
    }
}
