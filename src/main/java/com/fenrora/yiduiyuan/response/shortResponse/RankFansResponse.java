/*
 * Holds a fans rank reply: an int error and a list of Fans rows with id, name, avatar, gender,
 * age, location, score and type.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of a user's fans rank.
 */
public class RankFansResponse {
    private int error;
    private ArrayList<Fans> fansList;

    public int getError() {
        return error;
    }

    public ArrayList<Fans> getFansList() {
        return fansList;
    }

    /**
     * One fan.
     */
    public static class Fans {
        private String uid;
        private String nickName;
        private String avatar;
        private int gender;
        /**
         * age is an int here, while MainPageResponse keeps age as a String.
         */
        private int age;
        private String location;
        private int score;
        private int type;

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

        public int getAge() {
            return age;
        }

        public String getLocation() {
            return location;
        }

        public int getScore() {
            return score;
        }

        public int getType() {
            return type;
        }

        /**
         * type is the only Fans field with a setter, so it can change after filling while the rest
         * stay as they came.
         */
        public void setType(int type) {
            this.type = type;
        }
    }
}
