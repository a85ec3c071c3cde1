package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * Reply of an upload: the stored file name.
 */
public class UploadResponse {
    private int error;
    private String status;
    private String name;

    public int getError() {
        return error;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }
}
