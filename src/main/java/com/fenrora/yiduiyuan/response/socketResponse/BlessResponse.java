package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Bless draw result: the lot name, its text and the invite count.
 */
public class BlessResponse {
    private String name;
    private String content;
    private int inviteCount;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public int getInviteCount() {
        return inviteCount;
    }
}
