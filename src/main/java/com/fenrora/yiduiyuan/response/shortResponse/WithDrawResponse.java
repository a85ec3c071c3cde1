package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of the withdraw page: the amounts, the count done, the notice and whether withdraw is
 * locked.
 */
public class WithDrawResponse {
    private int error;
    private String attentionUrl;
    private boolean lock;
    private String notice;
    private int withdrawCount;
    private ArrayList<Integer> withdrawAmounts;

    public int getError() {
        return error;
    }

    public String getAttentionUrl() {
        return attentionUrl;
    }

    public boolean isLock() {
        return lock;
    }

    public String getNotice() {
        return notice;
    }

    public int getWithdrawCount() {
        return withdrawCount;
    }

    public ArrayList<Integer> getWithdrawAmounts() {
        return withdrawAmounts;
    }
}
