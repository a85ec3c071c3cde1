package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Reply body holding only an error code.
 */
public class ErrorResponse {
    private int error;

    public int getError() {
        return error;
    }
}
