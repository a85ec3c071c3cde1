package com.fenrora.yiduiyuan.response.shortResponse;

/**
 * Reply of the login: the token and whether the user is new.
 */
public class LoginResponse {
    private int error;
    private String authToken;
    private boolean newbie;

    public int getError() {
        return error;
    }

    public String getAuthToken() {
        return authToken;
    }

    public boolean isNewbie() {
        return newbie;
    }
}
