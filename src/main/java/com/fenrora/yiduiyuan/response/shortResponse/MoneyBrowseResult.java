package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * Reply of a browse of the invite red packet: the money now and the browse count.
 */
public class MoneyBrowseResult {
    private int error;
    private int money;
    private int browseCount;

    public int getError() {
        return error;
    }

    public int getMoney() {
        return money;
    }

    public int getBrowseCount() {
        return browseCount;
    }
}
