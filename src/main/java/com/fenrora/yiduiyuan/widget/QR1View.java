/*
 * Holds a small banner of two avatars and two names, inflated once from a layout in the
 * constructor. For each LoveDayResponse passed to updateView, it slides the banner across the
 * screen width. updateView loads both images and names, starts a translationX animator and returns
 * its length in milliseconds. It returns 0 when neither avatar is set and nothing was shown.
 * clearAnimator stops the stored animator and any view Animation.
 */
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

public class QR1View extends RelativeLayout {

    private Context mContext;

    /**
     * Screen width in px, captured at construction. It stays 0 when no window manager is returned,
     * and then the slide has no travel.
     */
    private int windowWidth;
    private ImageView iv1;
    private ImageView iv2;
    private TextView tv1;
    private TextView tv2;
    private View partLayout;
    private ObjectAnimator mAnimator;


    public QR1View(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public QR1View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }


    public QR1View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            windowWidth = dm.widthPixels;
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);
        partLayout = inflater.inflate(R.layout.item_qr1, null);
        iv1 = (ImageView) partLayout.findViewById(R.id.iv1);
        iv2 = (ImageView) partLayout.findViewById(R.id.iv2);
        tv1 = (TextView) partLayout.findViewById(R.id.tv1);
        tv2 = (TextView) partLayout.findViewById(R.id.tv2);
        addView(partLayout);
    }

    public int updateView(LoveDayResponse rsp) {
        // Returns 0 without touching the views or animating when both avatar values are empty.
        if (FormatUtil.isEmpty(rsp.getAvatar()) && FormatUtil.isEmpty(rsp.getReceiverAvatar())) {
            return 0;
        }
        // A value starting with http is loaded as given, and any other value is appended to a
        // fixed base address. An empty value falls back to a default drawable: the girl image for
        // gender 2 and the boy image otherwise.
        if (FormatUtil.isNotEmpty(rsp.getAvatar())) {
            if (rsp.getAvatar().startsWith("http")) {
                ImageUtil.showImg(mContext, rsp.getAvatar(), iv1, true);
            } else {
                String url = "https://cdn.example/user/avatar/v1/" + rsp.getAvatar();
                ImageUtil.showImg(mContext, url, iv1, true);
            }
        } else {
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

        // Names pass through FormatUtil.subString with a limit of 3.
        tv1.setText(FormatUtil.subString(rsp.getNickName(), 3));
        tv2.setText(FormatUtil.subString(rsp.getReceiverName(), 3));

        // Twelve keyframes split the run into eleven equal steps of the animation fraction. The
        // view enters from one width to the left in the first step, holds at 0 for the next nine,
        // and leaves one width to the right in the last.
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationX",
                0 - windowWidth, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, windowWidth);
        anim.setDuration(4000);
        mAnimator = anim;
        anim.start();
        setVisibility(View.VISIBLE);
        // Matches setDuration, so the caller knows how long this item stays on screen.
        return 4000;
    }

    public void clearAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        try {
            // getAnimation() returns null when no view Animation is attached. The exception that
            // follows is swallowed, and clearAnimation is then skipped.
            getAnimation().cancel();
            clearAnimation();
        } catch (Exception e) {
        }
    }
}
