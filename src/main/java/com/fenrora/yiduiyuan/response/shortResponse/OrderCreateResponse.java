/*
 * Holds an order reply as read-only Strings beside an int error: the order id and seven values for
 * a pay request. timestamp is kept as a String, not a number, so it can be passed on as text
 * without conversion; none of the values are checked or combined here.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * Reply of a WeChat order: the order id and the fields of the pay request.
 */
public class OrderCreateResponse {
    private int error;
    private String orderId;
    private String appid;
    private String partnerid;
    private String prepayid;
    private String packagevalue;
    private String noncestr;
    private String timestamp;
    private String paySign;

    public int getError() {
        return error;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackagevalue() {
        return packagevalue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPaySign() {
        return paySign;
    }
}
