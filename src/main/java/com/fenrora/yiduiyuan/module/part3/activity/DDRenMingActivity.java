/*
 * Looks up one user by ID and lets a supervisor send that user an appointment request. Pressing
 * Enter in the search box runs search, which hands the text to UserPresenter. A
 * SuperSearchResponse delivered to success with code 11011 fills the user card, picks its tag, and
 * sets up the appoint and chat buttons. The appoint button opens a confirmation dialog whose OK
 * button calls sendMessage. sendMessage sends a private Pomelo request and reports the outcome as
 * a CustomEvent. onEvent then turns that event into a toast on the main thread.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.module.part1.activity.ChatRoomActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.SuperSearchResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.SoftInputManager;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 任命红娘/月老
 */
public class DDRenMingActivity extends BaseActivity implements UserView {

    /**
     * Created and attached in initView and detached in onDestroy, so presenter callbacks only
     * reach this activity while it is alive.
     */
    private UserPresenter userPresenter;
    private View layout_user;
    private ImageView item_icon, item_tag;
    private TextView item_title, item_title_sub, item_fun3, tv_count, tv_time;
    private View item_fun2;
    private EditText edit_search;
    /**
     * The user from the latest successful search; the chat button and sendMessage both read it, so
     * it must be set before either can run.
     */
    private SuperSearchResponse.UserInfo bean;
    /**
     * fun3Text, fun3Colors and tagDrawable hold the layout's first text, colours and tag image so
     * the default matchmaker case can restore them.
     */
    private CharSequence fun3Text;
    private ColorStateList fun3Colors;
    private Drawable tagDrawable;

    /**
     * Built once in initView and reused for every appoint click.
     */
    private AlertDialog mDialog;

