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

public class XQRoomAudioActivity extends BaseActivity implements UserView {
    private String rid;
    private String roomType;
    private String gid;
    private Gift bdGift;
    private boolean bdShowed;
    private BDDialog bdDialog;
    private View backView;
    private TextView dialog_info_tag1;
    private TextView dialog_info_tag2;
    private TextView dialog_info_tag3;
    private TextView dialog_info_tag4;
    private TextView dialog_info_tag5;
    private TextView dialog_info_tag6;
    private ArrayList<Familiar.User> familiarUserList;
    private ArrayList<Familiar.User> groupUserList;
    private int goodsCount;
    private String goodsPrice;
    private TextView guest_info_declare;
    private ImageView guest_info_image;
    private TextView guest_info_title;
    private View layout_all_invite;
    private View layout_gift;
    private ImageView layout_gift_icon;
    private ImageView layout_gift_icon_sub;
    private TextView layout_gift_title;
    private TextView layout_gift_title_sub;
    private View layout_guest_info;
    private RecyclerView online_recycler;
    private String orderId;
    private YDY_ChatInvitePart3Adapter part3Adapter;
    private YDY_ChatInvitePart3Adapter part4Adapter;
    private String receiverId;
    private ShareNewDialog shareNewDialog;
    private UserPreferDialog userPreferDialog;
    private UserPresenter userPresenter;
    private WrapLinearLayout wrapLayout;

    private boolean isOwner;
    //是否从push进来的
    private boolean fromNotification;
    private boolean fromBD;

