package com.fenrora.yiduiyuan.module.part2.activity;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.zego.zegoavkit2.videofilter.ZegoExternalVideoFilter;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.EnterRoom;
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.OSUtils;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.SoftInputManager;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.UserPreferDialog;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Room screen: it enters a room over the socket client, manages mic seats, invitations and chat,
 * and passes server replies to the UI as EventBus CustomEvents.
 */
public class XQRoomActivity extends BaseActivity implements UserView {
    private boolean applyed;
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private EnterRoom enterRoom;
    private ArrayList<ChatMessage> femaleList;
    private boolean fromBD;
    private EditText input_message;
    private boolean isForbidSpeak;
    private boolean isOwner;
    private ArrayList<ChatMessage> maleList;
    private RecommendHandler2 recommendHandler;
    private String rid;
    private String roomType;
    private UserPreferDialog userPreferDialog;
    private UserPresenter userPresenter;
    private ZegoLiveRoom zegoLiveRoom;

    /**
     * Handles the reply to the speaker request. Code 200 posts 14000; any other code posts 15002
     * with the parsed error. Every handler here holds the activity weakly so a pending socket
     * reply does not keep a finished screen alive, and it drops the reply once the activity is
     * gone or destroyed.
     */
    private static class RoomOpSuccessHandler14000 implements OnDataHandler {
        private WeakReference<XQRoomActivity> activity;

