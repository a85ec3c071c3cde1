package com.fenrora.yiduiyuan.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.zvidia.pomelo.protocol.PomeloMessage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Random;

/**
 * Red packet rain: red packets fall across the view for a while and each tap on one counts. The
 * room reports the count afterwards and shows the reward it gets back.
 */
public class RedPacketView extends FrameLayout {

    // New packets appear for RAIN_TIME ms, one every SPAWN_GAP ms, and each falls for FALL_TIME
    // ms. The last one lands by 17.5 s, before the room ends the round after 18.5 s.
    private static final int RAIN_TIME = 15000;
    private static final int SPAWN_GAP = 300;
    private static final int FALL_TIME = 2500;
    // How long the reward line stays before the view hides itself.
    private static final int REWARD_TIME = 2500;
    private static final int PACKET_WIDTH_DP = 40;
    private static final int PACKET_HEIGHT_DP = 52;

    private Context mContext;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Random random = new Random();
    private ArrayList<Animator> animators = new ArrayList<>();
    private FrameLayout rainLayout;
    private TextView rewardView;
    private int windowWidth;
    private int windowHeight;
    private int clickCount;
    private boolean raining;
    private long rainStart;

    private Runnable spawnRunnable = new Runnable() {
        @Override
        public void run() {
            if (!raining) {
                return;
            }
            if (SystemClock.uptimeMillis() - rainStart >= RAIN_TIME) {
                raining = false;
                return;
            }
            addPacket();
            handler.postDelayed(this, SPAWN_GAP);
        }
    };

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            rewardView.setVisibility(View.GONE);
            setVisibility(View.GONE);
        }
    };

    public RedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // Without a WindowManager both stay 0, and the view's own size is used instead.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            windowWidth = dm.widthPixels;
            windowHeight = dm.heightPixels;
        }

        rainLayout = new FrameLayout(mContext);
        addView(rainLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        rewardView = new TextView(mContext);
        rewardView.setBackgroundResource(R.color.widget_red_packet_reward);
        rewardView.setTextColor(getResources().getColor(R.color.widget_enter_text));
        rewardView.setTextSize(18);
        int padding = FormatUtil.Dp2Px(mContext, 16);
        rewardView.setPadding(padding, padding, padding, padding);
        rewardView.setVisibility(View.GONE);
        addView(rewardView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Starts a new round: the tap count goes back to 0, the view shows itself and packets fall
     * for RAIN_TIME ms.
     */
    public void startRedRain() {
        clearAnimator();
        clickCount = 0;
        setVisibility(View.VISIBLE);
        raining = true;
        rainStart = SystemClock.uptimeMillis();
        handler.post(spawnRunnable);
    }

    /**
     * The taps of the last round as {"count": n}, or null when no packet was tapped, in which
     * case the room reports nothing.
     */
    public JSONObject getRedClickCount() {
        if (clickCount <= 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("count", clickCount);
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shows the reward of the reply to the count report (its "amount", in hearts) for
     * REWARD_TIME ms, then hides the view. A missing or zero amount shows that nothing was won.
     */
    public void showReward(PomeloMessage.Message message) {
        int amount = 0;
        if (message != null && message.getBodyJson() != null) {
            amount = message.getBodyJson().optInt("amount");
        }
        if (amount > 0) {
            rewardView.setText(String.format("恭喜抢到%s爱心", amount));
        } else {
            rewardView.setText("很遗憾，这次没有抢到红包");
        }
        handler.removeCallbacks(hideRunnable);
        setVisibility(View.VISIBLE);
        rewardView.setVisibility(View.VISIBLE);
        rewardView.setAlpha(0f);
        rewardView.animate().alpha(1f).setDuration(300).start();
        handler.postDelayed(hideRunnable, REWARD_TIME);
    }

    /**
     * Ends the rain and any reward on screen and removes every packet. Safe to call when
     * nothing runs.
     */
    public void clearAnimator() {
        raining = false;
        handler.removeCallbacks(spawnRunnable);
        handler.removeCallbacks(hideRunnable);
        ArrayList<Animator> running = new ArrayList<>(animators);
        animators.clear();
        for (Animator animator : running) {
            animator.removeAllListeners();
            animator.cancel();
        }
        rainLayout.removeAllViews();
        rewardView.animate().cancel();
        rewardView.setVisibility(View.GONE);
        clearAnimation();
    }

    /**
     * Drops one packet at a random x. A tap counts once and removes it.
     */
    private void addPacket() {
        int packetWidth = FormatUtil.Dp2Px(mContext, PACKET_WIDTH_DP);
        int packetHeight = FormatUtil.Dp2Px(mContext, PACKET_HEIGHT_DP);
        int width = getWidth() > 0 ? getWidth() : windowWidth;
        int height = getHeight() > 0 ? getHeight() : windowHeight;

        final View packet = new View(mContext);
        packet.setBackgroundResource(R.color.widget_red_packet);
        LayoutParams params = new LayoutParams(packetWidth, packetHeight);
        params.leftMargin = random.nextInt(Math.max(1, width - packetWidth));
        rainLayout.addView(packet, params);

        final ObjectAnimator fall = ObjectAnimator.ofFloat(packet, "translationY", 0 - packetHeight, height);
        fall.setDuration(FALL_TIME);
        fall.setInterpolator(new LinearInterpolator());
        fall.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animators.remove(fall);
                rainLayout.removeView(packet);
            }
        });
        packet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                packet.setOnClickListener(null);
                clickCount++;
                fall.cancel();
            }
        });
        animators.add(fall);
        fall.start();
    }
}
