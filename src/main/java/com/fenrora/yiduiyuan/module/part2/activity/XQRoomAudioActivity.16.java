package com.fenrora.yiduiyuan.module.part2.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Share;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateAliResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.SpeakerRankResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.CustomDialog;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class XQRoomAudioActivity extends BaseActivity implements UserView {

    private EditText input_message;

    private UserPresenter userPresenter;
    private String rid, sendUid;
    private CustomDialog customDialog;
    private String roomType;
    private boolean isOwner;
    private long exitTime;

    private boolean isForbidSpeak;

    private String orderId;
    private IWXAPI api;
    private JSONObject avatarObject;

    private ArrayList<ChatSpeaker> chatSpeakerList;


    /**
     * Stores the rank avatars, in rank order, under the uid of the speaker at index. A null rank
     * list changes nothing. A failed put, including an index outside chatSpeakerList, is ignored.
     */
    private void updateRankAvatarByIndex(int index, ArrayList<SpeakerRankResponse.SpeakerRanks> Ranks) {
        ArrayList<String> avatars = new ArrayList<>();
        if (Ranks != null) {
            for (SpeakerRankResponse.SpeakerRanks speakerRank : Ranks) {
                avatars.add(speakerRank.getAvatar());
            }
            if (avatarObject != null) {
                try {
                    avatarObject.put(chatSpeakerList.get(index).getUid(), avatars);
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * An empty rank name leaves the dialog untouched. Otherwise the name is set on the data before
     * the dialog receives it.
     */
    private void updateRanksList(String result, SpeakerRankResponse speakerRankList) {
        if (FormatUtil.isEmpty(result)) {
            return;
        }
        speakerRankList.setRankName(result);
        customDialog.setDataAndEvent(speakerRankList, null);
        customDialog.setCanceledOnTouchOutside(true);

    }

    /**
     * An empty url leaves the view's visibility and image as they were.
     */
    private void showImg(ImageView imageView, String url) {
        if (FormatUtil.isNotEmpty(url)) {
            imageView.setVisibility(View.VISIBLE);
            // relative avatar paths are resolved against the avatar CDN
            if (url.startsWith("http")) {
                ImageUtil.showImg(this, url, imageView, true);
            } else {
                ImageUtil.showImg(this, "https://cdn.app.example/user/avatar/v1/" + url, imageView, true);
            }
        }
    }

    private void initRankAvatar(int i, ArrayList<String> avatar) {
    }


    private void request() {
    }

    /**
     * The owner must confirm leaving in a dialog. Everyone else must press back twice within 2000
     * ms. Because exitTime starts at 0, the first press only shows the hint.
     */
    @Override
    public void onBackPressed() {
        if (isOwner) {
            new AlertDialog.Builder(this).setMessage("是否退出本次相亲").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                }
            }).create().show();
        } else if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis();
            ToastUtil.show(this, "再按一次退出");
        } else {
            finish();
        }
    }


    /**
     * Clears the flag and re-enables input together, so sending is allowed again.
     */
    private void resetMessageSend() {
        ToastUtil.show(this, "您的禁言已被解禁");
        isForbidSpeak = false;
        input_message.setEnabled(true);
    }

    private void regToWx() {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        // 将该app注册到微信
        api.registerApp("YOUR_WX_APP_ID");

    }

    private void pay(OrderCreateResponse body) {
        Log.d("XQRoomAudioActivity==", "pay: " + body.toString());
        // The order id is kept on the activity before the payment app opens, so the field holds
        // this order while payment is in progress.
        this.orderId = body.getOrderId();
        PayReq req = new PayReq();
        req.appId = body.getAppid();
        req.partnerId = body.getPartnerid();
        req.prepayId = body.getPrepayid();
        req.packageValue = body.getPackagevalue();
        req.nonceStr = body.getNoncestr();
        req.timeStamp = body.getTimestamp();
        req.sign = body.getPaySign();
        // api must already exist from regToWx, or this call fails.
        api.sendReq(req);
    }

    /**
     * payV2 blocks until the payment finishes, so it runs on its own thread. The result map is
     * posted back as a message with what = 1.
     */
    private void aliPay(final OrderCreateAliResponse body) {
        Log.d("XQRoomAudioActivity==", "pay: " + body.toString());
        this.orderId = body.getOrderId();
        final String orderInfo = body.getOrderInfo();   // 订单信息

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(XQRoomAudioActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Sends the room invite as a mini-program card. A null bitmap means nothing is sent and
     * nothing is recorded.
     */
    private void share(Share share, Bitmap bitmap) {
        if (bitmap != null) {
            String mAppId = "YOUR_WX_APP_ID";

            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            IWXAPI api = WXAPIFactory.createWXAPI(this, mAppId);

            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
            // For example, inviteCode "abc", rid "r1" and roomType "3" give
            // "pages/index/index?inviteCode=abc&rid=r1&roomType=3&shareId=1000". The values are
            // inserted as they are.
            miniProgramObj.path = String.format("pages/index/index?inviteCode=%s&rid=%s&roomType=%s&shareId=1000", Preference.getString(this, "inviteCode"), rid, roomType);            //小程序页面路径
            userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1024000000000", "分享上麦", null, null, "1000"));

            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = share.getContent();
            // The thumbnail is a fixed 300x240 copy, whatever the source proportions are. The copy
            // must be made before the source is recycled on the next lines.
            Bitmap qrBit = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            Log.d("XQRoomAudioActivity==", "share:size== " + qrBit.getByteCount());
            // The source bitmap is recycled here, so the loader's bitmap must not be used after
            // share() returns.
            bitmap.recycle();
            msg.thumbData = FileUtil.parseBmpToBytes(qrBit);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds, as text, serves as the transaction id of the
            // request.
            req.transaction = "" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            Log.d("XQRoomAudioActivity==", "shareToMiniWX: " + req.toString());
            api.sendReq(req);

            // This share path stores "main" under key_share_tag. share2 stores an empty string
            // instead.
            Preference.saveString(XQRoomAudioActivity.this, "key_share_tag", "main");
        }
    }

    /**
     * Picks a host photo and caption for the invite card, then loads the photo off-screen and
     * shares it once it arrives. chatSpeakerList must hold at least two entries, because slot 1 is
     * read directly.
     */
    public void shareToMiniWX() {
        final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
        } else {
            StringBuilder builder = new StringBuilder();
            ChatSpeaker manChat = new ChatSpeaker();
            ChatSpeaker ladyChat = new ChatSpeaker();

            // In room type "3", slot 1 is taken as the man and the first later slot with a
            // non-empty streamId as the lady. Any other type swaps the roles. If no later slot has
            // a stream, that side stays an empty ChatSpeaker, so its avatar check fails.
            if ("3".equals(roomType)) {
                manChat = chatSpeakerList.get(1);
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                        ladyChat = chatSpeakerList.get(i);
                        break;
                    }
                }
            } else {
                ladyChat = chatSpeakerList.get(1);
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                        manChat = chatSpeakerList.get(i);
                        break;
                    }
                }
            }
            String avatarUrl = "";
            // Priority is the lady's avatar, then the man's, then the user's own saved avatar. The
            // caption follows whichever photo wins.
            if (FormatUtil.isNotEmpty(ladyChat.getStreamAvatar())) {
                builder.append("发现一个单身美女正在相亲，不要错过！");
                // A value without an "http" prefix is a relative path and gets the avatar base URL
                // prepended. For example, "a/1.jpg" becomes ".../user/avatar/v1/a/1.jpg".
                avatarUrl = ladyChat.getStreamAvatar().startsWith("http") ? ladyChat.getStreamAvatar() : "https://cdn.app.example/user/avatar/v1/" + ladyChat.getStreamAvatar();
            } else if (FormatUtil.isNotEmpty(manChat.getStreamAvatar())) {
                builder.append("发现一个条件不错的男嘉宾正在相亲，快来看看！");
                avatarUrl = manChat.getStreamAvatar().startsWith("http") ? manChat.getStreamAvatar() : "https://cdn.app.example/user/avatar/v1/" + manChat.getStreamAvatar();
            } else {
                builder.append("我在伊对缘房间里等你！");
                avatarUrl = Preference.getString(this, "avatar").startsWith("http") ? Preference.getString(this, "avatar") : "https://cdn.app.example/user/avatar/v1/" + Preference.getString(this, "avatar");
            }
            Share share = new Share();
            share.setImg(avatarUrl);
            share.setContent(builder.toString());

            // The share runs in the load callback. If loading yields a null bitmap, share() sends
            // nothing and shows no message.
            ImageTask imageTask = new ImageTask(share.getImg(), new ImageTask.ImageLoadListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    XQRoomAudioActivity.this.share(share, bitmap);
                }
            });
            imageTask.execute();
        }
    }

    /**
     * Same card as share(), but the path carries no shareId, no trace event is sent, and
     * key_share_tag is cleared instead of set to "main".
     */
    private void share2(Share share, Bitmap bitmap) {
        if (bitmap != null) {
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
            miniProgramObj.path = String.format("pages/index/index?inviteCode=%s&rid=%s&roomType=%s", Preference.getString(this, "inviteCode"), rid, roomType);            //小程序页面路径

            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = share.getContent();
            Bitmap qrBit = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            Log.d("XQRoomAudioActivity==", "share:size== " + qrBit.getByteCount());
            bitmap.recycle();
            msg.thumbData = FileUtil.parseBmpToBytes(qrBit);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            Log.d("XQRoomAudioActivity==", "shareToMiniWX: " + req.toString());
            api.sendReq(req);

            Preference.saveString(XQRoomAudioActivity.this, "key_share_tag", "");
        }
    }

    /**
     * Same speaker and photo selection as shareToMiniWX, but it ends in share2, so the link has no
     * shareId.
     */
    public void shareToMiniWX2() {
        final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
        } else {
            StringBuilder builder = new StringBuilder();
            ChatSpeaker manChat = new ChatSpeaker();
            ChatSpeaker ladyChat = new ChatSpeaker();

            if ("3".equals(roomType)) {
                manChat = chatSpeakerList.get(1);
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                        ladyChat = chatSpeakerList.get(i);
                        break;
                    }
                }
            } else {
                ladyChat = chatSpeakerList.get(1);
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                        manChat = chatSpeakerList.get(i);
                        break;
                    }
                }
            }
            String avatarUrl = "";
            if (FormatUtil.isNotEmpty(ladyChat.getStreamAvatar())) {
                builder.append("发现一个单身美女正在相亲，不要错过！");
                avatarUrl = ladyChat.getStreamAvatar().startsWith("http") ? ladyChat.getStreamAvatar() : "https://cdn.app.example/user/avatar/v1/" + ladyChat.getStreamAvatar();
            } else if (FormatUtil.isNotEmpty(manChat.getStreamAvatar())) {
                builder.append("发现一个条件不错的男嘉宾正在相亲，快来看看！");
                avatarUrl = manChat.getStreamAvatar().startsWith("http") ? manChat.getStreamAvatar() : "https://cdn.app.example/user/avatar/v1/" + manChat.getStreamAvatar();
            } else {
                builder.append("我在伊对缘房间里等你！");
                avatarUrl = Preference.getString(this, "avatar").startsWith("http") ? Preference.getString(this, "avatar") : "https://cdn.app.example/user/avatar/v1/" + Preference.getString(this, "avatar");
            }
            Share share = new Share();
            share.setImg(avatarUrl);
            share.setContent(builder.toString());

            ImageTask imageTask = new ImageTask(share.getImg(), new ImageTask.ImageLoadListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    XQRoomAudioActivity.this.share2(share, bitmap);
                }
            });
            imageTask.execute();
        }
    }

    /**
     * Asks the server to forbid a user from speaking, sending time 24 with the request. Success is
     * judged by error == 0 and posts event 20014 with the uid. Any other error posts 15002 with
     * the parsed message.
     */
    private void changeSpeakerForbid(final String toUid) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("forbidId", toUid);
            jsonObject.put("time", 24);
            XQApplication.getClient(this).request("chat.chatHandler.forbid", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData: changeSpeakerHide ==" + message.getBodyJson().toString());
                    BaseResponse obj = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (obj.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(20014, toUid));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(obj.getError())));
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Uses the same forbidId/time payload as changeSpeakerForbid, but routes to kickRoom and posts
     * 20015 on success.
     */
    private void kickCustomer(final String toUid) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("forbidId", toUid);
            jsonObject.put("time", 24);
            XQApplication.getClient(this).request("chat.chatHandler.kickRoom", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData: changeSpeakerHide ==" + message.getBodyJson().toString());
                    BaseResponse obj = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (obj.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(20015, toUid));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(obj.getError())));
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Holds the activity only weakly, so a pending socket reply does not keep a finished room
     * alive. Success here is judged by code == 200, not by error == 0.
     */
    private static class RoomDataHandler implements OnDataHandler {
        private WeakReference<XQRoomAudioActivity> activityWeakReference;


        private RoomDataHandler(XQRoomAudioActivity activity) {
            this.activityWeakReference = new WeakReference<XQRoomAudioActivity>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            // Replies that arrive after the activity is gone or destroyed are dropped without
            // posting any event.
            if (activityWeakReference.get() == null || activityWeakReference.get().isDestroyed()) {
                return;
            }
            BaseResponse obj = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            if (obj.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50004));

            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(obj.getError())));
            }

        }
    }

    /**
     * Caption and image name come from saved preferences. The image name is appended to the
     * background-picture base URL, with no "http" check.
     */
    public void shareToMiniWXShare() {
        final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
        } else {
            String shareContent = Preference.getString(this, "key_tag_share_content");
            String shareImg = Preference.getString(this, "key_tag_share_img");
            ImageTask imageTask = new ImageTask("https://cdn.app.example/pic/bg/" + shareImg, new ImageTask.ImageLoadListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    XQRoomAudioActivity.this.shareShare(shareContent, bitmap);
                }
            });
            imageTask.execute();
        }
    }

    /**
     * This path carries only inviteCode and shareId, so the card does not point at this room's rid
     * or roomType.
     */
    private void shareShare(String title, Bitmap bitmap) {
        if (bitmap != null) {
            String mAppId = "YOUR_WX_APP_ID";

            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            IWXAPI api = WXAPIFactory.createWXAPI(this, mAppId);

            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
            String shareId = Preference.getString(this, "key_tag_share_id");
            miniProgramObj.path = "pages/index/index?inviteCode=" + Preference.getString(this, "inviteCode")+"&shareId="+shareId;            //小程序页面路径
            userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1024000000000", "分享上麦", null, null, "1000"));

            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = title;
            Bitmap qrBit = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            bitmap.recycle();
            msg.thumbData = FileUtil.parseBmpToBytes(qrBit);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);

            Preference.saveString(XQRoomAudioActivity.this, "key_share_tag", "main");
        }
    }

    /**
     * Same weak-reference guard as RoomDataHandler. A code 200 reply posts event 50003.
     */
    private static class LoverMatchHandler implements OnDataHandler {
        private WeakReference<XQRoomAudioActivity> activityWeakReference;


        private LoverMatchHandler(XQRoomAudioActivity activity) {
            this.activityWeakReference = new WeakReference<XQRoomAudioActivity>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityWeakReference.get() == null || activityWeakReference.get().isDestroyed()) {
                return;
            }
            BaseResponse obj = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            if (obj.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50003));

            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(obj.getError())));
            }

        }
    }

    private void loverMatch(String sendUserId, String receiveUserId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sendUid", sendUserId);
            jsonObject.put("receiveUid", receiveUserId);
            XQApplication.getClient(this).request("chat.chatHandler.loverMatch", jsonObject.toString(), new LoverMatchHandler(this));
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing while sendUid is empty. The reply is handled by RoomDataHandler, which posts
     * 50004 on success.
     */
    private void loverBind() {
        if (FormatUtil.isEmpty(sendUid)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sendUid", sendUid);
            XQApplication.getClient(this).request("chat.chatHandler.loverBind", jsonObject.toString(), new RoomDataHandler(this));
        } catch (Exception e) {

        }
    }

    /**
     * Static Handler with a weak reference, so queued messages cannot keep the activity alive.
     * Messages are ignored once it is gone or destroyed.
     */
    private static class HideDialogHandler extends Handler {
        private WeakReference<XQRoomAudioActivity> activityWeakReference;

        private HideDialogHandler(XQRoomAudioActivity activity) {
            this.activityWeakReference = new WeakReference<XQRoomAudioActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityWeakReference.get() == null || activityWeakReference.get().isDestroyed()) {
                return;
            }

            activityWeakReference.get().hideCustomDialog();


        }
    }

    /**
     * Same weak-reference guard. Each message triggers one checkSendGiftList call.
     */
    static class GiftListHandler extends Handler {
        private WeakReference<XQRoomAudioActivity> activityWeakReference;

        private GiftListHandler(XQRoomAudioActivity activity) {
            this.activityWeakReference = new WeakReference<XQRoomAudioActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityWeakReference.get() == null || activityWeakReference.get().isDestroyed()) {
                return;
            }

            activityWeakReference.get().checkSendGiftList();
        }
    }

    /**
     * Same weak-reference guard. Each message triggers one checkQRList call.
     */
    private static class QRListHandler extends Handler {
        private WeakReference<XQRoomAudioActivity> activityWeakReference;

        private QRListHandler(XQRoomAudioActivity activity) {
            this.activityWeakReference = new WeakReference<XQRoomAudioActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityWeakReference.get() == null || activityWeakReference.get().isDestroyed()) {
                return;
            }

            activityWeakReference.get().checkQRList();
        }
    }

    /**
     * Same weak-reference guard. Each message triggers one dismissCard call.
     */
    private static class CardDismissHandler extends Handler {
        private WeakReference<XQRoomAudioActivity> activityWeakReference;

        private CardDismissHandler(XQRoomAudioActivity activity) {
            this.activityWeakReference = new WeakReference<XQRoomAudioActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityWeakReference.get() == null || activityWeakReference.get().isDestroyed()) {
                return;
            }

            activityWeakReference.get().dismissCard();
        }
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_xq_room_audio;
    }
}
