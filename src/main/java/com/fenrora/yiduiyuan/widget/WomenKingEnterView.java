package com.fenrora.yiduiyuan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.util.ImageUtil;

/**
 * Entrance banner of the women king: her badge and a fixed line. The room only hides it and
 * stops its animation.
 */
public class WomenKingEnterView extends RelativeLayout {

    private Context mContext;

    public WomenKingEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        View partLayout = LayoutInflater.from(mContext).inflate(R.layout.item_room_enter, null);
        partLayout.setBackgroundResource(R.color.widget_enter_women_king);
        partLayout.findViewById(R.id.iv1).setVisibility(View.GONE);
        ImageUtil.showImg(mContext, R.drawable.ic_woman_king, (ImageView) partLayout.findViewById(R.id.iv2), false);
        ((TextView) partLayout.findViewById(R.id.tv1)).setText("女王驾到");
        addView(partLayout);
    }

    /**
     * Stops any running animation of the banner. Safe to call when nothing runs.
     */
    public void clearAnimator() {
        animate().cancel();
        clearAnimation();
    }
}
