/*
 * Carries the reply to entering a room as plain data: one top-level record, a nested OwnerInfo for
 * the owner, a list of nested Speaker entries, user and record lists and two untyped JSON objects.
 * Only getters are declared, so each field holds whatever a reflective reader writes into it, or
 * its Java default of 0, false or null. Callers must null-check every list and object before use.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

import com.fenrora.yiduiyuan.response.shortResponse.AngelRankResponse;
import com.google.gson.JsonObject;
import java.util.ArrayList;

/**
 * Reply to entering a room: room info, owner, speakers, online users and chat history.
 */
public class EnterRoom {
    /**
     * error and statusCode are separate ints. If the reply lacks either key, that field stays 0,
     * so a 0 alone cannot tell a real value from an absent one.
     */
    private int error;
    private int statusCode;
    private String name;
    private int status;
    private int chooseTime;
    private long kickRoomTime;
    private long forbidTime;
    private OwnerInfo ownerInfo;
    private ArrayList<Speaker> speaker;
    /**
     * users and records share the ChatMessage element type, so one row type serves both the online
     * list and the history.
     */
    private ArrayList<ChatMessage> users;
    private ArrayList<ChatMessage> records;
    /**
     * heartScores and angelInfos are kept as raw Gson JsonObject trees. Their keys are checked
     * only where a caller reads them, not by the compiler.
     */
    private JsonObject heartScores;
    private JsonObject angelInfos;
    private ArrayList<AngelRankResponse> angelSends;
    /**
     * angelStauts is a String, not an int like status, so compare it as text.
     */
    private String angelStauts;

    public int getError() {
        return error;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public int getChooseTime() {
        return chooseTime;
    }

    public long getKickRoomTime() {
        return kickRoomTime;
    }

    public long getForbidTime() {
        return forbidTime;
    }

    public OwnerInfo getOwnerInfo() {
        return ownerInfo;
    }

    public ArrayList<Speaker> getSpeaker() {
        return speaker;
    }

    public ArrayList<ChatMessage> getUsers() {
        return users;
    }

    public ArrayList<ChatMessage> getRecords() {
        return records;
    }

    public JsonObject getHeartScores() {
        return heartScores;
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

    /**
     * The room owner; gid is the owner's group id, rankAvatars the top sender avatars.
     */
    public static class OwnerInfo {
        private String uid;
        private String nickName;
        private String avatar;
        private String headType;
        private int gender;
        /**
         * age is a String here while gender is an int, so parse age before any arithmetic.
         */
        private String age;
        private String location;
        private String gid;
        /**
         * rankAvatars stays null when nothing sets it, which is different from an empty list.
         */
        private ArrayList<String> rankAvatars;

        public String getUid() {
            return uid;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getHeadType() {
            return headType;
        }

        public int getGender() {
            return gender;
        }

        public String getAge() {
            return age;
        }

        public String getLocation() {
            return location;
        }

        public String getGid() {
            return gid;
        }

        public ArrayList<String> getRankAvatars() {
            return rankAvatars;
        }
    }

    /**
     * A user on a mic slot, in slot order.
     */
    public static class Speaker {
        private String uid;
        private String nickName;
        private String avatar;
        private String headType;
        private int gender;
        private String age;
        /**
         * height appears only on Speaker, not on OwnerInfo, though both carry rankAvatars.
         */
        private String height;
        private String location;
        /**
         * mute defaults to false, so a speaker whose entry lacks the flag reads as unmuted.
         */
        private boolean mute;
        private ArrayList<String> rankAvatars;

        public String getUid() {
            return uid;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getHeadType() {
            return headType;
        }

        public int getGender() {
            return gender;
        }

        public String getAge() {
            return age;
        }

        public String getHeight() {
            return height;
        }

        public String getLocation() {
            return location;
        }

        public boolean isMute() {
            return mute;
        }

        public ArrayList<String> getRankAvatars() {
            return rankAvatars;
        }
    }
}
