package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * Reply that carries an error code and a status ("success" when done).
 */
public class BaseStatusResponse {
    private int error;
    private String status;

    public int getError() {
        return error;
    }

    public String getStatus() {
        return status;
    }
}
