package com.fenrora.yiduiyuan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling body of the user page. It is a plain ScrollView under its own name, so the page
 * layout can refer to it.
 */
public class CheckForTopScrollView extends ScrollView {

    public CheckForTopScrollView(Context context) {
        super(context);
    }

    public CheckForTopScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckForTopScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
