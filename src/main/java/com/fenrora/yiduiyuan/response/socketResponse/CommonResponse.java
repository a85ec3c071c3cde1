package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Generic reply with error and code.
 */
public class CommonResponse {
    private int error;
    private int code;

    public int getError() {
        return error;
    }

    public int getCode() {
        return code;
    }
}
