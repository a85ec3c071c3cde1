/*
 * Shows the user's balance and a grid of withdrawal amounts, and drives a withdrawal through a
 * WeChat mini-program share. initView wires the views, restores the balance from preferences and
 * asks the presenter for withdrawal settings. Those settings arrive in success as type 20007 and
 * either show a lock notice or fill the grid. The confirm button validates the chosen amount and
 * then shares to WeChat; the withdrawal request itself is sent from onEvent when a 24004 event
 * arrives. A successful server reply comes back as event 21003, which deducts the amount locally
 * and reloads the settings, with withDrawCount, leftMoney and leftCount carrying state across
 * these steps.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_WithDrawAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Share;
import com.fenrora.yiduiyuan.base.WebActivity;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.WithDrawBean;
import com.fenrora.yiduiyuan.response.shortResponse.WithDrawResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 描述：提现页面
 */
public class WithDrawActivity extends BaseActivity implements UserView {

    private static final String TAG = "WithDrawActivity===";
    private TextView tv_money, tv_count, layout_part2;
    private View layout_part1;
    /**
     * withDrawCount is the selected grid amount, set by checkWithDrawCondition and reused by
     * getWithDraw and the 21003 handler. leftMoney is kept in hundredths of that unit, so a
     * selection of 10 is compared and sent as 1000. leftCount is the number of withdrawals left
     * today.
     */
    private int withDrawCount, leftMoney, leftCount;
    private ArrayList<WithDrawBean> mList;
    private YDY_WithDrawAdapter adapter;
    private UserPresenter userPresenter;
    /**
     * Link taken from the last 20007 response; tv_attention opens it only when it is non-empty.
     */
    private String attentionUrl;

    @Override
    public int layoutResId() {
        return R.layout.activity_withdraw;
    }

