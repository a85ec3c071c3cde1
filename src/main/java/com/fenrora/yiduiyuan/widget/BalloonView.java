package com.fenrora.yiduiyuan.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.util.FormatUtil;

import java.util.ArrayList;
import java.util.Random;

/**
 * Balloon gift scene (gift 6): a number of coloured balloons rise from the bottom of the view at
 * random places and times.
 */
public class BalloonView extends FrameLayout {

    // Each balloon starts within START_SPREAD ms and rises for RISE_TIME ms, so the whole scene
    // lasts at most DURATION ms.
    private static final int START_SPREAD = 1500;
    private static final int RISE_TIME = 2500;
    private static final int DURATION = START_SPREAD + RISE_TIME;
    private static final int BALLOON_WIDTH_DP = 36;
    private static final int BALLOON_HEIGHT_DP = 44;
    private static final int[] COLORS = {R.color.widget_balloon1, R.color.widget_balloon2,
            R.color.widget_balloon3, R.color.widget_balloon4};

    private Context mContext;
    private Random random = new Random();
    private int windowWidth;
    private int windowHeight;
    private AnimatorSet animatorSet;

    public BalloonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Without a WindowManager both stay 0, and the view's own size is used instead.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            windowWidth = dm.widthPixels;
            windowHeight = dm.heightPixels;
        }
    }

    /**
     * Lets count balloons rise. Returns the scene length in ms; the view hides itself and drops
     * the balloons when it ends.
     */
    public int updateView(int count) {
        clearAnimator();
        int balloonWidth = FormatUtil.Dp2Px(mContext, BALLOON_WIDTH_DP);
        int balloonHeight = FormatUtil.Dp2Px(mContext, BALLOON_HEIGHT_DP);
        int width = getWidth() > 0 ? getWidth() : windowWidth;
        int height = getHeight() > 0 ? getHeight() : windowHeight;

        ArrayList<Animator> rises = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View balloon = new View(mContext);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(getResources().getColor(COLORS[i % COLORS.length]));
            balloon.setBackground(shape);
            LayoutParams params = new LayoutParams(balloonWidth, balloonHeight);
            params.leftMargin = random.nextInt(Math.max(1, width - balloonWidth));
            // Below the bottom edge until its rise starts.
            balloon.setTranslationY(height);
            addView(balloon, params);

            ObjectAnimator rise = ObjectAnimator.ofFloat(balloon, "translationY", height, 0 - balloonHeight);
            rise.setStartDelay(random.nextInt(START_SPREAD));
            rise.setDuration(RISE_TIME);
            rise.setInterpolator(new DecelerateInterpolator());
            rises.add(rise);
        }

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(rises);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeAllViews();
                setVisibility(View.GONE);
            }
        });
        setVisibility(View.VISIBLE);
        animatorSet.start();
        return DURATION;
    }

    /**
     * Stops a running scene and drops its balloons. Safe to call when nothing runs.
     */
    public void clearAnimator() {
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
        }
        removeAllViews();
        clearAnimation();
    }
}
