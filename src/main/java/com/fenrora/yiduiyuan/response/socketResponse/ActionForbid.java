package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Socket push sent when a user is forbidden to speak in the room.
 */
public class ActionForbid {
    private String uid;

    public String getUid() {
        return uid;
    }
}
