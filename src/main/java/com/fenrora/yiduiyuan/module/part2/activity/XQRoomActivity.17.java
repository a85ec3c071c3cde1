package com.fenrora.yiduiyuan.module.part2.activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

/**
 * Room screen. Every socket callback and timer below is a static nested class holding only a
 * WeakReference, so a pending reply or a delayed message never keeps a finished activity alive.
 */
public class XQRoomActivity extends BaseActivity implements UserView {

    @Override
    public int layoutResId() {
        return com.fenrora.yiduiyuan.R.layout.activity_xq_room;
    }

    private UserPresenter userPresenter;

    private void request() {
    }

    private void checkShareCondition() {
    }

    /**
     * Shares a mini program card to a WeChat chat, with desc as the title and bitmap as the
     * thumbnail. A null bitmap makes this a no-op: nothing is tracked, sent or saved. The caller
     * must not use bitmap after this call, because it is recycled here.
     */
    private void shareShare(String desc, Bitmap bitmap) {
        if (bitmap != null) {
            WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
            miniProgramObject.webpageUrl = "http://www.qq.com";
            // 0 selects the release build of the mini program.
            miniProgramObject.miniprogramType = 0;
            miniProgramObject.userName = "YOUR_MINI_PROGRAM_ID";
            String shareTagId = Preference.getString(this, "key_tag_share_id");
            // inviteCode and shareId are joined into the query string as read from preferences,
            // without escaping. A value missing from preferences goes in as whatever
            // Preference.getString returns for it.
            String link = "pages/index/index?" + "inviteCode=" + Preference.getString(XQRoomActivity.this, "inviteCode") + "&shareId=" + shareTagId;
            miniProgramObject.path = link;
            // The tracking event is sent before the share request, so it is recorded even if
            // WeChat rejects or never opens the share.
            userPresenter.traceAll(DeviceUtil.getTrackMap(this,
                    "1024000000000",
                    "分享上麦",
                    null,
                    null,
                    "1000"));
            WXMediaMessage msg = new WXMediaMessage(miniProgramObject);
            msg.title = desc;
            // A fixed 300x240 thumbnail keeps thumbData small. The source aspect ratio is not
            // kept, so other shapes are stretched.
            Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            // The original is recycled right after scaling; only bitmap2 may be touched from here
            // on.
            bitmap.recycle();
            byte[] bytes = FileUtil.parseBmpToBytes(bitmap2);
            msg.thumbData = bytes;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction only needs to be unique per request. Two shares within the same
            // millisecond would get the same value.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // WXSceneSession sends to a single chat or group rather than to Moments.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            // The API object is built for each share and never registered here.
            final IWXAPI api = WXAPIFactory.createWXAPI(XQRoomActivity.this, "YOUR_WX_APP_ID");
            api.sendReq(req);
            // This is written after sendReq returns, not when WeChat confirms, so it is set
            // whether or not the user completes the share.
            Preference.saveString(this, "key_share_tag", "main");
        }
    }

