package com.fenrora.yiduiyuan.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

/**
 * Entrance banner of a user with a blessing ("bless1" to "bless3"): avatar, nickname and the
 * blessing level slide in from the right, hold, and slide out to the left.
 */
public class BlessEnterView extends RelativeLayout {

    // Length of the whole slide in ms; updateView returns it so the room waits exactly this long.
    private static final int DURATION = 3000;

    private Context mContext;

    private int windowWidth;
    private ImageView iv1;
    private ImageView iv2;
    private TextView tv1;
    private TextView tv2;
    private View partLayout;
    private ObjectAnimator animator;

    public BlessEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // windowWidth stays 0 when there is no WindowManager. The slide then has no horizontal
        // travel.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            windowWidth = dm.widthPixels;
        }

        partLayout = LayoutInflater.from(mContext).inflate(R.layout.item_room_enter, null);
        partLayout.setBackgroundResource(R.color.widget_enter_bless);
        iv1 = (ImageView) partLayout.findViewById(R.id.iv1);
        iv2 = (ImageView) partLayout.findViewById(R.id.iv2);
        tv1 = (TextView) partLayout.findViewById(R.id.tv1);
        tv2 = (TextView) partLayout.findViewById(R.id.tv2);
        addView(partLayout);
    }

    /**
     * Shows the entering user and starts the slide. Returns the slide length in ms; the view
     * hides itself when the slide ends.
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
        ImageUtil.showImg(mContext, R.drawable.ic_bless_light, iv2, false);
        tv1.setText(FormatUtil.subString(message.getNickName(), 6));
        // The level comes from enterId ("bless1" to "bless3"); any other id shows no level.
        String level = "";
        if ("bless1".equals(message.getEnterId())) {
            level = "一级";
        } else if ("bless2".equals(message.getEnterId())) {
            level = "二级";
        } else if ("bless3".equals(message.getEnterId())) {
            level = "三级";
        }
        tv2.setText(String.format("带着%s祝福进入房间", level));

        // From the right edge to 0 in the first 1/6, held, then out to the left in the last 1/6.
        animator = ObjectAnimator.ofFloat(this, "translationX",
                windowWidth, 0, 0, 0, 0, 0, 0 - windowWidth);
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
     * Stops a running slide and puts the view back in place. Safe to call when nothing runs.
     */
    public void clearAnimator() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        clearAnimation();
        setTranslationX(0);
    }
}
