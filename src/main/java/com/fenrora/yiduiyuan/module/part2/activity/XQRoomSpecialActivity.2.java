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
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart3OldAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateAliResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderPayedResponse;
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

public class XQRoomSpecialActivity extends BaseActivity implements UserView {
    private RecyclerView online_recycler;
    private String rid, roomType, gid;
    private boolean isOwner;

    private boolean fromNotification;
    private boolean bdShowed;
    private boolean fromBD;
    private Gift bdGift;
    private UserPresenter userPresenter;

    private ArrayList<Familiar.User> groupUserList;
    private ArrayList<Familiar.User> familiarUserList;
    private YDY_ChatInvitePart3OldAdapter part3Adapter;
    private YDY_ChatInvitePart3OldAdapter part4Adapter;
    private View layout_all_invite;

    private View layout_gift;
    private ImageView layout_gift_icon, layout_gift_icon_sub;
    private TextView layout_gift_title, layout_gift_title_sub;
    private String receiverId;//礼物接收者

    private View layout_guest_info;
    private ImageView guest_info_image;
    private TextView guest_info_title, guest_info_declare;
    private TextView dialog_info_tag1, dialog_info_tag2, dialog_info_tag3, dialog_info_tag4, dialog_info_tag5, dialog_info_tag6;
    private WrapLinearLayout wrapLayout;

    private UserPreferDialog userPreferDialog;

    private View backView;

    private BDDialog bdDialog;

    private int goodsCount;
    private String goodsPrice;
    private String orderId;

