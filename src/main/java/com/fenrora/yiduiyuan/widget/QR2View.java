/*
 * Love-day scene 2 fills two avatars and two nicknames from a LoveDayResponse, then runs a 4000ms
 * alpha and scale animation on the whole view. The constructor inflates the layout once through
 * initView and keeps its views in fields, and each updateView call only rebinds them. The caller
 * waits for the returned length before the next scene and can stop a scene early with
 * clearAnimator. updateView calls clearAnimator itself before every new animation, so back-to-back
 * scenes never overlap.
 */
package com.fenrora.yiduiyuan.widget;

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
import com.fenrora.yiduiyuan.response.socketResponse.LoveDayResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

/**
 * Love day scene 2: two avatars and two nicknames from a LoveDayResponse that fade and grow in
 * place, hold, and fade out.
 */
public class QR2View extends RelativeLayout {

    private Context mContext;

    /**
     * The running scene, or null when none has started or clearAnimator has stopped it.
     */
    private ObjectAnimator anim;
    private ImageView iv1;
    private ImageView iv2;
    private TextView tv1;
    private TextView tv2;
    private View partLayout;


    public QR2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so addView below gives the content RelativeLayout's default
        // wrap-content params instead of the root params in item_qr2.
        partLayout = inflater.inflate(R.layout.item_qr2, null);
        iv1 = (ImageView) partLayout.findViewById(R.id.iv1);
        iv2 = (ImageView) partLayout.findViewById(R.id.iv2);
        tv1 = (TextView) partLayout.findViewById(R.id.tv1);
        tv2 = (TextView) partLayout.findViewById(R.id.tv2);
        addView(partLayout);
    }

    /**
     * Returns 0 and leaves every view and animation untouched when both avatars are empty, so the
     * caller can skip the scene. Otherwise it returns 4000, the scene length in ms.
     */
    public int updateView(LoveDayResponse rsp) {
        if (FormatUtil.isEmpty(rsp.getAvatar()) && FormatUtil.isEmpty(rsp.getReceiverAvatar())) {
            return 0;
        }
        // Each avatar is resolved the same way: a value starting with "http" is used as is, and
        // any other value goes under the avatar prefix. For example, "a/1.png" becomes the prefix
        // followed by "a/1.png". An empty avatar uses default_girl when the gender is 2 and
        // default_boy otherwise.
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

        tv1.setText(FormatUtil.subString(rsp.getNickName(), 3));
        tv2.setText(FormatUtil.subString(rsp.getReceiverName(), 3));

        // Nine evenly spaced keyframes over 4000ms give 8 steps of 500ms: the view fades and grows
        // in during the first step, holds, and fades out during the last.
        clearAnimator();
        // The earlier animator is cancelled first, so it cannot keep writing alpha and scale while
        // this one runs.
        anim = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleX", 0.3f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0.3f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f));
        anim.setDuration(4000);
        anim.start();
        setVisibility(View.VISIBLE);
        return 4000;
    }

    /**
     * Stops a running scene and restores alpha and scale. Safe to call when nothing runs.
     */
    public void clearAnimator() {
        // Set to null so a second call skips the cancel and only resets the view's properties.
        if (anim != null) {
            anim.cancel();
            anim = null;
        }
        clearAnimation();
        setAlpha(1f);
        setScaleX(1f);
        setScaleY(1f);
    }
}
