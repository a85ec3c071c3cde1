/*
 * Holds a special room list reply: error and code ints plus RoomList entries, each with owner
 * details and a list of avatars. Unlike the entries in XQList, these are not Serializable, so they
 * cannot be written through Java serialization as they are.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

import java.util.ArrayList;

/**
 * Special room list reply.
 */
public class XQSpecialList {
    private int error;
    private int code;
    private ArrayList<RoomList> roomList;

    public int getError() {
        return error;
    }

    public int getCode() {
        return code;
    }

    public ArrayList<RoomList> getRoomList() {
        return roomList;
    }

    /**
     * One room in the list; avatars are the users on the mics.
     */
    public static class RoomList {
        private String rid;
        private String roomType;
        private String ownerName;
        private String ownerAvatar;
        private int ownerGender;
        /**
         * avatars is null when not set, so check it before reading a count.
         */
        private ArrayList<String> avatars;

        public String getRid() {
            return rid;
        }

        public String getRoomType() {
            return roomType;
        }

        public String getOwnerName() {
            return ownerName;
        }

        public String getOwnerAvatar() {
            return ownerAvatar;
        }

        public int getOwnerGender() {
            return ownerGender;
        }

        public ArrayList<String> getAvatars() {
            return avatars;
        }
    }
}
