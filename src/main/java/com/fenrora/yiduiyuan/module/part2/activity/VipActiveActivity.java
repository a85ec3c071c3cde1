/*
 * Shows a promotional membership screen with a white header whose back button closes it. Three
 * banner images load from a remote base path into tag1 to tag3. The same local drawable appears on
 * tag11 and tag22, and these act as two purchase buttons. Each button opens PayVipActivity with a
 * plan key, a price string and a number.
 */
package com.fenrora.yiduiyuan.module.part2.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.module.common.PayVipActivity;
import com.fenrora.yiduiyuan.util.ImageUtil;

/**
 * VIP会员，免费领取
 */
public class VipActiveActivity extends BaseActivity {

    /**
     * Static launcher that starts the screen with an intent carrying no extras, so parseIntent has
     * nothing to read.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, VipActiveActivity.class);
        context.startActivity(intent);
    }

    /**
     * Ignores the value it is given and always forwards false to the base class.
     */
    @Override
    protected void setFitsSystemWindows(boolean yes) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_vip_active;
    }

    @Override
    public void parseIntent() {

    }

    @Override
    public void initView() {
        View layout_header = findViewById(R.id.layout_header);
        View header_back = findViewById(R.id.header_back);
        TextView header_title = (TextView) findViewById(R.id.header_title);

        layout_header.setBackgroundColor(Color.WHITE);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header_title.setText("VIP会员，免费领取");

        ImageView tag1 = (ImageView) findViewById(R.id.tag1);
        ImageView tag2 = (ImageView) findViewById(R.id.tag2);
        ImageView tag3 = (ImageView) findViewById(R.id.tag3);
        ImageView tag11 = (ImageView) findViewById(R.id.tag11);
        ImageView tag22 = (ImageView) findViewById(R.id.tag22);

        // Each banner URL joins a shared base path with a file name through String.format, and the
        // image is loaded into tag1, tag2 or tag3 in that order.
        ImageUtil.showImgWithoutMemory(this, String.format("%s%s", "https://cdn.app.example/pic/bg/", "xq_vipActivity_head.png"), tag1);
        ImageUtil.showImgWithoutMemory(this, String.format("%s%s", "https://cdn.app.example/pic/bg/", "xq_vipActivity_and7.png"), tag2);
        ImageUtil.showImgWithoutMemory(this, String.format("%s%s", "https://cdn.app.example/pic/bg/", "xq_vipActivity_and30.png"), tag3);

        // tag11 and tag22 show the same local drawable with the flag set to false, and the
        // listeners below turn them into purchase buttons.
        ImageUtil.showImg(this, R.drawable.bg_vip_active_head3, tag11, false);
        ImageUtil.showImg(this, R.drawable.bg_vip_active_head3, tag22, false);

        // First plan: opens the pay screen with key "vip7", the price as the string "30.00" and
        // the number 7.
        tag11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = "30.00";
                PayVipActivity.startActivity(VipActiveActivity.this, "vip7", account, 7);
            }
        });

        // Second plan: the same call with "vip30", "99.00" and 30, so the price always travels as
        // a formatted string rather than a number.
        tag22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = "99.00";
                PayVipActivity.startActivity(VipActiveActivity.this, "vip30", account, 30);
            }
        });
    }
}
