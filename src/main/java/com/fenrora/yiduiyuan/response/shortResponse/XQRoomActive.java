/*
 * One room activity entry, all read-only: a type, an icon, start and end times as longs, a url,
 * and a jumpType paired with jumpUrl. The two times are independent longs, and no ordering between
 * them is enforced here.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * One room activity: its icon, time window and link.
 */
public class XQRoomActive {
    private String type;
    private String icon;
    private long startTime;
    private long endTime;
    private String url;
    private int jumpType;
    private String jumpUrl;

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getUrl() {
        return url;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
