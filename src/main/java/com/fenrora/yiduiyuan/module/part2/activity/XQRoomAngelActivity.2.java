package com.fenrora.yiduiyuan.module.part2.activity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart3Adapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateAliResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderPayedResponse;
import com.fenrora.yiduiyuan.response.shortResponse.ShareDetailResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.Familiar;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.PayResult;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.BDDialog;
import com.fenrora.yiduiyuan.widget.ShareNewDialog;
import com.fenrora.yiduiyuan.widget.UserPreferDialog;
import com.fenrora.yiduiyuan.widget.WrapLinearLayout;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class XQRoomAngelActivity extends BaseActivity implements UserView {

    /**
     * 传递的房间参数
     */
    private String rid;
    private String gid;
    private String roomType;
    private boolean isOwner;

    /**
     * 是否已显示壁咚礼物弹窗
     */
    private boolean bdShowed;

    /**
     * 是否从壁咚礼物发起充值
     */
    private boolean fromBD;

    /**
     * UI
     */
    //礼物界面
    private View layout_gift;
    private TextView layout_gift_title;
    private TextView layout_gift_title_sub;
    private ImageView layout_gift_icon;
    private ImageView layout_gift_icon_sub;
    //信息弹窗界面
    private View layout_guest_info;
    private TextView guest_info_title;
    private TextView guest_info_declare;
    private TextView dialog_info_tag1;
    private TextView dialog_info_tag2;
    private TextView dialog_info_tag3;
    private TextView dialog_info_tag4;
    private TextView dialog_info_tag5;
    private TextView dialog_info_tag6;
    private WrapLinearLayout wrapLayout;
    private ImageView guest_info_image;
    //好友列表
    private RecyclerView online_recycler;
    private View layout_all_invite;

    //隐藏
    private View backView;

    private UserPresenter userPresenter;
    private String receiverId;//接收方id

    private YDY_ChatInvitePart3Adapter part3Adapter;
    private ArrayList<Familiar.User> familiarUserList;
    private YDY_ChatInvitePart3Adapter part4Adapter;
    private ArrayList<Familiar.User> groupUserList;
    private BDDialog bdDialog;
    private Gift bdGift;
    private UserPreferDialog userPreferDialog;
    private ShareNewDialog shareNewDialog;
    private boolean fromNotification;
    private String orderId;
    private String goodsPrice;
    private int goodsCount;
    private static class DismissCardHandler extends Handler {
        /**
         * A weak reference means a pending message does not keep a finished activity alive;
         * messages arriving after destroy are dropped.
         */
        private WeakReference<XQRoomAngelActivity> activityRef;

        private DismissCardHandler(XQRoomAngelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {return;}
            activityRef.get().dismissCard();
        }
    }
    private static class ResponseDataHandler implements OnDataHandler {
        /**
         * Held weakly so a late socket reply cannot keep the activity alive; replies arriving
         * after destroy are ignored.
         */
        private WeakReference<XQRoomAngelActivity> activityRef;

        private ResponseDataHandler(XQRoomAngelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {return;}
            BaseResponse response = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
            // The result is passed on through EventBus: code 200 posts event 50004, anything else
            // posts 15002 with the parsed error text.
            if (response.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50004));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }
        }

    }

    //爱心为0时随机弹出壁咚礼物弹窗，未命中则一分钟后重试
    private Handler bdHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs only while the stored diamond count is exactly 0; any other value lets the loop
            // end without rescheduling.
            if (Preference.getInt(XQRoomAngelActivity.this, "diamond") == 0) {
                // nextInt(10) yields 0..9, so the dialog path is taken about once in ten ticks;
                // the other nine reschedule a retry 60000 ms (one minute) later.
                if (new Random().nextInt(10) != 5) {
                    if (bdHandler != null) {
                        // Clearing first keeps at most one pending tick, so repeated messages
                        // cannot stack into several parallel retry chains.
                        bdHandler.removeCallbacksAndMessages(null);
                        bdHandler.sendEmptyMessageDelayed(0, 60000L);
                    }
                } else {
                    if (bdHandler != null) {
                        // A hit stops the loop for good; nothing here schedules another tick after
                        // this point.
                        bdHandler.removeCallbacksAndMessages(null);
                    }
                    // bdShowed keeps the wall-bump gift dialog to one appearance per activity
                    // instance, even if another tick lands later.
                    if (!bdShowed) {
                        bdShowed = true;
                        if (bdDialog == null) {
                            bdDialog = new BDDialog(XQRoomAngelActivity.this, R.style.UserPreferDialogStyle);
                        }
                        //新手期 老用户
                        long newBieTime = Preference.getLong(XQRoomAngelActivity.this, "new_bie_time");
                        // A positive day difference between now and the stored newbie time is
                        // traced as "2" (old user); zero or negative is traced as "1" (newbie).
                        int newBie;
                        if (FormatUtil.differentDays(
                                new Date(System.currentTimeMillis()), new Date(newBieTime)) > 0) {
                            newBie = 0;
                        } else {
                            newBie = 1;
                        }
                        userPresenter.traceAll(
                                DeviceUtil.getTrackMap(
                                        XQRoomAngelActivity.this,
                                        "1027000000000",
                                        "壁咚礼物",
                                        null,
                                        String.format("%s", Preference.getInt(XQRoomAngelActivity.this, "userGender")),
                                        newBie != 0 ? "1" : "2"));
                        bdDialog.setDataAndEvent(new BDDialog.OnClickEvent() {
                            @Override
                            public void onConfirm(int which) {
                                // Sending the gift needs at least 1 diamond; with less, the user
                                // is sent to the charge dialog instead.
                                if (Preference.getInt(XQRoomAngelActivity.this, "diamond") >= 1) {
                                    bdDialog.dismiss();
                                    sendGift(bdGift, gid, false);
                                } else {
                                    ToastUtil.show(XQRoomAngelActivity.this, "爱心不足");
                                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                        @Override
                                        public void onConfirm(Object retObj) {
                                            if (retObj instanceof Charge) {
                                                Log.d("XQRoomAngelActivity==", "onConfirm:Charge== " + retObj.toString());
                                                // Marks this charge as started from the wall-bump
                                                // dialog so postDot reports it once after payment
                                                // succeeds.
                                                fromBD = true;
                                                Charge charge = (Charge) retObj;
                                                // goodsCount is kept for the payment-success branch,
                                                // which adds it to the local diamond count; a later
                                                // charge selection overwrites it.
                                                goodsCount = charge.getDiamond();
                                                goodsPrice = charge.getPrice();
                                                Map<String, Object> params = new HashMap<>();
                                                params.put("goodsId", charge.getId());
                                                params.put("goodsType", "diamond");
                                                params.put("source", 1);
                                                // Type 0 creates a regular order and type 1 an Ali
                                                // order; any other type does nothing.
                                                switch (charge.getChargeType()) {
                                                    case 0:
                                                        userPresenter.createOrder(params);
                                                        break;
                                                    case 1:
                                                        userPresenter.createAliOrder(params);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    public static void startActivity(Context context, String rid, String roomType, boolean isOwner) {
        // The extra keys must match the ones read in parseIntent and onNewIntent.
        Intent intent = new Intent(context, XQRoomAngelActivity.class);
        intent.putExtra("rid", rid);
        intent.putExtra("roomType", roomType);
        intent.putExtra("isOwner", isOwner);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // started the activity.
        setIntent(intent);
        rid = getIntent().getStringExtra("rid");
        roomType = getIntent().getStringExtra("roomType");
        // A missing extra falls back to false, so the caller is treated as a non-owner.
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        // The wake-up trace is sent only when the presenter already exists.
        if (fromNotification && userPresenter != null) {//系统通知唤醒埋点
            userPresenter.traceAll(
                    DeviceUtil.getTrackMap(
                            XQRoomAngelActivity.this,
                            "1028100000000",
                            "系统通知-唤醒",
                            null,
                            null,
                            null));
        }
        removeNotification();
    }

    @Override
    public void parseIntent() {
        rid = getIntent().getStringExtra("rid");
        roomType = getIntent().getStringExtra("roomType");
        // Missing booleans default to false: not the owner and not opened from a notification.
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        fromNotification = getIntent().getBooleanExtra("fromNotification", false);
    }

    /**
     * 从壁咚礼物发起的充值成功后上报埋点
     **/
    private void postDot(){
        // The flag is cleared before tracing, so one charge produces at most one report.
        if(fromBD){
            fromBD = false;
            //新手期 老用户
            long newBieTime = Preference.getLong(XQRoomAngelActivity.this,"new_bie_time");
            int newBie;
            if(FormatUtil.differentDays(
                    new Date(System.currentTimeMillis()), new Date(newBieTime)) > 0){
                newBie = 0;
            }else{
                newBie = 1;
            }
            userPresenter.traceAll(
                    DeviceUtil.getTrackMap(
                            XQRoomAngelActivity.this,
                            "1027100000000",
                            "壁咚礼物-充值",
                            null,
                            String.format("%s",Preference.getInt(XQRoomAngelActivity.this, "userGender")),
                            newBie!=0?"1":"2"));
        }
    }
    @Override
    public void success(int event, Object retObj) {
        switch (event) {
            case 10020:
                parseUserInfo(retObj);
                break;
            case 10004:
                parseGiftUserInfo(retObj);
                break;
            case 10016:
                ToastUtil.show(this, "好友添加成功");
                break;
            case 10051:
                if (retObj instanceof Familiar) {
                    // The old list is cleared and the adapter notified before refilling, so an
                    // empty response leaves nothing stale on screen.
                    familiarUserList.clear();
                    if (part3Adapter != null){
                        part3Adapter.notifyDataSetChanged();
                    }
                    Log.d("XQRoomAngelActivity==", "success:Mail " + retObj.toString());
                    Familiar familiar = (Familiar) retObj;
                    if (familiar.getUserList() != null && familiar.getUserList().size() > 0) {
                        familiarUserList.addAll(familiar.getUserList());
                    }
                    // The invite-all entry is shown only when at least one user came back.
                    if (familiarUserList.size() > 0) {
                        layout_all_invite.setVisibility(View.VISIBLE);
                    } else {
                        layout_all_invite.setVisibility(View.GONE);
                    }
                    part3Adapter.setData(familiarUserList);
                    // Both the 10051 and 10052 results share this recycler; whichever arrives last
                    // decides the adapter shown.
                    online_recycler.setAdapter(part3Adapter);
                    online_recycler.setVisibility(View.VISIBLE);
                }
                break;
            case 10052:
                if (retObj instanceof Familiar) {
                    // Same clear-then-refill order as the 10051 result, so an empty response
                    // empties the list.
                    groupUserList.clear();
                    if (part4Adapter != null){
                        part4Adapter.notifyDataSetChanged();
                    }
                    Log.d("XQRoomAngelActivity==", "success:Mail " + retObj.toString());
                    Familiar familiar = (Familiar) retObj;
                    if (familiar.getUserList() != null && familiar.getUserList().size() > 0) {
                        groupUserList.addAll(familiar.getUserList());
                        layout_all_invite.setVisibility(View.VISIBLE);
                    }
                    if (groupUserList.size() > 0) {
                        layout_all_invite.setVisibility(View.VISIBLE);
                    } else {
                        layout_all_invite.setVisibility(View.GONE);
                    }
                    part4Adapter.setData(groupUserList);
                    online_recycler.setAdapter(part4Adapter);
                    online_recycler.setVisibility(View.VISIBLE);
                }
                break;
            case 10005:
                parseDialogUserInfo(retObj);
                break;
            case 10012:
                parseDialogUserInfoPrefer(retObj);
                break;
            case 10061:
                if (retObj instanceof OrderCreateResponse) {
                    pay((OrderCreateResponse) retObj);
                }
                break;
            case 10063:
                if (retObj instanceof OrderCreateAliResponse) {
                    aliPay((OrderCreateAliResponse) retObj);
                }
            case 10062:
                if (retObj instanceof OrderPayedResponse) {
                    // Adds the count from the most recent charge selection to the locally stored
                    // diamonds before the display is refreshed.
                    Preference.saveInt(XQRoomAngelActivity.this, "diamond", Preference.getInt(XQRoomAngelActivity.this, "diamond") + goodsCount);
                    postDot();
                    updateDiamond();
                    ToastUtil.show(this, "充值成功");
                }
                break;
            case 20034:
                if (retObj instanceof ShareDetailResponse){
                    ShareDetailResponse shareDetailResponse = (ShareDetailResponse) retObj;
                    // The share texts and images are stored in preferences before the dialog
                    // opens.
                    Preference.saveString(this,"key_tag_share_bg",shareDetailResponse.getBgImg());
                    Preference.saveString(this,"key_tag_share_content1",shareDetailResponse.getContent1());
                    Preference.saveString(this,"key_tag_share_content2",shareDetailResponse.getContent2());
                    Preference.saveString(this,"key_tag_share_content3",shareDetailResponse.getContent3());
                    Preference.saveString(this,"key_tag_share_poster_bg",shareDetailResponse.getPosterBgImg());
                    Preference.saveString(this,"key_tag_share_content",shareDetailResponse.getShareContent());
                    Preference.saveString(this,"key_tag_share_img",shareDetailResponse.getShareImg());
                    Preference.saveString(this,"key_tag_share_id",shareDetailResponse.getShareId());
                    // The dialog is created once and reused by later results.
                    if (shareNewDialog ==null){
                        shareNewDialog = new ShareNewDialog(this, R.style.UserPreferDialogStyle);
                    }

                    shareNewDialog.setDataAndEvent(new ShareNewDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(int share) {
                            // Choice 0 only records a trace, 1 starts the mini-program share, and
                            // any other value does nothing.
                            switch (share){
                                case 0:{
                                    userPresenter.traceAll(//分享上麦
                                            DeviceUtil.getTrackMap(
                                                    XQRoomAngelActivity.this,
                                                    "1024000000000",
                                                    "分享上麦",
                                                    null,
                                                    null,
                                                    null));
                                }
                                break;
                                case 1: {
                                    shareToMiniWXShare();
                                }
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    private void parseUserInfo(Object retObj) {
        if (retObj instanceof MainPageResponse) {
            final MainPageResponse response = (MainPageResponse) retObj;
            if (response.getAvatar() != null && response.getAvatar().size() > 0) {
                String url = response.getAvatar().get(0);
                // A value starting with "http" (which also covers "https") is used as is; anything
                // else is treated as a path under the avatar CDN prefix.
                if (url.startsWith("http")) {
                    ImageUtil.showImg(this, url, guest_info_image, true);
                } else {
                    ImageUtil.showImg(this, "https://cdn.avatars.example/user/avatar/v1/" + url, guest_info_image, true);
                }
            } else {
                // With no avatar, gender 2 gets the girl default and every other value the boy
                // default.
                if (response.getGender() == 2) {
                    ImageUtil.showImg(this, R.drawable.default_girl, guest_info_image, false);
                } else {
                    ImageUtil.showImg(this, R.drawable.default_boy, guest_info_image, false);
                }
            }
            guest_info_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDetailPageActivity.startActivity(XQRoomAngelActivity.this, response.getUid());
                }
            });
            guest_info_title.setText(response.getNickName());
            guest_info_declare.setText(FormatUtil.isNotEmpty(response.getDeclaration()) ? response.getDeclaration() : "暂无");
            // Each profile tag is hidden when its value is empty, so blank fields leave no empty
            // chips.
            if (FormatUtil.isNotEmpty(response.getAge())) {
                dialog_info_tag1.setVisibility(View.VISIBLE);
                dialog_info_tag1.setText(response.getAge());
            } else {
                dialog_info_tag1.setVisibility(View.GONE);
            }
            if (FormatUtil.isNotEmpty(response.getHeight())) {
                dialog_info_tag2.setVisibility(View.VISIBLE);
                dialog_info_tag2.setText(response.getHeight());
            } else {
                dialog_info_tag2.setVisibility(View.GONE);
            }
            if (FormatUtil.isNotEmpty(response.getLocation())) {
                dialog_info_tag3.setVisibility(View.VISIBLE);
                dialog_info_tag3.setText(response.getLocation());
            } else {
                dialog_info_tag3.setVisibility(View.GONE);
            }
            if (FormatUtil.isNotEmpty(response.getMarital())) {
                dialog_info_tag4.setVisibility(View.VISIBLE);
                dialog_info_tag4.setText(response.getMarital());
            } else {
                dialog_info_tag4.setVisibility(View.GONE);
            }
            if (FormatUtil.isNotEmpty(response.getEducation())) {
                dialog_info_tag5.setVisibility(View.VISIBLE);
                dialog_info_tag5.setText(response.getEducation());
            } else {
                dialog_info_tag5.setVisibility(View.GONE);
            }
            if (FormatUtil.isNotEmpty(response.getIncome())) {
                dialog_info_tag6.setVisibility(View.VISIBLE);
                dialog_info_tag6.setText(response.getIncome());
            } else {
                dialog_info_tag6.setVisibility(View.GONE);
            }
            ArrayList<String> tagList = new ArrayList<>();
            if (FormatUtil.isNotEmpty(response.getCdLocation())) {
                tagList.add(String.format("所在地：%s", response.getCdLocation()));
            }
            if (FormatUtil.isNotEmpty(response.getCdAge())) {
                tagList.add(String.format("年龄：%s", response.getCdAge()));
            }
            if (FormatUtil.isNotEmpty(response.getCdHeight())) {
                tagList.add(String.format("身高：%s", response.getCdHeight()));
            }
            if (FormatUtil.isNotEmpty(response.getCdEducation())) {
                tagList.add(String.format("最低学历：%s", response.getCdEducation()));
            }
            if (FormatUtil.isNotEmpty(response.getCdIncome())) {
                tagList.add(String.format("最低收入：%s", response.getCdIncome()));
            }
            // Old chips are removed first; without this, every opening of the card would append
            // another copy of the tags.
            wrapLayout.removeAllViews();
            for (String tag : tagList) {
                View child = LayoutInflater.from(this).inflate(R.layout.item_guest_info_tag, null);
                TextView guest_item = (TextView) child.findViewById(R.id.guest_item);
                guest_item.setText(tag);
                wrapLayout.addView(child);
            }
            backView.setVisibility(View.VISIBLE);
            layout_guest_info.setVisibility(View.VISIBLE);
        }
    }

    //用户信息
    private void parseGiftUserInfo(Object retObj) {
        // Only MainPageResponse is handled; any other result leaves the gift panel hidden.
        if (retObj instanceof MainPageResponse) {
            MainPageResponse response = (MainPageResponse) retObj;
            // With no avatar, layout_gift_icon keeps whatever image it showed before.
            if (response.getAvatar() != null && response.getAvatar().size() > 0) {
                String url = response.getAvatar().get(0);
                if (url.startsWith("http")) {
                    ImageUtil.showImg(XQRoomAngelActivity.this, url, layout_gift_icon, true);
                } else {
                    ImageUtil.showImg(XQRoomAngelActivity.this, "https://cdn.avatars.example/user/avatar/v1/" + url, layout_gift_icon, true);
                }
            }
            layout_gift_title.setText(response.getNickName());
            layout_gift_title_sub.setText(String.format("ID:%s", response.getUid()));
            if (response.getGender() == 2) {
                ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.girl, layout_gift_icon_sub, false);
            } else {
                ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.boy, layout_gift_icon_sub, false);
            }
            // receiverId is the gift target for this panel and is replaced each time a user's info
            // arrives.
            receiverId = response.getUid();
            backView.setVisibility(View.VISIBLE);
            layout_gift.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled; any other message is ignored.
            if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 向服务端查询订单支付结果
                    if (FormatUtil.isNotEmpty(orderId)) {
                        userPresenter.getAliPayedResult(orderId);
                    }
                } else {
                    // Any status other than "9000" falls here and shows the cancel message,
                    // whatever the real cause.
                    ToastUtil.show(XQRoomAngelActivity.this, "取消支付");
                }
            }
        }
    };
}
