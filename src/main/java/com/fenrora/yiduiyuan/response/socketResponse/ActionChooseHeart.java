package com.fenrora.yiduiyuan.response.socketResponse;

import com.google.gson.JsonObject;

/**
 * Socket push sent when a guest picks a heart target; heartScores maps uid to score.
 */
public class ActionChooseHeart {
    private String uid;
    private String chooseUid;
    private String score;
    private JsonObject heartScores;

    public String getUid() {
        return uid;
    }

    public String getChooseUid() {
        return chooseUid;
    }

    public String getScore() {
        return score;
    }

    public JsonObject getHeartScores() {
        return heartScores;
    }
}
