package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * Reply of the location upload.
 */
public class LocationResponse {
    private int error;

    public int getError() {
        return error;
    }
}
