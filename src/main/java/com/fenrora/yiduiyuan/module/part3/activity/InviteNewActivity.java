/*
 * Shows an invite-reward screen and lets the user share an invite into a WeChat mini program.
 * initView creates and attaches a UserPresenter, registers on EventBus, builds the list and
 * adapter, then requests invite data. That data comes back through success() with code 20033 and
 * fills three text fields and the ranking list. initView must run before success() or onEvent()
 * can act, because it creates the presenter, list and adapter they use. Sharing picks a random
 * Share entry, downloads its image asynchronously, and only then builds and sends the mini program
 * message.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.fenrora.yiduiyuan.adapter.YDY_InviteCouponAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Share;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part4.activity.WalletRewardActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.InviteCouponResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.InviteRuleDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class InviteNewActivity extends BaseActivity implements View.OnClickListener, UserView {
    private static final String TAG = "NewYearActivity";

    private ImageView iv_card1;
    private TextView tv_info1;
    private TextView tv_info2;
    private TextView tv_info3;
    private View btn_info1;
    private View btn_info2;
    private View btn_info3;
    private View btn_info4;

    private ArrayList<InviteCouponResponse.Rank> mList;
    private YDY_InviteCouponAdapter adapter;
    private InviteCouponResponse inviteCouponResponse;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, InviteNewActivity.class));
    }

    private UserPresenter userPresenter;

    @Override
    public int layoutResId() {
        return R.layout.activity_invite_new;
    }

    @Override
    public void parseIntent() {
    }

    @Override
    public void success(int code, Object data) {
        // Responses with any other code, or with a payload of another type, are ignored. The
        // screen then keeps its previous values.
        if (code == 20033) {
            if (data instanceof InviteCouponResponse) {
                inviteCouponResponse = (InviteCouponResponse) data;
                tv_info1.setText(inviteCouponResponse.getInviteDiamond());
                tv_info2.setText(inviteCouponResponse.getInviteNum());
                // Shows the coupon count and that count times 10. For example, 3 coupons display
                // as "3张  30元".
                tv_info3.setText(String.format("%s张  %s元", inviteCouponResponse.getInviteCoupon(), inviteCouponResponse.getInviteCoupon() * 10));
                // The list is refilled in place rather than replaced, so mList stays the same
                // instance that was handed to the adapter in initView.
                mList.clear();
                mList.addAll(inviteCouponResponse.getRanks());
                adapter.setData(mList);
            }
        }
    }

    @Override
    public void failed(String errorMsg) {
        ToastUtil.show(this, errorMsg);
    }

    @Override
    protected void setFitsSystemWindows(boolean isTransParent) {
        // The argument is ignored, so the parent is always called with false.
        super.setFitsSystemWindows(false);
    }

    @Override
    protected void onDestroy() {
        // Detaching and unregistering here balances the attach and register calls in initView.
        // This stops later presenter results or bus events from reaching a destroyed screen.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        EventBus.getDefault().register(this);

        View layoutHeader = findViewById(R.id.layout_header);
        ImageView header_back = (ImageView) findViewById(R.id.header_back);
        TextView tv_header_title = (TextView) findViewById(R.id.header_title);
        layoutHeader.setBackgroundResource(R.drawable.bg_invite_new_head);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_header_title.setText("邀请有礼");

        iv_card1 = (ImageView) findViewById(R.id.iv_card1);
        tv_info1 = (TextView) findViewById(R.id.tv_info1);
        tv_info2 = (TextView) findViewById(R.id.tv_info2);
        tv_info3 = (TextView) findViewById(R.id.tv_info3);
        btn_info1 = findViewById(R.id.btn_info1);
        btn_info2 = findViewById(R.id.btn_info2);
        btn_info3 = findViewById(R.id.btn_info3);
        btn_info4 = findViewById(R.id.btn_info4);

        btn_info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this tracking call passes "2000". That matches the fixed shareId=2000
                // written into the mini program path in share().
                userPresenter.traceAll(DeviceUtil.getTrackMap(InviteNewActivity.this, "1025000000000", "邀请有礼", null, null, "2000"));
                shareToMiniWX();
            }
        });

        btn_info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HBActivity.startActivity(InviteNewActivity.this, false);
                userPresenter.traceAll(DeviceUtil.getTrackMap(InviteNewActivity.this, "1025000000000", "邀请有礼", null, null, null));
            }
        });

        btn_info3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletRewardActivity.startActivity(InviteNewActivity.this);
            }
        });

        btn_info4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rules dialog is created on the first tap and reused on later taps.
                if (inviteRuleDialog == null) {
                    inviteRuleDialog = new InviteRuleDialog(InviteNewActivity.this, R.style.UserPreferDialogStyle);
                }
                inviteRuleDialog.setDataAndEvent();
            }
        });

        ImageUtil.showImg(this, R.drawable.ic_invite_new_t1, iv_card1, false);

        mList = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Item clicks are given an empty handler, so tapping a row does nothing.
        adapter = new YDY_InviteCouponAdapter(this, mList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int pos) {
            }
        });
        recyclerView.setAdapter(adapter);
        // Disabling nested scrolling lets the list scroll along with its enclosing scroll
        // container instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
        // This is the first load. Event 40002 in onEvent repeats the same request.
        userPresenter.getInviteCoupon();
    }

    @Override
    public void onClick(View view) {
        // Only a view with id btn_back is handled here. The header back arrow and the four buttons
        // use their own listeners.
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, which the dialog and view calls below
     * need. Type 9997 shows alertDialog if hidden, 20000 dismisses it if showing, 40002 reloads
     * invite data, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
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
            case 40002:
                userPresenter.getInviteCoupon();
                break;
        }
    }

    public void shareToMiniWX() {
        // If WeChat is not installed, a toast is shown and no share entry is chosen or loaded.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        boolean isSurpport = api.isWXAppInstalled();
        if (!isSurpport) {
            ToastUtil.show(this, "请先安装微信客户端");
            return;
        }
        // The app-wide list is preferred. Otherwise the raw resource is parsed into this
        // activity's field, and XQApplication.shareList stays null, so later calls parse again.
        if (XQApplication.shareList == null) {
            parseShare();
        } else {
            shareList = XQApplication.shareList;
        }
        // nextInt(size) returns an index from 0 to size-1. An empty list makes nextInt throw
        // IllegalArgumentException.
        final Share randomShare = shareList.get(new Random().nextInt(shareList.size()));
        // The image URL is the base path plus the entry's img value. The loaded bitmap, possibly
        // null, goes to share(), which sends nothing when it is null.
        new ImageTask("https://cdn.example/pic/avatar/" + randomShare.getImg(), new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                share(randomShare, bitmap);
            }
        }).execute();
    }

    private ArrayList<Share> shareList;
    private InviteRuleDialog inviteRuleDialog;

    /**
     * Parses the raw share resource as a JSON array of Share objects. Any exception is caught and
     * dropped, so shareList holds whatever was built before the failure. The stream is closed in
     * finally whether or not parsing succeeded.
     */
    private void parseShare() {
        InputStream is = null;
        try {
            is = getResources().openRawResource(R.raw.share);
            int size = is.available();

            // Read the entire resource into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            // Bytes are decoded with the platform default charset.
            String text = new String(buffer);
            JSONArray json = new JSONArray(text);
            Gson gson = new Gson();
            shareList = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                // Each array element is turned back into JSON text and mapped by Gson onto a
                // Share.
                Share share = gson.fromJson(json.get(i).toString(), Share.class);
                shareList.add(share);
            }
        } catch (Exception ex) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void share(Share share, Bitmap bitmap) {
        if (bitmap != null) {
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            miniProgram.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgram.miniprogramType = 0;  // 正式版:0，测试版:1，体验版:2
            miniProgram.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
            // The mini program path carries the invite code stored in Preference and a fixed
            // shareId of 2000.
            String stringBuffer = "pages/index/index?inviteCode=" + Preference.getString(this, "inviteCode") + "&shareId=2000";
            miniProgram.path = stringBuffer;            //小程序页面路径
            WXMediaMessage msg = new WXMediaMessage(miniProgram);
            msg.title = share.getContent();
            // The cover is scaled to 300x240. The source bitmap is recycled right after unless
            // scaling returned it, since only b is used from here on.
            Bitmap b = Bitmap.createScaledBitmap(bitmap, 300, 240, true);  // 小程序消息封面图片
            if (b != bitmap) {
                bitmap.recycle();
            }
            // The thumbnail bytes come from the scaled bitmap b, never from the recycled source.
            msg.thumbData = FileUtil.parseBmpToBytes(b);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds gives each request its own transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // WXSceneSession sends the message to a chat session.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            api.sendReq(req);
            // key_share_tag is cleared once the request has been handed to WeChat.
            Preference.saveString(this, "key_share_tag", "");
        }
    }
}
