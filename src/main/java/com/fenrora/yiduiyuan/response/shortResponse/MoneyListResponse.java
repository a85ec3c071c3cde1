/*
 * Holds an int error, a moneyCount and a list of MoneyListBean; nothing here keeps moneyCount
 * equal to the list size.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of the invite red packet takers.
 */
public class MoneyListResponse {
    private int error;
    private int moneyCount;
    private ArrayList<MoneyListBean> moneyList;

    public int getError() {
        return error;
    }

    public int getMoneyCount() {
        return moneyCount;
    }

    public ArrayList<MoneyListBean> getMoneyList() {
        return moneyList;
    }
}
