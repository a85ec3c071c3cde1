package com.fenrora.yiduiyuan.response.socketResponse;

import java.util.ArrayList;

/**
 * Socket push sent when the room is closed, with the final ranking.
 */
public class ActionRoomDestroy {
    private ArrayList<Rank> ranks;

    public ArrayList<Rank> getRanks() {
        return ranks;
    }

    /**
     * One entry of the final ranking: the user and the points earned.
     */
    public static class Rank {
        private String uid;
        private int score;

        public String getUid() {
            return uid;
        }

        public int getScore() {
            return score;
        }
    }
}
