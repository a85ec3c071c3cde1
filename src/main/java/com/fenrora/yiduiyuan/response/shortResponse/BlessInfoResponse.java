/*
 * Holds the bless activity reply; bless stays a raw Gson JsonObject, so the caller reads its keys
 * itself instead of through mapped fields.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import com.google.gson.JsonObject;

/**
 * Reply of the bless (祈福) activity query.
 */
public class BlessInfoResponse {
    private int error;
    private int blessNum;
    private boolean end;
    private int inviteCount;
    private String lightUrl;
    private String prayUrl;
    /**
     * An absent bless key leaves this null, so check it before reading its members.
     */
    private JsonObject bless;

    public int getError() {
        return error;
    }

    public int getBlessNum() {
        return blessNum;
    }

    public boolean isEnd() {
        return end;
    }

    public int getInviteCount() {
        return inviteCount;
    }

    public String getLightUrl() {
        return lightUrl;
    }

    public String getPrayUrl() {
        return prayUrl;
    }

    public JsonObject getBless() {
        return bless;
    }
}
