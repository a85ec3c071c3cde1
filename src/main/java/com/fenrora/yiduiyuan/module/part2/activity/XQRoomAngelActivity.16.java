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
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Share;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateAliResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
import com.fenrora.yiduiyuan.response.socketResponse.SpeakerRankResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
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

/**
 * Voice-room screen. Seat position 0 is the owner and positions 1 to 6 are guest seats. Each seat
 * shows up to three rank avatars.
 */
public class XQRoomAngelActivity extends BaseActivity implements UserView {

    private CustomDialog customDialog;                          //弹窗


    private JSONObject avatarObject;

    private ImageView avatar_rank_guest11;
    private ImageView avatar_rank_guest12;
    private ImageView avatar_rank_guest13;
    private ImageView avatar_rank_guest21;
    private ImageView avatar_rank_guest22;
    private ImageView avatar_rank_guest23;
    private ImageView avatar_rank_guest31;
    private ImageView avatar_rank_guest32;
    private ImageView avatar_rank_guest33;
    private ImageView avatar_rank_guest41;
    private ImageView avatar_rank_guest42;
    private ImageView avatar_rank_guest43;
    private ImageView avatar_rank_guest51;
    private ImageView avatar_rank_guest52;
    private ImageView avatar_rank_guest53;
    private ImageView avatar_rank_guest61;
    private ImageView avatar_rank_guest62;
    private ImageView avatar_rank_guest63;
    private ImageView avatar_rank_owner1;
    private ImageView avatar_rank_owner2;
    private ImageView avatar_rank_owner3;
    private ArrayList<ChatSpeaker> chatSpeakerList;

    private boolean isOwner;
    private boolean isForbidSpeak;

    private EditText input_message;        //聊天输入框
    private String rid;
    private String roomType;

    /**
     * Holds the activity only weakly, so a socket reply that arrives late cannot keep a finished
     * activity alive. Replies for a destroyed activity are dropped.
     */
    private static class ResponseDataHandler implements OnDataHandler {
        private WeakReference<XQRoomAngelActivity> activityRef;

