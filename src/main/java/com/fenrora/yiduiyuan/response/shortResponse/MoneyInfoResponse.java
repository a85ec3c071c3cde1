/*
 * Holds the invite red packet info reply as read-only values, and implements Serializable so the
 * whole object can be written by Java serialization.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Reply of the invite red packet info.
 */
public class MoneyInfoResponse implements Serializable {
    private int error;
    private int money;
    private int shareId;
    private int shareCount;
    private int browseCount;
    /**
     * totalMoney and money are separate ints; nothing here derives one from the other.
     */
    private int totalMoney;
    private long endTime;
    private int reward;
    private long createTime;
    /**
     * A Java field cannot be named new, since it is a keyword, so Gson maps the JSON key "new"
     * onto isNew through this annotation.
     */
    @SerializedName("new")
    private boolean isNew;

    public int getError() {
        return error;
    }

    public int getMoney() {
        return money;
    }

    public int getShareId() {
        return shareId;
    }

    public int getShareCount() {
        return shareCount;
    }

    public int getBrowseCount() {
        return browseCount;
    }

    public int getTotalMoney() {
        return totalMoney;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getReward() {
        return reward;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isNew() {
        return isNew;
    }
}
