/*
 * Shows a payment-result screen for a purchase described by three intent extras: goods type, count
 * and price. parseIntent reads the extras into fields, and initView turns them into the header
 * style and the labels. The type "point" gets a white header and a points label; any other type,
 * or a missing one, gets the default header and a hearts label. Each resume posts event 21002, and
 * both the back arrow and the confirm button leave through onBackPressed.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.util.CustomEvent;

import org.greenrobot.eventbus.EventBus;

public class AliPaySuccessActivity extends BaseActivity {
    private int goodsCount;
    private String goodsPrice;
    private String goodsType;

    public static void startActivity(Context context, String goodsType, int goodsCount, String goodsPrice) {
        Intent intent = new Intent(context, AliPaySuccessActivity.class);
        intent.putExtra("goodsType", goodsType);
        intent.putExtra("goodsCount", goodsCount);
        intent.putExtra("goodsPrice", goodsPrice);
        context.startActivity(intent);
    }

    @Override
    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        // Ignores the argument and always passes false to the base class.
        super.setFitsSystemWindows(false);
    }

    @Override
    public void initView() {
        TextView tvGoodsCount = (TextView) findViewById(R.id.tv_goods_count);
        TextView tvGoodsPrice = (TextView) findViewById(R.id.tv_goods_price);
        View layout_header = findViewById(R.id.layout_header);
        ImageView ivHeaderBack = (ImageView) findViewById(R.id.header_back);
        TextView tvHeaderTitle = (TextView) findViewById(R.id.header_title);

        ivHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvHeaderTitle.setText("支付结果");

        // Calling equals on the literal keeps a missing goodsType from throwing; null falls into
        // the else branch.
        if ("point".equals(goodsType)) {
            ivHeaderBack.setImageResource(R.drawable.icon_header_back_white);
            tvHeaderTitle.setTextColor(Color.WHITE);
            layout_header.setBackgroundResource(R.drawable.bg_header_new);
            // For a count of 5 this reads "商品名称：点数*5".
            tvGoodsCount.setText(String.format("商品名称：点数*%s", goodsCount));
        } else {
            layout_header.setBackgroundColor(getResources().getColor(R.color.navigation_header));
            tvGoodsCount.setText(String.format("商品名称：爱心*%s", goodsCount));
        }
        // The price string is shown as given: "30" becomes "¥ 30元", and a missing extra shows
        // "null".
        tvGoodsPrice.setText(String.format("¥ %s元", goodsPrice));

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
        // Posted on every resume, not only the first time the screen is shown.
        EventBus.getDefault().post(new CustomEvent(21002));
    }

    @Override
    public void parseIntent() {
        // A missing count falls back to 0.
        goodsCount = getIntent().getIntExtra("goodsCount", 0);
        goodsPrice = getIntent().getStringExtra("goodsPrice");
        goodsType = getIntent().getStringExtra("goodsType");
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_ali_pay_success;
    }
}