    /**
     * The extra keys here must match those read in parseIntent; fromNotification is not set here,
     * so it reads false.
     */
    public static void startActivity(Context context, String rid, String roomType, boolean isOwner) {
        Intent intent = new Intent(context, XQRoomSpecialActivity.class);
        intent.putExtra("rid", rid);
        intent.putExtra("roomType", roomType);
        intent.putExtra("isOwner", isOwner);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        rid = this.getIntent().getStringExtra("rid");
        roomType = this.getIntent().getStringExtra("roomType");
        isOwner = this.getIntent().getBooleanExtra("isOwner", false);
        fromNotification = this.getIntent().getBooleanExtra("fromNotification", false);
        // The wake-up trace is skipped if the presenter has not been created yet.
        if (fromNotification && userPresenter != null) {
            userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomSpecialActivity.this, "1028100000000", "系统通知-唤醒",
                    null, null, null));
        }
        removeNotification();
    }

    @Override
    public void parseIntent() {
        rid = this.getIntent().getStringExtra("rid");
        roomType = this.getIntent().getStringExtra("roomType");
        isOwner = this.getIntent().getBooleanExtra("isOwner", false);
        fromNotification = this.getIntent().getBooleanExtra("fromNotification", false);
    }

    /**
     * This runs at most once per recharge started from the 壁咚 dialog, because it clears fromBD
     * before tracing.
     */
    private void postDot() {
        if (fromBD) {
            fromBD = false;
            // A tag of "2" marks a positive day count from differentDays against the stored
            // new_bie_time, and "1" marks zero or negative.
            long date = Preference.getLong(XQRoomSpecialActivity.this, "new_bie_time");
            int days = FormatUtil.differentDays(new Date(System.currentTimeMillis()), new Date(date));
            String tag;
            if (days > 0)
                tag = "2";
            else
                tag = "1";
            userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomSpecialActivity.this, "1027100000000", "壁咚礼物-充值", null,
                    String.format("%s", Integer.valueOf(Preference.getInt(XQRoomSpecialActivity.this, "userGender"))),
                    tag
            ));
        }
    }

    @Override
    public void success(int code, Object response) {
        switch (code) {
            case 10020://点击他人头像
                parseUserInfo(response);
                break;
            case 10051://常联系
                if (response instanceof Familiar) {
                    // The list is cleared and the adapter told before refilling, so the adapter
                    // never shows the old contacts next to the new ones.
                    familiarUserList.clear();

                    if (part3Adapter != null)
                        part3Adapter.notifyDataSetChanged();

                    Log.d("XQSpecial==", "success:Mail " + response.toString());
                    Familiar familiar = (Familiar) response;
                    if (familiar.getUserList() != null && familiar.getUserList().size() > 0) {
                        familiarUserList.addAll(familiar.getUserList());
                    }
                    // The invite-all control shows only when the server returned at least one
                    // user.
                    if (familiarUserList.size() > 0)
                        layout_all_invite.setVisibility(View.VISIBLE);
                    else
                        layout_all_invite.setVisibility(View.GONE);

                    part3Adapter.setData(familiarUserList);
                    online_recycler.setAdapter(part3Adapter);

                    online_recycler.setVisibility(View.VISIBLE);
                }
                break;
            case 10052://常去群
                if (response instanceof Familiar) {
                    groupUserList.clear();

                    if (part4Adapter != null)
                        part4Adapter.notifyDataSetChanged();

                    Log.d("XQSpecial==", "success:Mail " + response.toString());
                    Familiar group = (Familiar) response;
                    // The visibility check below runs again whatever happens here, so the final
                    // state follows the list size.
                    if (group.getUserList() != null && group.getUserList().size() > 0) {
                        groupUserList.addAll(group.getUserList());
                        layout_all_invite.setVisibility(View.VISIBLE);
                    }
                    if (groupUserList.size() > 0)
                        layout_all_invite.setVisibility(View.VISIBLE);
                    else
                        layout_all_invite.setVisibility(View.GONE);

                    part4Adapter.setData(groupUserList);
                    // Both lists share online_recycler; the last response to arrive decides which
                    // adapter it shows.
                    online_recycler.setAdapter(part4Adapter);

                    online_recycler.setVisibility(View.VISIBLE);
                }
                break;
            case 10005:
                parseDialogUserInfo(response);
                break;
            case 10012:
                parseDialogUserInfoPrefer(response);
                break;
            case 10004:
                parseGiftUserInfo(response);
                break;
            case 10016:
                ToastUtil.show(this, "好友添加成功");
                break;
            case 10061:
                if (response instanceof OrderCreateResponse) {
                    OrderCreateResponse data = (OrderCreateResponse) response;
                    pay(data);
                }
                break;
            case 10063:
                if (response instanceof OrderCreateAliResponse) {
                    OrderCreateAliResponse data = (OrderCreateAliResponse) response;
                    aliPay(data);
                }
            // With no break, case 10063 continues into 10062; the OrderPayedResponse check there
            // keeps an Ali order response from crediting diamonds.
            case 10062:
                if (response instanceof OrderPayedResponse) {
                    // The credit is local and uses goodsCount from the last chosen charge, so a
                    // balance of 0 after buying a 60-diamond pack becomes 60 before any server
                    // refresh.
                    Preference.saveInt(XQRoomSpecialActivity.this, "diamond", Preference.getInt(XQRoomSpecialActivity.this, "diamond") + goodsCount);
                    // Only a recharge started from the 壁咚 dialog leaves fromBD set, so only those
                    // payments add the recharge trace.
                    postDot();
                    updateDiamond();
                    ToastUtil.show(this, "充值成功");
                }
                break;
        }
    }

    private void parseUserInfo(Object o) {
        if (o instanceof MainPageResponse) {
            MainPageResponse response = (MainPageResponse) o;
            if (response.getAvatar() != null && response.getAvatar().size() > 0) {
                String avatar = (String) response.getAvatar().get(0);
                // A "http" prefix also matches "https"; any other value is taken as a path under
                // the avatar CDN, for example "a.jpg" becomes ".../avatar/v1/a.jpg".
                if (avatar.startsWith("http")) {
                    ImageUtil.showImg(XQRoomSpecialActivity.this, avatar, guest_info_image, true);
                } else {
                    ImageUtil.showImg(XQRoomSpecialActivity.this,
                            "https://avatar-cdn.example/user/avatar/v1/" + avatar, guest_info_image, true);
                }
            } else {
                // Gender 2 gets the girl placeholder; every other value, including an unset one,
                // gets the boy placeholder.
                if (response.getGender() == 2)
                    ImageUtil.showImg(XQRoomSpecialActivity.this, R.drawable.default_girl, guest_info_image, false);
                else
                    ImageUtil.showImg(XQRoomSpecialActivity.this, R.drawable.default_boy, guest_info_image, false);
            }

            guest_info_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDetailPageActivity.startActivity(XQRoomSpecialActivity.this, response.getUid());
                }
            });

            guest_info_title.setText(response.getNickName());
            guest_info_declare.setText(FormatUtil.isNotEmpty(response.getDeclaration()) ? response.getDeclaration() : "暂无");


            if (FormatUtil.isNotEmpty(response.getAge())) {
                dialog_info_tag1.setVisibility(View.VISIBLE);
                dialog_info_tag1.setText(response.getAge());
            } else
                dialog_info_tag1.setVisibility(View.GONE);

            if (FormatUtil.isNotEmpty(response.getHeight())) {
                dialog_info_tag2.setVisibility(View.VISIBLE);
                dialog_info_tag2.setText(response.getHeight());
            } else
                dialog_info_tag2.setVisibility(View.GONE);

            if (FormatUtil.isNotEmpty(response.getLocation())) {
                dialog_info_tag3.setVisibility(View.VISIBLE);
                dialog_info_tag3.setText(response.getLocation());
            } else
                dialog_info_tag3.setVisibility(View.GONE);

            if (FormatUtil.isNotEmpty(response.getMarital())) {
                dialog_info_tag4.setVisibility(View.VISIBLE);
                dialog_info_tag4.setText(response.getMarital());
            } else
                dialog_info_tag4.setVisibility(View.GONE);

            if (FormatUtil.isNotEmpty(response.getEducation())) {
                dialog_info_tag5.setVisibility(View.VISIBLE);
                dialog_info_tag5.setText(response.getEducation());
            } else
                dialog_info_tag5.setVisibility(View.GONE);

            if (FormatUtil.isNotEmpty(response.getIncome())) {
                dialog_info_tag6.setVisibility(View.VISIBLE);
                dialog_info_tag6.setText(response.getIncome());
            } else
                dialog_info_tag6.setVisibility(View.GONE);


            // Only non-empty partner conditions become tags, so a user with none gets an empty
            // wrapLayout.
            ArrayList<String> infoArr = new ArrayList<>();

            if (FormatUtil.isNotEmpty(response.getCdLocation())) {
                infoArr.add(String.format("所在地：%s", response.getCdLocation()));
            }
            if (FormatUtil.isNotEmpty(response.getCdAge())) {
                infoArr.add(String.format("年龄：%s", response.getCdAge()));
            }
            if (FormatUtil.isNotEmpty(response.getCdHeight())) {
                infoArr.add(String.format("身高：%s", response.getCdHeight()));
            }
            if (FormatUtil.isNotEmpty(response.getCdEducation())) {
                infoArr.add(String.format("最低学历：%s", response.getCdEducation()));
            }
            if (FormatUtil.isNotEmpty(response.getCdIncome())) {
                infoArr.add(String.format("最低收入：%s", response.getCdIncome()));
            }

            // Clearing first keeps tags from an earlier profile, or from opening the same one
            // twice, from piling up.
            wrapLayout.removeAllViews();
            for (String str : infoArr) {
                // Inflating with a null parent drops the layout params set on the tag layout's
                // root.
                View tagView = LayoutInflater.from(this).inflate(R.layout.item_guest_info_tag, null);
                TextView tagText = (TextView) tagView.findViewById(R.id.guest_item);
                tagText.setText(str);
                wrapLayout.addView(tagView);
            }

            backView.setVisibility(View.VISIBLE);
            layout_guest_info.setVisibility(View.VISIBLE);
        }
    }

    private void parseGiftUserInfo(Object o) {
        if (o instanceof MainPageResponse) {
            MainPageResponse response = (MainPageResponse) o;
            // With no avatar the icon is left unchanged, so it may still show the previous
            // receiver's picture.
            if (response.getAvatar() != null && response.getAvatar().size() > 0) {
                String avatar = (String) response.getAvatar().get(0);
                if (avatar.startsWith("http")) {
                    ImageUtil.showImg(XQRoomSpecialActivity.this, avatar, layout_gift_icon, true);
                } else {
                    ImageUtil.showImg(XQRoomSpecialActivity.this,
                            "https://avatar-cdn.example/user/avatar/v1/" + avatar, layout_gift_icon, true);
                }
            }
            layout_gift_title.setText(response.getNickName());
            layout_gift_title_sub.setText(String.format("ID:%s", response.getUid()));
            if (response.getGender() == 2)
                ImageUtil.showImg(XQRoomSpecialActivity.this, R.drawable.girl, layout_gift_icon_sub, false);
            else
                ImageUtil.showImg(XQRoomSpecialActivity.this, R.drawable.boy, layout_gift_icon_sub, false);

            // receiverId decides who gets the next gift sent from this panel.
            receiverId = response.getUid();

            backView.setVisibility(View.VISIBLE);
            layout_gift.setVisibility(View.VISIBLE);
        }
    }

    /**
     * It is static and holds the activity only weakly, so a socket reply that arrives late cannot
     * keep a finished activity alive.
     */
    private static class PomeloDataHandler implements OnDataHandler {
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private PomeloDataHandler(XQRoomSpecialActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            // Replies after destroy are dropped; otherwise code 200 posts event 50004 and any
            // other code posts 15002 with the parsed error.
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                BaseResponse response = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                if (response.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                }
            }
        }
    }

    /**
     * It is static with a weak reference for the same reason; a delayed dismiss after destroy is
     * ignored.
     */
    private static class CardDismissHandler extends Handler {
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private CardDismissHandler(XQRoomSpecialActivity activity) {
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
     * This loop only runs while the stored balance is 0. Each tick shows the dialog with a 1 in 10
     * chance (nextInt(10) == 5); otherwise it re-arms for 60 s, so the dialog waits about ten
     * ticks, or ten minutes, on average.
     */
    private Handler bdHandler = new Handler(Looper.getMainLooper()) { // 壁咚
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the balance is non-zero, this tick neither shows the dialog nor re-arms, so the
            // loop ends for good.
            if (Preference.getInt(XQRoomSpecialActivity.this, "diamond") == 0) {
                Random random = new Random();
                int value = random.nextInt(10);
                if (value == 5) {
                    // Clearing pending ticks once the draw succeeds keeps a second queued message
                    // from reaching the dialog code.
                    if (bdHandler != null)
                        bdHandler.removeCallbacksAndMessages(null);

                    // bdShowed limits the dialog and its trace to one showing per activity
                    // instance, even if the handler is started again.
                    if (bdShowed == false) {
                        bdShowed = true;

                        if (bdDialog == null)
                            bdDialog = new BDDialog(XQRoomSpecialActivity.this, R.style.UserPreferDialogStyle);
                        long date = Preference.getLong(XQRoomSpecialActivity.this, "new_bie_time");
                        int days = FormatUtil.differentDays(new Date(System.currentTimeMillis()), new Date(date));
                        String tag;
                        if (days > 0)
                            tag = "2";
                        else
                            tag = "1";
                        userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomSpecialActivity.this, "1027000000000", "壁咚礼物",
                                null,
                                String.format("%s", Integer.valueOf(Preference.getInt(XQRoomSpecialActivity.this, "userGender"))),
                                tag
                        ));
                        bdDialog.setDataAndEvent(new BDDialog.OnClickEvent() {
                            @Override
                            public void onConfirm(int index) {
                                // One diamond is enough to send bdGift; sending closes the dialog
                                // and skips the recharge path.
                                if (Preference.getInt(XQRoomSpecialActivity.this, "diamond") >= 1) {
                                    bdDialog.dismiss();
                                    sendGift(bdGift, gid, false);
                                    return;
                                } else {
                                    ToastUtil.show(XQRoomSpecialActivity.this, "爱心不足");
                                }

                                // With too few diamonds, the recharge dialog follows the toast.
                                userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                    @Override
                                    public void onConfirm(Object object) {
                                        if (object instanceof Charge) {
                                            Log.d("XQSpecial==", "onConfirm:Charge== " + object.toString());
                                            // Setting fromBD here makes postDot trace the recharge
                                            // once the payment is confirmed; postDot clears it
                                            // again.
                                            fromBD = true;

                                            Charge charge = (Charge) object;
                                            // goodsCount and goodsPrice are kept in fields because
                                            // the order is paid asynchronously and the count is
                                            // credited only in the 10062 branch.
                                            goodsCount = charge.getDiamond();
                                            goodsPrice = charge.getPrice();
                                            Map<String, Object> para = new HashMap<>();
                                            para.put("goodsId", charge.getId());
                                            para.put("goodsType", "diamond");
                                            para.put("source", 1);
                                            // Type 0 creates a regular order, 1 an Ali order; any
                                            // other type creates no order, though fromBD is still
                                            // set.
                                            switch (charge.getChargeType()) {
                                                case 0:
                                                    userPresenter.createOrder(para);
                                                    break;
                                                case 1:
                                                    userPresenter.createAliOrder(para);
                                                    break;
                                            }
                                        }
                                        return;
                                    }
                                });
                            }
                        });
                    }
                } else {
                    // Removing before re-sending keeps at most one pending tick, so repeated calls
                    // cannot stack timers.
                    if (bdHandler != null) {
                        bdHandler.removeCallbacksAndMessages(null);
                        bdHandler.sendEmptyMessageDelayed(0, 60 * 1000);
                    }
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if (FormatUtil.isNotEmpty(orderId)) {
                            userPresenter.getAliPayedResult(orderId);
                        }
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        ToastUtil.show(XQRoomSpecialActivity.this, "取消支付");
                    }
                    break;
            }
        }
    };
}
