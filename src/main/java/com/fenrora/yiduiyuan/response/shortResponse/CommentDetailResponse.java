/*
 * Holds the replies of a comment as a list of Reply records, each flat: the replying user, the
 * text and pictures, the time, the like figures and the name replied to.
 */
package com.fenrora.yiduiyuan.response.shortResponse;

import java.util.ArrayList;

/**
 * Reply of a trend comment's detail: the comment and its replies.
 */
public class CommentDetailResponse {
    private int error;
    /**
     * Null, not empty, when the reply has no replys key.
     */
    private ArrayList<Reply> replys;

    public int getError() {
        return error;
    }

    public ArrayList<Reply> getReplys() {
        return replys;
    }

    /**
     * One reply to a comment.
     */
    public static class Reply {
        /**
         * The underscore keeps the field name equal to its JSON key; get_id follows the same name.
         */
        private String _id;
        private String uid;
        private String nickName;
        private String avatar;
        private int gender;
        /**
         * age is an int here, while User keeps age as a String.
         */
        private int age;
        private String location;
        private String content;
        /**
         * null when the key is absent, so check before counting pictures.
         */
        private ArrayList<String> pictures;
        private long createTime;
        private int like;
        /**
         * isLike() returns this boolean, while getLike() returns the int like; the two getters
         * differ only by prefix, so pick one by the type needed.
         */
        private boolean isLike;
        private String toNickName;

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

        public boolean isLike() {
            return isLike;
        }

        public String getToNickName() {
            return toNickName;
        }
    }
}
