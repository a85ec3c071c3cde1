/*
 * Second account-cancellation screen. It reads the stored "diamond" and "money" balances and shows
 * a warning for each one that is positive, saying it will be cleared. Confirm then branches on
 * whether a phone number is saved. With a phone it moves on to the code-verification screen;
 * without one it asks for confirmation in a dialog and calls the presenter's userCancel() with no
 * code. When the presenter reports code 20075 with a BaseResponse, the cancellation flag and the
 * response time are saved to preferences and the app exits to re-login.
 */
package com.fenrora.yiduiyuan.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;

public class DelAccount2Activity extends BaseActivity implements UserView {

    View layout_part2;
    View layout_part3;

    UserPresenter userPresenter;

    @Override
    public void success(int code, Object response) {
        // Only code 20075 carrying a BaseResponse is acted on; any other success code is ignored.
        // Both preference values are written before exitAndReLogin is called.
        if(code == 20075 && response instanceof BaseResponse) {
            Preference.saveBoolean(this, "key_user_cancel", true);
            Preference.saveLong(this, "key_user_cancel_TIME", ((BaseResponse) response).getTime());
            XQApplication.exitAndReLogin(this);
        }
    }

    @Override
    public void failed(String message) {
        ToastUtil.show(this, message);
    }


    public static void startActivity(Context context) {
        Intent intent = new Intent(context, DelAccount2Activity.class);
        context.startActivity(intent);
    }

    @Override
    public void parseIntent() {
    }

    /**
     * Ignores the argument and always passes false to the base class.
     */
    @Override
    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_del_acount2;
    }


    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        layout_part2 = findViewById(R.id.layout_part2);
        layout_part3 = findViewById(R.id.layout_part3);

        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.header_title)).setText("注销账号");

        // The hearts warning appears only for a positive count, so zero or a negative value hides
        // it. For example, diamond 30 puts 30 into the message.
        int diamond = Preference.getInt(this, "diamond");
        if(diamond > 0) {
            layout_part2.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tv_info2)).setText(String.format("注销后你的%s颗爱心将会被清空", diamond));
        } else {
            layout_part2.setVisibility(View.GONE);
        }

        // Money goes through FormatUtil.formatMoney before display, and the section is shown only
        // for a positive stored amount.
        int money = Preference.getInt(this, "money");
        if(money > 0) {
            layout_part3.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.tv_info3)).setText(String.format("注销后你的%s元现金将会被清空", FormatUtil.formatMoney(money, null, false)));
        } else {
            layout_part3.setVisibility(View.GONE);
        }

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty saved phone sends the user to SMS-code verification in
                // DelAccount3Activity. Otherwise the dialog's positive button cancels the account
                // directly.
                if(FormatUtil.isNotEmpty(Preference.getString(DelAccount2Activity.this, "key_user_phone"))) {
                    DelAccount3Activity.startActivity(DelAccount2Activity.this);
                } else {
                    showDialog();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with attachView in initView, so the presenter stops reporting to this activity
        // once it is destroyed.
        userPresenter.detachView();
        super.onDestroy();
    }

    //弹窗
    private AlertDialog tipDialog;
    /**
     * Builds the dialog on the first call and reuses it afterwards. The positive button dismisses
     * it and then calls userCancel(), whose result comes back through success() or failed().
     */
    private void showDialog() {
        if (tipDialog == null) {
            tipDialog = new AlertDialog.Builder(this)
                    .setMessage("当前注册账号为微信注册，您确认需要注销该微信注册账号吗？")
                    .setPositiveButton("注销",  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tipDialog.dismiss();
                            userPresenter.userCancel();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tipDialog.dismiss();
                        }
                    })
                    .create();
        }
        tipDialog.show();

    }
}
