package com.fenrora.yiduiyuan.module.part2.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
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
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.SpeakerRankResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class XQRoomAngelActivity extends BaseActivity implements UserView {
    private String rid;
    private String roomType;
    private String sendUid;

    private ArrayList<ChatSpeaker> chatSpeakerList;
    private UserPresenter userPresenter;

    /**
     * Needs at least two entries in chatSpeakerList, because index 1 is read directly. The avatar
     * is chosen in this order: nanSpeaker, then nvSpeaker, then the user's own stored avatar.
     */
    public void shareToMiniWX2() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        ChatSpeaker nanSpeaker = new ChatSpeaker();
        ChatSpeaker nvSpeaker = new ChatSpeaker();

        // Room type "3" swaps the roles. Index 1 becomes nvSpeaker and the streaming speaker
        // becomes nanSpeaker. In every other room type it is the reverse.
        if ("3".equals(roomType)) {
            // take the first speaker from index 2 on who is streaming
            nvSpeaker = chatSpeakerList.get(1);
            for (int i = 2; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                    nanSpeaker = chatSpeakerList.get(i);
                    break;
                }
            }
        } else {
            nanSpeaker = chatSpeakerList.get(1);
            for (int i = 2; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                    nvSpeaker = chatSpeakerList.get(i);
                    break;
                }
            }
        }
        String imgUrl = "";
        if (FormatUtil.isNotEmpty(nanSpeaker.getStreamAvatar())) {
            stringBuilder.append("发现一个单身美女正在相亲，不要错过！");
            if (nanSpeaker.getStreamAvatar().startsWith("http")) {
                imgUrl = nanSpeaker.getStreamAvatar();
            } else {
                imgUrl = "https://cdn.example/user/avatar/v1/" +
                        nanSpeaker.getStreamAvatar();
            }
        } else if (FormatUtil.isNotEmpty(nvSpeaker.getStreamAvatar())) {
            stringBuilder.append("发现一个条件不错的男嘉宾正在相亲，快来看看！");
            if (nvSpeaker.getStreamAvatar().startsWith("http")) {
                imgUrl = nvSpeaker.getStreamAvatar();
            } else {
                imgUrl = "https://cdn.example/user/avatar/v1/" +
                        nvSpeaker.getStreamAvatar();
            }
        } else {
            stringBuilder.append("我在伊对缘房间里等你！");
            String avatar = Preference.getString(this, "avatar");
            if (avatar.startsWith("http")) {
                imgUrl = avatar;
            } else {
                imgUrl = "https://cdn.example/user/avatar/v1/" + Preference.getString(this, "avatar");
            }
        }
        Share share = new Share();
        share.setImg(imgUrl);
        share.setContent(stringBuilder.toString());
        // The image loads asynchronously and the share continues in share2. If the load yields
        // null, nothing is sent and the user gets no message.
        ImageTask imageTask = new ImageTask(share.getImg(), new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                share2(share, bitmap);
            }
        });
        imageTask.execute();
    }

    /**
     * Sends the room invite to a single chat as a mini program card. The card path carries rid and
     * roomType so the room can be opened from it.
     */
    private void share2(Share share, Bitmap bitmap) {
        if (bitmap != null) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
            WXMiniProgramObject object = new WXMiniProgramObject();
            // The SDK uses webpageUrl as the fallback for clients that cannot open mini programs.
            // In the SDK, type 0 is the release build.
            object.webpageUrl = "http://www.qq.com";
            object.miniprogramType = 0;
            object.userName = "MINI_PROGRAM_ID_PLACEHOLDER";
            // Values go in without URL encoding. For example, "inviteCode=A1&rid=42&roomType=3".
            object.path = String.format("pages/index/index?inviteCode=%s&rid=%s&roomType=%s",Preference.getString(this, "inviteCode"),rid,roomType);
            WXMediaMessage msg = new WXMediaMessage(object);
            msg.title = share.getContent();

            // Scale before recycling, since createScaledBitmap reads the source. For an ARGB_8888
            // source, the logged size is 300*240*4 = 288000 bytes.
            Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            Log.d("XQRoomAngelActivity==", "share:size== " + bmp.getByteCount());
            bitmap.recycle();
            msg.thumbData = FileUtil.parseBmpToBytes(bmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction is a per-request id that the SDK returns in the response. The
            // current millis make it distinct between shares.
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            // WXSceneSession sends to a chat, not to the timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            Log.d("XQRoomAngelActivity==", "shareToMiniWX: "+req.toString());
            api.sendReq(req);
            // Records which flow sent the last share: empty here, and "main" in shareShare.
            Preference.saveString(this, "key_share_tag", "");
        }
    }


    /**
     * Success is error == 0, and it posts event 20014 with the uid. Any other error posts 15002
     * with the parsed message. If building the JSON throws, nothing is sent and no event is
     * posted.
     */
    private void changeSpeakerForbid(String speakerUid) {
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("forbidId", speakerUid);

            jsonObject.put("time", 24);

            XQApplication.getClient(this).request("chat.chatHandler.forbid", jsonObject.toString(),
                    new OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message data) {
                            Log.d("XQRoomAngelActivity==", "onData: changeSpeakerHide ==" + data.getBodyJson().toString());
                            Gson gson = new Gson();

                            BaseResponse baseResponse = gson.fromJson(data.getBodyJson().toString(),
                                    BaseResponse.class);

                            if (baseResponse.getError() == 0) {

                                EventBus.getDefault().post(new CustomEvent(20014, speakerUid));


                            } else {

                                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));

                            }

                        }
                    });

        } catch (Exception ex) {
        }
    }

    /**
     * Sends the same forbidId/time payload as changeSpeakerForbid, but to the kickRoom route.
     * Success posts 20015 with the uid.
     */
    private void kickCustomer(String uid) {
        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("forbidId", uid);

            jsonObject.put("time", 24);

            XQApplication.getClient(this).request("chat.chatHandler.kickRoom", jsonObject.toString(),
                    new OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message data) {
                            Log.d("XQRoomAngelActivity==", "onData: changeSpeakerHide ==" + data.getBodyJson().toString());
                            Gson gson = new Gson();

                            BaseResponse baseResponse = gson.fromJson(data.getBodyJson().toString(),
                                    BaseResponse.class);

                            if (baseResponse.getError() == 0) {

                                EventBus.getDefault().post(new CustomEvent(20015, uid));


                            } else {

                                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));

                            }

                        }
                    });

        } catch (Exception ex) {
        }
    }


    /**
     * The content and image name are read from preferences now, before the asynchronous load.
     * Values saved later do not affect this share.
     */
    public void shareToMiniWXShare() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
            return;
        }
        final String content = Preference.getString(this, "key_tag_share_content");
        String img = Preference.getString(this, "key_tag_share_img");
        // The stored image value is a bare name appended to the bg path, so it must not already be
        // a full URL.
        ImageTask it = new ImageTask("https://cdn.example/pic/bg/" + img, new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                shareShare(content, bitmap);

            }
        });
        it.execute();

    }

    /**
     * Unlike share2, the card path carries shareId instead of rid and roomType.
     */
    private void shareShare(String content, Bitmap bitmap) {
        if (bitmap != null) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
            WXMiniProgramObject object = new WXMiniProgramObject();
            object.webpageUrl = "http://www.qq.com";
            object.miniprogramType = 0;
            object.userName = "MINI_PROGRAM_ID_PLACEHOLDER";
            final String shareId = Preference.getString(this, "key_tag_share_id");
            object.path = "pages/index/index?inviteCode=" + Preference.getString(this, "inviteCode") + "&shareId=" + shareId;
            // The trace is sent only when the image loaded and the share actually goes out.
            userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1024000000000", "分享上麦", null, null, "1000"));
            WXMediaMessage msg = new WXMediaMessage(object);
            msg.title = content;

            Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            bitmap.recycle();
            msg.thumbData = FileUtil.parseBmpToBytes(bmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
            Preference.saveString(this, "key_share_tag", "main");
        }
    }


    /**
     * The response goes to a static handler holding a weak reference. A pending socket reply
     * therefore does not keep a finished activity alive.
     */
    private void loverMatch(String sendUid, String receiveUid) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("sendUid", sendUid);

            jsonObject.put("receiveUid", receiveUid);

            XQApplication.getClient(this).request("chat.chatHandler.loverMatch", jsonObject.toString(),
                    new LoverMatchHandler(this));
        } catch (Exception ex) {

        }


    }


    /**
     * Drops the reply once the activity is gone or destroyed. Success here is code == 200, not
     * error == 0, and it posts event 50003.
     */
    private static class LoverMatchHandler implements OnDataHandler {

        private WeakReference<XQRoomAngelActivity> activityRef;

        private LoverMatchHandler(XQRoomAngelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                //如果引用为空或者Activity已销毁不处理
                return;
            }
            Gson gson = new Gson();

            BaseResponse baseResponse = gson.fromJson(data.getBodyJson().toString(),
                    BaseResponse.class);

            if (baseResponse.getCode() == 200) {

                EventBus.getDefault().post(new CustomEvent(50003));


            } else {

                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));

            }
        }
    }

    /**
     * Does nothing while the sendUid field is empty. No request is made and no event is posted.
     */
    private void loverBind() {
        if (FormatUtil.isEmpty(sendUid)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("sendUid", sendUid);

            XQApplication.getClient(this).request("chat.chatHandler.loverBind", jsonObject.toString(),
                    new ResponseDataHandler(this));
        } catch (Exception ex) {

        }


    }


    /**
     * Same lifecycle guard as LoverMatchHandler. Success (code == 200) posts 50004.
     */
    private static class ResponseDataHandler implements OnDataHandler {

        private WeakReference<XQRoomAngelActivity> activityRef;

        private ResponseDataHandler(XQRoomAngelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                //如果引用为空或者Activity已销毁不处理
                return;
            }
            Gson gson = new Gson();

            BaseResponse baseResponse = gson.fromJson(data.getBodyJson().toString(),
                    BaseResponse.class);

            if (baseResponse.getCode() == 200) {

                EventBus.getDefault().post(new CustomEvent(50004));


            } else {

                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));

            }

        }
    }


    /**
     * Static with a weak reference so a queued message does not retain the activity. Messages
     * arriving after destroy are ignored.
     */
    private static class HideDialogHandler extends Handler {

        private WeakReference<XQRoomAngelActivity> activityRef;

        private HideDialogHandler(XQRoomAngelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                //如果引用为空或者Activity已销毁不处理
                return;
            }
            activityRef.get().hideCustomDialog();
        }
    }

    /**
     * Same guard as HideDialogHandler, and it calls dismissCard on the live activity.
     */
    private static class DismissCardHandler extends Handler {

        private WeakReference<XQRoomAngelActivity> activityRef;

        private DismissCardHandler(XQRoomAngelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                //如果引用为空或者Activity已销毁不处理
                return;
            }
            activityRef.get().dismissCard();
        }
    }


    /**
     * Each handled what value calls changeType with the next value in the cycle. Any other value
     * is ignored.
     */
    private static class RecommendHandler extends Handler {
        private WeakReference<XQRoomAngelActivity> activityRef;

        private RecommendHandler(XQRoomAngelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            XQRoomAngelActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) {
                //如果引用为空或者Activity已销毁不处理
                return;
            }
            // cycles 60000 -> 300000 -> 600000 -> 60000
            switch (msg.what) {
                case 60000:
                    activity.changeType(300000);
                    break;
                case 300000:
                    activity.changeType(600000);
                    break;
                case 600000:
                    activity.changeType(60000);
                    break;
            }
        }
    }

    /**
     * Calls checkQRList for every message, whatever its what value, as long as the activity is
     * alive.
     */
    private static class QRListHandler extends Handler {
        private WeakReference<XQRoomAngelActivity> activityRef;

        private QRListHandler(XQRoomAngelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            XQRoomAngelActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) {
                //如果引用为空或者Activity已销毁不处理
                return;
            }
            activity.checkQRList();

        }
    }


    /**
     * Calls checkSendGiftList for every message, as long as the activity is alive.
     */
    static class GiftListHandler extends Handler {
        private WeakReference<XQRoomAngelActivity> activityRef;

        private GiftListHandler(XQRoomAngelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            XQRoomAngelActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) {
                //如果引用为空或者Activity已销毁不处理
                return;
            }
            activity.checkSendGiftList();

        }
    }


    private void getReward() {}

    private void parseSpeakerRank(int i, PomeloMessage.Message message) {}

    private void request() {}

    private void startHandler() {}

    private void updateRankAvatar(int i, ArrayList<SpeakerRankResponse.SpeakerRanks> list) {}

    @Override
    public int layoutResId() {
        return R.layout.activity_xq_room_angel;
    }

}