        private ResponseDataHandler(XQRoomAngelActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                // Success here means code 200. It posts event 50004; any other code posts 15002
                // with the parsed error text.
                if (response.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                }
            }

        }
    }

    //请求排行榜数据
    private void getSpeakerRank(final int what, final int position, String uId) {
        // An empty seat has no uid, so no request is sent and that seat's avatars stay as they
        // are.
        if (FormatUtil.isEmpty(uId)) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("speakerId", uId);
            XQApplication.getClient(this)
                    .request("chat.chatHandler.speakerRank", object.toString(), new OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message message) {
                            Log.d("XQRoomAngelActivity==", "onData: getSpeakerRank ==" + message.getBodyJson().toString());
                            // The callback runs off the UI thread, so it passes what and position
                            // through EventBus. The handler can then route the reply back to the
                            // right seat.
                            EventBus.getDefault().post(new CustomEvent(what, position, message));
                        }
                    });
        } catch (Exception e) {

        }
    }

    //解析麦位粉丝排行榜信息数据
    private void parseSpeakerRank(int what, int position, PomeloMessage.Message message, boolean isShow) {
        // position indexes chatSpeakerList, so it must be in range. The rank dialog is refreshed
        // only when isShow is set; otherwise only the avatar row changes.
        SpeakerRankResponse response = new Gson().fromJson(message.getBodyJson().toString(), SpeakerRankResponse.class);
        updateRankAvatarByIndex(position, response.getSpeakerRanks());
        if (isShow) {
            updateRanksList(chatSpeakerList.get(position).getStreamName(), response);
        }
    }

    //更新头像相应麦位头像栏
    private void updateRankAvatarByIndex(int position, ArrayList<SpeakerRankResponse.SpeakerRanks> speakerRanksList) {
        ArrayList<String> urls = new ArrayList<>();
        // A null rank list leaves urls empty, which hides all three avatars of the seat. The cache
        // in avatarObject is then left untouched.
        if (speakerRanksList != null) {
            for (SpeakerRankResponse.SpeakerRanks speakerRanks : speakerRanksList) {
                urls.add(speakerRanks.getAvatar());
            }
            if (avatarObject != null) {
                try {
                    // Caches the urls under the seat's uid, but only when avatarObject already
                    // exists. A failed put is ignored, and the avatars are still drawn below.
                    avatarObject.put(chatSpeakerList.get(position).getUid(), urls);
                } catch (Exception e) {

                }
            }
        }

        // Position 0 maps to "owner" and 1 to 6 map to "speaker0" to "speaker5". Any other
        // position draws nothing.
        switch (position){
            case 0:
                parseRoomTopAvatar("owner", urls);
                break;
            case 1:
                parseRoomTopAvatar("speaker0", urls);
                break;
            case 2:
                parseRoomTopAvatar("speaker1", urls);
                break;
            case 3:
                parseRoomTopAvatar("speaker2", urls);
                break;
            case 4:
                parseRoomTopAvatar("speaker3", urls);
                break;
            case 5:
                parseRoomTopAvatar("speaker4", urls);
                break;
            case 6:
                parseRoomTopAvatar("speaker5", urls);
                break;
        }
    }
    
    //初始化头像列表
    private void initRankAvatar(int position, ArrayList<String> urls) {
        switch (position) {
            case 0:
                parseRoomTopAvatar("owner", urls);
                break;
            case 1:
                parseRoomTopAvatar("speaker0", urls);
                break;
            case 2:
                parseRoomTopAvatar("speaker1", urls);
                break;
            case 3:
                parseRoomTopAvatar("speaker2", urls);
                break;
            case 4:
                parseRoomTopAvatar("speaker3", urls);
                break;
            case 5:
                parseRoomTopAvatar("speaker4", urls);
                break;
            case 6:
                parseRoomTopAvatar("speaker5", urls);
                break;
        }
    }

    //更新排行榜弹窗
    private void updateRanksList(String rankName, SpeakerRankResponse speakerRankResponse) {
        // A seat with no stream name does not open or update the dialog.
        if (FormatUtil.isEmpty(rankName)) {
            return;
        }
        speakerRankResponse.setRankName(rankName);
        // The shared dialog is reused, so this replaces whatever it showed before. There is no
        // confirm callback.
        customDialog.setDataAndEvent(speakerRankResponse, null);
        customDialog.setCanceledOnTouchOutside(true);
    }

    //解析头像
    private void parseRoomTopAvatar(String position, ArrayList<String> img) {
        // Null is treated like an empty list, so all three slots of the seat are hidden.
        if (img == null) {
            img = new ArrayList<>();
        }
        switch (position) {
            case "owner":
                // All three slots are hidden before drawing. If a seat drops from three rankers to
                // one, the old second and third avatars would otherwise stay on screen. Entries
                // past the third are ignored.
                avatar_rank_owner1.setVisibility(View.GONE);
                avatar_rank_owner2.setVisibility(View.GONE);
                avatar_rank_owner3.setVisibility(View.GONE);
                for (int i = 0; i < img.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_owner1, img.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_owner2, img.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_owner3, img.get(i));
                            break;
                    }
                }
                break;
            case "speaker0":
                avatar_rank_guest11.setVisibility(View.GONE);
                avatar_rank_guest12.setVisibility(View.GONE);
                avatar_rank_guest13.setVisibility(View.GONE);
                for (int i = 0; i < img.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest11, img.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest12, img.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest13, img.get(i));
                            break;
                    }
                }
                break;
            case "speaker1":
                avatar_rank_guest21.setVisibility(View.GONE);
                avatar_rank_guest22.setVisibility(View.GONE);
                avatar_rank_guest23.setVisibility(View.GONE);
                for (int i = 0; i < img.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest21, img.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest22, img.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest23, img.get(i));
                            break;
                    }
                }
                break;
            case "speaker2":
                avatar_rank_guest31.setVisibility(View.GONE);
                avatar_rank_guest32.setVisibility(View.GONE);
                avatar_rank_guest33.setVisibility(View.GONE);
                for (int i = 0; i < img.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest31, img.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest32, img.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest33, img.get(i));
                            break;
                    }
                }
                break;
            case "speaker3":
                avatar_rank_guest41.setVisibility(View.GONE);
                avatar_rank_guest42.setVisibility(View.GONE);
                avatar_rank_guest43.setVisibility(View.GONE);
                for (int i = 0; i < img.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest41, img.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest42, img.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest43, img.get(i));
                            break;
                    }
                }
                break;
            case "speaker4":
                avatar_rank_guest51.setVisibility(View.GONE);
                avatar_rank_guest52.setVisibility(View.GONE);
                avatar_rank_guest53.setVisibility(View.GONE);
                for (int i = 0; i < img.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest51, img.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest52, img.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest53, img.get(i));
                            break;
                    }
                }
                break;
            case "speaker5":
                avatar_rank_guest61.setVisibility(View.GONE);
                avatar_rank_guest62.setVisibility(View.GONE);
                avatar_rank_guest63.setVisibility(View.GONE);
                for (int i = 0; i < img.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest61, img.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest62, img.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest63, img.get(i));
                            break;
                    }
                }
                break;
        }
    }

    //重置头像栏
    private void resetSpeakerRank1() {
        avatar_rank_guest11.setVisibility(View.GONE);
        avatar_rank_guest12.setVisibility(View.GONE);
        avatar_rank_guest13.setVisibility(View.GONE);
    }

    private void resetSpeakerRank2() {
        avatar_rank_guest21.setVisibility(View.GONE);
        avatar_rank_guest22.setVisibility(View.GONE);
        avatar_rank_guest23.setVisibility(View.GONE);
    }

    private void resetSpeakerRank3() {
        avatar_rank_guest31.setVisibility(View.GONE);
        avatar_rank_guest32.setVisibility(View.GONE);
        avatar_rank_guest33.setVisibility(View.GONE);
    }

    private void resetSpeakerRank4() {
        avatar_rank_guest41.setVisibility(View.GONE);
        avatar_rank_guest42.setVisibility(View.GONE);
        avatar_rank_guest43.setVisibility(View.GONE);
    }

    private void resetSpeakerRank5() {
        avatar_rank_guest51.setVisibility(View.GONE);
        avatar_rank_guest52.setVisibility(View.GONE);
        avatar_rank_guest53.setVisibility(View.GONE);
    }

    private void resetSpeakerRank6() {
        avatar_rank_guest61.setVisibility(View.GONE);
        avatar_rank_guest62.setVisibility(View.GONE);
        avatar_rank_guest63.setVisibility(View.GONE);
    }

    private void showImg(ImageView img, String uri) {
        // Empty entries are skipped, so that slot keeps the GONE state set by the caller.
        if (FormatUtil.isNotEmpty(uri)) {
            img.setVisibility(View.VISIBLE);
            if (uri.startsWith("http")) {
                ImageUtil.showImg(this, uri, img, true);
            } else {
                // Values without an "http" prefix are treated as paths on the avatar host. For
                // example, "a/b.png" becomes the base address followed by "a/b.png".
                ImageUtil.showImg(this, "https://avatar-cdn.example/user/avatar/v1/" + uri, img, true);
            }
        }
    }


    /**
     * Time of the last back press that showed the exit hint; 0 until the first press.
     */
    private long exitTime;

    @Override
    public void onBackPressed() {
        // The owner must confirm through a dialog. Everyone else must press back twice within 2000
        // ms. The first press always shows the hint, because exitTime starts at 0.
        if (isOwner) {
            new AlertDialog.Builder(this)
                    .setMessage("是否退出本次相亲")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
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
        } else if ((System.currentTimeMillis() - exitTime) > 2000) {
            exitTime = System.currentTimeMillis();
            ToastUtil.show(XQRoomAngelActivity.this, "再按一次退出");
        } else {
            finish();
        }
    }

    //检查在线奖励
    private void checkOnlineReward() {
        try {
            JSONObject object = new JSONObject();
            XQApplication.getClient(this)
                    .request("chat.chatHandler.onlineInfo", object.toString(), new OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message message) {
                            Log.d("XQRoomAngelActivity==", "onData: checkOnlineReward ==" + message.getBodyJson().toString());
                            OnlineInfoResponse response = new Gson().fromJson(message.getBodyJson().toString(), OnlineInfoResponse.class);
                            // Unlike the speaker handler, success here is error == 0. The whole
                            // message goes on with event 16013 so the receiver can parse it on the
                            // UI thread.
                            if (response.getError() == 0) {
                                EventBus.getDefault().post(new CustomEvent(16013, message));
                            } else {
                                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                            }
                        }
                    });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "getRoomList: " + e.getMessage() + e.getCause());
        }
    }

    //解析在线奖励弹窗
    private void parseOnlineRewardCheck(OnlineInfoResponse response) {
        // Confirming the reward dialog claims the reward through getReward.
        customDialog.setDataAndEvent(response, new CustomDialog.OnClickEvent() {
            @Override
            public void onConfirm(Object type) {
                getReward();
            }
        });
    }

    private void resetMessageSend() {
        ToastUtil.show(this, "您的禁言已被解禁");
        // Clears the mute flag and re-enables the input field. The two must change together, or
        // the box and the flag would disagree.
        isForbidSpeak = false;
        input_message.setEnabled(true);
    }

    /**
     * Calls dismissCard only while the activity is alive, so a delayed message that fires after
     * destroy does nothing.
     */
    private static class DismissCardHandler extends Handler {

        private WeakReference<XQRoomAngelActivity> activityRef;

        private DismissCardHandler(XQRoomAngelActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().dismissCard();
            }
        }
    }

    //注册微信
    private IWXAPI api;

    /**
     * Must run before pay, which uses the api field; pay would fail on a null api otherwise.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
    }

    //    生成订单后拉起微信支付
    private String orderId;

    private void pay(OrderCreateResponse response) {
        Log.d("XQRoomAngelActivity==", "pay: " + response.toString());
        // The order id is kept on the activity for both WeChat and Alipay payments, so a newer
        // order overwrites it.
        orderId = response.getOrderId();
        PayReq request = new PayReq();
        request.appId = response.getAppid();
        request.partnerId = response.getPartnerid();
        request.prepayId = response.getPrepayid();
        request.packageValue = response.getPackagevalue();
        request.nonceStr = response.getNoncestr();
        request.timeStamp = response.getTimestamp();
        request.sign = response.getPaySign();
        api.sendReq(request);
    }

    //生成订单后拉起支付宝支付
   private void aliPay(OrderCreateAliResponse response){
        Log.d("XQRoomAngelActivity==","pay: "+response.toString());
        orderId = response.getOrderId();
        final String orderInfo = response.getOrderInfo();
        // payV2 blocks until the user finishes paying, so it runs on a new thread. The result map
        // is handed to mHandler as message what = 1 to get back to the UI thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(XQRoomAngelActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //分享至小程序
    public void shareToMiniWX() {
        // Uses its own API instance, so sharing works even if regToWx was never called.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
        } else {
            final StringBuilder content = new StringBuilder();
            ChatSpeaker male = new ChatSpeaker();
            ChatSpeaker female = new ChatSpeaker();
            final String imgUrl;
            // Needs at least two seats, since index 1 is read directly. In room type "3", seat 1
            // counts as the male and the first occupied seat from 2 counts as the female; other
            // room types swap the roles. If no seat is occupied, an empty ChatSpeaker stands in.
            if ("3".equals(roomType)) {
                male = chatSpeakerList.get(1);
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                        female = chatSpeakerList.get(i);
                        break;
                    }
                }
            } else {
                female = chatSpeakerList.get(1);
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                        male = chatSpeakerList.get(i);
                        break;
                    }
                }
            }
            // The cover is chosen in order: the female's avatar, then the male's, then the user's
            // own stored avatar. Each choice has its own caption.
            if (FormatUtil.isNotEmpty(female.getStreamAvatar())) {
                content.append("发现一个单身美女正在相亲，不要错过！");
                imgUrl = female.getStreamAvatar().startsWith("http") ? female.getStreamAvatar() : "https://avatar-cdn.example/user/avatar/v1/" + female.getStreamAvatar();
            } else if (FormatUtil.isNotEmpty(male.getStreamAvatar())) {
                content.append("发现一个条件不错的男嘉宾正在相亲，快来看看！");
                imgUrl = male.getStreamAvatar().startsWith("http") ? male.getStreamAvatar() : "https://avatar-cdn.example/user/avatar/v1/" + male.getStreamAvatar();
            } else {
                content.append("我在伊对缘房间里等你！");
                imgUrl = Preference.getString(this, "avatar").startsWith("http") ?
                        Preference.getString(this, "avatar") : "https://avatar-cdn.example/user/avatar/v1/" + Preference.getString(this, "avatar");
            }

            final Share shareInfo = new Share();
            shareInfo.setImg(imgUrl);
            shareInfo.setContent(content.toString());
            // The image loads asynchronously, and sharing happens only in the callback.
            ImageTask imageTask = new ImageTask(shareInfo.getImg(), new ImageTask.ImageLoadListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    share(shareInfo, bitmap);
                }
            });
            imageTask.execute();
        }
    }

    private void share(Share shareInfo, Bitmap bitmap) {

        // If the image fails to load, nothing is shared and no message is shown.
        if (bitmap != null) {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = 0;// 正式版
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
            // The mini program page receives the user's invite code, the room id and the room
            // type, so the recipient can open the same room.
            miniProgramObj.path = String.format("pages/index/index?inviteCode=%s&rid=%s&roomType=%s", Preference.getString(this, "inviteCode"), rid, roomType);            //小程序页面路径;
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = shareInfo.getContent();                    // 小程序消息title
            // Scales to a fixed 300x240 cover to keep the thumbnail bytes small. The source bitmap
            // is recycled right after, so only bmp may be used from here on.
            Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            Log.d("XQRoomAngelActivity==", "share:size== " + bmp.getByteCount());
            bitmap.recycle();
            msg.thumbData = FileUtil.parseBmpToBytes(bmp);                      // 小程序消息封面图片

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Uses the current time in milliseconds as the transaction id.
            req.transaction = "" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;  // 会话
            Log.d("XQRoomAngelActivity==", "shareToMiniWX: " + req.toString());
            WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").sendReq(req);
            // Written after sendReq, so the tag is set whether or not the user finishes the share
            // in WeChat.
            Preference.saveString(this, "key_share_tag", "main");
        }
    }



}