    @Override
    public void parseIntent() {

    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, WithDrawActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void success(int type, Object response) {
        // Only the withdrawal-settings reply is handled here; other types, or a reply of another
        // class, are ignored.
        if (type == 20007 && response instanceof WithDrawResponse) {
            WithDrawResponse res = (WithDrawResponse) response;
            attentionUrl = res.getAttentionUrl();
            if (res.isLock()) {
                layout_part1.setVisibility(View.GONE);
                layout_part2.setVisibility(View.VISIBLE);
                layout_part2.setText(res.getNotice());
            } else {
                layout_part1.setVisibility(View.VISIBLE);
                layout_part2.setVisibility(View.GONE);
                // The daily limit is fixed at five: with 2 withdrawals already made, leftCount is
                // 3 and the label reads 3/5.
                leftCount = 5 - res.getWithdrawCount();
                tv_count.setText(String.format("今日可提现次数：%s/5", leftCount));
                // The grid is cleared and redrawn before rebuilding, so a null or empty amount
                // list leaves it empty instead of showing the previous choices.
                mList.clear();
                adapter.notifyDataSetChanged();
                if (res.getWithdrawAmounts() != null && res.getWithdrawAmounts().size() > 0) {
                    for (int i = 0; i < res.getWithdrawAmounts().size(); i++){
                        WithDrawBean bean = new WithDrawBean();
                        bean.setAmount(res.getWithdrawAmounts().get(i));
                        // Every rebuilt entry starts unselected, so the user must pick again after
                        // each reload.
                        bean.setSelected(false);
                        mList.add(bean);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void failed(String errorMsg) {
        ToastUtil.show(this, errorMsg);
    }

    @Override
    protected void setFitsSystemWindows(boolean isSystemWindows) {
        // The argument is ignored and false is always passed to the base class.
        super.setFitsSystemWindows(false);
    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        // Balanced by unregister in onDestroy; onEvent receives the withdraw outcome and the
        // dialog events.
        EventBus.getDefault().register(this);

        View layout_header = findViewById(R.id.layout_header);
        ImageView iv_header_back = (ImageView) findViewById(R.id.header_back);
        TextView tv_header_center = (TextView) findViewById(R.id.header_title);
        layout_header.setBackgroundResource(R.drawable.bg_header_new);
        iv_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tv_header_center.setText("提现");

        layout_part1 = findViewById(R.id.layout_part1);
        layout_part2 = (TextView) findViewById(R.id.layout_part2);

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkWithDrawCondition()) {
                    // Passing the checks only starts the WeChat share; no withdrawal request is
                    // sent from this click.
                    shareToMiniWX();
                }
            }
        });

        findViewById(R.id.tv_attention).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FormatUtil.isNotEmpty(attentionUrl)) {
                    WebActivity.startActivity(WithDrawActivity.this, attentionUrl);
                }
            }
        });

        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_count = (TextView) findViewById(R.id.tv_count);
        // The balance comes from the stored "money" preference and afterwards changes only by the
        // local deduction in onEvent; the 20007 reply does not update it.
        leftMoney = Preference.getInt(this, "money");
        tv_money.setText(FormatUtil.formatMoney(leftMoney, "元", false));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Three amount cells per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        mList = new ArrayList<>();
        adapter = new YDY_WithDrawAdapter(this, mList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                // Single selection: the tapped index is marked, every other entry is cleared, and
                // then the whole grid redraws.
                for (int i = 0; i < mList.size(); i++){
                    WithDrawBean bean = mList.get(i);
                    if (i == position){
                        bean.setSelected(true);
                    }else{
                        bean.setSelected(false);
                    }
                    mList.set(i, bean);
                }
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);

        // Requested last, after the list and adapter exist, because success writes into them.
        userPresenter.getWithDraw();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            // Withdrawal succeeded: the amount is subtracted in hundredths, so a selection of 50
            // removes 5000 from leftMoney. The settings are then reloaded to refresh the remaining
            // count and reset the grid.
            case 21003:
                ToastUtil.show(this, "提现申请成功");
                leftMoney -= withDrawCount * 100;
                tv_money.setText(FormatUtil.formatMoney(leftMoney, "元", false));
                userPresenter.getWithDraw();
                break;
            case 24004:
                // Sends the request with the withDrawCount left by the last checkWithDrawCondition
                // call.
                getWithDraw();
                break;
            case 20000:
                // alertDialog comes from BaseActivity; 20000 hides it and 9997 shows it, each
                // guarded so a repeated event changes nothing.
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                break;
            case 9997:
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
                break;
        }
    }

    private boolean checkWithDrawCondition() {
        // -1 marks "nothing selected"; the first selected entry wins, and the click handler keeps
        // at most one selected.
        withDrawCount = -1;
        for (int i = 0; i < mList.size(); i++){
            if (mList.get(i).isSelected()){
                withDrawCount = mList.get(i).getAmount();
                break;
            }
        }

        // Checks run in the order selection, balance, then daily count, and only the first failure
        // is shown. Example: 50 selected with leftMoney 3000 gives 5000 > 3000, so the balance
        // message appears.
        if (withDrawCount == -1) {
            ToastUtil.show(this, "请选择提现金额");
            return false;
        } else if (withDrawCount * 100 > leftMoney) {
            ToastUtil.show(this, "当前余额不足");
            return false;
        } else if (leftCount <= 0) {
            ToastUtil.show(this, "提现次数不足");
            return false;
        }
        return true;
    }

    private void getWithDraw() {
        try {
            JSONObject object = new JSONObject();
            object.put("amount", withDrawCount * 100);
            // The reply handler only posts an event, so the UI work happens in onEvent, which
            // EventBus runs on the main thread.
            XQApplication.getClient(this).request("hall.hallHandler.withdraw", object.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    String json = message.getBodyJson().toString();
                    BaseResponse response = new Gson().fromJson(json, BaseResponse.class);
                    Log.d(TAG, "onData: " + message.getBodyJson().toString());
                    // Code 200 posts 21003; any other code posts 15002 with a parsed error, which
                    // this activity's onEvent does not handle.
                    if (response.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(21003));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                    }
                }
            });
        } catch (Exception e) {
            // Covers failures while building the JSON or issuing the request, not error codes in
            // the reply.
            Log.e(TAG, "getWithDraw: ", e);
            ToastUtil.show(this, "提现申请失败，请重试");
        }
    }

    @Override
    protected void onDestroy() {
        // Releases both registrations made in initView.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    public void shareToMiniWX() {

        // Stops with a toast when WeChat is not installed, since nothing could receive the share.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        boolean appInstalled = wxapi.isWXAppInstalled();
        if (!appInstalled) {
            ToastUtil.show(this, "请先安装微信客户端");
            return;
        }
        final Share shareData = new Share();
        // Title text depends on stored role and gender: role 0 gets one text; any other role gets
        // one text for gender 2 and another for every other gender.
        if (Preference.getInt(this, "userRole") != 0) {
            if (Preference.getInt(this, "userGender") == 2) {
                shareData.setContent("当红娘，好赚钱！一月挣一台华为旗舰手机！");
            } else {
                shareData.setContent("当月老，好赚钱！一月挣一台华为旗舰手机！");
            }
        } else {
            shareData.setContent("来伊对缘，一月挣一台华为旗舰手机！");
        }

        // The cover image loads asynchronously, and share runs in the listener once the bitmap
        // arrives.
        new ImageTask("https://cdn.example/pic/avatar/cashShare.jpg", new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(final Bitmap bitmap) {
                share(shareData, bitmap);
            }
        }).execute();

    }

    private void share(Share shareData, final Bitmap mbitmap) {
        // A failed image load ends the flow silently, with nothing sent to WeChat.
        if (mbitmap == null) {
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.qq.com";//兼容低版本的网页链接

        miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        // The stored invite code is appended to the mini-program page path.
        miniProgramObj.path = "pages/index/index?inviteCode=" + Preference.getString(this, "inviteCode");            //小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = shareData.getContent();                    // 小程序消息title

        // createScaledBitmap can return the source itself when the size already matches. The
        // source is therefore recycled only when a new bitmap was made, which keeps the thumbnail
        // valid.
        Bitmap bmp_share = Bitmap.createScaledBitmap(mbitmap, 300, 240, true);
        if (bmp_share != mbitmap) {
            mbitmap.recycle();
        }
        msg.thumbData = FileUtil.parseBmpToBytes(bmp_share);                      // 小程序消息封面图片
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Current time in milliseconds serves as the transaction id for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession; // 目前支持会话
        api.sendReq(req);
        // Written after sendReq without checking its result, so the tag is set even if the request
        // was not accepted.
        Preference.saveString(this, "key_share_tag", "withDraw");
    }
}
