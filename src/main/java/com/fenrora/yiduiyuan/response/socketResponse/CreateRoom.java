package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Reply to a room creation request with the new room id.
 */
public class CreateRoom {
    private int error;
    private int code;
    private String rid;

    public int getError() {
        return error;
    }

    public int getCode() {
        return code;
    }

    public String getRid() {
        return rid;
    }
}
