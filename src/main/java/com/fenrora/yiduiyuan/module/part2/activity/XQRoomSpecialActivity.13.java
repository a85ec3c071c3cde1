package com.fenrora.yiduiyuan.module.part2.activity;
import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import com.google.gson.Gson;
import com.zego.zegoavkit2.videofilter.ZegoExternalVideoFilter;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.ConfigResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.EnterRoom;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DataUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.OSUtils;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Room screen with one anchor view and four guest views. It joins the chat room over Pomelo
 * requests and the audio/video room through ZegoLiveRoom.
 */
public class XQRoomSpecialActivity extends BaseActivity implements UserView {

    private TextureView anchor_view;
    private TextureView anchor_view_guest1;
    private TextureView anchor_view_guest2;
    private TextureView anchor_view_guest3;
    private TextureView anchor_view_guest4;

    private ImageView anchor_view_guest1_invite;
    private ImageView anchor_view_guest2_invite;
    private ImageView anchor_view_guest3_invite;
    private ImageView anchor_view_guest4_invite;

    private ImageView anchor_mic_guest1;
    private ImageView anchor_mic_guest2;
    private ImageView anchor_mic_guest3;
    private ImageView anchor_mic_guest4;

    private ArrayList<ChatSpeaker> chatSpeakerList;
    private String rid;
    private String roomType;
    private boolean isOwner;


    private long kbTime;

    private boolean isInRoom;


    private ZegoLiveRoom zegoLiveRoom;

    private EnterRoom enterRoom;

