/*
 * Lets a user look up another account by ID and invite it to bind. Pressing Enter in the search
 * box passes the text to UserPresenter.superSearch. The result comes back through success, which
 * fills the user card and keeps the found user in bean. When binding is offered, the bind button
 * opens mDialog. Confirming runs sendMessage, which sends a private invitation to bean's uid over
 * the Pomelo client. The reply is posted as a CustomEvent and handled in onEvent, so initView must
 * register the activity with EventBus and onDestroy must unregister it.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class DDBindActivity extends BaseActivity implements UserView{
    private EditText edit_search;
    private View layout_user;
    private ImageView item_icon;
    private ImageView item_tag;
    private TextView item_title;
    private TextView item_title_sub;
    private TextView item_fun3;
    private View item_fun2;
    private TextView tv_count;
    private TextView tv_time;
    /**
     * The user from the latest successful search, replaced on each result. The chat and bind
     * actions read it at click time, so they act on the most recent user found.
     */
    private SuperSearchResponse.UserInfo bean;
    private UserPresenter userPresenter;
    /**
     * Built once in initView and shown only by the bind button that success wires up. By then bean
     * has been set, so sendMessage has a user to address.
     */
    private AlertDialog mDialog;


    /**
     * Only code 11011 carrying a SuperSearchResponse is handled. A response with no user info
     * leaves the card as it was, including whether it is visible.
     */
    @Override
    public void success(int code, Object data) {
        switch (code) {
            case 11011:
                if(data instanceof SuperSearchResponse){
                    SuperSearchResponse response = (SuperSearchResponse) data;
                    if(response.getUserInfo() != null){
                        layout_user.setVisibility(View.VISIBLE);
                        bean = response.getUserInfo();
                        // An avatar that starts with http is used as given. Any other non-empty
                        // value is treated as a path and appended to the avatar CDN prefix; for
                        // example abc.jpg becomes the prefix followed by abc.jpg. An empty avatar
                        // falls back to a bundled default: the girl picture for gender 2, the boy
                        // picture otherwise.
                        if(FormatUtil.isNotEmpty(bean.getAvatar())){
                            if(bean.getAvatar().startsWith("http")){
                                ImageUtil.showImg(this, bean.getAvatar(), item_icon, true);
                            }else{
                                String avatar = "https://a-cdn.example/user/avatar/v1/" + bean.getAvatar();
                                ImageUtil.showImg(this, avatar, item_icon, true);
                            }
                        }else{
                            if(bean.getGender() == 2){
                                ImageUtil.showImg(this, R.drawable.default_girl, item_icon, true);
                            }else{
                                ImageUtil.showImg(this, R.drawable.default_boy, item_icon, true);
                            }
                        }
                        // Each value gets a unit suffix; for example a host count of 12 shows as
                        // 12场 and a host time of 3 shows as 3小时.
                        tv_count.setText(String.format("%s场", bean.getHostCount()));
                        tv_time.setText(String.format("%s小时", bean.getHostTime()));
                        item_title.setText(bean.getNickName());
                        // Matchmaker 1 means the user can be bound unless already bound; 2 and 3
                        // are both shown as supervisors. Any other value leaves item_tag as the
                        // previous search left it and clears item_fun3.
                        switch(bean.getMatchmaker()){
                            case 1:
                                // Only genders 1 and 2 set a tag here; any other gender keeps the
                                // tag already shown.
                                switch (bean.getGender()){
                                    case 1:
                                        item_tag.setImageResource(R.drawable.icon_yl_new);
                                        break;
                                    case 2:
                                        item_tag.setImageResource(R.drawable.icon_hn_new);
                                        break;
                                }
                                // An already bound user gets a gray label and no listener, so the
                                // confirm dialog cannot be opened for them.
                                if(bean.isBind()){
                                    item_fun3.setText("该用户已被绑定");
                                    item_fun3.setTextColor(getResources().getColor(R.color.color_gray));
                                    item_fun3.setOnClickListener(null);
                                }else{
                                    item_fun3.setText("申请绑定红娘/月老");
                                    item_fun3.setTextColor(getResources().getColor(R.color.color_hn_red));
                                    // The click only shows the dialog; the invitation itself is
                                    // sent from the dialog's confirm button.
                                    item_fun3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mDialog.show();
                                        }
                                    });
                                }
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
                            default:
                                item_fun3.setText("");
                                item_fun3.setOnClickListener(null);
                                break;
                        }
                        item_title_sub.setText(String.format("ID:%s", bean.getUid()));
                        // This listener is set again on every result and reads bean only when
                        // clicked, so it opens a chat with the latest user found.
                        item_fun2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ChatRoomActivity.startActivity(DDBindActivity.this, bean.getUid(), bean.getNickName(), bean.getAvatar(), bean.getGender(), bean.getHeadType());
                            }
                        });
                    }
                }

                break;
        }
    }



    @Override
    public void failed(String message) {
        ToastUtil.show(this, message);
    }

    public static void startActivity(Context context){
        context.startActivity(new Intent(context, DDBindActivity.class));
    }

    @Override
    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public void parseIntent() {

    }

    @Override
    public void initView() {
        // The presenter is attached before any search can run. The bus is registered here so
        // onEvent receives event 30001, which sendMessage posts after a successful send.
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        EventBus.getDefault().register(this);
        View layout_header = findViewById(R.id.layout_header);
        ImageView header_back = findViewById(R.id.header_back);
        TextView header_title = findViewById(R.id.header_title);
        layout_header.setBackgroundResource(R.drawable.bg_header_new);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header_title.setText("绑定红娘/月老");

        // The positive button sends the invitation and then dismisses; the negative button only
        // dismisses.
        mDialog = new AlertDialog.Builder(this).setMessage("是否确认绑定操作？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendMessage();
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();

        item_icon = findViewById(R.id.item_icon);
        item_tag = findViewById(R.id.item_tag);
        item_title = findViewById(R.id.item_title);
        item_title_sub = findViewById(R.id.item_title_sub);
        item_fun3 = findViewById(R.id.item_fun3);
        item_fun2 = findViewById(R.id.item_fun2);
        tv_count = findViewById(R.id.tv_count);
        tv_time = findViewById(R.id.tv_time);
        layout_user = findViewById(R.id.layout_user);
        edit_search = findViewById(R.id.edit_search);
        edit_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a search, so one press searches once. That
                // key-down is consumed, while other keys and the key-up pass on to the EditText.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_manager_dd_bind;
    }

    /**
     * An empty key only shows a hint toast. Otherwise the keyboard is hidden and focus cleared
     * before the request, and the answer arrives later through success.
     */
    private void search(){
        String key = edit_search.getText().toString();
        if(FormatUtil.isEmpty(key)){
            ToastUtil.show(this, "输入ID搜索用户");
        }else{
            SoftInputManager.hideSoftInput(this, edit_search);
            edit_search.clearFocus();
            userPresenter.superSearch(key);
        }
    }

    /**
     * EventBus delivers this on the main thread whatever thread posted the event, so the network
     * callback in sendMessage can update the UI by posting here. Types 9997 and 20000 show and
     * hide alertDialog, each only when it is not already in that state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        int type = event.getType();
        switch (type) {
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
                ToastUtil.show(this, "绑定消息发送成功，请等待对方确认");
                break;
        }
    }

    /**
     * Sends a supervisorInvite private message to bean's uid through the
     * hall.hallHandler.sendPrivate request. The reply body is parsed into a BaseResponse. Code 200
     * posts event 30001 with the response time, which onEvent turns into a toast; any other code
     * posts event 15002 with the parsed error text. An exception while building or sending the
     * request shows a failure toast instead.
     */
    private void sendMessage(){
        try {
            JSONObject params = new JSONObject();
            params.put("receiverId", bean.getUid());
            params.put("type", "supervisorInvite");
            params.put("content", "【督导绑定消息】");
            XQApplication.getClient(this).request("hall.hallHandler.sendPrivate", params.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if(response.getCode() == 200){
                        EventBus.getDefault().post(new CustomEvent(30001, response.getTime()));
                    }else{
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                    }
                }
            });
        }catch (Exception e){
            ToastUtil.show(this, "绑定消息发送失败");
        }
    }

    /**
     * Detaches the presenter and leaves the bus before the base teardown, undoing the two
     * registrations made in initView.
     */
    @Override
    protected void onDestroy() {
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
