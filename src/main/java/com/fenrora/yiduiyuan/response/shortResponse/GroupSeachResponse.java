package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * Reply of the group search.
 */
public class GroupSeachResponse {
    private int error;

    public int getError() {
        return error;
    }
}
