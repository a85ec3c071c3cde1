/*
 * Final cancellation step for accounts with a saved phone. On opening it shows the phone number
 * with its middle masked and asks the presenter for a verification code. The confirm button then
 * submits the typed code with userCancel(code). Success code 20076 only shows a "code sent" toast.
 * Code 20075 with a BaseResponse saves the cancellation flag and time, then exits to re-login.
 */
package com.fenrora.yiduiyuan.module.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;

public class DelAccount3Activity extends BaseActivity implements UserView {

    EditText edit_content;

    UserPresenter userPresenter;

    @Override
    public void success(int code, Object response) {
        switch (code) {
            case 20075:
                if(response instanceof BaseResponse) {
                    Preference.saveBoolean(this, "key_user_cancel", true);
                    Preference.saveLong(this, "key_user_cancel_TIME", ((BaseResponse) response).getTime());
                    XQApplication.exitAndReLogin(this);
                }
                break;
            case 20076:
                ToastUtil.show(this, "验证码已发送");
                break;
        }
    }

    @Override
    public void failed(String message) {
        ToastUtil.show(this, message);
    }


    public static void startActivity(Context context) {
        Intent intent = new Intent(context, DelAccount3Activity.class);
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
        return R.layout.activity_del_acount3;
    }


    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.header_title)).setText("注销账号");

        edit_content = (EditText) findViewById(R.id.edit_content);

        // The masking keeps the first three and last two characters, so the stored phone must have
        // at least three. For example, 13800000000 becomes 138******00.
        String phone = Preference.getString(this, "key_user_phone");
        ((TextView)findViewById(R.id.tv_info)).setText(String.format("当前验证的手机%s******%s是你注册伊对缘账号时绑定的手机号码", phone.substring(0, 3), phone.substring(phone.length() - 2)));

        // A code is requested every time the view is initialised; confirmation arrives as success
        // code 20076.
        userPresenter.getCancelCode(phone);

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = edit_content.getText().toString();
                // Only an empty entry is rejected here; no other check is made on the code before
                // it is submitted.
                if(code.length() == 0) {
                    ToastUtil.show(DelAccount3Activity.this, "请输入验证码");
                    return;
                }
                userPresenter.userCancel(code);
            }
        });
    }
}
