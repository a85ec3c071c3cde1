/*
 * Security-center screen with a back header titled 安全中心 and one row, layout_zx, that opens
 * DelAccountActivity.
 */
package com.fenrora.yiduiyuan.module.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;

/**
 * 安全中心
 */

public class SafeCenterActivity extends BaseActivity {

    @Override
    public int layoutResId() {
        return R.layout.activity_safe_center;
    }

    @Override
    public void parseIntent() {

    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SafeCenterActivity.class);
        context.startActivity(intent);
    }

    /**
     * Ignores the caller's argument and always passes false to BaseActivity.
     */
    @Override
    protected void setFitsSystemWindows(boolean isSetStatusBar) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public void initView() {
        View layout_back = findViewById(R.id.header_back);

        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen directly instead of going through onBackPressed.
                finish();
            }
        });

        TextView txt_title = (TextView) findViewById(R.id.header_title);
        txt_title.setText("安全中心");

        // Starts DelAccountActivity on top of this screen, which stays in the back stack because
        // finish is not called here.
        findViewById(R.id.layout_zx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DelAccountActivity.startActivity(SafeCenterActivity.this);
            }
        });
    }
}
