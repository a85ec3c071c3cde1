package com.fenrora.yiduiyuan.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrora.yiduiyuan.response.shortResponse.CommentDetailResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;

import java.util.ArrayList;

/**
 * The first replies of a comment under it, one line each: "name: text", or "name 回复 other: text"
 * when the reply answers someone. More than three replies add a last line with the total.
 */
public class CustomTrendReply extends LinearLayout {

    /**
     * Replies shown in full; the rest are only counted.
     */
    private static final int SHOW_COUNT = 3;
    private static final int NAME_COLOR = Color.parseColor("#5B7BB5");

    public CustomTrendReply(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CustomTrendReply(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CustomTrendReply(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * Rebuilds the lines from the list; a null or empty list leaves no line.
     */
    public void setData(ArrayList<CommentDetailResponse.Reply> list) {
        removeAllViews();
        if (list == null) {
            return;
        }
        int padding = FormatUtil.Dp2Px(getContext(), 2);
        for (int i = 0; i < list.size() && i < SHOW_COUNT; i++) {
            CommentDetailResponse.Reply reply = list.get(i);
            String name = reply.getNickName() == null ? "" : reply.getNickName();
            String head;
            if (FormatUtil.isNotEmpty(reply.getToNickName())) {
                head = String.format("%s 回复 %s", name, reply.getToNickName());
            } else {
                head = name;
            }
            String content = reply.getContent() == null ? "" : reply.getContent();
            if (content.length() == 0 && reply.getPictures() != null && reply.getPictures().size() > 0) {
                content = "[图片]";
            }
            TextView line = new TextView(getContext());
            line.setPadding(0, padding, 0, padding);
            line.setTextSize(13);
            line.setTextColor(Color.parseColor("#333333"));
            FormatUtil.setSpanColor(line, String.format("%s: %s", head, content), 0, head.length() + 1, NAME_COLOR);
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (list.size() > SHOW_COUNT) {
            TextView more = new TextView(getContext());
            more.setPadding(0, padding, 0, padding);
            more.setTextSize(13);
            more.setTextColor(NAME_COLOR);
            more.setText(String.format("共%s条回复 >", list.size()));
            addView(more, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        setVisibility(getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
