/*
 * Holds a room list reply: error and code ints plus a list of RoomList entries, each naming a
 * room, its owner and a guest. Entries implement Serializable, so a list of them can be passed
 * whole wherever Java serialization is used.
 */
package com.fenrora.yiduiyuan.response.socketResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Room list reply.
 */
public class XQList {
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
     * One room in the list; Serializable because lists of it travel as an Intent extra.
     */
    public static class RoomList implements Serializable {
        /**
         * A fixed serialVersionUID of 1L lets a serialized entry be read back after compatible
         * changes. An incompatible field change needs a new value.
         */
        private static final long serialVersionUID = 1L;
        private String rid;
        private String name;
        private String roomType;
        private String ownerName;
        private String ownerAvatar;
        private int ownerGender;
        /**
         * gusetUid is a long while rid is a String, so compare a guest id numerically, not as
         * text.
         */
        private long gusetUid;
        private String guestNickName;
        private String guestAvatar;
        /**
         * Every field is a String or a primitive, so the whole entry serializes with no further
         * work.
         */
        private int guestAge;
        private String guestLocation;

        public String getRid() {
            return rid;
        }

        public String getName() {
            return name;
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

        public long getGusetUid() {
            return gusetUid;
        }

        public String getGuestNickName() {
            return guestNickName;
        }

        public String getGuestAvatar() {
            return guestAvatar;
        }

        public int getGuestAge() {
            return guestAge;
        }

        public String getGuestLocation() {
            return guestLocation;
        }
    }
}
