/*
 * Describes the record reply: an error code and a list of XQRecord entries. Each record pairs the
 * owner's avatar and gender with the miai-prefixed nickname, avatar, gender, age and location,
 * stamped with createTime. Every field is read-only.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of the matchmaking records.
 */
public class XQRecordResponse {
    private int error;
    private ArrayList<XQRecord> records;

    public int getError() {
        return error;
    }

    public ArrayList<XQRecord> getRecords() {
        return records;
    }

    /**
     * One matchmaking record.
     */
    public static class XQRecord {
        private String ownerAvatar;
        private int ownerGender;
        private String miaiNickName;
        private String miaiAvatar;
        private int miaiGender;
        /**
         * miaiAge is an int here, while ActionApply and ActionSpeakerOn carry age as a String.
         */
        private int miaiAge;
        private String miaiLocation;
        /**
         * A plain long; nothing in this type fixes its unit.
         */
        private long createTime;

        public String getOwnerAvatar() {
            return ownerAvatar;
        }

        public int getOwnerGender() {
            return ownerGender;
        }

        public String getMiaiNickName() {
            return miaiNickName;
        }

        public String getMiaiAvatar() {
            return miaiAvatar;
        }

        public int getMiaiGender() {
            return miaiGender;
        }

        public int getMiaiAge() {
            return miaiAge;
        }

        public String getMiaiLocation() {
            return miaiLocation;
        }

        public long getCreateTime() {
            return createTime;
        }
    }
}
