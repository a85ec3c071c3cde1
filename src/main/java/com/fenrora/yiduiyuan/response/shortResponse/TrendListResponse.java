/*
 * Represents a list of trends as an error code plus TrendBean entries. Each TrendBean repeats the
 * trend fields of the detail reply without the comment list, and adds a check value and a room id
 * rid. Its like count, liked flag and check value are its only writable fields.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of the trend list.
 */
public class TrendListResponse {
    private int error;
    private ArrayList<TrendBean> trendList;

    public int getError() {
        return error;
    }

    public ArrayList<TrendBean> getTrendList() {
        return trendList;
    }

    /**
     * One trend (动态).
     */
    public static class TrendBean {
        private String _id;
        private String uid;
        private String nickName;
        private String avatar;
        private int gender;
        private int age;
        private String location;
        private String content;
        private ArrayList<String> pictures;
        private long createTime;
        private int like;
        /**
         * Set with setLike(boolean) and read with isLike(); setLike(int), with the same name,
         * writes like instead.
         */
        private boolean isLike;
        private int comment;
        /**
         * check is a plain int with a setter and no range check, so any value can be stored after
         * the list is read.
         */
        private int check;
        private String rid;

        public String get_id() {
            return _id;
        }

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

        public String getContent() {
            return content;
        }

        public ArrayList<String> getPictures() {
            return pictures;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getLike() {
            return like;
        }

        public void setLike(int like) {
            this.like = like;
        }

        public boolean isLike() {
            return isLike;
        }

        /**
         * Changing the flag leaves like untouched: after setLike(true), a count of 7 still reads 7
         * until setLike(8) is called.
         */
        public void setLike(boolean isLike) {
            this.isLike = isLike;
        }

        public int getComment() {
            return comment;
        }

        public int getCheck() {
            return check;
        }

        public void setCheck(int check) {
            this.check = check;
        }

        public String getRid() {
            return rid;
        }
    }
}
