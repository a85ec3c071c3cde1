/*
 * Settings screen with no presenter and no server calls of its own. initView fills the header and
 * the version line, then routes four clickable rows to this activity's onClick, which switches on
 * the view id. Each row opens another screen, except logout, which first asks for confirmation in
 * an AlertDialog.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.module.common.RuleActivity;
import com.fenrora.yiduiyuan.module.common.SafeCenterActivity;
import com.fenrora.yiduiyuan.util.DeviceUtil;

/**
 * Settings: safety center, the service agreement and privacy statement, the app version and
 * logging out (after a confirmation).
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_setting;
    }

    @Override
    public void parseIntent() {

    }

    @Override
    protected void setFitsSystemWindows(boolean flag) {
        // Ignores flag and always passes false up.
        super.setFitsSystemWindows(false);
    }

    @Override
    public void initView() {
        View layout_header = findViewById(R.id.layout_header);
        ImageView header_back = (ImageView) findViewById(R.id.header_back);
        TextView header_title = (TextView) findViewById(R.id.header_title);
        layout_header.setBackgroundResource(R.drawable.bg_header_new);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header_title.setText("设置");

        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        // Prefixes the version name with "v", so a version name X shows as vX.
        tv_version.setText(String.format("v%s", DeviceUtil.getAppVersionName(this)));

        // All four rows share this listener and onClick tells them apart by view id, so a new row
        // needs both a registration here and a case there.
        findViewById(R.id.layout_safe).setOnClickListener(this);
        findViewById(R.id.layout_rule_service).setOnClickListener(this);
        findViewById(R.id.layout_rule_private).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids with no case fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.layout_safe:
                SafeCenterActivity.startActivity(this);
                break;
            case R.id.layout_rule_service:
                // One rule screen serves both documents; the TYPE constant picks which one it
                // shows.
                RuleActivity.startActivity(this, RuleActivity.TYPE_SERVICE);
                break;
            case R.id.layout_rule_private:
                RuleActivity.startActivity(this, RuleActivity.TYPE_PRIVATE);
                break;
            case R.id.btn_logout:
                new AlertDialog.Builder(this)
                        .setMessage("确定退出当前账号吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog is dismissed first, then the whole logout is left to
                                // XQApplication.exitAndReLogin with this activity as context.
                                dialog.dismiss();
                                XQApplication.exitAndReLogin(SettingActivity.this);
                            }
                        })
                        .show();
                break;
        }
    }
}
