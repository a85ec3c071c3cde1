/*
 * Holds one trend's full detail: author profile, text, pictures, create time, like and comment
 * counts, and a list of Comment entries. Each Comment carries its own replies, typed as
 * CommentDetailResponse.Reply. Most fields are read-only, but on both the trend and each Comment
 * the like count and the liked flag have setters, so both can change after the reply is read.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of a trend's detail and comments.
 */
public class TrendDetailsResponse {
    private int error;
    private String _id;
    private String uid;
    private String nickName;
    private String avatar;
    private int gender;
    private int age;
    private String location;
    private String content;
    /**
     * getPictures hands back this list itself, not a copy, and it stays null unless set.
     */
    private ArrayList<String> pictures;
    private long createTime;
    /**
     * like is the count and isLike is the flag; the two setLike overloads below pick between them
     * only by argument type.
     */
    private int like;
    private boolean isLike;
    /**
     * comment is its own int count, not computed from the comments list, so the two need not
     * agree.
     */
    private int comment;
    private ArrayList<Comment> comments;

    public int getError() {
        return error;
    }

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

    /**
     * The int overload: setLike(5) stores the count 5 and leaves the flag alone.
     */
    public void setLike(int like) {
        this.like = like;
    }

    public boolean isLike() {
        return isLike;
    }

    /**
     * The boolean overload: setLike(true) sets the flag only, and the count does not move;
     * changing the count as well takes a separate setLike(int) call.
     */
    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }

    public int getComment() {
        return comment;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    /**
     * One comment.
     */
    public static class Comment {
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
        private boolean isLike;
        /**
         * Replies reuse the nested Reply type of CommentDetailResponse, so a change to that type
         * changes what this list holds.
         */
        private ArrayList<CommentDetailResponse.Reply> replys;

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

        /**
         * Same overload pair as on the trend: setLike(3) sets this comment's count, while
         * setLike(false) clears only its flag.
         */
        public void setLike(int like) {
            this.like = like;
        }

        public boolean isLike() {
            return isLike;
        }

        public void setLike(boolean isLike) {
            this.isLike = isLike;
        }

        public ArrayList<CommentDetailResponse.Reply> getReplys() {
            return replys;
        }
    }
}
