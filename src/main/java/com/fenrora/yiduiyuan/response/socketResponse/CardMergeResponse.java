package com.fenrora.yiduiyuan.response.socketResponse;

import com.google.gson.JsonObject;

/**
 * Card merge result code and the card counts after merging.
 */
public class CardMergeResponse {
    private int result;
    private JsonObject cardInfos;

    public int getResult() {
        return result;
    }

    public JsonObject getCardInfos() {
        return cardInfos;
    }
}
