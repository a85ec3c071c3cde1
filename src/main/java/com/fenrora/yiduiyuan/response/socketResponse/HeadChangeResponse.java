package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Socket push sent when user uid changes the avatar frame type.
 */
public class HeadChangeResponse {
    private String uid;
    private String headType;

    public String getUid() {
        return uid;
    }

    public String getHeadType() {
        return headType;
    }
}
