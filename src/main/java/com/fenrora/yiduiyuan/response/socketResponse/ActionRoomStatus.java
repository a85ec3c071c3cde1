package com.fenrora.yiduiyuan.response.socketResponse;

/**
 * Socket push with the room stage, the time for that stage and the winner uid.
 */
public class ActionRoomStatus {
    private int status;
    private int time;
    private String winnerUid;

    public int getStatus() {
        return status;
    }

    public int getTime() {
        return time;
    }

    public String getWinnerUid() {
        return winnerUid;
    }
}