    @Override
    public void success(int code, Object data) {
        switch (code) {
            case 11011:
                // The type check skips anything that is not a SuperSearchResponse instead of
                // failing on the cast.
                if (data instanceof SuperSearchResponse) {
                    SuperSearchResponse response = (SuperSearchResponse) data;

                    // With no user info the card is left as it was, so an earlier result stays on
                    // screen.
                    if (response.getUserInfo() != null) {
                        layout_user.setVisibility(View.VISIBLE);
                        bean = response.getUserInfo();

                        if (FormatUtil.isNotEmpty(bean.getAvatar())) {
                            // Avatars that already start with "http" are loaded as they are; any
                            // other value is treated as a path and appended to the fixed prefix.
                            if (bean.getAvatar().startsWith("http")) {
                                ImageUtil.showImg(this, bean.getAvatar(), item_icon, true);
                            } else {
                                ImageUtil.showImg(this, "https://avatar-cdn.example/user/avatar/v1/" + bean.getAvatar(), item_icon, true);
                            }
                        } else {
                            // Without an avatar, gender 2 gets the girl placeholder and every
                            // other value gets the boy placeholder.
                            if (bean.getGender() == 2) {
                                ImageUtil.showImg(this, R.drawable.default_girl, item_icon, true);
                            } else {
                                ImageUtil.showImg(this, R.drawable.default_boy, item_icon, true);
                            }
                        }

                        // The values are formatted with %s, so a host count of 12 shows as "12场"
                        // and a host time of 3 as "3小时".
                        tv_count.setText(String.format("%s场", bean.getHostCount()));
                        tv_time.setText(String.format("%s小时", bean.getHostTime()));

                        item_title.setText(bean.getNickName());

                        // The appoint button asks for confirmation before sendMessage.
                        item_fun3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mDialog.show();
                            }
                        });

                        // Matchmaker 1 picks its tag by gender: 1 shows the yl icon and 2 the hn
                        // icon. Any other gender keeps the old tag. Matchmaker 2 and 3 show
                        // supervisor tags. Each of these cases greys item_fun3 and removes its
                        // click listener. Other matchmaker values restore item_fun3 and the tag
                        // to how the layout first showed them.
                        switch (bean.getMatchmaker()) {
                            default:
                                item_tag.setImageDrawable(tagDrawable);
                                item_fun3.setText(fun3Text);
                                item_fun3.setTextColor(fun3Colors);
                                break;
                            case 1:
                                switch (bean.getGender()) {
                                    default:
                                        break;
                                    case 1:
                                        item_tag.setImageResource(R.drawable.icon_yl_new);
                                        break;
                                    case 2:
                                        item_tag.setImageResource(R.drawable.icon_hn_new);
                                        break;
                                }

                                item_fun3.setText("该用户为红娘/月老");
                                item_fun3.setTextColor(getResources().getColor(R.color.color_gray));
                                item_fun3.setOnClickListener(null);
                                break;
                            case 2:
                                item_tag.setImageResource(R.drawable.icon_dd_new);
                                item_fun3.setText("该用户为督导");
                                item_fun3.setTextColor(getResources().getColor(R.color.color_gray));
                                item_fun3.setOnClickListener(null);
                                break;
                            case 3:
                                item_tag.setImageResource(R.drawable.icon_jdd_new);
                                item_fun3.setText("该用户为督导");
                                item_fun3.setTextColor(getResources().getColor(R.color.color_gray));
                                item_fun3.setOnClickListener(null);
                                break;
                        }

                        // For example, uid 1024 is shown as "ID:1024".
                        item_title_sub.setText(String.format("ID:%s", bean.getUid()));

                        // The listener reads the bean field when clicked, so it always opens a
                        // chat with the most recently found user.
                        item_fun2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ChatRoomActivity.startActivity(DDRenMingActivity.this, bean.getUid(), bean.getNickName(), bean.getAvatar(), bean.getGender(), bean.getHeadType());
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void failed(String code) {
        // The failure string from the presenter is shown to the user exactly as received.
        ToastUtil.show(this, code);
    }

    public static void startActivity(Context activity) {
        activity.startActivity(new Intent(activity, DDRenMingActivity.class));
    }

    @Override
    protected void setFitsSystemWindows(boolean b) {
        // The argument is ignored, and false is always passed up.
        super.setFitsSystemWindows(false);
    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        EventBus.getDefault().register(this);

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
        header_title.setText("任命红娘/月老");

        // The dialog only calls sendMessage after the user confirms, and then closes itself.
        // Cancel just closes it.
        mDialog = new AlertDialog.Builder(this)
                .setMessage("是否确认任命操作？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendMessage();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        item_icon = (ImageView) findViewById(R.id.item_icon);
        item_tag = (ImageView) findViewById(R.id.item_tag);
        item_title = (TextView) findViewById(R.id.item_title);
        item_title_sub = (TextView) findViewById(R.id.item_title_sub);
        item_fun3 = (TextView) findViewById(R.id.item_fun3);
        // These are read once, right after the views are found and before any search result
        // changes them.
        tagDrawable = item_tag.getDrawable();
        fun3Text = item_fun3.getText();
        fun3Colors = item_fun3.getTextColors();

        item_fun2 = findViewById(R.id.item_fun2);

        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_time = (TextView) findViewById(R.id.tv_time);

        layout_user = findViewById(R.id.layout_user);
        edit_search = (EditText) findViewById(R.id.edit_search);

        edit_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter produces both a down and an up event. Acting only on ACTION_DOWN runs one
                // search per press. Returning true consumes the key, so the EditText does not
                // handle Enter itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    private void search() {
        String content = edit_search.getText().toString();

        // An empty box shows a hint toast and sends no request.
        if (FormatUtil.isEmpty(content)) {
            ToastUtil.show(this, "输入ID搜索用户");
            return;
        }

        // The keyboard is hidden and focus cleared before the request so the result card is not
        // covered.
        SoftInputManager.hideSoftInput(this, edit_search);
        edit_search.clearFocus();

        userPresenter.superSearch(content);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        // Type 9997 shows the inherited alertDialog and type 20000 dismisses it. Each is guarded
        // by isShowing so a repeat event does nothing. Type 30001 confirms that the appointment
        // was sent.
        switch (event.getType()) {
            case 9997:

                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }

                break;
            case 20000:
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                break;
            case 30001:

                ToastUtil.show(this, "任命消息发送成功，请等待对方确认");

                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Both the presenter and the EventBus subscription are released here, so no late callback
        // reaches a destroyed activity.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void parseIntent() {

    }

    @Override
    public int layoutResId() {
        return R.layout.activity_manager_dd_rm;
    }

    //发送任命消息
    private void sendMessage() {
        try {
            // The payload names the receiver by bean's uid, with the type "supervisorAppoint" and
            // a fixed text as content.
            JSONObject object = new JSONObject();
            object.put("receiverId", bean.getUid());
            object.put("type", "supervisorAppoint");
            object.put("content", "【督导任命红娘消息】");

            XQApplication.getClient(this).request("hall.hallHandler.sendPrivate", object.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    // The reply body is parsed into a BaseResponse. Code 200 posts event 30001
                    // with the reply's time, and any other code posts event 15002 with the parsed
                    // error text. Posting through EventBus lets the MAIN-mode subscriber show its
                    // toast on the UI thread, whatever thread runs this callback.
                    BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (response.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(30001, response.getTime()));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown while building or sending the request is shown only as a generic
            // failure toast.
            ToastUtil.show(this, "任命消息发送失败");
        }

    }

}
