package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Socket push sent when a user is kicked out of the room.
 */
public class ActionKick {
    private String uid;

    public String getUid() {
        return uid;
    }
}
