package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * Reply of an order query ("success" when paid).
 */
public class OrderPayedResponse {
    private int error;
    private String status;

    public int getError() {
        return error;
    }

    public String getStatus() {
        return status;
    }
}