    // Checks once a minute while the user has no diamonds; on a random hit shows the gift dialog once
    private Handler bdHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With one or more diamonds the check neither re-arms nor shows anything, so polling
            // stops for good until a new message is sent.
            if (Preference.getInt(XQRoomAudioActivity.this, "diamond") == 0) {
                // nextInt(10) yields 0..9, so each check has a 1 in 10 chance of showing the
                // dialog; the other 9 in 10 re-arm the check 60 seconds later.
                if (new Random().nextInt(10) != 5) {
                    if (bdHandler != null) {
                        // Clearing pending messages before re-sending keeps at most one check
                        // queued, so repeated handling never stacks timers.
                        bdHandler.removeCallbacksAndMessages(null);
                        bdHandler.sendEmptyMessageDelayed(0, 60000L);
                    }
                } else {
                    // On a hit the timer is cancelled before the dialog logic, so no further
                    // checks run after a hit.
                    if (bdHandler != null) {
                        bdHandler.removeCallbacksAndMessages(null);
                    }
                    // bdShowed is never reset here, so the gift dialog opens at most once per
                    // activity instance even if the handler is started again.
                    if (!bdShowed) {
                        bdShowed = true;
                        if (bdDialog == null) {
                            bdDialog = new BDDialog(XQRoomAudioActivity.this, R.style.UserPreferDialogStyle);
                        }
                        long time = Preference.getLong(XQRoomAudioActivity.this, "new_bie_time");
                        // newBie is true when differentDays returns zero or less for now against
                        // the stored time; it is sent as "1", otherwise "2".
                        boolean newBie = FormatUtil.differentDays(new Date(System.currentTimeMillis()), new Date(time)) <= 0;
                        userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomAudioActivity.this, "1027000000000", "壁咚礼物", null, String.format("%s", Preference.getInt(XQRoomAudioActivity.this, "userGender")), newBie ? "1" : "2"));
                        bdDialog.setDataAndEvent(new BDDialog.OnClickEvent() {
                            @Override
                            public void onConfirm(int which) {
                                // Sending the gift needs at least 1 diamond in the local
                                // preference; below that the charge dialog is offered instead.
                                if (Preference.getInt(XQRoomAudioActivity.this, "diamond") >= 1) {
                                    bdDialog.dismiss();
                                    sendGift(bdGift, gid, false);
                                } else {
                                    ToastUtil.show(XQRoomAudioActivity.this, "爱心不足");
                                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                        @Override
                                        public void onConfirm(Object object) {
                                            if (object instanceof Charge) {
                                                Log.d("XQRoomAudioActivity==", "onConfirm:Charge== " + object.toString());
                                                // Marks this charge as started from the gift dialog
                                                // so postDot sends the recharge trace once the
                                                // payment is confirmed.
                                                fromBD = true;
                                                Charge charge = (Charge) object;
                                                // goodsCount is kept until the paid response arrives
                                                // and is then added to the local diamond count; a
                                                // later charge choice overwrites it.
                                                goodsCount = charge.getDiamond();
                                                goodsPrice = charge.getPrice();
                                                Map<String, Object> params = new HashMap<>();
                                                params.put("goodsId", charge.getId());
                                                params.put("goodsType", "diamond");
                                                params.put("source", 1);
                                                // Only types 0 and 1 create an order; any other
                                                // charge type is ignored without a request or a
                                                // message.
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

    /**
     * The extras set here use the same keys that parseIntent reads; fromNotification is not set,
     * so it reads as false.
     */
    public static void startActivity(Context context, String rid, String roomType, boolean isOwner) {
        Intent intent = new Intent(context, XQRoomAudioActivity.class);
        intent.putExtra("rid", rid);
        intent.putExtra("roomType", roomType);
        intent.putExtra("isOwner", isOwner);
        context.startActivity(intent);
    }

    /**
     * The trace is skipped when the presenter is not yet created.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        rid = getIntent().getStringExtra("rid");
        roomType = getIntent().getStringExtra("roomType");
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        fromNotification = getIntent().getBooleanExtra("fromNotification", false);
        if (fromNotification && userPresenter != null) {
            userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1028100000000", "系统通知-唤醒", null, null, null));
        }
        removeNotification();
    }

    @Override
    public void parseIntent() {
        // Missing extras default to null for the strings and false for both flags.
        rid = getIntent().getStringExtra("rid");
        roomType = getIntent().getStringExtra("roomType");
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        fromNotification = getIntent().getBooleanExtra("fromNotification", false);
    }

    private void postDot() {
        if (fromBD) {
            // Cleared before tracing so a second paid response for the same flow does not send the
            // trace again.
            fromBD = false;
            long time = Preference.getLong(this, "new_bie_time");
            boolean newBie = FormatUtil.differentDays(new Date(System.currentTimeMillis()), new Date(time)) <= 0;
            userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1027100000000", "壁咚礼物-充值", null, String.format("%s", Preference.getInt(this, "userGender")), newBie ? "1" : "2"));
        }
    }

    @Override
    public void success(int rspCode, Object object) {
        // Dispatches presenter results by request code; unknown codes are ignored.
        switch (rspCode) {
            case 10061:
                if (object instanceof OrderCreateResponse) {
                    OrderCreateResponse orderCreateResponse = (OrderCreateResponse) object;
                    pay(orderCreateResponse);
                }
                break;
            case 10020:
                parseUserInfo(object);
                break;
            case 10004:
                parseGiftUserInfo(object);
                break;
            case 10005:
                parseDialogUserInfo(object);
                break;
            case 10012:
                parseDialogUserInfoPrefer(object);
                break;
            case 10016:
                ToastUtil.show(this, "好友添加成功");
                break;
            case 10051:
                if (object instanceof Familiar) {
                    // The list is cleared first so repeated responses replace the entries instead
                    // of adding to them.
                    familiarUserList.clear();
                    Log.d("XQRoomAudioActivity==", "success:Mail " + object.toString());
                    Familiar familiar = (Familiar) object;
                    if (familiar.getUserList() != null && familiar.getUserList().size() > 0) {
                        familiarUserList.addAll(familiar.getUserList());
                    }
                    if (familiarUserList.size() > 0) {
                        layout_all_invite.setVisibility(View.VISIBLE);
                    } else {
                        layout_all_invite.setVisibility(View.GONE);
                    }
                    // This list and the group list share online_recycler, so whichever response
                    // arrives last decides which adapter is shown.
                    part3Adapter.setData(familiarUserList);
                    online_recycler.setAdapter(part3Adapter);
                    online_recycler.setVisibility(View.VISIBLE);
                }
                break;
            case 10052:
                if (object instanceof Familiar) {
                    groupUserList.clear();
                    Log.d("XQRoomAudioActivity==", "success:Mail " + object.toString());
                    Familiar familiar = (Familiar) object;
                    if (familiar.getUserList() != null && familiar.getUserList().size() > 0) {
                        groupUserList.addAll(familiar.getUserList());
                        layout_all_invite.setVisibility(View.VISIBLE);
                    }
                    // The invite layout is shown only while the group list has entries and hidden
                    // when the response is empty or has no list.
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
            case 10063:
                if (object instanceof OrderCreateAliResponse) {
                    OrderCreateAliResponse orderCreateResponse = (OrderCreateAliResponse) object;
                    aliPay(orderCreateResponse);
                }
            case 10062:
                if (object instanceof OrderPayedResponse) {
                    // The local balance is increased by goodsCount from the last chosen charge,
                    // not by an amount read from this response.
                    Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") + goodsCount);
                    // postDot runs before updateDiamond; it only traces when fromBD is set and
                    // clears it, so each gift-dialog recharge is traced once.
                    postDot();
                    updateDiamond();
                    ToastUtil.show(this, "充值成功");
                }
                break;
            case 20034:
                if (object instanceof ShareDetailResponse) {
                    ShareDetailResponse response = (ShareDetailResponse) object;
                    // The share fields are stored in preferences before the dialog is set up, so
                    // the share actions read the latest server values.
                    Preference.saveString(this, "key_tag_share_bg", response.getBgImg()); //背景图
                    Preference.saveString(this, "key_tag_share_content1", response.getContent1());
                    Preference.saveString(this, "key_tag_share_content2", response.getContent2());
                    Preference.saveString(this, "key_tag_share_content3", response.getContent3());
                    Preference.saveString(this, "key_tag_share_poster_bg", response.getPosterBgImg()); //生成海報背景
                    Preference.saveString(this, "key_tag_share_content", response.getShareContent()); //分享內容
                    Preference.saveString(this, "key_tag_share_img", response.getShareImg()); //分享圖片
                    Preference.saveString(this, "key_tag_share_id", response.getShareId()); //分享code
                    if (shareNewDialog == null) {
                        shareNewDialog = new ShareNewDialog(this, R.style.UserPreferDialogStyle);
                    }
                    shareNewDialog.setDataAndEvent(new ShareNewDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(int which) {
                            // Choice 0 is only traced here; choice 1 starts the mini-program
                            // share.
                            switch (which) {
                                case 0:
                                    userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomAudioActivity.this, "1024000000000", "分享上麦", null, null, null));
                                    break;
                                case 1:
                                    shareToMiniWXShare();
                                    break;
                            }
                        }
                    });
                }
                break;
        }
    }

    private void parseUserInfo(Object object) {
        if (object instanceof MainPageResponse) {
            MainPageResponse response = (MainPageResponse) object;
            // Only the first avatar is used; a value not starting with "http" is treated as a path
            // and prefixed with the CDN base.
            if (response.getAvatar() != null && response.getAvatar().size() > 0) {
                String avatar = (String) response.getAvatar().get(0);
                if (avatar.startsWith("http")) {
                    ImageUtil.showImg(this, avatar, guest_info_image, true);
                } else {
                    ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + avatar, guest_info_image, true);
                }
            } else if (response.getGender() == 2) {
                ImageUtil.showImg(this, R.drawable.default_girl, guest_info_image, false);
            } else {
                ImageUtil.showImg(this, R.drawable.default_boy, guest_info_image, false);
            }
            guest_info_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDetailPageActivity.startActivity(XQRoomAudioActivity.this, response.getUid());
                }
            });
            guest_info_title.setText(response.getNickName());
            guest_info_declare.setText(FormatUtil.isNotEmpty(response.getDeclaration()) ? response.getDeclaration() : "暂无");
            // Each tag is hidden when its value is empty so no blank chips remain from an earlier
            // user.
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
            // Condition tags are added in a fixed order: location, age, height, education, income;
            // empty ones are skipped.
            ArrayList<String> list = new ArrayList<>();
            if (FormatUtil.isNotEmpty(response.getCdLocation())) {
                list.add(String.format("所在地：%s", response.getCdLocation()));
            }
            if (FormatUtil.isNotEmpty(response.getCdAge())) {
                list.add(String.format("年龄：%s", response.getCdAge()));
            }
            if (FormatUtil.isNotEmpty(response.getCdHeight())) {
                list.add(String.format("身高：%s", response.getCdHeight()));
            }
            if (FormatUtil.isNotEmpty(response.getCdEducation())) {
                list.add(String.format("最低学历：%s", response.getCdEducation()));
            }
            if (FormatUtil.isNotEmpty(response.getCdIncome())) {
                list.add(String.format("最低收入：%s", response.getCdIncome()));
            }
            // Old tags are removed first, since this method can run again for another user on the
            // same layout.
            wrapLayout.removeAllViews();
            for (String tag : list) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_guest_info_tag, null);
                ((TextView) view.findViewById(R.id.guest_item)).setText(tag);
                wrapLayout.addView(view);
            }
            backView.setVisibility(View.VISIBLE);
            layout_guest_info.setVisibility(View.VISIBLE);
        }
    }

    private void parseGiftUserInfo(Object object) {
        if (object instanceof MainPageResponse) {
            MainPageResponse response = (MainPageResponse) object;
            // With no avatar the icon keeps whatever image it already had; only the gender badge
            // below is always set.
            if (response.getAvatar() != null && response.getAvatar().size() > 0) {
                String avatar = (String) response.getAvatar().get(0);
                if (avatar.startsWith("http")) {
                    ImageUtil.showImg(this, avatar, layout_gift_icon, true);
                } else {
                    ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + avatar, layout_gift_icon, true);
                }
            }
            layout_gift_title.setText(response.getNickName());
            layout_gift_title_sub.setText(String.format("ID:%s", response.getUid()));
            if (response.getGender() == 2) {
                ImageUtil.showImg(this, R.drawable.girl, layout_gift_icon_sub, false);
            } else {
                ImageUtil.showImg(this, R.drawable.boy, layout_gift_icon_sub, false);
            }
            // receiverId is taken from the shown user so a later gift goes to the person on this
            // card.
            receiverId = response.getUid();
            backView.setVisibility(View.VISIBLE);
            layout_gift.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // The SDK result alone does not credit anything; the order is checked with the
                    // server, and only when an order id is known.
                    if(FormatUtil.isNotEmpty(orderId)){
                        userPresenter.getAliPayedResult(orderId);
                    }
                } else {
                    ToastUtil.show(XQRoomAudioActivity.this, "取消支付");
                }
            }
        }
    };

    //支付宝支付
    private static final int SDK_PAY_FLAG = 1;


    /**
     * Holds the activity weakly so a queued dismiss message does not keep a finished activity
     * alive; destroyed activities are skipped.
     */
    private static class CardDismissHandler extends Handler {
        private WeakReference<XQRoomAudioActivity> activityRef;

        private CardDismissHandler(XQRoomAudioActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().dismissCard();
            }
        }
    }

    /**
     * Same weak-reference rule as the dismiss handler; room data arriving after destruction is
     * dropped.
     */
    private static class RoomDataHandler implements OnDataHandler {
        private WeakReference<XQRoomAudioActivity> activityRef;

        private RoomDataHandler(XQRoomAudioActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                // Code 200 posts event 50004; any other code posts 15002 with the parsed error
                // text.
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

}
