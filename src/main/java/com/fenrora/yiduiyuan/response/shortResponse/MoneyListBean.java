/*
 * Holds one taker entry, and unlike the reply classes every field has a setter, so entries can be
 * built and filled in code with the default constructor; money and createTime are longs.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * One taker of the invite red packet.
 */
public class MoneyListBean {
    private String avatar;
    private String nickName;
    private long money;
    private long createTime;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
