package com.fenrora.yiduiyuan.module.part2.activity;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Share;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateAliResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.UserPreferDialog;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class XQRoomActivity extends BaseActivity implements UserView {
    private EditText input_message;


    private UserPresenter userPresenter;

    /**
     * Set once the low-balance prompt has been shown in the current stretch.
     */
    private boolean tiped;

    /**
     * While true, message input is disabled; resetMessageSend() clears it.
     */
    private boolean isForbidSpeak;

    private IWXAPI api;

    private int goodsCount;//钻石数量
    private String goodsPrice;//钻石价格
    private String orderId;


    private TimeHandler timeHandler;
    /**
     * The number of one-second ticks counted by updateTimeAndDiamond().
     */
    private int TIME;

    private UserPreferDialog userPreferDialog;

    private SpeakerExclusiveHandler speakerExclusiveHandler;

    private ArrayList<ChatSpeaker> chatSpeakerList;

    private String sendUid;

    private String rid;
    private String roomType;

    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    private View layout_special_gift;

    private TextView special_time;
    private TextView special_diamond;


    private boolean fromBD;


    private void getFreezeReward(String date) {
        // The request is skipped when speaker slot 0 has no uid.
        if (FormatUtil.isEmpty(chatSpeakerList.get(0).getUid())) return;
        try {
            JSONObject object = new JSONObject();
            object.put("date", date);
            XQApplication.getClient(this).request("chat.chatHandler.onlineRewardUnfreeze", object.toString(), new RewardUnfreezeHandler(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "getRoomList: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * Replies can arrive after the room is closed. The handler is static and holds the activity
     * weakly, so a pending request never keeps it alive, and a late reply is dropped.
     */
    private static class RewardUnfreezeHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityRef;

        private RewardUnfreezeHandler(XQRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) return;
            BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            // This reply and CodeCheckHandler's count as success only on code 200. The kick,
            // forbid and online-info handlers check for error == 0 instead, so keep each test as
            // it is.
            if (response.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(16030));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }
        }
    }


    /**
     * This lifts the local mute: the flag is cleared and typing is allowed again.
     */
    private void resetMessageSend() {
        ToastUtil.show(this, "您的禁言已被解禁");
        isForbidSpeak = false;
        input_message.setEnabled(true);
    }

    /**
     * A one-second tick. TIME counts ticks, and the diamond label is refreshed only when the
     * stored userGender is not 2.
     */
    private void updateTimeAndDiamond() {
        TIME++;
        if (special_time != null && special_diamond != null) {
            special_time.setText(FormatUtil.formatTimeInChat(TIME));
            if (Preference.getInt(this, "userGender") != 2) {
                special_diamond.setText(String.format("%s", Preference.getInt(this, "diamond")));
            }
        }

        // The tick re-queues itself, so the loop ends only when timeHandler is null.
        if (timeHandler != null)
            timeHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 专享通道
     */
    private void speakerExclusive() {
        // The next tick is queued before any balance check, so the minute cycle keeps running
        // while the dialog is open. It stops only when speakerExclusiveHandler is null.
        if (speakerExclusiveHandler != null)
            speakerExclusiveHandler.sendEmptyMessageDelayed(0, 60 * 1000L);
        int diamond = Preference.getInt(this, "diamond");
        // Exactly 20 counts as low: nothing is deducted, and the user gets the one-minute warning
        // instead.
        if (diamond <= 20) {
            // tiped makes the prompt appear once per low-balance stretch. It is cleared only when
            // a later tick sees more than 20, such as after a recharge.
            if (!tiped) {
                tiped = true;
                new AlertDialog.Builder(this)
                        .setMessage("你的爱心数量还可相亲1分钟，1分钟后将自动下麦。是否立即充值爱心？")
                        .setPositiveButton("充值", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                    @Override
                                    public void onConfirm(Object value) {
                                        if (value instanceof Charge) {
                                            Log.d("XQRoomActivity===", "onConfirm:Charge== " + value.toString());
                                            // Amount and price are kept on the activity; only
                                            // goodsId, goodsType and source go into the order
                                            // request.
                                            fromBD = false;
                                            Charge charge = (Charge) value;
                                            goodsCount = charge.getDiamond();
                                            goodsPrice = charge.getPrice();
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("goodsId", charge.getId());
                                            map.put("goodsType", "diamond");
                                            map.put("source", 1);
                                            // A chargeType of 0 or 1 picks one of the two order
                                            // requests. Any other value creates no order, but the
                                            // trace below is still sent.
                                            switch (charge.getChargeType()) {
                                                case 0:
                                                    userPresenter.createOrder(map);
                                                    break;
                                                case 1:
                                                    userPresenter.createAliOrder(map);
                                                    break;
                                                default:
                                            }
                                            userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015170000000", "直播间页面", "爱心充值", null, null));

                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else {
                finish();
            }
        } else {
            // With the balance above 20, the minute is deducted locally and the low-balance prompt
            // is armed again.
            tiped = false;
            Preference.saveInt(this, "diamond", diamond - 20);
        }
        // This request goes out on every tick, including the tick that calls finish(), and its
        // body is always an empty JSON object.
        try {
            JSONObject object = new JSONObject();
            XQApplication.getClient(this).request("hall.hallHandler.speakerExclusive", object.toString(), new ErrorNotifyHandler(this));
        } catch (Exception ignored) {
        }
    }

    private static class CodeCheckHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityRef;

        private CodeCheckHandler(XQRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) return;
            BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            if (response.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(16001));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }
        }
    }

    private static class KickRoomHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityRef;
        private String tagText;

        private KickRoomHandler(XQRoomActivity activity, String tagText) {
            activityRef = new WeakReference<>(activity);
            this.tagText = tagText;
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) return;
            BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            if (response.getError() == 0) {
                EventBus.getDefault().post(new CustomEvent(20015, tagText));
            } else {
                //失败
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }
        }
    }

    private static class OnlineInfoHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityRef;

        private OnlineInfoHandler(XQRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) return;
            OnlineInfoResponse response = new Gson().fromJson(message.getBodyJson().toString(), OnlineInfoResponse.class);
            if (response.getError() == 0) {
                // The raw message is posted, not the parsed response, so subscribers parse the
                // body again.
                EventBus.getDefault().post(new CustomEvent(16013, message));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }

        }
    }

    private static class ErrorNotifyHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityRef;

        private ErrorNotifyHandler(XQRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) return;
            BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            // Only failures are reported; a successful reply posts nothing.
            if (response.getError() != 0) {
                EventBus.getDefault().post(new CustomEvent(20007));
            }

        }
    }

    private static class ForbidSpeakHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityRef;
        private String tagText;

        private ForbidSpeakHandler(XQRoomActivity activity, String tagText) {
            activityRef = new WeakReference<>(activity);
            this.tagText = tagText;
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) return;
            BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            if (response.getError() == 0) {
                EventBus.getDefault().post(new CustomEvent(20014, tagText));
            } else {
                //失败
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }
        }
    }

    /**
     * 注册微信支付
     */
    private void regToWx() {
        // The same id is used for creating the API and for registering the app.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        api.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * All fields are copied unchanged from the server order, because the signature is computed
     * over them. orderId is stored before sending.
     */
    private void pay(OrderCreateResponse bean) {
        Log.d("XQRoomActivity===", "pay: " + bean.toString());
        orderId = bean.getOrderId();
        PayReq request = new PayReq();
        request.appId = bean.getAppid();
        request.partnerId = bean.getPartnerid();
        request.prepayId = bean.getPrepayid();
        request.packageValue = bean.getPackagevalue();
        request.nonceStr = bean.getNoncestr();
        request.timeStamp = bean.getTimestamp();
        request.sign = bean.getPaySign();
        api.sendReq(request);
    }


    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map reaches
     * the main thread through mHandler as what = 1.
     */
    private void aliPay(OrderCreateAliResponse bean) {
        // 支付宝订单
        Log.d("XQRoomActivity===", "pay: " + bean.toString());
        orderId = bean.getOrderId();
        final String orderInfo = bean.getOrderInfo();   // 订单信息
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(XQRoomActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中支付，结果交给 mHandler
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The image is chosen from speaker slot 2, then slot 1, then the user's own avatar, each with
     * a matching title. chatSpeakerList must hold at least three entries. A path without "http",
     * such as "a.jpg", gets the avatar base URL prefixed.
     */
    public void shareToMiniWX() {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(XQRoomActivity.this, "WX_APP_ID_PLACEHOLDER");
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.show(XQRoomActivity.this, "请先安装微信客户端");
            return;
        }
        StringBuilder builder = new StringBuilder();

        String img2 = chatSpeakerList.get(2).getStreamAvatar();
        String img1 = chatSpeakerList.get(1).getStreamAvatar();

        String img = null;
        if (FormatUtil.isNotEmpty(img2)) {
            builder.append("发现一个单身美女正在相亲，不要错过！");
            if (!img2.startsWith("http")) {
                img2 = "https://cdn.example/user/avatar/v1/" + img2;
            }
            img = img2;
        } else if (FormatUtil.isNotEmpty(img1)) {
            builder.append("发现一个条件不错的男嘉宾正在相亲，快来看看！");
            if (!img1.startsWith("http")) {
                img1 = "https://cdn.example/user/avatar/v1/" + img1;
            }
            img = img1;
        } else {
            builder.append("我在伊对缘房间里等你！");
            if (!Preference.getString(this, "avatar").startsWith("http")) {
                img = "https://cdn.example/user/avatar/v1/" + Preference.getString(this, "avatar");
            } else {
                img = Preference.getString(this, "avatar");
            }
        }
        final Share share = new Share();
        share.setImg(img);
        share.setContent(builder.toString());
        new ImageTask(share.getImg(), new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                // The image loads asynchronously, and share() only runs when the bitmap is not
                // null.
                share(share, bitmap);
            }
        }).execute();
    }

    private void share(Share share, Bitmap bitmap) {
        if (bitmap != null) {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "gh_placeholder";     // 小程序原始id
            miniProgramObj.path = String.format("pages/index/index?inviteCode=%s&rid=%s&roomType=%s", Preference.getString(this, "inviteCode"), rid, roomType);            //小程序页面路径

            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = share.getContent();                    // 小程序消息title
            // The cover is scaled to 300x240. At 4 bytes per pixel that is 288,000 bytes before
            // encoding, which is the size logged below.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            Log.d("XQRoomActivity===", "share:size== " + scaled.getByteCount());
            // The full-size bitmap is freed here; only scaled is read after this.
            bitmap.recycle();
            msg.thumbData = FileUtil.parseBmpToBytes(scaled);                      // 小程序消息封面图片


            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A millisecond timestamp gives each request its own transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // WXSceneSession sends to a single chat, not to Moments.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            Log.d("XQRoomActivity===", "shareToMiniWX: " + req.toString());
            WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER").sendReq(req);
            // Storing "main" here is the only thing that differs from share2(), which stores an
            // empty tag.
            Preference.saveString(this, "key_share_tag", "main");

        }
    }

    /**
     * This matches shareToMiniWX() step for step, except that the result goes through share2().
     */
    public void shareToMiniWX2() {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(XQRoomActivity.this, "WX_APP_ID_PLACEHOLDER");
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.show(XQRoomActivity.this, "请先安装微信客户端");
            return;
        }
        StringBuilder builder = new StringBuilder();

        String img2 = chatSpeakerList.get(2).getStreamAvatar();
        String img1 = chatSpeakerList.get(1).getStreamAvatar();

        String img = null;
        if (FormatUtil.isNotEmpty(img2)) {
            builder.append("发现一个单身美女正在相亲，不要错过！");
            if (!img2.startsWith("http")) {
                img2 = "https://cdn.example/user/avatar/v1/" + img2;
            }
            img = img2;
        } else if (FormatUtil.isNotEmpty(img1)) {
            builder.append("发现一个条件不错的男嘉宾正在相亲，快来看看！");
            if (!img1.startsWith("http")) {
                img1 = "https://cdn.example/user/avatar/v1/" + img1;
            }
            img = img1;
        } else {
            builder.append("我在伊对缘房间里等你！");
            if (!Preference.getString(this, "avatar").startsWith("http")) {
                img = "https://cdn.example/user/avatar/v1/" + Preference.getString(this, "avatar");
            } else {
                img = Preference.getString(this, "avatar");
            }
        }
        final Share share = new Share();
        share.setImg(img);
        share.setContent(builder.toString());
        new ImageTask(share.getImg(), new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                share2(share, bitmap);
            }
        }).execute();
    }

    private void share2(Share share, Bitmap bitmap) {
        if (bitmap != null) {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "gh_placeholder";     // 小程序原始id
            miniProgramObj.path = String.format("pages/index/index?inviteCode=%s&rid=%s&roomType=%s", Preference.getString(this, "inviteCode"), rid, roomType);            //小程序页面路径

            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = share.getContent();                    // 小程序消息title
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            Log.d("XQRoomActivity===", "share:size== " + scaled.getByteCount());
            bitmap.recycle();
            msg.thumbData = FileUtil.parseBmpToBytes(scaled);                      // 小程序消息封面图片


            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            Log.d("XQRoomActivity===", "shareToMiniWX: " + req.toString());
            WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER").sendReq(req);
            Preference.saveString(this, "key_share_tag", "");
        }
    }

    /**
     * The ban length is always 24. The target id travels with the handler so that the success
     * event names the user.
     */
    private void changeSpeakerForbid(String id) {
        try {
            JSONObject object = new JSONObject();
            object.put("forbidId", id);
            object.put("time", 24);
            XQApplication.getClient(this).request("chat.chatHandler.forbid", object.toString(), new ForbidSpeakHandler(this, id));
        } catch (Exception ignored) {
        }
    }

    /**
     * The kick request reuses the "forbidId" and "time" keys of the forbid request, and the id is
     * again passed to the handler for the success event.
     */
    private void kickCustomer(String id) {
        try {
            JSONObject object = new JSONObject();
            object.put("forbidId", id);
            object.put("time", 24);
            XQApplication.getClient(this).request("chat.chatHandler.kickRoom", object.toString(), new KickRoomHandler(this, id));
        } catch (Exception ignored) {
        }
    }

    /**
     * Pending messages are cleared first, so an earlier timer cannot cut this display short.
     * Message 1 follows 3 seconds after the view appears.
     */
    private void showSpecialGift() {
        specialHandler.removeCallbacksAndMessages(null);
        showAnimator.start();
        layout_special_gift.setVisibility(View.VISIBLE);
        specialHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * This only starts the hide animation and queues message 2 after 3 seconds; the view's
     * visibility is not changed here.
     */
    private void hideGift() {
        specialHandler.removeCallbacksAndMessages(null);
        hideAnimator.start();
        specialHandler.sendEmptyMessageDelayed(2, 3000);
    }

    private void loverMatch(String sendUid, String receiveUid) {
        try {
            JSONObject object = new JSONObject();
            object.put("sendUid", sendUid);
            object.put("receiveUid", receiveUid);
            XQApplication.getClient(this).request("chat.chatHandler.loverMatch", object.toString(), new InviteSuccessHandler(this));
        } catch (Exception ignored) {
        }
    }

    private void loverBind() {
        // Nothing is sent when no sendUid has been recorded.
        if (FormatUtil.isEmpty(sendUid)) return;
        try {
            JSONObject object = new JSONObject();
            object.put("sendUid", sendUid);
            XQApplication.getClient(this).request("chat.chatHandler.loverBind", object.toString(), new ShareSuccessHandler(this));
        } catch (Exception ignored) {
        }
    }

    /**
     * Content and image name come from stored preferences. The image name is appended to the
     * picture base URL as is.
     */
    public void shareToMiniWXShare() {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(XQRoomActivity.this, "WX_APP_ID_PLACEHOLDER");
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.show(XQRoomActivity.this, "请先安装微信客户端");
            return;
        }
        final String shareContent = Preference.getString(this, "key_tag_share_content");
        final String shareImg = Preference.getString(this, "key_tag_share_img");
        new ImageTask("https://cdn.example/pic/bg/" + shareImg, new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                shareShare(shareContent, bitmap);
            }
        }).execute();
    }
}
