/*
 * Serves as the base for the app's screens. onCreate builds a progress dialog and a reconnect
 * dialog and registers the activity with XQApplication. It then sets the subclass layout and runs
 * status-bar setup, parseIntent and initView in that order, so initView can rely on values read
 * from the intent. Resume and pause keep a visibility flag and a shared active counter in step,
 * post event codes over EventBus and report to MobclickAgent. onDestroy unregisters the activity
 * again.
 */
package com.fenrora.yiduiyuan.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * True only between onResume and onPause of this activity.
     */
    public boolean visiableToUser = false;
    public ProgressDialog progressDialog;
    public AlertDialog alertDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
            // Built here but not shown. Its only button calls XQApplication.reconnectClient and
            // then closes the dialog; since it is not cancellable, back or an outside tap cannot
            // dismiss it.
            alertDialog =  new AlertDialog.Builder(this)
                .setMessage("您已掉线，请点击重连")
                .setPositiveButton("重连", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XQApplication.reconnectClient();
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.setCancelable(false);
        XQApplication.addActivity(this);
        try {
            // The layout must be in place before initView runs, because subclasses look up their
            // views there.
            setContentView(layoutResId());
        } catch (OutOfMemoryError e) {
            throw e;
        }
        setStatusBarConfig();
        parseIntent();
        initView();

    }

    public abstract void initView();

    public abstract int layoutResId();

    /**
     * 解析从上个界面传递过来的参数
     */
    public abstract void parseIntent();

    /**
     * Makes the root view fit system windows, makes the status bar translucent and asks for dark
     * status bar content. Subclasses can change the first and last steps by overriding the
     * protected setters below.
     */
    private void setStatusBarConfig() {
        setFitsSystemWindows(true);
        StatusBarUtil.setTranslucentStatus(this);
        setStatusBarDarkTheme(true);
    }

    protected void setStatusBarDarkTheme(boolean isDarkTheme) {
        StatusBarUtil.setStatusBarDarkTheme(this, isDarkTheme);
    }

    protected void setFitsSystemWindows(boolean isFitsSystemWindows) {
        StatusBarUtil.setRootViewFitsSystemWindows(this, isFitsSystemWindows);
    }

    @Override
    protected void onResume() {
        visiableToUser = true;
        // Each onResume increments and each onPause decrements ACTIVE_COUNT, so the counter rises
        // and falls with the resumed screens. Each direction posts its own event code.
        XQApplication.ACTIVE_COUNT++;
        EventBus.getDefault().post(new CustomEvent(55555));
        super.onResume();
        MobclickAgent.onResume(this);
        // As long as the "key_show_kick" preference is true, every resume of any screen posts
        // event 9996 again.
        if(Preference.getBoolean(this,"key_show_kick")){
            EventBus.getDefault().post(new CustomEvent(9996));
        }
    }

    @Override
    protected void onPause() {
        visiableToUser = false;
        XQApplication.ACTIVE_COUNT--;
        EventBus.getDefault().post(new CustomEvent(66666));
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Counterpart of addActivity in onCreate, so the application's record no longer holds this
        // activity.
        XQApplication.deleteActivity(this);
        DeviceUtil.fixInputMethodManagerLeak(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
