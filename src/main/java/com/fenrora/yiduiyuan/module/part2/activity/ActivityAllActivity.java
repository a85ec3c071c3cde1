package com.fenrora.yiduiyuan.module.part2.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.module.part4.activity.WalletRewardActivity;

/**
 * 全部活动: lists the app's campaigns, one row each, and opens the chosen campaign's screen.
 */
public class ActivityAllActivity extends BaseActivity {

    /**
     * Launches with no extras, because parseIntent reads nothing from the intent.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ActivityAllActivity.class);
        context.startActivity(intent);
    }

    /**
     * Always passes false to the base class, whatever a caller asks for.
     */
    @Override
    protected void setFitsSystemWindows(boolean yes) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_activity_all;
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
        header_title.setText("全部活动");

        LinearLayout layout_list = (LinearLayout) findViewById(R.id.layout_list);
        addEntry(layout_list, "集卡瓜分现金", "集齐卡片，瓜分现金大奖", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewYearActivity.startActivity(ActivityAllActivity.this);
            }
        });
        addEntry(layout_list, "亲友祈福", "为亲友送上祝福", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlessActivity.startActivity(ActivityAllActivity.this);
            }
        });
        addEntry(layout_list, "收徒奖励", "邀请好友，领取现金奖励", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteActivity.startActivity(ActivityAllActivity.this);
            }
        });
        addEntry(layout_list, "VIP会员，免费领取", "开通VIP，享专属特权", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipActiveActivity.startActivity(ActivityAllActivity.this);
            }
        });
        addEntry(layout_list, "限时领取", "限时奖励，过期作废", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletRewardActivity.startActivity(ActivityAllActivity.this);
            }
        });
    }

    /**
     * Inflates one row into the list, sets its texts and makes the whole row open the campaign.
     */
    private void addEntry(ViewGroup parent, String title, String content, View.OnClickListener listener) {
        View item = LayoutInflater.from(this).inflate(R.layout.item_activity_all, parent, false);
        TextView item_title = (TextView) item.findViewById(R.id.item_title);
        TextView item_content = (TextView) item.findViewById(R.id.item_content);
        item_title.setText(title);
        item_content.setText(content);
        item.setOnClickListener(listener);
        parent.addView(item);
    }
}
