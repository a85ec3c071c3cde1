package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of the invite count: how many were invited, how many succeeded and the latest news.
 */
public class InviteNumResponse {
    private int error;
    private int totalNum;
    private int successNum;
    private ArrayList<InviteNews> inviteNews;

    public int getError() {
        return error;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getSuccessNum() {
        return successNum;
    }

    public ArrayList<InviteNews> getInviteNews() {
        return inviteNews;
    }

    /**
     * One line of the invite news ticker.
     */
    public static class InviteNews {
        private String name;
        private long amount;

        public String getName() {
            return name;
        }

        public long getAmount() {
            return amount;
        }
    }
}
