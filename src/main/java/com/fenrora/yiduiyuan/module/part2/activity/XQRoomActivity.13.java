package com.fenrora.yiduiyuan.module.part2.activity;

import android.Manifest;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import com.google.gson.Gson;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.ConfigResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.EnterRoom;
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DataUtil;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.OSUtils;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.InviteNewRoomDialog;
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

    private View guest_info1;
    private View guest_info2;
    private TextureView anchor_view;
    private TextureView anchor_view_guest1;
    private ImageView anchor_view_guest1_invite;
    private TextureView anchor_view_guest2;
    private ImageView anchor_view_guest2_invite;
    private ImageView anchor_mic_guest1;
    private ImageView anchor_mic_guest2;


    private UserPreferDialog userPreferDialog;
    private long kbTime;
    private boolean isOwner;
    private ZegoLiveRoom zegoLiveRoom;
    private EnterRoom enterRoom;
    private boolean isInRoom;

    private ArrayList<ChatSpeaker> chatSpeakerList;



    private String roomType;
    private int goodsCount;
    private String goodsPrice;

    private UserPresenter userPresenter;

    private int pointTag;
    private boolean changeZSANDDTRoom;
    private boolean isInvited;
    private boolean fromBD;
    private String rid;
    private int formNewDialog;
    private InviteNewRoomDialog inviteNewRoomDialog;
    private CheckToDialogHandler speakerHandler;

    //视频上麦
    private static class RoomOpSuccessHandler14000 implements OnDataHandler {
        /**
         * Held weakly so a late server reply does not keep a destroyed activity alive.
         */
        private WeakReference<XQRoomActivity> activity;

        private RoomOpSuccessHandler14000(XQRoomActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            // Replies that arrive after the activity is gone are dropped without posting any
            // event.
            if (activity.get()==null || activity.get().isDestroyed()) return;
            BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            // Only code 200 counts as success. Any other code is passed through ParseErrorUtil and
            // posted as event 15002.
            if (baseResponse.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(14000));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
            }
        }
    }

    private static class OnlineInfoHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityRef;

        private OnlineInfoHandler(XQRoomActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) return;
            OnlineInfoResponse onlineInfoResponse = new Gson().fromJson(data.getBodyJson().toString(), OnlineInfoResponse.class);
            // Here success is an error value of 0, unlike the code 200 check above. The raw
            // message is forwarded with event 16013.
            if (onlineInfoResponse.getError() == 0) {
                EventBus.getDefault().post(new CustomEvent(16013, data));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(onlineInfoResponse.getError())));
            }
        }
    }

    private void loginRoom() {
        if(!changeZSANDDTRoom){
            // The start time is kept while changeZSANDDTRoom is set, so switching rooms that way
            // does not reset kbTime.
            kbTime = System.currentTimeMillis();
        }

        if (!isOwner) {
            // Non-owners post message 0 to bdHandler after 1000 * 30 * 2 = 60000 ms, that is 60
            // seconds after login starts. The owner never schedules it.
            bdHandler.sendEmptyMessageDelayed(0, 1000 * 30 * 2L);
        }


        Log.d("XQRoomActivity===", "loginRoom: prodXq"+rid);
        // The media room id is "prodXq" followed by rid. The login callback does all seat setup,
        // so nothing is played or published before it succeeds.
        zegoLiveRoom.loginRoom("prodXq" + rid, 1, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int stateCode, ZegoStreamInfo[] zegoStreamInfoArray) {
                if (stateCode == 0) {
                    isInRoom = true;
                    Log.d("XQRoomActivity===", "onLoginCompletion:" + "登录房间成功 roomId == " + rid + " and length==" + zegoStreamInfoArray.length);

                    // Order matters here: history records are added as type 2, then the host entry
                    // as type 1, then the user's own entrance as type 7.
                    if (enterRoom != null && enterRoom.getOwnerInfo() != null) {
                        if (enterRoom.getRecords() != null && enterRoom.getRecords().size() > 0) {
                            for (ChatMessage chatMessage : enterRoom.getRecords()) {
                                chatMessage.setMessageType(2);
                                updateData(chatMessage);
                            }
                        }
                        ChatMessage hostM = new ChatMessage();
                        hostM.setMessageType(1);
                        updateData(hostM);

                        // The user's own entrance line is shown unless userHide is 2.
                        if (Preference.getInt(XQRoomActivity.this, "userHide") != 2) {
                            ChatMessage chatEnter = new ChatMessage();
                            chatEnter.setMessageType(7);
                            chatEnter.setUid(Preference.getString(XQRoomActivity.this, "userId"));
                            chatEnter.setNickName(Preference.getString(XQRoomActivity.this, "userName"));
                            chatEnter.setAvatar(Preference.getString(XQRoomActivity.this, "avatar"));
                            chatEnter.setGender(Preference.getInt(XQRoomActivity.this, "userGender"));
                            chatEnter.setAngelLevel(Preference.getString(XQRoomActivity.this, "key_angel_level"));
                            chatEnter.setLoverName(Preference.getString(XQRoomActivity.this, "key_lover_name"));
                            chatEnter.setGuardName(Preference.getString(XQRoomActivity.this, "key_guard_name"));
                            chatEnter.setVipType(Preference.getString(XQRoomActivity.this, "key_vip_tag"));
                            chatEnter.setHeadType(Preference.getString(XQRoomActivity.this, "key_head_tag"));
                            chatEnter.setBlessLevel(Preference.getString(XQRoomActivity.this, "key_bless_tag"));

                            ConfigResponse.EffectShop enterData = DataUtil.getEnterData(XQRoomActivity.this);
                            if (enterData != null) {
                                chatEnter.setEnterId(enterData.getEffectId());
                            }
                            updateData(chatEnter);
                            // The angel list entry is added only when an enter effect id was
                            // found.
                            if(FormatUtil.isNotEmpty(chatEnter.getEnterId())){
                                addAngelToList(chatEnter);
                            }
                        }


                        // Speaker order is positional: with two entries, index 0 is taken as male
                        // and index 1 as female. With one entry, only the male slot is set. A null
                        // list or any other size leaves both slots null.
                        ArrayList<EnterRoom.Speaker> speakers = enterRoom.getSpeaker();
                        EnterRoom.Speaker maleSpeaker = null;
                        EnterRoom.Speaker femaleSpeaker = null;
                        if (speakers != null) {
                            if (speakers.size() == 2) {
                                maleSpeaker = speakers.get(0);
                                femaleSpeaker = speakers.get(1);
                            } else if (speakers.size() == 1) {
                                maleSpeaker = speakers.get(0);
                            }
                        }

                        // 播放麦上其他人的流，自己在麦上则预览并推流
                        guest_info1.setVisibility(View.INVISIBLE);
                        guest_info2.setVisibility(View.INVISIBLE);
                        // Seats map by index: 0 to anchor_view, 1 to guest 1 and 2 to guest 2.
                        // Entries past index 2 are ignored. A seat with an empty stream id or uid
                        // is skipped, so its invite icon stays as it was. For your own seat the
                        // camera is previewed and published; for anyone else the remote stream is
                        // played.
                        for (int i = 0; i < chatSpeakerList.size(); i++) {
                            ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                            String streamId = chatSpeaker.getStreamId();
                            if (FormatUtil.isNotEmpty(streamId) && FormatUtil.isNotEmpty(chatSpeaker.getUid())) {
                                switch (i) {
                                    case 0:
                                        if (!Preference.getString(XQRoomActivity.this, "userId").equals(chatSpeaker.getUid())) {
                                            zegoLiveRoom.startPlayingStream(streamId, anchor_view);
                                            zegoLiveRoom.setViewMode(1, streamId);
                                        } else {
                                            zegoLiveRoom.setPreviewView(anchor_view);
                                            zegoLiveRoom.setPreviewViewMode(1);
                                            zegoLiveRoom.startPreview();
                                            zegoLiveRoom.startPublishing(streamId, rid, 0);
                                        }
                                        break;
                                    case 1:
                                        anchor_view_guest1_invite.setVisibility(View.GONE);
                                        if (!Preference.getString(XQRoomActivity.this, "userId").equals(chatSpeaker.getUid())) {
                                            zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest1);
                                            zegoLiveRoom.setViewMode(1, streamId);
                                        } else {
                                            zegoLiveRoom.setPreviewView(anchor_view_guest1);
                                            zegoLiveRoom.setPreviewViewMode(1);
                                            zegoLiveRoom.startPreview();
                                            zegoLiveRoom.startPublishing(streamId, rid, 0);
                                        }
                                        // The mute icon is only ever set here, never cleared, so
                                        // an unmuted seat keeps whatever image the view already
                                        // had.
                                        if (chatSpeakerList.get(i).isSpeakerMute()) {
                                            anchor_mic_guest1.setImageResource(R.drawable.mic_mute);
                                        }
                                        if (Preference.getString(XQRoomActivity.this, "userId").equals(chatSpeaker.getUid())) {
                                            anchor_mic_guest1.setVisibility(View.VISIBLE);
                                            // Only the local user's own seat drives the
                                            // microphone; other seats just show their state.
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 2:
                                        anchor_view_guest2_invite.setVisibility(View.GONE);
                                        if (!Preference.getString(XQRoomActivity.this, "userId").equals(chatSpeaker.getUid())) {
                                            zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest2);
                                            zegoLiveRoom.setViewMode(1, streamId);
                                        } else {
                                            zegoLiveRoom.setPreviewView(anchor_view_guest2);
                                            zegoLiveRoom.setPreviewViewMode(1);
                                            zegoLiveRoom.startPreview();
                                            zegoLiveRoom.startPublishing(streamId, rid, 0);
                                        }
                                        if (chatSpeakerList.get(i).isSpeakerMute()) {
                                            anchor_mic_guest2.setImageResource(R.drawable.mic_mute);
                                        }
                                        if (Preference.getString(XQRoomActivity.this, "userId").equals(chatSpeaker.getUid())) {
                                            anchor_mic_guest2.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }


                        // In room type "2", a non-owner with userHide 1 leaves when the seat for
                        // their gender is already taken. Gender 1 checks the male slot and gender
                        // 2 the female slot.
                        if ("2".equals(roomType) && !isOwner && Preference.getInt(XQRoomActivity.this, "userHide") == 1) {
                            if (Preference.getInt(XQRoomActivity.this, "userGender") == 1 && maleSpeaker != null) {
                                ToastUtil.show(XQRoomActivity.this, "当前麦序已有人");
                                finish();
                            }
                            if (Preference.getInt(XQRoomActivity.this, "userGender")==2 && femaleSpeaker != null) {
                                ToastUtil.show(XQRoomActivity.this, "当前麦序已有人");
                                finish();
                            }
                        }

                        // startHandler runs only when enterRoom carried owner info.
                        startHandler();
                    }

                    //指派上麦
                    if (isInvited) {
                        if (Preference.getInt(XQRoomActivity.this,"userGender")==2) {
                            pointTag = 3;
                            goToSpeaker();
                        }
                    }  else {
                        if ("2".equals(roomType) && !isOwner && Preference.getInt(XQRoomActivity.this, "userHide") == 1) {
                            pointTag = 3;
                            goToSpeaker();
                        }
                    }


                     // The handler is created once and reused. Every successful login queues one
                     // more check, run 5000 ms later.
                     if(speakerHandler==null) speakerHandler = new CheckToDialogHandler(XQRoomActivity.this);
                     speakerHandler.sendEmptyMessageDelayed(0, 1000 * 5);


                } else {
                    // A failed login is only logged, and isInRoom keeps its previous value.
                    Log.d("XQRoomActivity===", "onLoginCompletion: " + "登录房间失败, stateCode ==" + stateCode);
                }
            }
        });
    }

    /**
     * Static with a weak reference, so a delayed message still queued after the activity closes
     * neither leaks it nor runs checkToDialog on a destroyed instance.
     */
    private static class CheckToDialogHandler extends Handler{
        private WeakReference<XQRoomActivity> activityRef;

        private CheckToDialogHandler(XQRoomActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed()) return;
            activity.checkToDialog();
        }
    }

    private void checkToDialog() {
        //在麦上或者自己为房主均不需要弹出
        if(!"1".equals(roomType)) return;
        if(Preference.getInt(this,"userGender")==2) return;
        // More than two entries are required because indices 1 and 2 are read below.
        if(chatSpeakerList!=null && chatSpeakerList.size()>2){
            boolean imOnMic = false;
            for (int i = 0; i < chatSpeakerList.size(); i++) {
                ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                    if(FormatUtil.isNotEmpty(chatSpeaker.getUid()) &&chatSpeaker.getUid().equals(Preference.getString(this,"userId"))){
                        imOnMic = true;
                        break;
                    }
            }
            if(!isOwner && !imOnMic){
                //判断麦位
                boolean maleIn = !FormatUtil.isEmpty(chatSpeakerList.get(1).getUid());
                if(!maleIn){
                    //可以上麦
                    int leftTimes = Preference.getInt(this,"key_speaker_count");
                    // The newbie period ends once the current time reaches the stored
                    // key_new_user_time.
                    boolean timesOut =System.currentTimeMillis()>=Preference.getLong(this,"key_new_user_time");
                    if(inviteNewRoomDialog==null) inviteNewRoomDialog = new InviteNewRoomDialog(this,R.style.UserPreferDialogStyle);
                    ChatSpeaker femaleSpeaker = chatSpeakerList.get(2);
                    // If seat 2 is empty, the entry at index 0 is used as the speaker shown in the
                    // dialog.
                    if(FormatUtil.isEmpty(femaleSpeaker.getUid())) femaleSpeaker = chatSpeakerList.get(0);
                    if(femaleSpeaker!=null &&!FormatUtil.isEmpty(femaleSpeaker.getUid())){
                        // Within the newbie period, or with zero remaining times, the free variant
                        // is shown. It is traced as variant "1".
                        if(!timesOut || leftTimes==0){
                            // This writes onto the entry held in chatSpeakerList itself, replacing
                            // its stream id with the dialog variant marker "3". The paid branch
                            // below uses "4".
                            femaleSpeaker.setStreamId("3");
                            if(userPresenter!=null)
                                userPresenter.traceAll(DeviceUtil.getTrackMap(this,"1029000000000","新手上麦弹窗",null,null,"1"));
                            inviteNewRoomDialog.setDataAndEvent(femaleSpeaker, new InviteNewRoomDialog.OnClickEvent() {
                                @Override
                                public void onConfirm(Object response) {
                                    if(response instanceof String){
                                        switch ((String)response){
                                            case "1":
                                                if(userPresenter!=null)
                                                    userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this,"1029100000000","新手上麦弹窗","拒绝",null,"1"));
                                                break;
                                            case "2":
                                                // formNewDialog records which dialog variant started
                                                // the mic request, before permissions are checked.
                                                formNewDialog = 3;
                                                request33();
                                                break;
                                        }
                                    }
                                }
                                });
                            return;
                        }else{
                            // 新手期已过且剩余次数在 1~3 之间才弹出
                            if(leftTimes < 1 || leftTimes > 3) return;
                            femaleSpeaker.setStreamId("4");
                            if(userPresenter!=null)
                                userPresenter.traceAll(DeviceUtil.getTrackMap(this,"1029000000000","新手上麦弹窗",null,null,"2"));
                            inviteNewRoomDialog.setDataAndEvent(femaleSpeaker, new InviteNewRoomDialog.OnClickEvent() {
                                @Override
                                public void onConfirm(Object response) {
                                    if(response instanceof String){
                                        switch ((String)response){
                                            case "1":
                                                if(userPresenter!=null)
                                                    userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this,"1029100000000","新手上麦弹窗","拒绝",null,"2"));
                                                break;
                                            case "2":
                                                // The paid variant needs at least 1 diamond.
                                                // Otherwise the charge dialog is shown and the
                                                // invite dialog stays open.
                                                if(Preference.getInt(XQRoomActivity.this,"diamond")<1){
                                                    ToastUtil.show(XQRoomActivity.this,"爱心不足");
                                                    userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                                                        @Override
                                                        public void onConfirm(Object response) {
                                                            if (response instanceof Charge) {
                                                                fromBD = false;
                                                                Log.d("XQRoomActivity===", "onConfirm:Charge== " + response.toString());
                                                                Charge charge = (Charge) response;
                                                                goodsCount = charge.getDiamond();
                                                                goodsPrice = charge.getPrice();
                                                                Map<String, Object> map = new HashMap<>();
                                                                map.put("goodsId", charge.getId());
                                                                map.put("goodsType", "diamond");
                                                                // Charge type 0 creates an order with createOrder
                                                                // and type 1 with createAliOrder. Any other type
                                                                // creates no order, but the tracking call below
                                                                // still runs.
                                                                switch (charge.getChargeType()) {
                                                                    case 0:
                                                                        userPresenter.createOrder(map);
                                                                        break;
                                                                    case 1:
                                                                        userPresenter.createAliOrder(map);
                                                                        break;
                                                                }
                                                                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this,"1015170000000","直播间页面","爱心充值",null,null));
                                                            }
                                                        }
                                                    });

                                                }else {
                                                    inviteNewRoomDialog.dismiss();
                                                    // Marks the request as coming from the paid variant;
                                                    // the free variant uses 3.
                                                    formNewDialog = 4;
                                                    request33();
                                                }
                                                break;
                                        }
                                    }
                                }
                            });
                        }
                    }

                }
            }
        }
    }


    private void request33() {
        // Both camera and audio permission are needed before going on mic. If either is missing,
        // both are requested again together.
        if (OSUtils.hasPermission(XQRoomActivity.this, Manifest.permission.CAMERA) && OSUtils.hasPermission(XQRoomActivity.this, Manifest.permission.RECORD_AUDIO)) {
            goToSpeaker2();
        } else {
            String[] params = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            // Request code 316 identifies this request in the permission result.
            ActivityCompat.requestPermissions(XQRoomActivity.this, params, 316);
        }
    }

    private void goToSpeaker2() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Gender 2 asks for index 1. Every other value, including an unset one, asks for index
            // 0.
            if (Preference.getInt(this, "userGender") != 2) {
                jsonObject.put("index", 0);
            } else {
                jsonObject.put("index", 1);
            }
            Log.d("XQRoomActivity===", "goToSpeaker: "+jsonObject.toString());
            // The reply is handled by RoomOpSuccessHandler14000, which posts either event 14000 or
            // error event 15002.
            XQApplication.getClient(this).request("hall.hallHandler.speakerNewbie", jsonObject.toString(), new RoomOpSuccessHandler14000(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }


}
