package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * Reply of an Alipay order: the order id and the order string for the pay task.
 */
public class OrderCreateAliResponse {
    private int error;
    private String orderId;
    private String orderInfo;

    public int getError() {
        return error;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
