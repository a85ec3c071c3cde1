/*
 * Drives the app's login screen, where the user signs in through WeChat or, when a stored flag
 * allows, through a fixed test account. initView shows any pending account-cancellation or
 * kicked-offline dialogs and the privacy prompt, clears the stored token, attaches the
 * UserPresenter and registers with EventBus. A WeChat auth code comes back as a CustomEvent of
 * type 10000, which onEvent turns into a loginApp call through the presenter. The presenter then
 * answers through success or failed, and success stores the token and newbie flag before opening
 * either gender selection or the main screen. onDestroy undoes the presenter attach and the
 * EventBus registration.
 */
package com.fenrora.yiduiyuan.module.common;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenrora.yiduiyuan.MainActivity;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_LoginTagAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.WebActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.LoginResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.OSUtils;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the UserView for UserPresenter, so presenter results land in success and failed on this
 * activity.
 */
public class LoginActivity extends BaseActivity implements UserView {

    private static final String TAG = "LoginActivity";
    /**
     * WeChat API handle built in regToWx; the login button reads it, so regToWx must run before
     * the button can be tapped.
     */
    private IWXAPI api;
    private UserPresenter userPresenter;
    private View layout_loading;
    /**
     * Whether the agreement box is ticked; it starts true in initView and gates the WeChat auth
     * request.
     */
    private boolean checked;
    private View btn_rule_check, btn_login_test;
    private View layout_test;
    private EditText input_user_account, input_user_pwd;
    /**
     * Built only when the kick flag is set, and made non-cancelable so it closes only through its
     * button.
     */
    private AlertDialog kickDialog;

    /**
     * Hides the loading overlay for any result, but acts only when method is 10000 and data is a
     * LoginResponse. The token and newbie flag are saved first so the next screen can read them. A
     * newbie is sent to gender selection and this activity stays open; a returning user goes to
     * the main screen and this activity finishes.
     */
    @Override
    public void success(int method, Object data) {
        layout_loading.setVisibility(View.GONE);
        if (method == 10000 && data instanceof LoginResponse) {
            Log.d(TAG, "success: " + data.toString());
            Preference.saveString(this, "token", ((LoginResponse) data).getAuthToken());
            Preference.saveBoolean(this, "new_bie", ((LoginResponse) data).isNewbie());
            boolean newBie = ((LoginResponse) data).isNewbie();
            if (newBie) {
                GenderChooseActivity.startActivity(this);
            } else {
                MainActivity.startActivity(this);
                finish();
            }
        }
    }

    @Override
    public void failed(String message) {
        ToastUtil.show(this, message);
        layout_loading.setVisibility(View.GONE);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_login;
    }

    @Override
    public void parseIntent() {
    }

    @Override
    protected void setFitsSystemWindows(boolean enable) {
        super.setFitsSystemWindows(false);
    }

    /**
     * Cached across calls, so the message is built once per activity instance, from whatever cTime
     * held at the first call.
     */
    AlertDialog cancelDialog;

    /**
     * Stored cancellation wait in hours, read from preferences in initView before showCancelDialog
     * runs.
     */
    long cTime;

