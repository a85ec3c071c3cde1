package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Socket push with a user role update; matchmaker "3" marks a matchmaker.
 */
public class ActionUpdate {
    private String matchmaker;

    public String getMatchmaker() {
        return matchmaker;
    }
}
