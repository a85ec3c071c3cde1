package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * One entry of the invite cash lists: who got a reward, how much and when.
 */
public class BrowseBean {
    private String avatar;
    private String nickName;
    private int inviteCount;
    private long money;
    private long createTime;
    private boolean redPack;

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public int getInviteCount() {
        return inviteCount;
    }

    public long getMoney() {
        return money;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isRedPack() {
        return redPack;
    }

    public void setRedPack(boolean redPack) {
        this.redPack = redPack;
    }
}