    /**
     * Picks the wording from cTime. Under 24 it is shown as hours, e.g. 5 gives 5 hours. At 24 or
     * more it is shown as whole days by integer division, e.g. 50 gives 2 days. At zero or below
     * it falls back to 2 hours.
     */
    private void showCancelDialog() {
        if (null == cancelDialog) {
            String msg;
            if (cTime > 0) {
                if (cTime < 24) {
                    msg = String.format("您的注销账号申请已被受理，我们会在%s小时内处理完毕，%s小时后您可以使用该账号重新进行注册", cTime, cTime);
                } else {
                    msg = String.format("您的注销账号申请已被受理，我们会在%s天内处理完毕，%s天后您可以使用该账号重新进行注册", cTime / 24, cTime / 24);
                }
            } else {
                msg = String.format("您的注销账号申请已被受理，我们会在%s小时内处理完毕，%s小时后您可以使用该账号重新进行注册", 2, 2);
            }
            cancelDialog = new AlertDialog.Builder(this)
                    .setMessage(msg)
                    .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismisses through the cached field rather than the dialog argument;
                            // both refer to the same dialog here.
                            cancelDialog.dismiss();
                        }
                    }).create();
        }
        cancelDialog.show();
    }

    @Override
    public void initView() {
        // The cancel dialog shows each time this screen opens while the flag stays true; this code
        // never clears it.
        boolean needShow = Preference.getBoolean(this, "key_user_cancel");
        cTime = Preference.getLong(this, "key_user_cancel_TIME");
        if (needShow) {
            showCancelDialog();
        }
        if (Preference.getBoolean(this, "key_show_kick")) {
            kickDialog = new AlertDialog.Builder(this).setMessage("您的账号在另一处登录，当前已下线！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            kickDialog.setCancelable(false);
            kickDialog.show();
            // Cleared right after showing so the kick notice appears once per kick.
            Preference.saveBoolean(this, "key_show_kick", false);
        }

        ImageView login_iv = (ImageView) findViewById(R.id.iv_login);
        ImageView logo_iv = (ImageView) findViewById(R.id.iv_login_logo);
        ImageUtil.showImg(this, R.drawable.bg_login_splash, login_iv, false);
        ImageUtil.showImg(this, R.drawable.ic_login_logo, logo_iv, false);

        layout_tip3 = findViewById(R.id.layout_tip3);
        // A null listener is passed here; the confirm and cancel buttons inside the prompt carry
        // the actions.
        layout_tip3.setOnClickListener(null);
        // After the prompt has been accepted once it stays hidden, and permissions are requested
        // again only if any of the three is still missing.
        if (Preference.getBoolean(this, "key_has_tiped")) {
            layout_tip3.setVisibility(View.GONE);
            if (!((OSUtils.hasPermission(LoginActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) &&
                    (OSUtils.hasPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) &&
                    (OSUtils.hasPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE)))) {
                request();
            }
        } else {
            layout_tip3.setVisibility(View.VISIBLE);
            TextView tip = (TextView) findViewById(R.id.tv_tip_rule);
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            // The span offsets below index into this exact text: 32 to 38 covers the user
            // agreement title with its brackets and 39 to 45 the privacy policy title, so any edit
            // to the text must move them.
            spannableString.append("伊对缘重视与保障您的个人隐私，我们依据最新的监管要求更新了伊对缘《用户协议》和《隐私政策》，特向您说明如下：");
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    // The agreement and policy URLs come from preferences; if they are empty the
                    // tap does nothing.
                    String url = Preference.getString(LoginActivity.this, "key_service");
                    if (FormatUtil.isNotEmpty(url)) {
                        WebActivity.startActivity(LoginActivity.this, url);
                    }
                }
            }, 32, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tip.setText(spannableString);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    String url = Preference.getString(LoginActivity.this, "key_privacy");
                    if (FormatUtil.isNotEmpty(url)) {
                        WebActivity.startActivity(LoginActivity.this, url);
                    }
                }
            }, 39, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tip.setText(spannableString);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0091FF")), 32, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tip.setText(spannableString);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0091FF")), 39, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tip.setText(spannableString);
            // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the text
            // would only be colored.
            tip.setMovementMethod(LinkMovementMethod.getInstance());
            tip.setText(spannableString);
        }

        findViewById(R.id.btn_tip3_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining the privacy prompt closes the login screen.
                finish();
            }
        });
        findViewById(R.id.btn_tip3_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_tip3.setVisibility(View.GONE);
                // Saving the flag makes later visits skip the prompt and go straight to the
                // permission check.
                Preference.saveBoolean(LoginActivity.this, "key_has_tiped", true);
                if (!((OSUtils.hasPermission(LoginActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) &&
                        (OSUtils.hasPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) &&
                        (OSUtils.hasPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE)))) {
                    request();
                }
            }
        });
        // Any earlier login token is cleared on each pass through initView, so only a new login
        // stores one.
        Preference.saveString(this, "token", null);
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        // Must precede the WeChat flow, since the auth code reaches this activity only as an
        // EventBus event.
        EventBus.getDefault().register(this);
        regToWx();
        View login_btn = findViewById(R.id.btn_login);
        layout_loading = findViewById(R.id.layout_loading);


        //标签 列表
        login_recycler1 = (RecyclerView) findViewById(R.id.login_recycler1);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        login_recycler1.setLayoutManager(layoutManager);
        List<String> data = Arrays.asList(getResources().getStringArray(R.array.login_tags1));
        YDY_LoginTagAdapter loginTagAdapter = new YDY_LoginTagAdapter(this, data);
        login_recycler1.setAdapter(loginTagAdapter);
        // Nudges each tag row by 90 dp once after layout setup; no repeat or auto-scroll is set up
        // here.
        login_recycler1.smoothScrollBy(FormatUtil.Dp2Px(this, 90), 0);


        //标签-2 列表
        login_recycler2 = (RecyclerView) findViewById(R.id.login_recycler2);
        LinearLayoutManager layoutManager2 = new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        login_recycler2.setLayoutManager(layoutManager2);
        List<String> data_2 = Arrays.asList(getResources().getStringArray(R.array.login_tags2));
        YDY_LoginTagAdapter loginTagAdapter_2 = new YDY_LoginTagAdapter(this, data_2);
        login_recycler2.setAdapter(loginTagAdapter_2);
        login_recycler2.smoothScrollBy(FormatUtil.Dp2Px(this, 90), 0);


        // Starts ticked; the check button background is not set here, so the layout's initial
        // drawable has to match the selected state.
        checked = true;
        btn_rule_check = findViewById(R.id.btn_rule_check);
        View btn_rule_service = findViewById(R.id.btn_rule_service);
        View btn_rule_private = findViewById(R.id.btn_rule_private);
        btn_rule_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeChecked();
            }
        });
        btn_rule_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Preference.getString(LoginActivity.this, "key_service");
                if (FormatUtil.isNotEmpty(url)) {
                    WebActivity.startActivity(LoginActivity.this, url);
                }
            }
        });
        btn_rule_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = Preference.getString(LoginActivity.this, "key_privacy");
                if (FormatUtil.isNotEmpty(url)) {
                    WebActivity.startActivity(LoginActivity.this, url);
                }
            }
        });

        //账号测试登录栏 初始化
        layout_test = findViewById(R.id.layout_test);
        input_user_account = (EditText) findViewById(R.id.input_user_account);
        input_user_pwd = (EditText) findViewById(R.id.input_user_pwd);
        btn_login_test = findViewById(R.id.btn_login_test);
        // The test login panel is shown only when the stored flag is true.
        if (Preference.getBoolean(this, "key_account_show")) {
            layout_test.setVisibility(View.VISIBLE);
        } else {
            layout_test.setVisibility(View.GONE);
        }
        btn_login_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user = input_user_account.getText().toString();
                String pwd = input_user_pwd.getText().toString();
                // Matching the fixed account and password stores a fixed token and opens the main
                // screen without calling the presenter. Any other input gets a toast, which tells
                // empty fields apart from wrong ones.
                if (user.equals("123456") && pwd.equals("123@456")) {
                    Preference.saveString(LoginActivity.this, "token", "YOUR_TEST_AUTH_TOKEN");
                    MainActivity.startActivity(LoginActivity.this);
                    finish();
                } else {
                    if (user.length() == 0 || pwd.length() == 0) {
                        ToastUtil.show(LoginActivity.this, "账号/密码不能为空");
                    } else {
                        ToastUtil.show(LoginActivity.this, "账号/密码错误");
                    }

                }
            }
        });


        initLoginFun(login_btn);
        // userPresenter is created a few lines above, so this check always passes at this point.
        if (userPresenter != null) {
            // 一级页面曝光
            userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1022000000000", "登录页", "页面加载", null, null));
        }
    }

    private View layout_tip3;

    private RecyclerView login_recycler1, login_recycler2;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Asks for storage read/write and phone-state access together under request code 104; the
     * result is only forwarded to the base class.
     */
    private void request() {
        ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 104);
    }

    /**
     * Flips the agreement flag and swaps the check button background to match.
     */
    private void changeChecked() {
        checked = !checked;
        if (checked) {
            btn_rule_check.setBackgroundResource(R.drawable.bg_rule_selected);
        } else {
            btn_rule_check.setBackgroundResource(R.drawable.bg_rule_unselected);
        }
    }

    /**
     * Runs on the main thread, so the view changes below are allowed whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent tag) {
        switch (tag.getType()) {
            // Type 20009 closes this screen.
            case 20009:
                finish();
                break;
            // Type 10000 carries the WeChat auth code in its content. It is sent with the channel,
            // an empty invite code and the login type, and IMEI and MAC are added only when
            // non-empty.
            case 10000:
                Map<String, String> map = new HashMap<>();
                map.put("code", tag.getContent());
                map.put("from", DeviceUtil.getChannel(LoginActivity.this));//渠道
                map.put("inviteCode", "");//邀请码
                map.put("type", "appwx");//微信
                if (FormatUtil.isNotEmpty(DeviceUtil.getIMEI(this)))
                    map.put("imei", DeviceUtil.getIMEI(this));//imei
                if (FormatUtil.isNotEmpty(DeviceUtil.getMAC(this)))
                    map.put("mac", DeviceUtil.getMAC(this));
                userPresenter.loginApp(map);
                // Posting type 9000 loops back into this method to show the loading overlay, which
                // success or failed hides again.
                EventBus.getDefault().post(new CustomEvent(9000));
                break;
            case 9000:
                layout_loading.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with attachView and register in initView; unregistering stops events reaching a
        // destroyed activity.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void regToWx() {
        // Both the create call and registerApp take the same app id string, and they must match
        // for the SDK to route replies.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void initLoginFun(View btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入登录页登录点击
                userPresenter.traceAll(DeviceUtil.getTrackMap(LoginActivity.this, "1022100000000", "登录页", "微信登录", null, null));
                // The installed-client check runs before the agreement check, so a user without
                // WeChat sees the install toast even with the box unticked.
                if (!api.isWXAppInstalled()) {
                    ToastUtil.show(LoginActivity.this, "请先安装微信客户端");
                } else if (checked) {
                    // Asks WeChat for an auth code with the user-info scope; the code comes back
                    // later through a CustomEvent of type 10000.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    api.sendReq(req);
                } else {
                    ToastUtil.show(LoginActivity.this, "请先阅读并同意《用户服务协议》/《用户隐私政策》");
                }
            }
        });
    }
}
