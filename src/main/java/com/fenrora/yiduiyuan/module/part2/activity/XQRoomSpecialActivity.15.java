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
 * Room screen that draws up to three rank avatars for the owner and each of four guests, and
 * handles payment, the online reward and sharing to a WeChat mini program.
 */
public class XQRoomSpecialActivity extends BaseActivity implements UserView {

    private EditText input_message;

    private boolean isForbidSpeak;

    private ArrayList<ChatSpeaker> chatSpeakerList;
    private JSONObject avatarObject;

    private String rid;

    private long exitTime;
    private String orderId;

    private boolean isOwner;

    private IWXAPI api;

    private String roomType;

    private CustomDialog customDialog;

    private ImageView avatar_rank_owner1, avatar_rank_owner2, avatar_rank_owner3,
            avatar_rank_guest11, avatar_rank_guest12, avatar_rank_guest13,
            avatar_rank_guest21, avatar_rank_guest22, avatar_rank_guest23,
            avatar_rank_guest31, avatar_rank_guest32, avatar_rank_guest33,
            avatar_rank_guest41, avatar_rank_guest42, avatar_rank_guest43;

    // 请求回调：成功时发送 50004 事件，失败时发送错误信息
    private static class RequestResultHandler implements OnDataHandler {
        /**
         * Held weakly so a pending server reply does not keep a closed activity in memory.
         */
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private RequestResultHandler(XQRoomSpecialActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            // Replies can arrive after the activity is destroyed; they are dropped then, so no
            // event is posted.
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                if (response.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                }
            }
        }
    }

    // 收到消息时关闭卡片
    private static class DismissCardHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a closed activity in memory.
         */
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private DismissCardHandler(XQRoomSpecialActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Messages delivered after destroy are ignored, so dismissCard never runs on a dead
            // activity.
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().dismissCard();
            }
        }
    }

    /**
     * 上头像 0为房主，1为嘉宾1 2为嘉宾2 3为嘉宾3 4为嘉宾4
     */
    private void updateRankAvatarByIndex(int index, ArrayList<SpeakerRankResponse.SpeakerRanks> list) {
        // When list is null, temp stays empty and all three slots for that index end up hidden.
        ArrayList<String> temp = new ArrayList<>();
        if (list != null) {
            for (SpeakerRankResponse.SpeakerRanks s : list) {
                temp.add(s.getAvatar());
            }
            try {
                // Avatars are cached under the uid of the speaker at the same index; a failure
                // here is ignored so the avatars are still drawn.
                if (avatarObject != null)
                    avatarObject.put(chatSpeakerList.get(index).getUid(), temp);
            } catch (Exception e) {

            }
        }

        // Index 0 maps to the owner and 1 to 4 map to speaker0 to speaker3; any other index draws
        // nothing.
        switch (index) {
            case 0:
                parseRoomTopAvatar("owner", temp);
                break;
            case 1:
                parseRoomTopAvatar("speaker0", temp);
                break;
            case 2:
                parseRoomTopAvatar("speaker1", temp);
                break;
            case 3:
                parseRoomTopAvatar("speaker2", temp);
                break;
            case 4:
                parseRoomTopAvatar("speaker3", temp);
                break;
        }
    }

    /**
     * Same index mapping as updateRankAvatarByIndex, for avatar lists that need no caching.
     */
    private void initRankAvatar(int index, ArrayList<String> temp) {
        switch (index) {
            case 0:
                parseRoomTopAvatar("owner", temp);
                break;
            case 1:
                parseRoomTopAvatar("speaker0", temp);
                break;
            case 2:
                parseRoomTopAvatar("speaker1", temp);
                break;
            case 3:
                parseRoomTopAvatar("speaker2", temp);
                break;
            case 4:
                parseRoomTopAvatar("speaker3", temp);
                break;
        }
    }

    private void updateRanksList(String rankName, SpeakerRankResponse rankList) {
        // An empty rank name leaves the dialog unchanged.
        if (FormatUtil.isEmpty(rankName)) return;

        rankList.setRankName(rankName);
        customDialog.setDataAndEvent(rankList, null);
        customDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * A null list counts as empty. Each key first hides its three slots and then shows only the
     * first three entries, so a list of two avatars shows two slots and hides the third, and
     * entries past the third are ignored.
     */
    private void parseRoomTopAvatar(String key, ArrayList<String> map) {
        if (map == null) map = new ArrayList<>();

        switch (key) {
            case "owner":
                avatar_rank_owner1.setVisibility(View.GONE);
                avatar_rank_owner2.setVisibility(View.GONE);
                avatar_rank_owner3.setVisibility(View.GONE);
                for (int i = 0; i < map.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_owner1, map.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_owner2, map.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_owner3, map.get(i));
                            break;
                    }
                }
                break;
            case "speaker0":
                avatar_rank_guest11.setVisibility(View.GONE);
                avatar_rank_guest12.setVisibility(View.GONE);
                avatar_rank_guest13.setVisibility(View.GONE);
                for (int i = 0; i < map.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest11, map.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest12, map.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest13, map.get(i));
                            break;
                    }
                }
                break;
            case "speaker1":
                avatar_rank_guest21.setVisibility(View.GONE);
                avatar_rank_guest22.setVisibility(View.GONE);
                avatar_rank_guest23.setVisibility(View.GONE);
                for (int i = 0; i < map.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest21, map.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest22, map.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest23, map.get(i));
                            break;
                    }
                }
                break;
            case "speaker2":
                avatar_rank_guest31.setVisibility(View.GONE);
                avatar_rank_guest32.setVisibility(View.GONE);
                avatar_rank_guest33.setVisibility(View.GONE);
                for (int i = 0; i < map.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest31, map.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest32, map.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest33, map.get(i));
                            break;
                    }
                }
                break;
            case "speaker3":
                avatar_rank_guest41.setVisibility(View.GONE);
                avatar_rank_guest42.setVisibility(View.GONE);
                avatar_rank_guest43.setVisibility(View.GONE);
                for (int i = 0; i < map.size(); i++) {
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest41, map.get(i));
                            break;
                        case 1:
                            showImg(avatar_rank_guest42, map.get(i));
                            break;
                        case 2:
                            showImg(avatar_rank_guest43, map.get(i));
                            break;
                    }
                }
                break;
        }

    }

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

    /**
     * An empty avatar leaves the view as it is, which stays hidden after parseRoomTopAvatar.
     * Values not starting with "http" are file names and get the avatar base address prepended.
     */
    private void showImg(ImageView avatar_rank_guest, String avatar) {
        if (FormatUtil.isNotEmpty(avatar)) {
            avatar_rank_guest.setVisibility(View.VISIBLE);
            if (avatar.startsWith("http")) {
                ImageUtil.showImg(this, avatar, avatar_rank_guest, true);
            } else {
                ImageUtil.showImg(this, "https://cdn.datingapp.example/user/avatar/v1/" + avatar, avatar_rank_guest, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The owner must confirm leaving. Everyone else leaves by pressing back twice within 2000
        // ms.
        if (isOwner) {
            new AlertDialog.Builder(this).setMessage("是否退出本次相亲").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            long curTime = System.currentTimeMillis();
            // exitTime starts at 0, so the first press always shows the toast. A press at t
            // followed by one at t + 1500 exits, while one at t + 2500 shows the toast again and
            // restarts the window.
            if (curTime - exitTime > 2000) {
                exitTime = curTime;
                ToastUtil.show(this, "再按一次退出");
            } else {
                finish();
            }
        }
    }

    private void checkOnlineReward() {
        try {
            JSONObject object = new JSONObject();
            // The request takes no parameters, so an empty JSON object is sent.
            XQApplication.getClient(this).request("chat.chatHandler.onlineInfo", object.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData: checkOnlineReward ==" + message.getBodyJson().toString());
                    OnlineInfoResponse onlineInfoResponse = new Gson().fromJson(message.getBodyJson().toString(), OnlineInfoResponse.class);
                    // This response signals success with error 0, unlike the code 200 check used
                    // elsewhere. The whole message is forwarded as event 16013.
                    if (onlineInfoResponse.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(16013, message));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(onlineInfoResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "getRoomList: " + e.getMessage() + e.getCause());
        }
    }

    private void parseOnlineRewardCheck(OnlineInfoResponse onlineInfoResponse) {
        customDialog.setDataAndEvent(onlineInfoResponse, new CustomDialog.OnClickEvent() {
            @Override
            public void onConfirm(Object obj) {
                // Confirming the dialog claims the reward.
                getReward();
            }
        });
    }

    private void resetMessageSend() {
        ToastUtil.show(this, "您的禁言已被解禁");
        isForbidSpeak = false;
        // Re-enables the input that is disabled while speaking is forbidden.
        input_message.setEnabled(true);
    }

    private void regToWx() {
        // pay sends through this api, so regToWx must run before pay or api is still null.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
    }

    private void applySpecialRoom(String rid) {
        try {
            JSONObject object = new JSONObject();
            object.put("rid", rid);
            XQApplication.getClient(this).request("hall.hallHandler.speakerExclusiveApply", object.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:applySpecialRoom== " + message.getBodyJson());
                    BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (response.getCode() == 200) {

                        EventBus.getDefault().post(new CustomEvent(12001));

                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void pay(OrderCreateResponse response) {

        Log.d("XQSpecial==", "pay: " + response.toString());
        // The order id is kept on the activity because the payment result arrives later, outside
        // this call.
        orderId = response.getOrderId();

        PayReq request = new PayReq();

        request.appId = response.getAppid();
        request.partnerId = response.getPartnerid();
        request.prepayId = response.getPrepayid();
        request.packageValue = response.getPackagevalue();
        request.nonceStr = response.getNoncestr();
        request.timeStamp = response.getTimestamp();
        request.sign = response.getPaySign();
        // The WeChat app takes over from here; this method does not wait for the outcome.
        api.sendReq(request);
    }

    private void aliPay(OrderCreateAliResponse response) {

        Log.d("XQSpecial==", "pay: " + response.toString());
        orderId = response.getOrderId();
        final String orderInfo = response.getOrderInfo();   // 订单信息

        // payV2 blocks until Alipay returns, so it runs on a separate thread. Its result map is
        // handed to mHandler as obj with what = 1.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(XQRoomSpecialActivity.this);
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

    public void shareToMiniWX() {
        IWXAPI wxAPI = WXAPIFactory.createWXAPI(XQRoomSpecialActivity.this, "YOUR_WX_APP_ID");
        if (!wxAPI.isWXAppInstalled()) {
            ToastUtil.show(XQRoomSpecialActivity.this, "请先安装微信客户端");
            return;
        }

        StringBuilder shareDes = new StringBuilder();

        ChatSpeaker sex1Speaker = new ChatSpeaker();
        ChatSpeaker sex2Speaker = new ChatSpeaker();

        //获取女嘉宾和男嘉宾
        if ("3".equals(roomType)) {
            // When roomType is "3", the speaker at index 1 fills sex2Speaker and the first later
            // speaker with a stream id fills sex1Speaker. Other room types do the reverse.
            // Speakers without a stream id are skipped. If none is found, the blank ChatSpeaker
            // remains and its avatar is empty. The list needs at least two entries.
            sex2Speaker = chatSpeakerList.get(1);
            for (int i = 2; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                    sex1Speaker = chatSpeakerList.get(i);
                    break;
                }
            }
        } else {
            sex1Speaker = chatSpeakerList.get(1);
            for (int i = 2; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                    sex2Speaker = chatSpeakerList.get(i);
                    break;
                }
            }
        }

        String sharePicUrl;
        // Picture and text follow this order: sex1Speaker's avatar, then sex2Speaker's avatar,
        // then the user's own saved avatar. Relative avatars get the same base address as in
        // showImg.
        if (FormatUtil.isNotEmpty(sex1Speaker.getStreamAvatar())) {//此时为女嘉宾头像
            shareDes.append("发现一个单身美女正在相亲，不要错过！");
            sharePicUrl = sex1Speaker.getStreamAvatar().startsWith("http") ? sex1Speaker.getStreamAvatar() : "https://cdn.datingapp.example/user/avatar/v1/" + sex1Speaker.getStreamAvatar();
        } else if (FormatUtil.isNotEmpty(sex2Speaker.getStreamAvatar())) {//此时为男嘉宾头像
            shareDes.append("发现一个条件不错的男嘉宾正在相亲，快来看看！");
            sharePicUrl = sex2Speaker.getStreamAvatar().startsWith("http") ? sex2Speaker.getStreamAvatar() : "https://cdn.datingapp.example/user/avatar/v1/" + sex2Speaker.getStreamAvatar();
        } else {//此时为个人头像
            shareDes.append("我在伊对缘房间里等你！");
            sharePicUrl = Preference.getString(this, "avatar").startsWith("http") ? Preference.getString(this, "avatar") : "https://cdn.datingapp.example/user/avatar/v1/" + Preference.getString(this, "avatar");
        }
        Share s = new Share();

        s.setImg(sharePicUrl);
        s.setContent(shareDes.toString());

        // The picture loads asynchronously, so sharing happens in the callback once the bitmap is
        // ready.
        new ImageTask(s.getImg(), new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                share(s, bitmap);
            }
        }).execute();

    }

    private void share(Share share, Bitmap bitmap) {
        // If the image failed to load, nothing is sent and the share tag is not saved.
        if (bitmap != null) {

            WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();//小程序消息对象
            miniProgramObject.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObject.miniprogramType = 0; // 正式版:0，测试版:1，体验版:2
            miniProgramObject.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
            // The mini program path carries the invite code, room id and room type, so the page
            // can open this room.
            miniProgramObject.path = String.format("pages/index/index?inviteCode=%s&rid=%s&roomType=%s",Preference.getString(this,"inviteCode"),rid,roomType);            //小程序页面路径

            WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
            msg.title = share.getContent();                    // 小程序消息title
            // The thumbnail is always scaled to 300 x 240, whatever the source size.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            Log.d("XQSpecial==", "share:size== " + scaledBitmap.getByteCount());

            // The original bitmap is recycled after scaling; only the scaled copy is encoded
            // below.
            bitmap.recycle();
            msg.thumbData = FileUtil.parseBmpToBytes(scaledBitmap);


            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Current time in milliseconds gives each send its own transaction value.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;  // 分享到会话
            Log.d("XQSpecial==", "shareToMiniWX: " + req.toString());
            IWXAPI wxAPI = WXAPIFactory.createWXAPI(XQRoomSpecialActivity.this, "YOUR_WX_APP_ID");
            wxAPI.sendReq(req);

            // Saved only after a request was actually sent.
            Preference.saveString(this,"key_share_tag","main");
        }

    }

}
