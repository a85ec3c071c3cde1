/*
 * Holds a punish list reply: an int error and a list of PunishInfo rows, each a user's id, name,
 * avatar and gender plus a type code, an int amount and a long createTime. All fields are
 * read-only once filled.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of the punish list.
 */
public class PunishResponse {
    private int error;
    private ArrayList<PunishInfo> punishInfos;

    public int getError() {
        return error;
    }

    public ArrayList<PunishInfo> getPunishInfos() {
        return punishInfos;
    }

    /**
     * One punishment.
     */
    public static class PunishInfo {
        private String uid;
        private String nickName;
        private String avatar;
        private int gender;
        private int type;
        private int amount;
        private long createTime;
        /**
         * showTime has no setter, unlike the selected flags elsewhere; it keeps whatever value it
         * was filled with, false by default.
         */
        private boolean showTime;

        public String getUid() {
            return uid;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getGender() {
            return gender;
        }

        public int getType() {
            return type;
        }

        public int getAmount() {
            return amount;
        }

        public long getCreateTime() {
            return createTime;
        }

        public boolean isShowTime() {
            return showTime;
        }
    }
}
