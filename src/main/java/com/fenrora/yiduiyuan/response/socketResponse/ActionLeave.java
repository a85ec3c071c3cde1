package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Socket push sent when a user leaves the room.
 */
public class ActionLeave {
    private String uid;

    public String getUid() {
        return uid;
    }
}