    private void loginRoom() {
        kbTime = System.currentTimeMillis();
        // Only non-owners queue message 0 on bdHandler, to fire 60 seconds from now. The start
        // time is kept in kbTime.
        if (!isOwner) {
            bdHandler.sendEmptyMessageDelayed(0, 60000);
        }

        // The streaming room id is the chat room id with the "prodXq" prefix, and enterRoom must
        // have filled the enterRoom field first. Nothing from the server reply is shown unless
        // that field and its owner info are set.
        zegoLiveRoom.loginRoom("prodXq" + rid, 1, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int i, ZegoStreamInfo[] zegoStreamInfos) {
                if (i == 0) {// 登录成功
                    isInRoom = true;
                    Log.d("XQSpecial==", "onLoginCompletion:登录房间成功 roomId == " + rid + " and length==" + zegoStreamInfos.length);
                    // 登录聊天室成功, 去拉流 推流

                    if (enterRoom != null && enterRoom.getOwnerInfo() != null) {

                        // History records are re-tagged as type 2 and shown before the type 1
                        // entry that follows them, so the divider sits after the old messages.
                        if (enterRoom.getRecords() != null && enterRoom.getRecords().size() > 0) {// 刷历史记录
                            for (ChatMessage chatMessage : enterRoom.getRecords()) {
                                chatMessage.setMessageType(2);
                                updateData(chatMessage);
                            }
                        }

                        ChatMessage newsChatMessage = new ChatMessage();
                        newsChatMessage.setMessageType(1);
                        updateData(newsChatMessage);

                        // When userHide is 2 the user's own join entry is not shown. Otherwise it
                        // is built from locally stored profile values, and it also goes to the
                        // angel list only when an entry effect id is present.
                        if (Preference.getInt(XQRoomSpecialActivity.this, "userHide") != 2) {// 我可不是神秘人
                            // 刚进入房间的时候（用户）列表显示自己的信息
                            ChatMessage chatMessage = new ChatMessage();
                            chatMessage.setMessageType(7);
                            chatMessage.setUid(Preference.getString(XQRoomSpecialActivity.this, "userId"));
                            chatMessage.setNickName(Preference.getString(XQRoomSpecialActivity.this, "userName"));
                            chatMessage.setAvatar(Preference.getString(XQRoomSpecialActivity.this, "avatar"));
                            chatMessage.setGender(Preference.getInt(XQRoomSpecialActivity.this, "userGender"));
                            // 设置用户等级;

                            chatMessage.setAngelLevel(Preference.getString(XQRoomSpecialActivity.this, "key_angel_level"));
                            chatMessage.setLoverName(Preference.getString(XQRoomSpecialActivity.this, "key_lover_name"));
                            chatMessage.setGuardName(Preference.getString(XQRoomSpecialActivity.this, "key_guard_name"));
                            chatMessage.setVipType(Preference.getString(XQRoomSpecialActivity.this, "key_vip_tag"));
                            chatMessage.setHeadType(Preference.getString(XQRoomSpecialActivity.this, "key_head_tag"));
                            chatMessage.setBlessLevel(Preference.getString(XQRoomSpecialActivity.this, "key_bless_tag"));

                            ConfigResponse.EffectShop enterData = DataUtil.getEnterData(XQRoomSpecialActivity.this);
                            if (enterData != null) {
                                chatMessage.setEnterId(enterData.getEffectId());
                            }
                            updateData(chatMessage);
                            if (FormatUtil.isNotEmpty(chatMessage.getEnterId())) {
                                addAngelToList(chatMessage);
                            }
                        }

                        // The list position decides the view: 0 is the anchor and 1 to 4 are the
                        // guest views. Entries with an empty stream id, or at position 5 and
                        // beyond, get no view.
                        for (int j = 0; j < chatSpeakerList.size(); j++) {
                            String s = chatSpeakerList.get(j).getStreamId();
                            Log.d("XQSpecial==", "onLoginCompletion: streamId==" + s);
                            if (!FormatUtil.isNotEmpty(s)) {
                                continue;
                            }
                            switch (j) {
                                case 0:
                                    // A slot is the user's own when its stream id, with every "xq"
                                    // removed, equals the stored userId. For example "xq123"
                                    // matches user "123". The user's own slot is previewed and
                                    // published under this room id; any other slot is played from
                                    // the server.
                                    if (!Preference.getString(XQRoomSpecialActivity.this, "userId").equals(s.replace("xq", ""))) {
                                        zegoLiveRoom.startPlayingStream(s, anchor_view);
                                        zegoLiveRoom.setViewMode(1, s);
                                    } else {
                                        zegoLiveRoom.setPreviewView(anchor_view);
                                        zegoLiveRoom.setPreviewViewMode(1);
                                        zegoLiveRoom.startPreview();
                                        zegoLiveRoom.startPublishing(s, rid, 0);
                                    }
                                    break;
                                case 1:
                                    // An occupied guest slot hides its invite button. Empty slots
                                    // are skipped above, so their button stays as it is.
                                    anchor_view_guest1_invite.setVisibility(View.GONE);
                                    if (!Preference.getString(XQRoomSpecialActivity.this, "userId").equals(s.replace("xq", ""))) {
                                        zegoLiveRoom.startPlayingStream(s, anchor_view_guest1);
                                        zegoLiveRoom.setViewMode(1, s);
                                    } else {
                                        zegoLiveRoom.setPreviewView(anchor_view_guest1);
                                        zegoLiveRoom.setPreviewViewMode(1);
                                        zegoLiveRoom.startPreview();
                                        zegoLiveRoom.startPublishing(s, rid, 0);
                                    }
                                    // The mute icon is set for any muted guest, but the mic icon
                                    // is shown and the local mic switched only on the user's own
                                    // slot. The mic stays off when the server reports that slot as
                                    // muted.
                                    if (chatSpeakerList.get(j).isSpeakerMute()) {
                                        anchor_mic_guest1.setImageResource(R.drawable.mic_mute);
                                    }
                                    if (Preference.getString(XQRoomSpecialActivity.this, "userId").equals(s.replace("xq", ""))) {
                                        anchor_mic_guest1.setVisibility(View.VISIBLE);
                                        zegoLiveRoom.enableMic(!chatSpeakerList.get(j).isSpeakerMute());
                                    }
                                    break;
                                case 2:
                                    anchor_view_guest2_invite.setVisibility(View.GONE);
                                    if (!Preference.getString(XQRoomSpecialActivity.this, "userId").equals(s.replace("xq", ""))) {
                                        zegoLiveRoom.startPlayingStream(s, anchor_view_guest2);
                                        zegoLiveRoom.setViewMode(1, s);
                                    } else {
                                        zegoLiveRoom.setPreviewView(anchor_view_guest2);
                                        zegoLiveRoom.setPreviewViewMode(1);
                                        zegoLiveRoom.startPreview();
                                        zegoLiveRoom.startPublishing(s, rid, 0);
                                    }
                                    if (chatSpeakerList.get(j).isSpeakerMute()) {
                                        anchor_mic_guest2.setImageResource(R.drawable.mic_mute);
                                    }
                                    if (Preference.getString(XQRoomSpecialActivity.this, "userId").equals(s.replace("xq", ""))) {
                                        anchor_mic_guest2.setVisibility(View.VISIBLE);
                                        zegoLiveRoom.enableMic(!chatSpeakerList.get(j).isSpeakerMute());
                                    }
                                    break;
                                case 3:
                                    anchor_view_guest3_invite.setVisibility(View.GONE);
                                    if (!Preference.getString(XQRoomSpecialActivity.this, "userId").equals(s.replace("xq", ""))) {
                                        zegoLiveRoom.startPlayingStream(s, anchor_view_guest3);
                                        zegoLiveRoom.setViewMode(1, s);
                                    } else {
                                        zegoLiveRoom.setPreviewView(anchor_view_guest3);
                                        zegoLiveRoom.setPreviewViewMode(1);
                                        zegoLiveRoom.startPreview();
                                        zegoLiveRoom.startPublishing(s, rid, 0);
                                    }
                                    if (chatSpeakerList.get(j).isSpeakerMute()) {
                                        anchor_mic_guest3.setImageResource(R.drawable.mic_mute);
                                    }
                                    if (Preference.getString(XQRoomSpecialActivity.this, "userId").equals(s.replace("xq", ""))) {
                                        anchor_mic_guest3.setVisibility(View.VISIBLE);
                                        zegoLiveRoom.enableMic(!chatSpeakerList.get(j).isSpeakerMute());
                                    }
                                    break;
                                case 4:
                                    anchor_view_guest4_invite.setVisibility(View.GONE);
                                    if (!Preference.getString(XQRoomSpecialActivity.this, "userId").equals(s.replace("xq", ""))) {
                                        zegoLiveRoom.startPlayingStream(s, anchor_view_guest4);
                                        zegoLiveRoom.setViewMode(1, s);
                                    } else {
                                        zegoLiveRoom.setPreviewView(anchor_view_guest4);
                                        zegoLiveRoom.setPreviewViewMode(1);
                                        zegoLiveRoom.startPreview();
                                        zegoLiveRoom.startPublishing(s, rid, 0);
                                    }
                                    if (chatSpeakerList.get(j).isSpeakerMute()) {
                                        anchor_mic_guest4.setImageResource(R.drawable.mic_mute);
                                    }
                                    if (Preference.getString(XQRoomSpecialActivity.this, "userId").equals(s.replace("xq", ""))) {
                                        anchor_mic_guest4.setVisibility(View.VISIBLE);
                                        zegoLiveRoom.enableMic(!chatSpeakerList.get(j).isSpeakerMute());
                                    }
                                    break;
                            }
                        }
                    }

                    // Runs after every successful login, even when the room data was missing and
                    // no streams were started.
                    startHandler();
                } else {
                    Log.d("XQSpecial==", "onLoginCompletion: 登录房间失败, stateCode ==" + i);
                }
            }
        });
    }

    /**
     * Same play-or-publish rule as in loginRoom, applied to a single view. An empty stream id
     * leaves the view untouched.
     */
    private void initSpeakerStatus(TextureView view, int i, String streamId) {
        if (FormatUtil.isEmpty(streamId)) {
            return;
        }
        if (!Preference.getString(XQRoomSpecialActivity.this, "userId").equals(streamId.replace("xq", ""))) {
            zegoLiveRoom.startPlayingStream(streamId, view);
            zegoLiveRoom.setViewMode(1, streamId);
        } else {
            zegoLiveRoom.setPreviewView(view);
            zegoLiveRoom.setPreviewViewMode(1);
            zegoLiveRoom.startPreview();
            zegoLiveRoom.startPublishing(streamId, rid, 0);
        }

    }


    private void speakerOnFromInvite(int index, String speakerId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("index", index);
            jsonObject.put("speakerId", speakerId);
            Log.d("XQSpecial==", "sendInvite: " + jsonObject.toString());
            XQApplication.getClient(this).request("chat.chatHandler.speakerOne", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:speakerOnFromInvite " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    // Only failures are reported, as event 15002 with the parsed error text. A
                    // successful reply changes nothing here.
                    if (baseResponse.getCode() != 200) {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building or sending the request are only logged, so the caller gets no
            // signal.
            Log.d("XQSpecial==", "speakerOnFromInvite: " + e.getMessage() + e.getCause());
        }
    }


    private void enterRoom() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("rid", rid);
            jsonObject.put("roomType", roomType);
            Log.d("XQSpecial==", "enterRoom: " + rid + " " + roomType);
            XQApplication.getClient(this).request("connector.entryHandler.enterRoom", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    enterRoom = new Gson().fromJson(message.getBodyJson().toString(), EnterRoom.class);
                    Log.d("XQSpecial==", "onData: enterRoom" + message.getBodyJson());

                    // A positive kick time takes precedence over the error fields and is posted as
                    // event 13004 carrying that time. Otherwise entry counts as successful only
                    // when both error and statusCode are 0 (event 13000); anything else posts
                    // 15003.
                    if (enterRoom.getKickRoomTime() > 0) {
                        Log.d("XQSpecial==", "onData: KickRoom" + enterRoom.getKickRoomTime() + " AND " + System.currentTimeMillis());
                        EventBus.getDefault().post(new CustomEvent(13004, enterRoom.getKickRoomTime()));
                    } else {
                        if (enterRoom.getError() == 0 && enterRoom.getStatusCode() == 0) {
                            EventBus.getDefault().post(new CustomEvent(13000));
                        } else {
                            EventBus.getDefault().post(new CustomEvent(15003));
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "enterRoom: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * Order matters here. Streams, publishing and preview stop while the SDK is still initialised.
     * The preview view is released before logout, and unInitSDK comes last because every earlier
     * call goes through it.
     */
    private void disconnect() {
        //清理外部视频处理工厂
        ZegoExternalVideoFilter.setVideoFilterFactory(null, 0);

        // Stops a stream for every list entry, including slots with an empty stream id.
        for (int i = 0; i < chatSpeakerList.size(); i++) {
            zegoLiveRoom.stopPlayingStream(chatSpeakerList.get(i).getStreamId());
        }
        // 结束推流
        zegoLiveRoom.stopPublishing();
        // 停止预览，并把前面 setPreviewView 的 View 置空
        zegoLiveRoom.stopPreview();
        zegoLiveRoom.setPreviewView(null);
        // 退出聊天室
        zegoLiveRoom.logoutRoom();
        // 反初始化 SDK
        zegoLiveRoom.unInitSDK();
    }


    private void leaveRoom() {
        try {
            JSONObject jsonObject = new JSONObject();
            XQApplication.getClient(this).request("connector.entryHandler.leaveRoom", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:leaveRoom " + message.getBodyJson().toString());
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
        // Runs straight away, without waiting for the leave reply and even when sending the
        // request threw, so local streaming always stops.
        disconnect();
    }


    /**
     * Holds the activity only weakly, so a pending reply does not keep it alive. Replies that
     * arrive after the activity is gone or destroyed are dropped. Code 200 posts 50004 and any
     * other code posts 15002 with the parsed error.
     */
    private static class PomeloDataHandler implements OnDataHandler {
        private WeakReference<XQRoomSpecialActivity> activityRef;

        private PomeloDataHandler(XQRoomSpecialActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            if (baseResponse.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50004));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
            }
        }
    }

    private void request4() {
        // goToSpeaker runs only when both camera and microphone are already granted. Otherwise
        // both are requested together with request code 0x13a.
        if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            goToSpeaker();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 0x13a);
        }
    }

    private void checkSpeakerStatus() {
        request4();
    }

    /**
     * Picks the first free speaker slot for the current user, where free means an empty stream id.
     * Slot 0 is never offered. In room type "3", gender 1 may only take slot 1 and every other
     * gender searches slots 2 and up. In all other room types the roles swap: gender 2 takes slot
     * 1. The list must hold at least two entries, or the get(1) branches throw.
     */
    private int getEmptyIndex() {
        int i = 0;
        if ("3".equals(roomType)) {
            if (Preference.getInt(XQRoomSpecialActivity.this, "userGender") != 1) {
                i = -1;
                for (int j = 2; j < chatSpeakerList.size(); j++) {
                    if (FormatUtil.isEmpty(chatSpeakerList.get(j).getStreamId())) {
                        i = j;
                        break;
                    }
                }
            } else {
                if (FormatUtil.isEmpty(chatSpeakerList.get(1).getStreamId())) {
                    i = 1;
                } else {
                    i = -1;
                }
            }
        } else {
            if (Preference.getInt(XQRoomSpecialActivity.this, "userGender") != 2) {
                i = -1;
                for (int j = 2; j < chatSpeakerList.size(); j++) {
                    if (FormatUtil.isEmpty(chatSpeakerList.get(j).getStreamId())) {
                        i = j;
                        break;
                    }
                }
            } else {
                if (FormatUtil.isEmpty(chatSpeakerList.get(1).getStreamId())) {
                    i = 1;
                } else {
                    i = -1;
                }
            }
        }
        // Shifts the slot number down by one, so slot 1 gives 0, slot 3 gives 2, and "no free
        // slot" (-1) comes back as -2. Callers must treat -2 as full, not as a usable index.
        return i - 1;
    }

}
