/*
 * Represents the card activity state: an error code, a status, per-card counts, a card url, a
 * merge flag, a multi value, descriptive lines, money, a time string and a description. All fields
 * are read-only.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

import com.google.gson.JsonObject;
import java.util.ArrayList;

/**
 * Card activity state: counts per card (cardInfos, keyed "1" to "6"), merge state and reward.
 */
public class CardInfoResponse {
    private int error;
    private int status;
    /**
     * A raw Gson JsonObject, so counts are read per key, as in getCardInfos().get("3").getAsInt();
     * get returns null for a key that is not present.
     */
    private JsonObject cardInfos;
    private String cardUrl;
    private boolean merge;
    private int multi;
    private ArrayList<String> openDesc;
    private int money;
    /**
     * time is a String, not a long like the timestamps in the other replies.
     */
    private String time;
    private String desc;

    public int getError() {
        return error;
    }

    public int getStatus() {
        return status;
    }

    public JsonObject getCardInfos() {
        return cardInfos;
    }

    public String getCardUrl() {
        return cardUrl;
    }

    public boolean isMerge() {
        return merge;
    }

    public int getMulti() {
        return multi;
    }

    public ArrayList<String> getOpenDesc() {
        return openDesc;
    }

    public int getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }

    public String getDesc() {
        return desc;
    }
}
