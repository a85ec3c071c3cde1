/*
 * Shows the result screen after a VIP payment: the number of days bought, taken from the
 * goodsCount extra, and the expiry date read from the stored key_vip_time preference. On every
 * resume it posts a CustomEvent of type 21002. It rewrites the expiry text whenever a type 23001
 * event arrives, so an updated expiry time appears without reopening the screen. The header back
 * arrow and the confirm button both just go back.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.Preference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipPaySuccessActivity extends BaseActivity {

    private int goodsCount;
    private String goodsPrice;
    private TextView tv_goods_price;
    private String goodsType;


    /**
     * The first argument is stored under the "goodsType" extra, and goodsCount is the day count
     * shown to the user.
     */
    public static void startActivity(Context context, String goodsCoins,int goodsCount,String goodsPrice) {
        Intent intent = new Intent(context, VipPaySuccessActivity.class);
        intent.putExtra("goodsType", goodsCoins);
        intent.putExtra("goodsCount", goodsCount);
        intent.putExtra("goodsPrice", goodsPrice);
        context.startActivity(intent);
    }

    @Override
    protected void setFitsSystemWindows(boolean fits) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public void initView() {
        EventBus.getDefault().register(this);
        TextView tv_goods_count = findViewById(R.id.tv_goods_count);
        tv_goods_price = findViewById(R.id.tv_goods_price);
        findViewById(R.id.layout_header);
        //header
        ImageView headerBack = findViewById(R.id.header_back);
        TextView headerTitle = findViewById(R.id.header_title);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        headerTitle.setText("支付结果");
        // goodsCount comes from parseIntent, so a missing extra shows 0 days; for example,
        // goodsCount 30 shows 30 days.
        tv_goods_count.setText(String.format("您已成功开通VIP会员（%s天）", goodsCount));
        tv_goods_price.setText(String.format("%s到期",FormatUtil.formatTime2(Preference.getLong(this, "key_vip_time"))));
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted on every resume, including the first one after creation.
        EventBus.getDefault().post(new CustomEvent(21002));
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        // Reads the preference again instead of caching it, so the text follows the latest stored
        // expiry time.
        if (event.getType() == 23001) {
            tv_goods_price.setText(String.format("%s到期",FormatUtil.formatTime2(Preference.getLong(this, "key_vip_time"))));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown so no event reaches the destroyed views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void parseIntent() {
        // goodsCount defaults to 0; the string extras are null when the caller did not supply
        // them.
        goodsCount = getIntent().getIntExtra("goodsCount", 0);
        goodsPrice = getIntent().getStringExtra("goodsPrice");
        goodsType = getIntent().getStringExtra("goodsType");
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_vip_pay_success;
    }
}
