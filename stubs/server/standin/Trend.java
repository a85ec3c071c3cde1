/*
 * Stand-in for the app's backend, used only by the start command and the tests: a trend (a post
 * with text and pictures) with its comments and their replies, as trend/* and comment/* keep them.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** One trend. */
public class Trend {
    public final long id;
    public final int uid;
    public final String content;
    public final List<String> pictures;
    public final String location;
    public final long createTime = System.currentTimeMillis();
    /** 0 until an admin checks it (trend/check), then 1. */
    public int check;
    public final Set<Integer> likes = new LinkedHashSet<>();
    public final List<Comment> comments = new ArrayList<>();

    public Trend(long id, int uid, String content, List<String> pictures, String location) {
        this.id = id;
        this.uid = uid;
        this.content = content;
        this.pictures = pictures;
        this.location = location;
    }

    /** A comment on a trend, or (with no replies of its own) a reply to a comment. */
    public static class Comment {
        public final long id;
        public final int uid;
        public final String content;
        public final List<String> pictures;
        /** The uid the comment or reply answers, or "" for none. */
        public final String to;
        public final long createTime = System.currentTimeMillis();
        public final Set<Integer> likes = new LinkedHashSet<>();
        public final List<Comment> replys = new ArrayList<>();

        public Comment(long id, int uid, String content, List<String> pictures, String to) {
            this.id = id;
            this.uid = uid;
            this.content = content;
            this.pictures = pictures;
            this.to = to;
        }
    }
}
