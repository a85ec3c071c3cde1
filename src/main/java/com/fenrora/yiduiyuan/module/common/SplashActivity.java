/*
 * Splash screen that resets several preference flags to defaults, asks UserPresenter for a
 * channel-based test configuration, and runs a five-step countdown before leaving. A SplashHandler
 * message every 1000 ms calls checkTime, which decrements SkipTime and either updates the skip
 * label or calls goToNext; tapping the skip button calls goToNext at once. goToNext cancels
 * pending messages and opens MainActivity when a token is saved, otherwise LoginActivity. When the
 * presenter reports success for method 10028, success overwrites the defaults with the server
 * values.
 */
package com.fenrora.yiduiyuan.module.common;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.MainActivity;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.TestConfigResponse;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;

import java.lang.ref.WeakReference;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener, UserView {

    private static final String TAG = "SplashActivity";
    private TextView btn_skip;
    private int SkipTime;
    private SplashHandler delayHandler;
    private boolean skiped;

    private UserPresenter userPresenter;

    @Override
    public int layoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    public void parseIntent() {

    }

    /**
     * Static and holding only a weak reference, so a queued delayed message does not keep a
     * finished activity in memory; ticks for a collected or destroyed activity are dropped.
     */
    private static class SplashHandler extends Handler {
        private WeakReference<SplashActivity> activityRef;

        private SplashHandler(SplashActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().checkTime();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (userPresenter != null) {
            userPresenter.detachView();
        }
        if (delayHandler != null) {
            // Clears pending ticks so checkTime never runs after destruction.
            delayHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void setFitsSystemWindows(boolean isSetStatusBar) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public void initView() {
        Preference.saveBoolean(this, "key_has_show_notification", false);
        Preference.saveBoolean(this, "key_active_showed", false);
        Preference.saveBoolean(this, "key_location_refused", false);

        ImageView bg_splash = (ImageView) findViewById(R.id.image_tag1);
        ImageView ic_logo = (ImageView) findViewById(R.id.image_tag2);
        ImageUtil.showImg(this, R.drawable.bg_login_splash, bg_splash, false);
        ImageUtil.showImg(this, R.drawable.ic_logo_splash2, ic_logo, false);

        // Defaults used until success stores the server's values; if the request fails or never
        // returns, they remain.
        Preference.saveBoolean(this, "key_account_show", false);
        Preference.saveBoolean(this, "key_dialog_show", true);

        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        // Any exception from the channel lookup or the request is swallowed so the countdown below
        // still starts.
        try {
            String channel = DeviceUtil.getChannel(this);
            userPresenter.getTestControl(channel);
        } catch (Exception ignore) {

        }

        btn_skip = (TextView) findViewById(R.id.btn_skip);
        btn_skip.setOnClickListener(this);
        delayHandler = new SplashHandler(this);
        SkipTime = 5;
        // With SkipTime at 5, ticks at about 1 s to 4 s show 跳过(4) down to 跳过(1), and the fifth
        // tick at about 5 s calls goToNext.
        delayHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_skip) {
            skiped = true;
            goToNext();
        }
    }

    private void goToNext() {
        // Removing queued ticks prevents a second navigation when skip is tapped while a tick is
        // pending.
        delayHandler.removeCallbacksAndMessages(null);
        if (FormatUtil.isNotEmpty(Preference.getString(this, "token"))) {
            MainActivity.startActivity(this);
        } else {
            LoginActivity.startActivity(this);
        }
        finish();
    }

    private void checkTime() {
        SkipTime--;
        if (SkipTime == 0) {
            goToNext();
        } else {
            btn_skip.setText(String.format("跳过(%s)", SkipTime));
            delayHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    public void failed(String msg) {

    }

    @Override
    public void success(int method, Object res) {
        // Only the test-config reply is handled; failed is a no-op, so the defaults set in
        // initView stay.
        if (method == 10028 && res instanceof TestConfigResponse) {
            TestConfigResponse testConfigResponse = (TestConfigResponse) res;
            Preference.saveBoolean(this, "key_account_show", testConfigResponse.isTestStatus());
            Preference.saveBoolean(this, "key_dialog_show", testConfigResponse.isToastStatus());
            //隐私政策
            Preference.saveString(this, "key_privacy", testConfigResponse.getPrivacyUrl());
            //用户协议
            Preference.saveString(this, "key_service", testConfigResponse.getServiceUrl());
        }
    }
}
