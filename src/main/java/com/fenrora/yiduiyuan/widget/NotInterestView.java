package com.fenrora.yiduiyuan.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.util.FormatUtil;

/**
 * Short notice that someone in the room marked "no feeling": a line that floats up and fades.
 * Hidden until updateView is called, and hidden again afterwards.
 */
public class NotInterestView extends LinearLayout {

    private static final int DURATION = 2000;

    private Context mContext;
    private ObjectAnimator animator;

    public NotInterestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        TextView textView = new TextView(mContext);
        textView.setBackgroundResource(R.color.widget_not_interest);
        textView.setTextColor(getResources().getColor(R.color.widget_enter_text));
        textView.setTextSize(14);
        int padding = FormatUtil.Dp2Px(mContext, 8);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        textView.setText("有人表示没感觉");
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(View.GONE);
    }

    /**
     * Shows the notice once more; a notice still on screen starts over.
     */
    public void updateView() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        // Fades in during the first quarter, floats up 40dp over the whole time, and fades out
        // during the last quarter.
        animator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 1f, 0f),
                PropertyValuesHolder.ofFloat("translationY", 0f, 0f - FormatUtil.Dp2Px(mContext, 40)));
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
                setTranslationY(0);
                setAlpha(1f);
            }
        });
        setVisibility(View.VISIBLE);
        animator.start();
    }
}
