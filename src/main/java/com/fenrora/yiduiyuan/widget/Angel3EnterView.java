package com.fenrora.yiduiyuan.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

/**
 * Entrance banner of a third-style angel: the entering user's avatar and nickname fade and grow in
 * place, hold, and fade out.
 */
public class Angel3EnterView extends RelativeLayout {

    // Length of the whole animation in ms; updateView returns it so the room waits this long.
    private static final int DURATION = 4000;

    private Context mContext;

    private ImageView iv1;
    private ImageView iv2;
    private TextView tv1;
    private TextView tv2;
    private View partLayout;
    private ObjectAnimator animator;

    public Angel3EnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        partLayout = LayoutInflater.from(mContext).inflate(R.layout.item_room_enter, null);
        partLayout.setBackgroundResource(R.color.widget_enter_angel3);
        iv1 = (ImageView) partLayout.findViewById(R.id.iv1);
        iv2 = (ImageView) partLayout.findViewById(R.id.iv2);
        tv1 = (TextView) partLayout.findViewById(R.id.tv1);
        tv2 = (TextView) partLayout.findViewById(R.id.tv2);
        addView(partLayout);
    }

    /**
     * Shows the entering user and starts the animation. Returns the animation length in ms; the
     * view hides itself when it ends.
     */
    public int updateView(ChatMessage message) {
        clearAnimator();
        if (FormatUtil.isNotEmpty(message.getAvatar())) {
            // Values starting with "http" are used as they are; anything else is a path under the
            // avatar CDN prefix.
            if (message.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, message.getAvatar(), iv1, true);
            } else {
                ImageUtil.showImg(mContext, "https://cdn.example/user/avatar/v1/" + message.getAvatar(), iv1, true);
            }
        } else {
            // Gender 2 gets default_girl; any other value gets default_boy.
            if (message.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, iv1, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, iv1, true);
            }
        }
        ImageUtil.showImg(mContext, R.drawable.ic_angel3, iv2, false);
        tv1.setText(FormatUtil.subString(message.getNickName(), 6));
        tv2.setText("守护天使驾临房间");

        // Fades and grows in during the first 1/8, holds, and fades out during the last 1/8.
        animator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f));
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
            }
        });
        setVisibility(View.VISIBLE);
        animator.start();
        return DURATION;
    }

    /**
     * Stops a running animation and restores alpha and scale. Safe to call when nothing runs.
     */
    public void clearAnimator() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        clearAnimation();
        setAlpha(1f);
        setScaleX(1f);
        setScaleY(1f);
    }
}
