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
 * Scene of the diamond gift (gift 100): the gift icon with sender and receiver pops up in the
 * middle, holds, and fades out.
 */
public class DiamondGiftView extends RelativeLayout {

    // Length of the scene in ms; updateView returns it so the gift queue waits this long.
    private static final int DURATION = 3000;

    private Context mContext;

    private ImageView iv1;
    private TextView tv1;
    private ObjectAnimator animator;

    public DiamondGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        View partLayout = LayoutInflater.from(mContext).inflate(R.layout.item_diamond_gift, null);
        iv1 = (ImageView) partLayout.findViewById(R.id.iv1);
        tv1 = (TextView) partLayout.findViewById(R.id.tv1);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(partLayout, params);
    }

    /**
     * Shows the gift of message and starts the scene. Returns its length in ms; the view hides
     * itself when it ends.
     */
    public int updateView(ChatMessage message) {
        clearAnimator();
        // A gift icon starting with "http" is used as it is; any other one is a name under the
        // gift picture prefix. Without one the placeholder background shows alone.
        if (FormatUtil.isNotEmpty(message.getGiftIcon())) {
            if (message.getGiftIcon().startsWith("http")) {
                ImageUtil.showImg(mContext, message.getGiftIcon(), iv1, false);
            } else {
                ImageUtil.showImg(mContext, "https://cdn.example/pic/xqgift/" + message.getGiftIcon(), iv1, false);
            }
        } else {
            iv1.setImageDrawable(null);
        }
        String giftName = FormatUtil.isNotEmpty(message.getGiftName()) ? message.getGiftName() : "钻石礼物";
        String receiver = FormatUtil.isNotEmpty(message.getReceiverName()) ? message.getReceiverName() : "";
        tv1.setText(String.format("%s 送给 %s %s", FormatUtil.subString(message.getNickName(), 6),
                FormatUtil.subString(receiver, 6), giftName));

        // Six keyframes, 600ms apart: pops up past full size, settles, holds, and fades out.
        animator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1.2f, 1f, 1f, 1f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1.2f, 1f, 1f, 1f, 1f),
                PropertyValuesHolder.ofFloat("alpha", 1f, 1f, 1f, 1f, 1f, 0f));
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
     * Stops a running scene and restores scale and alpha. Safe to call when nothing runs.
     */
    public void clearAnimator() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        clearAnimation();
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);
    }
}
