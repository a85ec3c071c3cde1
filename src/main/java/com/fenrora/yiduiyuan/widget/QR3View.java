package com.fenrora.yiduiyuan.widget;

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
import com.fenrora.yiduiyuan.response.socketResponse.LoveDayResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

/**
 * Love day scene 3, used for newly bound lovers: two avatars and two nicknames from a
 * LoveDayResponse rising from the bottom of the screen, holding, and leaving at the top.
 */
public class QR3View extends RelativeLayout {

    private Context mContext;

    private int windowHeight;
    private ObjectAnimator anim;
    private ImageView iv1;
    private ImageView iv2;
    private TextView tv1;
    private TextView tv2;
    private View partLayout;


    public QR3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        // windowHeight stays 0 when there is no WindowManager. The rise then has no vertical
        // travel.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            windowHeight = dm.heightPixels;
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);
        partLayout = inflater.inflate(R.layout.item_qr3, null);
        iv1 = (ImageView) partLayout.findViewById(R.id.iv1);
        iv2 = (ImageView) partLayout.findViewById(R.id.iv2);
        tv1 = (TextView) partLayout.findViewById(R.id.tv1);
        tv2 = (TextView) partLayout.findViewById(R.id.tv2);
        addView(partLayout);
    }

    /**
     * Returns 0 and shows nothing when both avatars are empty. Otherwise it returns the animation
     * length in milliseconds.
     */
    public int updateView(LoveDayResponse rsp) {
        if (FormatUtil.isEmpty(rsp.getAvatar()) && FormatUtil.isEmpty(rsp.getReceiverAvatar())) {
            return 0;
        }
        if (FormatUtil.isNotEmpty(rsp.getAvatar())) {
            // Values starting with "http", which includes https, are used as they are. Anything
            // else is treated as a path under the avatar CDN prefix.
            if (rsp.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, rsp.getAvatar(), iv1, true);
            } else {
                String url = "https://cdn.example/user/avatar/v1/" + rsp.getAvatar();
                ImageUtil.showImg(mContext, url, iv1, true);
            }
        } else {
            // Gender 2 gets default_girl; any other value, including unset ones, gets default_boy.
            if (rsp.getGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, iv1, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, iv1, true);
            }
        }
        if (FormatUtil.isNotEmpty(rsp.getReceiverAvatar())) {
            if (rsp.getReceiverAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, rsp.getReceiverAvatar(), iv2, true);
            } else {
                String url = "https://cdn.example/user/avatar/v1/" + rsp.getReceiverAvatar();
                ImageUtil.showImg(mContext, url, iv2, true);
            }
        } else {
            if (rsp.getReceiverGender() == 2) {
                ImageUtil.showImg(mContext, R.drawable.default_girl, iv2, true);
            } else {
                ImageUtil.showImg(mContext, R.drawable.default_boy, iv2, true);
            }
        }

        tv1.setText(FormatUtil.subString(rsp.getNickName(), 3));
        tv2.setText(FormatUtil.subString(rsp.getReceiverName(), 3));

        // There are 12 evenly spaced keyframes over 4000ms, giving 11 steps of about 364ms each.
        // The view rises from the bottom during the first step, holds at 0 for about 3273ms,
        // then leaves at the top.
        clearAnimator();
        anim = ObjectAnimator.ofFloat(this, "translationY",
                windowHeight, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 - windowHeight);
        anim.setDuration(4000);
        anim.start();
        setVisibility(View.VISIBLE);
        // This must match setDuration above so callers wait exactly as long as the slide lasts.
        return 4000;
    }

    /**
     * Stops a running scene and puts the view back in place. Safe to call when nothing runs.
     */
    public void clearAnimator() {
        if (anim != null) {
            anim.cancel();
            anim = null;
        }
        clearAnimation();
        setTranslationY(0);
    }
}
