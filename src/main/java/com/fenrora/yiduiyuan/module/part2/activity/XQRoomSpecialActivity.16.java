package com.fenrora.yiduiyuan.module.part2.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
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
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Share;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.SpeakerRankResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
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

public class XQRoomSpecialActivity extends BaseActivity implements UserView {

    private ArrayList<ChatSpeaker> chatSpeakerList;
    private ConstraintLayout layout_heart_type1_guest1,layout_heart_type1_guest2,layout_heart_type1_guest3;
    private View layout_heart_type1,layout_heart_type2;
    private ImageView heart_choose_avatar;
    private TextView heart_choose_name;
    private String sendUid;
    private String roomType;
    private String rid;

    @Override
    public int layoutResId() {
        return R.layout.activity_xq_room_special;
    }

    /**
     * Shares the current room to a WeChat chat as a mini program card, with the title and image
     * picked from the speakers below. Shows a toast and returns when the WeChat client is not
     * installed.
     */
    public void shareToMiniWX2() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
            return;
        }

        StringBuilder sb = new StringBuilder();
        final String text;
        String img;
        final Share data = new Share();

        ChatSpeaker man = new ChatSpeaker();
        ChatSpeaker woman = new ChatSpeaker();
        // When roomType is "3", slot 1 supplies woman and the first later slot with a non-empty
        // stream id supplies man; any other roomType swaps the two roles. If no later slot has a
        // stream id, that speaker stays a blank ChatSpeaker, so its avatar check below fails and
        // the next branch is taken. Slot 1 must exist.
        if ("3".equals(roomType)) {
            woman = chatSpeakerList.get(1);
            for (int i = 2; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                    man = chatSpeakerList.get(i);
                    break;
                }
            }
        } else {
            man = chatSpeakerList.get(1);
            for (int i = 2; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getStreamId())) {
                    woman = chatSpeakerList.get(i);
                    break;
                }
            }
        }

        // The share image and title are chosen in priority order: man's avatar, then woman's, then
        // the current user's saved avatar. A value starting with "http" is used as is; anything
        // else gets the CDN prefix, so "a.jpg" becomes ".../user/avatar/v1/a.jpg".
        if (FormatUtil.isNotEmpty(man.getStreamAvatar())) {
            //发现一个单身的女生正在找对象，不要错过
            sb.append("发现一个单身美女正在相亲，不要错过！");
            img = man.getStreamAvatar();
            if (img.startsWith("http")) {
                img = man.getStreamAvatar();
            } else {
                img = "https://cdn.example/user/avatar/v1/" + man.getStreamAvatar();
            }
        } else if (FormatUtil.isNotEmpty(woman.getStreamAvatar())) {
            sb.append("发现一个条件不错的男嘉宾正在相亲，快来看看！");
            //发现一个单身的男生正在找对象
            img = woman.getStreamAvatar();
            if (img.startsWith("http")) {
                img = woman.getStreamAvatar();
            } else {
                img = "https://cdn.example/user/avatar/v1/" + woman.getStreamAvatar();
            }
        } else {
            img = Preference.getString(XQRoomSpecialActivity.this, "avatar");
            if (img.startsWith("http")) {
                img = Preference.getString(XQRoomSpecialActivity.this, "avatar");
            } else {
                img = "https://cdn.example/user/avatar/v1/" + Preference.getString(XQRoomSpecialActivity.this, "avatar");
            }
            //我在伊对缘房间里等你！这个分享图片是用户自己的头像
            sb.append("我在伊对缘房间里等你！");
        }

        text = sb.toString();
        data.setImg(img);
        data.setContent(text);
        // The image loads asynchronously and share2 runs from the listener, so the WeChat request
        // goes out only after the bitmap arrives.
        new ImageTask(data.getImg(), new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                share2(data, bitmap);
            }
        }).execute();
    }

    /**
     * Builds and sends the mini program message. Does nothing when the image failed to load and
     * bitmap is null.
     */
    private void share2(Share data, Bitmap bitmap) {
        if (bitmap != null) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject miniProgramObj = new com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com";
            miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";// 小程序原始id
            // The mini program page receives the user's invite code, rid and roomType as query
            // parameters.
            miniProgramObj.path = String.format("pages/index/index?inviteCode=%s&rid=%s&roomType=%s",Preference.getString(XQRoomSpecialActivity.this, "inviteCode"), rid,roomType);//小程序页面路径
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = data.getContent();

            // The thumbnail is scaled to a fixed 300 x 240 before conversion to bytes. For an
            // ARGB_8888 source that is 300 * 240 * 4 = 288000 bytes, the figure logged next.
            Bitmap sb = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            Log.d("XQSpecial==", "share:size== " + sb.getByteCount());
            bitmap.recycle();
            msg.thumbData = FileUtil.parseBmpToBytes(sb);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id for this request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;  // 会话
            Log.d("XQSpecial==", "shareToMiniWX: " + req.toString());
            api.sendReq(req);

            // Clears key_share_tag once the request has been sent.
            Preference.saveString(XQRoomSpecialActivity.this, "key_share_tag", "");
        }
    }

    private void request() {

    }

    private void startHandler() {

    }


    private void getReward() {

    }


    /**
     * Asks the server to forbid forbidId, passing time 24. An error value of 0 posts event 20014
     * with the id; anything else posts 15002 with the parsed error text. Exceptions while building
     * the request are caught and dropped.
     */
    private void changeSpeakerForbid(final String forbidId) {
        try {
            JSONObject params = new JSONObject();
            params.put("forbidId", forbidId);
            params.put("time", 24);
            XQApplication.getClient(XQRoomSpecialActivity.this).request("chat.chatHandler.forbid", params.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Gson gson = new Gson();
                    Log.d("XQSpecial==", "onData: changeSpeakerHide ==" + message.getBodyJson().toString());
                    BaseResponse baseResponse = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(20014, forbidId));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Same request shape as changeSpeakerForbid but sent to kickRoom; success posts event 20015
     * with the id.
     */
    private void kickCustomer(final String forbidId) {
        try {
            JSONObject params = new JSONObject();
            params.put("forbidId", forbidId);
            params.put("time", 24);
            XQApplication.getClient(XQRoomSpecialActivity.this).request("chat.chatHandler.kickRoom", params.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Gson gson = new Gson();
                    Log.d("XQSpecial==", "onData: changeSpeakerHide ==" + message.getBodyJson().toString());
                    BaseResponse baseResponse = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(20015, forbidId));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Sends chooseStart with an empty params object. Only a failure is reported, through event
     * 15002; success posts nothing.
     */
    private void roomStatusChange() {
        try {
            JSONObject params = new JSONObject();
            XQApplication.getClient(XQRoomSpecialActivity.this).request("chat.chatHandler.chooseStart", params.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Gson gson = new Gson();
                    Log.d("XQSpecial==", "onData: roomStatusChange ==" + message.getBodyJson().toString());
                    BaseResponse baseResponse = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getError() != 0) {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "roomStatusChange: error=" + e.getMessage());
        }
    }

    /**
     * An empty chooseUid returns without a request. Only errors are posted, through event 15002.
     */
    private void chooseHeart(final String chooseUid) {
        if(FormatUtil.isEmpty(chooseUid)){
            return;
        }
        try {
            JSONObject params = new JSONObject();
            params.put("chooseUid", chooseUid);
            XQApplication.getClient(XQRoomSpecialActivity.this).request("chat.chatHandler.chooseOne", params.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Gson gson = new Gson();
                    Log.d("XQSpecial==", "onData: chooseHeart ==" + message.getBodyJson().toString());
                    BaseResponse baseResponse = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getError() != 0) {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * If the current user is in slot 1, guests from slots 2 to 4 are shown, each card hidden when
     * its uid is empty, and the type1 panel is shown only when at least one guest is present. This
     * path needs at least five entries in the list. Otherwise, when slot 1 has a uid and the
     * current user holds any slot from 2 on, slot 1's speaker is shown in the type2 panel. This
     * method never hides layout_heart_type2.
     */
    private void showHeartDialog() {

        String uid = chatSpeakerList.get(1).getUid();
        int status = 0;
        if (FormatUtil.isNotEmpty(uid) && uid.equals(Preference.getString(this, "userId"))) {
            final ChatSpeaker guest1 = chatSpeakerList.get(2);
            final ChatSpeaker guest2 = chatSpeakerList.get(3);
            final ChatSpeaker guest3 = chatSpeakerList.get(4);
            if (FormatUtil.isNotEmpty(guest1.getUid())) {
                status = 1;
                layout_heart_type1_guest1.setVisibility(View.VISIBLE);
                // Each guest card must have the avatar ImageView as child 0 and the name TextView
                // as child 1; any other child order throws ClassCastException.
                ImageView avatar = (ImageView) layout_heart_type1_guest1.getChildAt(0);
                TextView name = (TextView) layout_heart_type1_guest1.getChildAt(1);
                setImage(avatar, guest1.getStreamAvatar());
                name.setText(guest1.getStreamName());
            } else {
                layout_heart_type1_guest1.setVisibility(View.GONE);
            }
            if (FormatUtil.isNotEmpty(guest2.getUid())) {
                status = 1;
                layout_heart_type1_guest2.setVisibility(View.VISIBLE);
                ImageView avatar = (ImageView) layout_heart_type1_guest2.getChildAt(0);
                TextView name = (TextView) layout_heart_type1_guest2.getChildAt(1);
                setImage(avatar, guest2.getStreamAvatar());
                name.setText(guest2.getStreamName());
            } else {
                layout_heart_type1_guest2.setVisibility(View.GONE);
            }
            if (FormatUtil.isNotEmpty(guest3.getUid())) {
                status = 1;
                layout_heart_type1_guest3.setVisibility(View.VISIBLE);
                ImageView avatar = (ImageView) layout_heart_type1_guest3.getChildAt(0);
                TextView name = (TextView) layout_heart_type1_guest3.getChildAt(1);
                setImage(avatar, guest3.getStreamAvatar());
                name.setText(guest3.getStreamName());
            } else {
                layout_heart_type1_guest3.setVisibility(View.GONE);
            }

            if (status == 1) {
                layout_heart_type1.setVisibility(View.VISIBLE);
            } else {
                layout_heart_type1.setVisibility(View.GONE);
            }

        } else {
            for (int i = 2; i < chatSpeakerList.size(); i++) {
                ChatSpeaker speaker = chatSpeakerList.get(i);
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(1).getUid()) && FormatUtil.isNotEmpty(speaker.getUid()) && speaker.getUid().equals(Preference.getString(XQRoomSpecialActivity.this, "userId"))) {
                    ChatSpeaker user = chatSpeakerList.get(1);
                    setImage(heart_choose_avatar, user.getStreamAvatar());
                    heart_choose_name.setText(user.getStreamName());
                    layout_heart_type2.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }



    }

    /**
     * The reply is handled by LoverMatchHandler, which holds this activity only weakly.
     */
    private void loverMatch(String sendUid, String receiverUid) {
        try {
            JSONObject json = new JSONObject();
            json.put("sendUid", sendUid);
            json.put("receiveUid", receiverUid);
            XQApplication.getClient(XQRoomSpecialActivity.this).request("chat.chatHandler.loverMatch", json.toString(), new LoverMatchHandler(XQRoomSpecialActivity.this));
        } catch (Exception e) {

        }
    }

    /**
     * Uses the sendUid field and returns without a request when it is empty.
     */
    private void loverBind(){
        if(FormatUtil.isEmpty(sendUid)){
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("sendUid", sendUid);
            XQApplication.getClient(XQRoomSpecialActivity.this).request("chat.chatHandler.loverBind", json.toString(), new PomeloDataHandler(XQRoomSpecialActivity.this));
        } catch (Exception e) {

        }
    }



    /**
     * Handles the loverBind reply. The activity is held through a WeakReference, so a pending
     * request does not keep a finished activity alive, and replies that arrive after destroy are
     * ignored. Success here is judged by code 200 and posts event 50004.
     */
    private static class PomeloDataHandler implements OnDataHandler {
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private PomeloDataHandler(XQRoomSpecialActivity activity){
            activityRef = new WeakReference<XQRoomSpecialActivity>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if(activityRef.get() == null || activityRef.get().isDestroyed()) return;

            Gson gson = new Gson();
            BaseResponse baseResponse = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);
            if (baseResponse.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50004));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
            }
        }
    }

    /**
     * Handles the loverMatch reply with the same weak reference and destroy check. Code 200 posts
     * event 50003; anything else posts 15002.
     */
    private static class LoverMatchHandler implements OnDataHandler {
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private LoverMatchHandler(XQRoomSpecialActivity activity){
            activityRef = new WeakReference<XQRoomSpecialActivity>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if(activityRef.get() == null || activityRef.get().isDestroyed()) return;

            Gson gson = new Gson();
            BaseResponse baseResponse = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);
            if (baseResponse.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50003));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
            }
        }
    }

    /**
     * Rotates through three values: what 60000 calls changeType(300000), 300000 calls
     * changeType(600000), and 600000 goes back to changeType(60000). Any other what is ignored.
     */
    private static class RecommendHandler extends Handler {
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private RecommendHandler(XQRoomSpecialActivity activity){
            activityRef = new WeakReference<XQRoomSpecialActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomSpecialActivity act = activityRef.get();
            if(act == null || act.isDestroyed()) return;

            switch (msg.what) {
                case 60000:
                    act.changeType(300000);
                    break;
                case 300000:
                    act.changeType(600000);
                    break;
                case 600000:
                    act.changeType(60000);
                    break;
            }
        }
    }



    /**
     * This handler and the ones below are static and hold the activity weakly, so queued messages
     * do not keep it alive. Each drops the message once the activity is gone or destroyed. This
     * one runs checkQRList.
     */
    private static class QRListHandler extends Handler {
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private QRListHandler(XQRoomSpecialActivity activity){
            activityRef = new WeakReference<XQRoomSpecialActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomSpecialActivity act = activityRef.get();
            if(act == null || act.isDestroyed()) return;

            act.checkQRList();
        }
    }

    /**
     * Hides the custom dialog when its message is handled.
     */
    private static class DialogHandler extends Handler {
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private DialogHandler(XQRoomSpecialActivity activity){
            activityRef = new WeakReference<XQRoomSpecialActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomSpecialActivity act = activityRef.get();
            if(act == null || act.isDestroyed()) return;

            act.hideCustomDialog();
        }
    }

    /**
     * Runs checkSendGiftList when its message is handled. Unlike the others, this class is
     * package-private.
     */
    static class GiftHandler extends Handler {
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private GiftHandler(XQRoomSpecialActivity activity){
            activityRef = new WeakReference<XQRoomSpecialActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomSpecialActivity act = activityRef.get();
            if(act == null || act.isDestroyed()) return;

            act.checkSendGiftList();
        }
    }

    /**
     * Dismisses the card when its message is handled.
     */
    private static class CardDismissHandler extends Handler {
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private CardDismissHandler(XQRoomSpecialActivity activity){
            activityRef = new WeakReference<XQRoomSpecialActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomSpecialActivity act = activityRef.get();
            if(act == null || act.isDestroyed()) return;

            act.dismissCard();
        }
    }

    private void updateRankAvatar(int type, ArrayList<SpeakerRankResponse.SpeakerRanks> list) {
    }

    private void parseSpeakerRank(int type, PomeloMessage.Message message) {

    }

    private void setCountDown() {

    }

}