    /**
     * Reply to a reward-unfreeze request. It checks the HTTP-style code, not the error field: 200
     * posts 50003, and anything else posts 15002 with the parsed error.
     */
    private static class RewardUnfreezeHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private RewardUnfreezeHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            // Replies that arrive after the activity is collected or destroyed are dropped
            // silently. No event is posted, so subscribers see neither success nor failure.
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50003));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Main-thread timer. Any message, whatever its what value, triggers speakerExclusive on a live
     * activity.
     */
    private static class SpeakerExclusiveHandler extends android.os.Handler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private SpeakerExclusiveHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                activity.speakerExclusive();
            }
        }
    }

    /**
     * Carries pos, code and flag from the moment the invite was sent, so parseSendInvite can match
     * the reply to that request.
     */
    private static class SendInviteHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;
        private int pos;
        private int code;
        private boolean flag;

        private SendInviteHandler(XQRoomActivity activity, int pos, int code, boolean flag) {
            activityWeakReference = new WeakReference<>(activity);
            this.pos = pos;
            this.code = code;
            this.flag = flag;
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                activity.parseSendInvite(data, pos, code, flag);
            }
        }
    }

    /**
     * A reward reply is a success only when code is 200. That posts 16030 with no payload.
     */
    private static class OnlineRewardHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private OnlineRewardHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(16030));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Unlike most handlers here, this one parses into OnlineInfoResponse and judges success by
     * error == 0, not code == 200.
     */
    private static class OnlineInfoHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private OnlineInfoHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                OnlineInfoResponse onlineInfoResponse = new Gson().fromJson(json, OnlineInfoResponse.class);
                if (onlineInfoResponse.getError() == 0) {
                    // The raw message is forwarded, not the parsed response, so subscribers must
                    // parse the body again.
                    EventBus.getDefault().post(new CustomEvent(16013, data));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(onlineInfoResponse.getError())));
                }
            }
        }
    }

    /**
     * The uid is the one captured when the request was made. It travels with event 20015 instead
     * of being read from the reply.
     */
    private static class ForbidSpeakHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;
        private String uid;

        private ForbidSpeakHandler(XQRoomActivity activity, String uid) {
            activityWeakReference = new WeakReference<>(activity);
            this.uid = uid;
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                // Success here means error == 0. The code field is not looked at.
                if (baseResponse.getError() == 0) {
                    EventBus.getDefault().post(new CustomEvent(20015, uid));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Same shape as ForbidSpeakHandler: error == 0 posts 20014 with the uid captured at request
     * time.
     */
    private static class KickRoomHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;
        private String uid;

        private KickRoomHandler(XQRoomActivity activity, String uid) {
            activityWeakReference = new WeakReference<>(activity);
            this.uid = uid;
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getError() == 0) {
                    EventBus.getDefault().post(new CustomEvent(20014, uid));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * A gift result with error == 0 forwards the whole message as 50007.
     */
    private static class GiftResultHandler50007 implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private GiftResultHandler50007(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getError() == 0) {
                    EventBus.getDefault().post(new CustomEvent(50007, data));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Generic forwarder: it posts the given eventType with the raw message and does no success
     * check. Subscribers must check the error themselves.
     */
    private static class EventForwardHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;
        private int eventType;

        private EventForwardHandler(XQRoomActivity activity, int eventType) {
            activityWeakReference = new WeakReference<>(activity);
            this.eventType = eventType;
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                EventBus.getDefault().post(new CustomEvent(eventType, data));
            }
        }
    }

    /**
     * Failure is reported as 15005, not the 15002 used everywhere else, so a different subscriber
     * path handles it.
     */
    private static class ResultErrorHandler40003 implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private ResultErrorHandler40003(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getError() == 0) {
                    EventBus.getDefault().post(new CustomEvent(40003, data));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15005, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Invite-from-outside reply. Code 200 posts 16014 with no payload.
     */
    private static class InviteFromOutsideHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private InviteFromOutsideHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(16014));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Code 200 posts 14000. It is kept apart from RoomOpSuccessHandler, which posts 16000 for the
     * same check.
     */
    private static class RoomOpSuccessHandler14000 implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private RoomOpSuccessHandler14000(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(14000));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Share reply. Code 200 posts 50004.
     */
    private static class ShareSuccessHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private ShareSuccessHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Forwards every reply as 11002 without checking it, and logs the body first.
     */
    private static class NearDataHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private NearDataHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                // The whole body goes to the debug log on every call.
                Log.d("XQRoomActivity===", "onNear: " + data.getBodyJson());
                EventBus.getDefault().post(new CustomEvent(11002, data));
            }
        }
    }

    /**
     * Code 200 forwards the raw message as 16002. Anything else posts 15002.
     */
    private static class RoomOpMessageHandler16002 implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private RoomOpMessageHandler16002(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse request = new Gson().fromJson(json, BaseResponse.class);
                if (request.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(16002, data));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(request.getError())));
                }
            }
        }
    }

    /**
     * Keeps pos and code from the request so parseSendPreferGift can tie the reply to the slot it
     * was sent for.
     */
    private static class PreferGiftHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;
        private int pos;
        private int code;

        private PreferGiftHandler(XQRoomActivity activity, int pos, int code) {
            activityWeakReference = new WeakReference<>(activity);
            this.pos = pos;
            this.code = code;
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                activity.parseSendPreferGift(data, pos, code);
            }
        }
    }

    /**
     * Code check reply. Code 200 posts 16001 with no payload.
     */
    private static class CodeCheckHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private CodeCheckHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(16001));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Main-thread timer. Any message dismisses the card on a live activity.
     */
    private static class CardDismissHandler extends android.os.Handler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private CardDismissHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                activity.dismissCard();
            }
        }
    }

    /**
     * Parsing of the enter-room reply is left entirely to the activity.
     */
    private static class EnterRoomHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private EnterRoomHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                activity.parseEnterRoom(data);
            }
        }
    }

    /**
     * Only reports failures. An error other than 0 posts 20007 with no detail, and success posts
     * nothing.
     */
    private static class ErrorNotifyHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private ErrorNotifyHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getError() != 0) {
                    EventBus.getDefault().post(new CustomEvent(20007));
                }
            }
        }
    }

    /**
     * Used where a reply must be accepted but has no effect. It never touches the activity.
     */
    private static class EmptyDataHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private EmptyDataHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
        }
    }

    /**
     * Forwards every reply as 13002 without checking it.
     */
    private static class MessageForwardHandler13002 implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private MessageForwardHandler13002(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                EventBus.getDefault().post(new CustomEvent(13002, data));
            }
        }
    }

    /**
     * Code 200 posts 16000, and anything else posts 15002.
     */
    private static class RoomOpSuccessHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private RoomOpSuccessHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(16000));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Main-thread timer keyed by what. 0 shows the interest dialog, 1 hides it, and any other
     * value is ignored.
     */
    private static class InterestHandler extends android.os.Handler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private InterestHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                switch (msg.what) {
                    case 0:
                        activity.showInterestDialog();
                        break;
                    case 1:
                        activity.hideInterestDialog();
                        break;
                }
            }
        }

    }

    /**
     * The strictest check here: success needs both error == 0 and code == 200. If either fails,
     * 15002 is posted with whatever the error field holds, which may be 0.
     */
    private static class InviteSuccessHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private InviteSuccessHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getError() == 0 && baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(20054));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Only reports failures. Code 200 produces no event at all.
     */
    private static class GroupJoinHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityWeakReference;

        private GroupJoinHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                String json = data.getBodyJson().toString();
                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                if (baseResponse.getCode() != 200) {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Neither the reply nor the liveness result is used, and no event is posted.
     */
    private static class ActivityLivenessCheckHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityWeakReference;

        private ActivityLivenessCheckHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            // The response itself is ignored.
            if (null != activity) {
                activity.isDestroyed();
            }
        }
    }

    /**
     * Same as ActivityLivenessCheckHandler: it posts nothing and changes no state.
     */
    private static class ActivityLivenessHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityWeakReference;

        private ActivityLivenessHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            // The response itself is ignored.
            if (null != activity) {
                activity.isDestroyed();
            }
        }
    }

    /**
     * Rotates the type through a fixed cycle, 300000 to 600000 to 60000 and back to 300000. A what
     * outside these three is ignored, so the rotation stops there.
     */
    private static class RecommendHandler2 extends android.os.Handler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private RecommendHandler2(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                switch (msg.what) {
                    case 300000:
                        activity.changeType(600000);
                        break;
                    case 600000:
                        activity.changeType(60000);
                        break;
                    case 60000:
                        activity.changeType(300000);
                        break;
                }
            }
        }
    }

    /**
     * Any message re-runs checkQRList on a live activity.
     */
    private static class RecommendHandler extends android.os.Handler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private RecommendHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                activity.checkQRList();
            }
        }
    }

    /**
     * Package-private, unlike its siblings. Any message re-runs checkSendGiftList.
     */
    static class GiftHandler2 extends android.os.Handler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private GiftHandler2(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                activity.checkSendGiftList();
            }
        }

    }

    /**
     * Any message triggers checkToDialog on a live activity.
     */
    private static class CheckToDialogHandler extends android.os.Handler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private CheckToDialogHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                activity.checkToDialog();
            }
        }
    }

    /**
     * Any message hides the custom dialog. It never shows one.
     */
    private static class CustomDialogHandler extends android.os.Handler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private CustomDialogHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                activity.hideCustomDialog();
            }
        }
    }

    /**
     * Any message refreshes the time and diamond display. Repeating depends on whoever posts the
     * messages.
     */
    private static class TimeHandler extends android.os.Handler {

        private WeakReference<XQRoomActivity> activityWeakReference;

        private TimeHandler(XQRoomActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                activity.updateTimeAndDiamond();
            }
        }
    }

    /**
     * Keeps the Gift and flag from the send request so parseSendGift can act on the gift that was
     * actually sent.
     */
    private static class GiftSendCallback implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityWeakReference;
        private Gift gift;
        private boolean flag;

        private GiftSendCallback(XQRoomActivity activity, Gift gift, boolean flag) {
            activityWeakReference = new WeakReference<>(activity);
            this.gift = gift;
            this.flag = flag;
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            XQRoomActivity activity = activityWeakReference.get();
            if (null != activity && !activity.isDestroyed()) {
                activity.parseSendGift(data, gift, flag);
            }
        }
    }
}