        private RoomOpSuccessHandler14000(XQRoomActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activity.get() == null || activity.get().isDestroyed()) {
                return;
            }
            BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            if (baseResponse.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(14000));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
            }
        }
    }

    /**
     * Success here is judged by getError() == 0, not by a 200 code. On success the raw message is
     * forwarded unparsed.
     */
    private static class OnlineInfoHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityRef;

        private OnlineInfoHandler(XQRoomActivity activityRef) {
            this.activityRef = new WeakReference<>(activityRef);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            OnlineInfoResponse onlineInfoResponse = new Gson().fromJson(message.getBodyJson().toString(), OnlineInfoResponse.class);
            if (onlineInfoResponse.getError() == 0) {
                EventBus.getDefault().post(new CustomEvent(16013, message));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(onlineInfoResponse.getError())));
            }
        }
    }

    /**
     * Carries the gender index, list position and payment flag from sendInvite, so the right list
     * entry is updated only once the server accepts.
     */
    private static class SendInviteHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activity;
        private int firstArg;
        private int position;
        private boolean withDiamond;

        private SendInviteHandler(XQRoomActivity activity, int i, int position, boolean withDiamond) {
            this.activity = new WeakReference<>(activity);
            this.firstArg = i;
            this.position = position;
            this.withDiamond = withDiamond;
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activity.get() == null || activity.get().isDestroyed()) {
                return;
            }
            activity.get().parseSendInvite(message, firstArg, position, withDiamond);
        }
    }

    /**
     * Reports failures only; a 200 reply posts nothing.
     */
    private static class NonSuccessErrorHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activity;

        private NonSuccessErrorHandler(XQRoomActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activity.get() == null || activity.get().isDestroyed()) {
                return;
            }
            BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            if (baseResponse.getCode() != 200) {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
            }
        }
    }

    /**
     * Forwards the nearby-user reply unparsed; the receiver does the parsing.
     */
    private static class NearDataHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activity;

        private NearDataHandler(XQRoomActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activity.get() == null || activity.get().isDestroyed()) {
                return;
            }
            Log.d("XQRoomActivity===", "onNear: " + message.getBodyJson());
            EventBus.getDefault().post(new CustomEvent(11002, message));
        }
    }

    /**
     * Only checks liveness; the body of the leaveRoom reply is never read.
     */
    private static class ActivityLivenessHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activity;

        private ActivityLivenessHandler(XQRoomActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activity.get() == null || activity.get().isDestroyed()) {
                return;
            }
        }
    }


    private static class EnterRoomHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activity;

        private EnterRoomHandler(XQRoomActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activity.get() == null || activity.get().isDestroyed()) {
                return;
            }
            activity.get().parseEnterRoom(message);
        }
    }

    /**
     * A positive kick time takes precedence over error and status, so a kicked user never reaches
     * initRoom. Entry succeeds only when both error and statusCode are 0; any other case posts
     * 15003.
     */
    private void parseEnterRoom(PomeloMessage.Message message) {
        enterRoom = new Gson().fromJson(message.getBodyJson().toString(), EnterRoom.class);
        Log.d("XQRoomActivity===", "onData: enterRoom" + message.getBodyJson());
        if (enterRoom.getKickRoomTime() > 0) {
            Log.d("XQRoomActivity===", "onData: KickRoom" + enterRoom.getKickRoomTime() + " AND " + System.currentTimeMillis());
            EventBus.getDefault().post(new CustomEvent(13004, enterRoom.getKickRoomTime()));
        } else if (enterRoom.getError() == 0 && enterRoom.getStatusCode() == 0) {
            EventBus.getDefault().post(new CustomEvent(13000));
            long forbidTime = 0;
            if (enterRoom != null) {
                forbidTime = enterRoom.getForbidTime();
            }
            // Speech is blocked if either the server forbid time or the locally stored
            // key_forbid_time is still in the future. Both are compared with currentTimeMillis.
            // The input is disabled before initRoom runs.
            long forbidTime1 = Preference.getLong(this, "key_forbid_time");
            if (forbidTime > System.currentTimeMillis() || forbidTime1 > System.currentTimeMillis()) {
                isForbidSpeak = true;
                input_message.setEnabled(false);
            }
            initRoom();
        } else {
            EventBus.getDefault().post(new CustomEvent(15003));
        }
    }

    /**
     * Sends rid and roomType. An exception is only logged, so no enter reply or event follows it.
     */
    private void enterRoom() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("rid", rid);
            obj.put("roomType", roomType);
            Log.d("XQRoomActivity===", "enterRoom: " + rid + " " + roomType);
            XQApplication.getClient(this).request("connector.entryHandler.enterRoom", obj.toString(), new EnterRoomHandler(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "enterRoom: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * Teardown order: clear the video filter factory, stop every remote stream, stop own
     * publishing and preview, detach the preview view, log out, and uninit the SDK last, after
     * every call that uses the engine.
     */
    private void disconnect() {
        ZegoExternalVideoFilter.setVideoFilterFactory(null, 0);
        for (int i = 0; i < chatSpeakerList.size(); i++) {
            zegoLiveRoom.stopPlayingStream(chatSpeakerList.get(i).getStreamId());
        }
        zegoLiveRoom.stopPublishing();
        zegoLiveRoom.stopPreview();
        zegoLiveRoom.setPreviewView(null);
        zegoLiveRoom.logoutRoom();
        zegoLiveRoom.unInitSDK();
    }

    /**
     * The leave request's reply is ignored. Media teardown runs even when building or sending the
     * request throws.
     */
    private void leaveRoom() {
        try {
            JSONObject obj = new JSONObject();
            XQApplication.getClient(this).request("connector.entryHandler.leaveRoom", obj.toString(), new ActivityLivenessHandler(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "leaveRoom: " + e.getMessage() + e.getCause());
        }
        disconnect();
    }

    private int goodsCount;
    private String goodsPrice;
    /**
     * Going on mic needs both CAMERA and RECORD_AUDIO. Otherwise permission is requested with code
     * 314, distinct from the 313 used by request3.
     */
    private void request4() {
        if (OSUtils.hasPermission(this, "android.permission.CAMERA") && OSUtils.hasPermission(this, "android.permission.RECORD_AUDIO")) {
            goToSpeaker();
        } else {
            ActivityCompat.requestPermissions(
                    this, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                    314);
        }
    }

    private void checkSpeakerStatus() {
        request4();
    }

    /**
     * Gender 2 sends index 1; every other stored value, including unset, sends index 0.
     */
    private void goToSpeaker() {
        try {
            JSONObject obj = new JSONObject();
            if (Preference.getInt(this, "userGender") != 2) {
                obj.put("index", 0);
            } else {
                obj.put("index", 1);
            }
            XQApplication.getClient(this).request("hall.hallHandler.speaker", obj.toString(), new RoomOpSuccessHandler14000(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * arg1 is the index that was sent: 1 updates femaleList and any other value updates maleList.
     * position must still be valid in that list or get throws. withDiamond picks 16003 over 16000.
     */
    private void parseSendInvite(PomeloMessage.Message message, int arg1, int position, boolean withDiamond) {
        BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
        if (baseResponse.getCode() == 200) {
            if (withDiamond) {
                EventBus.getDefault().post(new CustomEvent(16003));
            } else {
                EventBus.getDefault().post(new CustomEvent(16000));
            }
            if (arg1 != 1) {
                maleList.get(position).setSpeakerApply(false);
            } else {
                femaleList.get(position).setSpeakerApply(false);
            }
        } else {
            EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
        }
    }

    private void sendInvite(int gender, int position, String uid, boolean withDiamond) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("index", gender);
            obj.put("speakerId", uid);
            Log.d("XQRoomActivity===", "sendInvite: " + obj.toString());
            XQApplication.getClient(this).request("chat.chatHandler.speakerOne", obj.toString(), new SendInviteHandler(this, gender, position, withDiamond));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    private void speakerOff(int gender, String uid) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("index", gender);
            obj.put("speakerId", uid);
            Log.d("XQRoomActivity===", "speakerOff: " + obj.toString());
            XQApplication.getClient(this).request("chat.chatHandler.unspeakerOne", obj.toString(), new NonSuccessErrorHandler(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * The seat read is chatSpeakerList[INVITEGENDER + 1], so INVITEGENDER 1 reads index 2 and the
     * list must hold at least INVITEGENDER + 2 entries. An occupied seat (non-empty stream id)
     * sends its own age, cdAge and location.
     */
    private void getActiveNear() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("rid", rid);
            ChatSpeaker chatSpeakerBean = chatSpeakerList.get(INVITEGENDER + 1);
            if (FormatUtil.isNotEmpty(chatSpeakerBean.getStreamId())) {
                obj.put("cdAge", chatSpeakerBean.getCdAge());
                obj.put("age", chatSpeakerBean.getAge());
                obj.put("location", chatSpeakerBean.getLocation());
            } else {
                //如果时空座，传一个随机年龄
                Random random = new Random();
                // nextInt(40) gives 0..39, so the age falls in 20..59.
                obj.put("age", 20 + random.nextInt(40));
            }
            if (INVITEGENDER == 1) {
                obj.put("gender", 1);
            } else {
                obj.put("gender", 2);
            }
            Log.d("XQRoomActivity===", "getActiveNear:request== " + obj.toString());
            // limit is added after the log line, so the logged request does not show it.
            obj.put("limit", 50);
            XQApplication.getClient(this).request("hall.hallHandler.getNearby", obj.toString(), new NearDataHandler(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "getRoomList: " + e.getMessage() + e.getCause());
        }
    }

    private void getFamiliar() {
        if (INVITEGENDER == 1) {
            userPresenter.getFamiliar(10007);
        } else {
            userPresenter.getFamiliar(10006);
        }
    }

    /**
     * Mirrors getActiveNear: INVITEGENDER 1 queries 2, otherwise 1.
     */
    private void getGroupMember() {
        if (INVITEGENDER == 1) {
            userPresenter.getRoomGroupMember(2, 10045);
        } else {
            userPresenter.getRoomGroupMember(1, 10046);
        }
    }

    private void request3(boolean withDiamond) {
        // Tracking runs before the permission check, so an attempt is recorded even when
        // permission is then requested. The "diamond" label appears only on the paid path;
        // otherwise it is null.
        userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1015160000000", "直播间页面", "申请相亲", String.format("%s", Preference.getInt(this, "userGender")), withDiamond ? "diamond" : null));
        if (OSUtils.hasPermission(this, "android.permission.CAMERA") && OSUtils.hasPermission(this, "android.permission.RECORD_AUDIO")) {
            applySpeaker();
        } else {
            ActivityCompat.requestPermissions(
                    this, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"},
                    313);
        }
    }

    private AlertDialog applyDialog;
    /**
     * Checks run in this order: already seated, already applied, female, new male in roomType "1"
     * before key_new_user_time, free quota, share quota, diamonds. Seat 0 is skipped by starting
     * the loop at 1.
     */
    private void checkApplyCondition() {
        boolean isOnMic = false;
        for (int i = 1; i < chatSpeakerList.size(); i++) {
            ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
            if (FormatUtil.isNotEmpty(chatSpeaker.getUid()) && chatSpeaker.getUid().equals(Preference.getString(this, "userId"))) {
                isOnMic = true;
                break;
            }
        }
        if (isOnMic) {
            ToastUtil.show(this, "已在麦上，无需申请");
            return;
        }
        if (applyed) {
            ToastUtil.show(this, "已发送过申请，无需重复申请");
            return;
        }
        if (Preference.getInt(this, "userGender") == 2) {
            //女
            request3(false);
        } else if (Preference.getInt(this, "userGender") == 1 && System.currentTimeMillis() < Preference.getLong(this, "key_new_user_time") && "1".equals(roomType)) {
            //新用户
            request3(false);
        } else {
            // Example: with 1 free use spent, 3 - 1 = 2 free applications remain. With
            // key_speaker_share_count 2 and speakerShare 2, 2 - 2 = 0 shares remain, so the
            // diamond branch decides.
            int userDiamond = Preference.getInt(this, "diamond");
            int speakerFree = 3;
            //免费上麦/免费上麦次数
            int currentFreeSpeakerTime = speakerFree - Preference.getInt(this, "speakerFree");
            //日分享次数范围
            int shareTimeScope = Preference.getInt(this, "key_speaker_share_count");
            //分享免费上麦次数，分享日次数-分享免费上麦次数
            int shareSpeakerTime = shareTimeScope - Preference.getInt(this, "speakerShare");

            if (currentFreeSpeakerTime > 0) {
                //免费申请
                request3(false);
            } else if (shareSpeakerTime > 0) {
                // With share quota left but fewer than 15 diamonds, sharing is the only route. A
                // non-empty indexBtn fetches share details first.
                if (userDiamond < 15) {
                    //分享申请
                    if (FormatUtil.isNotEmpty(indexBtn)) {
                        userPresenter.getShareDetail();
                    } else {
                        shareToMiniWX();
                    }
                } else {
                    // The dialog is built once and reused, so its text keeps the shareTimeScope
                    // read on first build.
                    if (applyDialog == null) {
                        View view = LayoutInflater.from(this).inflate(R.layout.dialog_apply, null);
                        View cancel = view.findViewById(R.id.dialog_apply_cancel);
                        TextView likeGodContent = (TextView) view.findViewById(R.id.tv_share_content);
                        likeGodContent.setText(String.format("你今天%s次免费上麦机会，是否选择免费申请", shareTimeScope));
                        View confirm = view.findViewById(R.id.dialog_apply_confirm);
                        view.findViewById(R.id.dialog_apply_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (applyDialog != null) {
                                    applyDialog.dismiss();
                                }
                            }
                        });
                        // Cancel applies with diamonds; confirm shares instead.
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                request3(true);
                                if (applyDialog != null) {
                                    applyDialog.dismiss();
                                }
                            }
                        });
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                shareToMiniWX();
                                if (applyDialog != null) {
                                    applyDialog.dismiss();
                                }
                            }
                        });
                        applyDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle).setView(view).create();
                    }
                    applyDialog.show();
                }
            } else {
                // No free or share quota left: under 15 diamonds opens the charge dialog instead
                // of applying.
                if (userDiamond < 15) {
                    //充值申请
                    ToastUtil.show(this, "爱心不足");
                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(Object info) {
                            if (info instanceof Charge) {
                                Log.d("XQRoomActivity===", "onConfirm:Charge== " + info.toString());
                                // The chosen package's diamonds and price are kept in fields for
                                // later use. chargeType 0 orders through createOrder and 1 through
                                // createAliOrder; any other type creates no order but is still
                                // traced.
                                fromBD = false;
                                goodsCount = ((Charge) info).getDiamond();
                                goodsPrice = ((Charge) info).getPrice();
                                Map<String, Object> map = new HashMap<>();
                                map.put("goodsId", ((Charge) info).getId());
                                map.put("goodsType", "diamond");
                                switch (((Charge) info).getChargeType()) {
                                    case 0:
                                        userPresenter.createOrder(map);
                                        break;
                                    case 1:
                                        userPresenter.createAliOrder(map);
                                        break;
                                }
                                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015170000000", "直播间页面", "爱心充值", null, null));
                            }
                        }
                    });
                } else {
                    //付费申请
                    request3(true);
                }
            }
        }
    }

    private void applySpeaker() {
        try {
            JSONObject obj = new JSONObject();
            // The request body is empty. Any exception is dropped without logging.
            XQApplication.getClient(this).request("hall.hallHandler.speakerApply", obj.toString(), new CodeCheckHandler(this));
        } catch (Exception e) {
        }
    }

    private long pressTime;

    //留言
    private void sendMessage() {
        // At most one send per second. pressTime is updated before the other checks, so a muted or
        // empty attempt also restarts the 1000 ms window.
        long timeMillis = System.currentTimeMillis();
        if (timeMillis - pressTime < 1000) {
            return;
        }
        pressTime = timeMillis;
        // The stored forbid time can switch the mute on, but nothing here switches it off.
        if (Preference.getLong(this, "key_forbid_time") > System.currentTimeMillis()) {
            isForbidSpeak = true;
        }
        if (isForbidSpeak) {
            ToastUtil.show(this, "您在当前房间被禁言");
            return;
        }
        final String message = input_message.getText().toString();
        // Only the empty string is rejected; whitespace-only text is sent. The input box is not
        // cleared here.
        if (message.length() == 0) {
            Toast.makeText(this, "请输入要发送的消息", Toast.LENGTH_SHORT).show();
            return;
        }
        SoftInputManager.hideSoftInput(this, input_message);
        try {
            JSONObject obj = new JSONObject();
            obj.put("content", message);
            Log.d("XQRoomActivity===", "sendMessage: " + obj.toString());
            XQApplication.getClient(this).request("chat.chatHandler.send", obj.toString(), new RoomOpMessageHandler16002(this));
        } catch (Exception e) {

        }
    }

    private String indexBtn;
    private int INVITEGENDER;

    /**
     * Uids are sent in list order. An empty list sends an empty invitedUids array.
     */
    private void sendInviteFromOutSide(ArrayList<String> inviteUids) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("roomType", roomType);
            JSONArray jsonArray = new JSONArray();
            Iterator<String> stringIterator = inviteUids.iterator();
            while (stringIterator.hasNext()) {
                String inviteuid = stringIterator.next();
                jsonArray.put(inviteuid);
            }
            obj.put("invitedUids", jsonArray);
            Log.d("XQRoomActivity===", "sendInvite: " + obj.toString());
            XQApplication.getClient(this).request("chat.chatHandler.chooseInvite", obj.toString(),new InviteFromOutsideHandler(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    private long resumeTime;
    private int CURRENT_TYPE;

    /**
     * type is both the message code and the delay in ms; for example, 60000 is posted to fire
     * after 60 s. resumeTime and CURRENT_TYPE update whenever the handler exists, even if seat 2
     * is empty or the user is the owner and nothing is posted.
     */
    private void changeType(int type) {
        if (recommendHandler != null) {
            resumeTime = System.currentTimeMillis();
            CURRENT_TYPE = type;
            if (FormatUtil.isNotEmpty(chatSpeakerList.get(2).getUid()) && !isOwner) {
                userPresenter.getMainPage(chatSpeakerList.get(2).getUid(), 10012);
                if (recommendHandler != null) {
                    recommendHandler.sendEmptyMessageDelayed(type, type);
                }
            }
        }
    }

    /**
     * Clears every pending message first, so at most one timer runs. A new 60 s timer is posted
     * only when seat 2 has a stream, the user's gender is 1 and userHide is not 2. chatSpeakerList
     * must hold at least 3 entries.
     */
    private void startHandler() {
        if (recommendHandler != null) {
            recommendHandler.removeCallbacksAndMessages(null);
        }
        if (FormatUtil.isNotEmpty(chatSpeakerList.get(2).getStreamId()) && Preference.getInt(this, "userGender") == 1 && Preference.getInt(this, "userHide") != 2 && recommendHandler != null) {
            recommendHandler.sendEmptyMessageDelayed(60000, 60000L);
        }
    }
}
