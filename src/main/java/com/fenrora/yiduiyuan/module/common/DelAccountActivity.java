/*
 * First cancellation screen. The confirm button shows a 15-second countdown and only opens
 * DelAccount2Activity once it has reached zero. A main-looper Handler lowers TIME once per second
 * and reposts itself until TIME hits zero. onDestroy removes pending messages so that no tick runs
 * after the activity is gone.
 */
package com.fenrora.yiduiyuan.module.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;

public class DelAccountActivity extends BaseActivity {

    private Button btn_confirm;
    /**
     * Seconds left on the countdown; a value of 0 is what lets the confirm button proceed.
     */
    private int TIME;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, DelAccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void parseIntent() {
    }

    @Override
    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_del_acount;
    }


    @Override
    public void initView() {
        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.header_title)).setText("注销账号");

        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made while the countdown is running are ignored without any feedback.
                if (TIME == 0) {
                    DelAccount2Activity.startActivity(DelAccountActivity.this);
                }
            }
        });

        // The label is set now because the first tick only comes one second later. It reads 15S at
        // once, then 14S, and so on.
        TIME = 15;
        btn_confirm.setText(String.format("申请注销（%sS）", TIME));
        countHandler.sendEmptyMessageDelayed(0, 1000);
    }

    private Handler countHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // TIME is lowered before it is checked. From 1 it becomes 0, the label drops its
            // seconds suffix and nothing is reposted, so TIME stays 0 for the click check.
            TIME--;
            if(TIME > 0) {
                btn_confirm.setText(String.format("申请注销（%sS）", TIME));
                countHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                btn_confirm.setText("申请注销");
            }
        }
    };

    @Override
    protected void onDestroy() {
        if(countHandler != null) {
            countHandler.removeCallbacksAndMessages(null);
            // After its messages are removed, the handler is nulled as well, which is why the
            // check above is needed.
            countHandler = null;
        }
        super.onDestroy();
    }
}
