package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Common reply: error and code, status text, server time and the speaker hide flag.
 */
public class BaseResponse {
    private int error;
    private int code;
    private String status;
    private long time;
    private String speakerHide;

    public int getError() {
        return error;
    }

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public String getSpeakerHide() {
        return speakerHide;
    }
}
