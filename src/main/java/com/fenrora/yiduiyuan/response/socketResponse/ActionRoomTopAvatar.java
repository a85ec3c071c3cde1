package com.fenrora.yiduiyuan.response.socketResponse;

import com.fenrora.yiduiyuan.response.shortResponse.AngelRankResponse;
import com.google.gson.JsonObject;
import java.util.ArrayList;

/**
 * Socket push refreshing the rank avatars of one slot (type), angel data and red packet rain.
 */
public class ActionRoomTopAvatar {
    private String type;
    private boolean redPacketRain;
    private JsonObject angelInfos;
    private ArrayList<AngelRankResponse> angelSends;
    private String angelStauts;

    public String getType() {
        return type;
    }

    public boolean isRedPacketRain() {
        return redPacketRain;
    }

    public JsonObject getAngelInfos() {
        return angelInfos;
    }

    public ArrayList<AngelRankResponse> getAngelSends() {
        return angelSends;
    }

    public String getAngelStauts() {
        return angelStauts;
    }
}
