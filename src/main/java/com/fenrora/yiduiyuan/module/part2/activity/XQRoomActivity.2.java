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
import android.view.View;
import android.widget.TextView;
import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart3Adapter;
import com.fenrora.yiduiyuan.adapter.YDY_GroupInfoInRoomAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.GroupInfoResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateAliResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderPayedResponse;
import com.fenrora.yiduiyuan.response.shortResponse.ShareDetailResponse;
import com.fenrora.yiduiyuan.response.socketResponse.Familiar;
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.PayResult;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.BDDialog;
import com.fenrora.yiduiyuan.widget.RedPacketView;
import com.fenrora.yiduiyuan.widget.ShareNewDialog;
import com.fenrora.yiduiyuan.widget.UserPreferDialog;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class XQRoomActivity extends BaseActivity implements UserView {

    private RecyclerView online_recycler;
    private YDY_GroupInfoInRoomAdapter groupAdapter;
    private YDY_ChatInvitePart3Adapter part3Adapter,part4Adapter;
    private UserPresenter userPresenter;
    private BDDialog bdDialog;
    private Gift bdGift;
    private boolean isInvited, isOwner, bdShowed, fromBD, fromNotification;
    private int GIFTUSERINDEX, INVITEGENDER, goodsCount, redRainCount;
    private String rid, roomType, roomName, goodsPrice, orderId;
    private ArrayList<GroupInfoResponse.Member> groupList;
    private ArrayList<Familiar.User> familiarMaleUserList, familiarFemaleUserList,femailGroupUserList,mailGroupUserList;
    private View layout_all_invite;
    private View layout_special_gift;
    private RedPacketView redPacketView;
    private UserPreferDialog userPreferDialog;
    private TextView dialog_heart;
    private ShareNewDialog shareNewDialog;

    /**
     * Holds the activity only through a weak reference, so a pending socket callback does not keep
     * a finished room screen alive. Replies are forwarded as EventBus events instead of touching
     * views.
     */
    private static class OnlineInfoHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityRef;

        private OnlineInfoHandler(XQRoomActivity activity) {
            this.activityRef = new WeakReference<>(activity);

        }

        @Override
        public void onData(PomeloMessage.Message message) {
            // Drops the reply without parsing it once the activity has been collected or
            // destroyed.
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            OnlineInfoResponse response = new Gson().fromJson(message.getBodyJson().toString(), OnlineInfoResponse.class);
            // Error code 0 forwards the raw message as event 16013. Any other code is turned into
            // text by ParseErrorUtil and posted as 15002.
            if (response.getError() == 0) {
                EventBus.getDefault().post(new CustomEvent(16013, message));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }
        }
    }

    /**
     * Ends one red-packet round: it hides the view, stops its animation, counts redRainCount down
     * and calls redRain() for the next round. This handler does not check the count itself.
     */
    private Handler redHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            redPacketView.setVisibility(View.GONE);
            redPacketView.clearAnimator();
            redRainCount = redRainCount - 1;
            redRain();
        }
    };

    /**
     * Main-thread handler that checks once a minute whether to show the gift dialog. It only acts
     * while the stored diamond balance is exactly 0 and the dialog has not yet been shown.
     */
    private Handler bdHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (Preference.getInt(XQRoomActivity.this, "diamond") == 0 && !bdShowed) {
                Random random = new Random();
                // nextInt(10) returns 0 to 9, so each tick shows the dialog with a 1-in-10 chance.
                // The other nine cases reschedule the tick 60 000 ms later. Clearing pending
                // messages first keeps at most one tick queued.
                if (random.nextInt(10) != 5) {
                    if (bdHandler != null) {
                        bdHandler.removeCallbacksAndMessages(null);
                        bdHandler.sendEmptyMessageDelayed(0, 60 * 1000);
                    }
                } else {
                    if (bdHandler != null) {
                        bdHandler.removeCallbacksAndMessages(null);
                    }
                    // This is set before the dialog is built, so a later tick can never show it a
                    // second time in this activity.
                    bdShowed = true;
                    if (bdDialog == null) {
                        bdDialog = new BDDialog(XQRoomActivity.this, R.style.UserPreferDialogStyle);
                    }

                    long newbieTime = Preference.getLong(XQRoomActivity.this, "new_bie_time");

                    // status is 1 when the day difference between now and the stored
                    // "new_bie_time" is 0 or less, and 0 otherwise. The trace sends "1" for the
                    // first case and "2" for the second.
                    int status = FormatUtil.differentDays(new Date(System.currentTimeMillis()), new Date(newbieTime)) > 0 ? 0 : 1;
                    userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1027000000000", "壁咚礼物", null, String.format("%s", Preference.getInt(XQRoomActivity.this, "userGender")), status == 1 ? "1" : "2"));

                    bdDialog.setDataAndEvent(new BDDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(int gift) {
                                // The balance is read again at click time because it may have
                                // changed after the dialog opened. A balance of at least 1 is
                                // needed to send.
                                if (Preference.getInt(XQRoomActivity.this, "diamond") >= 1) {
                                    bdDialog.dismiss();
                                    // The gift goes to the user at index 0.
                                    GIFTUSERINDEX = 0;
                                    sendGift(bdGift, false);
                                } else {
                                    ToastUtil.show(XQRoomActivity.this, "爱心不足");

                                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                        @Override
                                        public void onConfirm(Object object) {
                                            if (object instanceof Charge) {
                                                Log.d("XQRoomActivity===", "onConfirm:" + "Charge== " + object.toString());
                                                // Marks this purchase as started from the gift
                                                // dialog, so postDot() sends the recharge trace once
                                                // payment is confirmed.
                                                fromBD = true;
                                                Charge charge = (Charge) object;

                                                // These are kept in fields because the payment
                                                // result arrives later through success(). goodsCount
                                                // is the amount added to the stored balance on tag
                                                // 10062.
                                                goodsCount = charge.getDiamond();
                                                goodsPrice = charge.getPrice();

                                                Map<String, Object> orderMap = new HashMap<>();
                                                orderMap.put("goodsId", charge.getId());
                                                orderMap.put("goodsType", "diamond");
                                                orderMap.put("source", 1);

                                                // Type 0 goes through createOrder and type 1 through
                                                // createAliOrder. Any other type creates no order.
                                                switch (charge.getChargeType()) {
                                                    case 0:
                                                        userPresenter.createOrder(orderMap);
                                                        break;
                                                    case 1:
                                                        userPresenter.createAliOrder(orderMap);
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
    };

    /**
     * Payment result handler. msg.what 1 carries the result map in msg.obj.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A reported success is confirmed with the server by order id. Without a
                        // stored orderId, nothing is queried.
                        if (FormatUtil.isNotEmpty(orderId)) {
                            userPresenter.getAliPayedResult(orderId);
                        }
                    } else {
                        ToastUtil.show(XQRoomActivity.this, "取消支付");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Drives the special-gift layout: 0 shows it, 1 calls hideGift() and 2 hides the layout
     * directly.
     */
    private Handler specialHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    showSpecialGift();
                    break;
                case 1:
                    hideGift();
                    break;
                case 2:
                    layout_special_gift.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * This overload passes no room name, so roomName reads back as null.
     */
    public static void startActivity(Context context, String rid, String roomType, boolean isOwner, boolean isInvited) {
        Intent intent = new Intent(context, XQRoomActivity.class);
        intent.putExtra("rid", rid);
        intent.putExtra("roomType", roomType);
        intent.putExtra("isOwner", isOwner);
        intent.putExtra("isInvited", isInvited);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String rid, String roomType, boolean isOwner, boolean isInvited, String roomName) {
        Intent intent = new Intent(context, XQRoomActivity.class);
        intent.putExtra("rid", rid);
        intent.putExtra("roomName", roomName);
        intent.putExtra("roomType", roomType);
        intent.putExtra("isOwner", isOwner);
        intent.putExtra("isInvited", isInvited);
        context.startActivity(intent);
    }

    /**
     * Refreshes the room fields from the activity's intent extras and clears the notification. The
     * wake-up trace is skipped while userPresenter is still null.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        rid = getIntent().getStringExtra("rid");
        roomType = getIntent().getStringExtra("roomType");
        roomName = getIntent().getStringExtra("roomName");
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        isInvited = getIntent().getBooleanExtra("isInvited", false);
        fromNotification = getIntent().getBooleanExtra("fromNotification", false);

        if (fromNotification && userPresenter != null) {
            userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1028100000000", "系统通知-唤醒", null, null, null));
        }

        removeNotification();

    }

    @Override
    public void parseIntent() {
        rid = getIntent().getStringExtra("rid");
        roomType = getIntent().getStringExtra("roomType");
        roomName = getIntent().getStringExtra("roomName");
        isOwner = getIntent().getBooleanExtra("isOwner", false);
        isInvited = getIntent().getBooleanExtra("isInvited", false);
        fromNotification = getIntent().getBooleanExtra("fromNotification", false);
    }

    /**
     * Sends the recharge trace only for purchases started from the gift dialog. The flag is
     * cleared so the trace goes out once per purchase.
     */
    private void postDot() {
        if (fromBD) {
            fromBD = false;
            long newbieTime = Preference.getLong(this, "new_bie_time");

            int status = FormatUtil.differentDays(new Date(System.currentTimeMillis()), new Date(newbieTime)) > 0 ? 0 : 1;

            userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1027100000000", "壁咚礼物-充值", null, String.format("%s", Preference.getInt(this, "userGender")), status == 1 ? "1" : "2"));
        }
    }

    /**
     * Presenter callback where the tag identifies which request finished.
     */
    @Override
    public void success(int tag, Object object) {
        switch (tag) {
            case 10020:
                parseUserInfo(object);
                break;
            case 10006:
                if (object instanceof Familiar) {
                    // The list is cleared and the old adapter notified before the list is
                    // refilled. This keeps the RecyclerView from drawing rows against a list whose
                    // size has changed.
                    familiarMaleUserList.clear();
                    if (part3Adapter != null)
                        part3Adapter.notifyDataSetChanged();
                    Log.d("XQRoomActivity===", "success:Mail " + object.toString());
                    Familiar familiar = (Familiar) object;
                    if (familiar.getUserList() != null && familiar.getUserList().size() > 0) {
                        familiarMaleUserList.addAll(familiar.getUserList());
                    }

                    // The invite-all layout is visible only while the loaded list is non-empty.
                    if (familiarMaleUserList.size() > 0) {
                        layout_all_invite.setVisibility(View.VISIBLE);
                    } else {
                        layout_all_invite.setVisibility(View.GONE);
                    }
                    // A new adapter is built and attached on every reply. part3Adapter is shared
                    // by the male and female lists, so whichever list loaded last is the one on
                    // screen.
                    part3Adapter = new YDY_ChatInvitePart3Adapter(XQRoomActivity.this, familiarMaleUserList, new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int i) {
                            if (INVITEGENDER == 1) {
                                familiarFemaleUserList.get(i).setSelected(!familiarFemaleUserList.get(i).isSelected());
                            } else {
                                familiarMaleUserList.get(i).setSelected(!familiarMaleUserList.get(i).isSelected());
                            }
                            part3Adapter.notifyDataSetChanged();

                        }
                    });
                    online_recycler.setAdapter(part3Adapter);
                    online_recycler.setVisibility(View.VISIBLE);
                }
                break;
            case 10007:
                if (object instanceof Familiar) {
                    Log.d("XQRoomActivity===", "success:Femail " + object.toString());
                    familiarFemaleUserList.clear();
                    if (part3Adapter != null)
                        part3Adapter.notifyDataSetChanged();
                    Familiar familiar = (Familiar) object;
                    if (familiar.getUserList() != null && familiar.getUserList().size() > 0) {
                        familiarFemaleUserList.addAll(familiar.getUserList());
                    }
                    if (familiarFemaleUserList.size() > 0) {
                        layout_all_invite.setVisibility(View.VISIBLE);
                    } else {
                        layout_all_invite.setVisibility(View.GONE);
                    }
                    part3Adapter = new YDY_ChatInvitePart3Adapter(XQRoomActivity.this, familiarFemaleUserList, new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int i) {
                            if (INVITEGENDER == 1) {
                                familiarFemaleUserList.get(i).setSelected(!familiarFemaleUserList.get(i).isSelected());
                            } else {
                                familiarMaleUserList.get(i).setSelected(!familiarMaleUserList.get(i).isSelected());
                            }
                            part3Adapter.notifyDataSetChanged();

                        }
                    });
                    online_recycler.setAdapter(part3Adapter);
                    online_recycler.setVisibility(View.VISIBLE);
                }
                break;
            case 10016:
                ToastUtil.show(XQRoomActivity.this, "好友添加成功");
                break;
            case 10041:
                if (object instanceof GroupInfoResponse) {
                    GroupInfoResponse response = (GroupInfoResponse) object;
                    // The group list is rebuilt from scratch on every reply. A null member list
                    // leaves it empty.
                    groupList.clear();
                    if (response.getMembers() != null) {
                        ArrayList<GroupInfoResponse.Member> members = response.getMembers();
                        // show at most four members
                        int length = members.size() <= 4 ? members.size() : 4;
                        for (int i = 0; i < length; i++) {
                            GroupInfoResponse.Member member = members.get(i);
                            groupList.add(member);
                        }
                    }
                    groupAdapter.setData(groupList);
                }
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
            case 10013:
                showInterestDialog(object);
                break;
            case 10061:
                if (object instanceof OrderCreateResponse) {
                    pay((OrderCreateResponse)object);
                }
                break;
            case 10063:
                if (object instanceof OrderCreateAliResponse) {
                    aliPay((OrderCreateAliResponse) object);
                }
            case 10062:
                if (object instanceof OrderPayedResponse) {
                    // Adds the count stored when the order was created to the locally stored
                    // balance, then refreshes the dialog label and the other diamond displays.
                    // goodsCount is not reset here, so it must be set before every order.
                    Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") + goodsCount);         //爱心
                    dialog_heart.setText(String.format("%s", Preference.getInt(this, "diamond")));
                    postDot();
                    updateDiamond();
                    ToastUtil.show(this, "充值成功");
                }
                break;
            case 10045:
                if (object instanceof Familiar) {
                    femailGroupUserList.clear();
                    if (part4Adapter != null)
                        part4Adapter.notifyDataSetChanged();
                    Log.d("XQRoomActivity===", "success:Mail " + object.toString());
                    Familiar familiar = (Familiar) object;
                    if (familiar.getUserList() != null && familiar.getUserList().size() > 0) {
                        femailGroupUserList.addAll(familiar.getUserList());
                    }

                    if (femailGroupUserList.size() > 0) {
                        layout_all_invite.setVisibility(View.VISIBLE);
                    } else {
                        layout_all_invite.setVisibility(View.GONE);
                    }
                    part4Adapter = new YDY_ChatInvitePart3Adapter(XQRoomActivity.this, femailGroupUserList, new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int i) {
                            if (INVITEGENDER == 1) {
                                femailGroupUserList.get(i).setSelected(!femailGroupUserList.get(i).isSelected());
                            } else {
                                mailGroupUserList.get(i).setSelected(!mailGroupUserList.get(i).isSelected());
                            }
                            part4Adapter.notifyDataSetChanged();

                        }
                    });
                    online_recycler.setAdapter(part4Adapter);
                    online_recycler.setVisibility(View.VISIBLE);
                }
                break;
            case 10046:
                // object must be a Familiar here, since this branch casts without a type check.
                mailGroupUserList.clear();
                if (part4Adapter != null)
                    part4Adapter.notifyDataSetChanged();
                Log.d("XQRoomActivity===", "success:Mail " + object.toString());
                Familiar familiar = (Familiar) object;
                if (familiar.getUserList() != null && familiar.getUserList().size() > 0) {
                    mailGroupUserList.addAll(familiar.getUserList());
                }

                if (mailGroupUserList.size() > 0) {
                    layout_all_invite.setVisibility(View.VISIBLE);
                } else {
                    layout_all_invite.setVisibility(View.GONE);
                }
                // As with part3Adapter, part4Adapter is shared by both group lists, and the list
                // loaded last is the one shown.
                part4Adapter = new YDY_ChatInvitePart3Adapter(XQRoomActivity.this, mailGroupUserList, new OnItemClickHandler() {
                    @Override
                    public void onItemClick(int i) {
                        if (INVITEGENDER == 1) {
                            femailGroupUserList.get(i).setSelected(!femailGroupUserList.get(i).isSelected());
                        } else {
                            mailGroupUserList.get(i).setSelected(!mailGroupUserList.get(i).isSelected());
                        }
                        part4Adapter.notifyDataSetChanged();

                    }
                });
                online_recycler.setAdapter(part4Adapter);
                online_recycler.setVisibility(View.VISIBLE);
                break;
            case 20034:
                if (object instanceof ShareDetailResponse) {
                    ShareDetailResponse response = (ShareDetailResponse) object;
                    // Every share field is cached under its own preference key before the dialog
                    // is set up.
                    Preference.saveString(this, "key_tag_share_bg", response.getBgImg());
                    Preference.saveString(this, "key_tag_share_content1", response.getContent1());
                    Preference.saveString(this, "key_tag_share_content2", response.getContent2());
                    Preference.saveString(this, "key_tag_share_content3", response.getContent3());
                    Preference.saveString(this, "key_tag_share_poster_bg", response.getPosterBgImg());
                    Preference.saveString(this, "key_tag_share_content", response.getShareContent());
                    Preference.saveString(this, "key_tag_share_img", response.getShareImg());
                    Preference.saveString(this, "key_tag_share_id", response.getShareId());

                    // The dialog is created once and reused. Its click handler is replaced on each
                    // reply.
                    if (shareNewDialog == null) {
                        shareNewDialog = new ShareNewDialog(this, R.style.UserPreferDialogStyle);
                    }
                    shareNewDialog.setDataAndEvent(new ShareNewDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(int status) {
                            // Status 0 only sends a trace, 1 shares through shareToMiniWXShare(),
                            // and 2 does nothing.
                            switch (status) {
                                case 0:
                                    userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1024000000000", "分享上麦", null, null, null));
                                    break;
                                case 1:
                                    shareToMiniWXShare();
                                    break;
                                case 2:
                                    break;
                            }
                        }
                    });
                }
                break;
            case 20014:
                ToastUtil.show(this, "评价成功");
                break;
        }
    }
}
