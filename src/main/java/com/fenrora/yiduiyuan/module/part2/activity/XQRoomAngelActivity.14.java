package com.fenrora.yiduiyuan.module.part2.activity;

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
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class XQRoomAngelActivity extends BaseActivity implements UserView {

    private boolean isInRoom;
    private EnterRoom enterRoom;
    private String rid;
    private String roomType;
    private boolean isOwner;
    private ArrayList<ChatSpeaker> chatSpeakerList;

    private long kbTime;

    private ZegoLiveRoom zegoLiveRoom;


    private TextureView anchor_view_guest1;
    private TextureView anchor_view_guest2;
    private TextureView anchor_view_guest3;
    private TextureView anchor_view_guest4;
    private TextureView anchor_view_guest5;
    private TextureView anchor_view_guest6;
    private ImageView anchor_view_guest1_invite;
    private ImageView anchor_view_guest2_invite;
    private ImageView anchor_view_guest3_invite;
    private ImageView anchor_view_guest4_invite;
    private ImageView anchor_view_guest5_invite;
    private ImageView anchor_view_guest6_invite;
    private TextureView anchor_view;
    private ImageView anchor_mic_guest1;
    private ImageView anchor_mic_guest2;
    private ImageView anchor_mic_guest3;
    private ImageView anchor_mic_guest4;
    private ImageView anchor_mic_guest5;
    private ImageView anchor_mic_guest6;

    /**
     * Records the login start time and, for non-owners, schedules message 0 on bdHandler 60 s
     * later (1000 * 60 = 60000 ms). Owners get no such message.
     */
    private void loginRoom() {
        kbTime = System.currentTimeMillis();
        if (!isOwner) {
            bdHandler.sendEmptyMessageDelayed(0, 1000 * 60);
        }
        // The SDK room id is "prodXq" followed by rid. For example, rid "88" gives "prodXq88". The
        // callback handles both success (errorCode 0) and failure, and failure is only logged.
        zegoLiveRoom.loginRoom("prodXq" + rid, 1, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {
                if (errorCode == 0) {
                    // isInRoom becomes true only on a successful login.
                    isInRoom = true;
                    Log.d("XQRoomAngelActivity==", "onLoginCompletion:登录房间成功 roomId == " + rid + " and length==" + zegoStreamInfos.length);
                    // The replay below runs only when enterRoom and its owner info are both
                    // present. If either is missing, login still sets isInRoom but shows no chat
                    // history and no streams.
                    if (enterRoom != null && enterRoom.getOwnerInfo() != null) {
                        // Stored records are re-tagged as type 2 and passed to updateData in list
                        // order, before the type 1 message that follows them.
                        if (enterRoom.getRecords() != null && enterRoom.getRecords().size() > 0) {
                            for (ChatMessage chatMessage : enterRoom.getRecords()) {
                                chatMessage.setMessageType(2);
                                updateData(chatMessage);
                            }
                        }
                        // This type 1 message always goes after the replayed records, even when
                        // there are none.
                        ChatMessage clearMessage = new ChatMessage();
                        clearMessage.setMessageType(1);
                        updateData(clearMessage);
                        // The user's own type 7 entry message is posted unless the stored
                        // "userHide" value is 2.
                        if (Preference.getInt(XQRoomAngelActivity.this, "userHide") != 2) {
                            ChatMessage nm = new ChatMessage();
                            nm.setMessageType(7);
                            nm.setUid(Preference.getString(XQRoomAngelActivity.this, "userId"));
                            nm.setNickName(Preference.getString(XQRoomAngelActivity.this, "userName"));
                            nm.setAvatar(Preference.getString(XQRoomAngelActivity.this, "avatar"));
                            nm.setGender(Preference.getInt(XQRoomAngelActivity.this, "userGender"));
                            nm.setAngelLevel(Preference.getString(XQRoomAngelActivity.this, "key_angel_level"));
                            nm.setLoverName(Preference.getString(XQRoomAngelActivity.this, "key_lover_name"));
                            nm.setGuardName(Preference.getString(XQRoomAngelActivity.this, "key_guard_name"));
                            nm.setVipType(Preference.getString(XQRoomAngelActivity.this, "key_vip_tag"));
                            nm.setHeadType(Preference.getString(XQRoomAngelActivity.this, "key_head_tag"));
                            nm.setBlessLevel(Preference.getString(XQRoomAngelActivity.this, "key_bless_tag"));
                            // If no enter effect is stored, enterId stays unset and the user is
                            // not added to the angel list below.
                            ConfigResponse.EffectShop effectShop = DataUtil.getEnterData(XQRoomAngelActivity.this);
                            if (effectShop != null) {
                                nm.setEnterId(effectShop.getEffectId());
                            }
                            updateData(nm);
                            if (FormatUtil.isNotEmpty(nm.getEnterId())) {
                                addAngelToList(nm);
                            }
                        }
                        // List position picks the seat: index 0 is anchor_view and indexes 1 to 6
                        // are guest seats 1 to 6. Any index above 6 falls through the switch with
                        // no effect. A speaker with an empty stream id leaves its seat untouched,
                        // so that seat's invite icon stays as it was.
                        for (int i = 0; i < chatSpeakerList.size(); i++) {
                            String streamId = chatSpeakerList.get(i).getStreamId();
                            Log.d("XQRoomAngelActivity==", "onLoginCompletion: streamId==" + streamId);
                            if (FormatUtil.isNotEmpty(streamId)) {
                                switch (i) {
                                    case 0:
                                        // replace drops every "xq" in the stream id, not only a
                                        // prefix. For example, "xq123" becomes "123", which
                                        // matches userId "123", so this device previews and
                                        // publishes its own camera instead of playing the stream.
                                        if (!Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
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
                                        if (!Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest1);
                                            zegoLiveRoom.setViewMode(1, streamId);
                                        } else {
                                            zegoLiveRoom.setPreviewView(anchor_view_guest1);
                                            zegoLiveRoom.setPreviewViewMode(1);
                                            zegoLiveRoom.startPreview();
                                            zegoLiveRoom.startPublishing(streamId, rid, 0);
                                        }
                                        // This only switches the icon to muted; an unmuted speaker
                                        // keeps whatever image the seat already has.
                                        if (chatSpeakerList.get(i).isSpeakerMute()) {
                                            anchor_mic_guest1.setImageResource(R.drawable.mic_mute_new);
                                        }
                                        // Only the seat holding this user shows its mic button and
                                        // drives the local mic. enableMic gets the inverse of the
                                        // mute flag, so a muted speaker starts with the mic off.
                                        if (Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest1.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 2:
                                        anchor_view_guest2_invite.setVisibility(View.GONE);
                                        if (!Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest2);
                                            zegoLiveRoom.setViewMode(1, streamId);
                                        } else {
                                            zegoLiveRoom.setPreviewView(anchor_view_guest2);
                                            zegoLiveRoom.setPreviewViewMode(1);
                                            zegoLiveRoom.startPreview();
                                            zegoLiveRoom.startPublishing(streamId, rid, 0);
                                        }
                                        if (chatSpeakerList.get(i).isSpeakerMute()) {
                                            anchor_mic_guest2.setImageResource(R.drawable.mic_mute_new);
                                        }
                                        if (Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest2.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 3:
                                        anchor_view_guest3_invite.setVisibility(View.GONE);
                                        if (!Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest3);
                                            zegoLiveRoom.setViewMode(1, streamId);
                                        } else {
                                            zegoLiveRoom.setPreviewView(anchor_view_guest3);
                                            zegoLiveRoom.setPreviewViewMode(1);
                                            zegoLiveRoom.startPreview();
                                            zegoLiveRoom.startPublishing(streamId, rid, 0);
                                        }
                                        if (chatSpeakerList.get(i).isSpeakerMute()) {
                                            anchor_mic_guest3.setImageResource(R.drawable.mic_mute_new);
                                        }
                                        if (Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest3.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 4:
                                        anchor_view_guest4_invite.setVisibility(View.GONE);
                                        if (!Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest4);
                                            zegoLiveRoom.setViewMode(1, streamId);
                                        } else {
                                            zegoLiveRoom.setPreviewView(anchor_view_guest4);
                                            zegoLiveRoom.setPreviewViewMode(1);
                                            zegoLiveRoom.startPreview();
                                            zegoLiveRoom.startPublishing(streamId, rid, 0);
                                        }
                                        if (chatSpeakerList.get(i).isSpeakerMute()) {
                                            anchor_mic_guest4.setImageResource(R.drawable.mic_mute_new);
                                        }
                                        if (Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest4.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 5:
                                        anchor_view_guest5_invite.setVisibility(View.GONE);
                                        if (!Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest5);
                                            zegoLiveRoom.setViewMode(1, streamId);
                                        } else {
                                            zegoLiveRoom.setPreviewView(anchor_view_guest5);
                                            zegoLiveRoom.setPreviewViewMode(1);
                                            zegoLiveRoom.startPreview();
                                            zegoLiveRoom.startPublishing(streamId, rid, 0);
                                        }
                                        if (chatSpeakerList.get(i).isSpeakerMute()) {
                                            anchor_mic_guest5.setImageResource(R.drawable.mic_mute_new);
                                        }
                                        if (Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest5.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 6:
                                        anchor_view_guest6_invite.setVisibility(View.GONE);
                                        if (!Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest6);
                                            zegoLiveRoom.setViewMode(1, streamId);
                                        } else {
                                            zegoLiveRoom.setPreviewView(anchor_view_guest6);
                                            zegoLiveRoom.setPreviewViewMode(1);
                                            zegoLiveRoom.startPreview();
                                            zegoLiveRoom.startPublishing(streamId, rid, 0);
                                        }
                                        if (chatSpeakerList.get(i).isSpeakerMute()) {
                                            anchor_mic_guest6.setImageResource(R.drawable.mic_mute_new);
                                        }
                                        if (Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest6.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                }
                            }
                        }
                    }
                } else {
                    Log.d("XQRoomAngelActivity==", "onLoginCompletion: 登录房间失败, stateCode ==" + errorCode);
                }
            }
        });
    }

    /**
     * Same play-or-publish rule as each seat in loginRoom, but it does not touch invite or mic
     * views. An empty stream id is a no-op. The index argument is not read here.
     */
    private void initSpeakerStatus(TextureView textureView, int i, String streamId) {
        if (FormatUtil.isEmpty(streamId)) return;
        if (!Preference.getString(XQRoomAngelActivity.this, "userId").equals(streamId.replace("xq", ""))) {
            zegoLiveRoom.startPlayingStream(streamId, textureView);
            zegoLiveRoom.setViewMode(1, streamId);
        } else {
            zegoLiveRoom.setPreviewView(textureView);
            zegoLiveRoom.setPreviewViewMode(1);
            zegoLiveRoom.startPreview();
            zegoLiveRoom.startPublishing(streamId, rid, 0);
        }
    }

    /**
     * Builds the request from rid and roomType. Any exception while building or sending is only
     * logged, so no event is posted in that case.
     */
    private void enterRoom() {
        try {
            JSONObject sdkOn = new JSONObject();
            sdkOn.put("rid", rid);
            sdkOn.put("roomType", roomType);
            Log.d("XQRoomAngelActivity==", "enterRoom: " + rid + " " + roomType);
            XQApplication.getClient(this).request("connector.entryHandler.enterRoom", sdkOn.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message msg) {
                    // Each response replaces enterRoom, and loginRoom later reads whichever value
                    // was stored last.
                    enterRoom = new Gson().fromJson(msg.getBodyJson().toString(), EnterRoom.class);
                    Log.d("XQRoomAngelActivity==", "onData: enterRoom" + msg.getBodyJson());
                    // A positive kick time takes precedence: event 13004 carries that time, and
                    // error and statusCode are not checked at all.
                    if (enterRoom.getKickRoomTime() > 0) {
                        Log.d("XQRoomAngelActivity==", "onData: KickRoom" + enterRoom.getKickRoomTime() + " AND " + System.currentTimeMillis());
                        EventBus.getDefault().post(new CustomEvent(13004, enterRoom.getKickRoomTime()));
                    } else {
                        // Event 13000 needs both error and statusCode to be 0; any other
                        // combination posts 15003.
                        if (enterRoom.getError() == 0 && enterRoom.getStatusCode() == 0) {
                            EventBus.getDefault().post(new CustomEvent(13000));
                        } else {
                            EventBus.getDefault().post(new CustomEvent(15003));
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "enterRoom: " + e.getMessage() + e.getCause());
        }
    }



    /**
     * Sends the seat index and the user id as speakerId to "chat.chatHandler.speakerOne".
     */
    private void speakerOnFromInvite(int index, String uid) {
        try {
            JSONObject sdkOn = new JSONObject();
            sdkOn.put("index", index);
            sdkOn.put("speakerId", uid);
            Log.d("XQRoomAngelActivity==", "sendInvite: " + sdkOn.toString());
            XQApplication.getClient(this).request("chat.chatHandler.speakerOne", sdkOn.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message msg) {
                    Log.d("XQRoomAngelActivity==", "onData:speakerOnFromInvite " + msg.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(msg.getBodyJson().toString(), BaseResponse.class);
                    // Only a code other than 200 posts an event (15002, with the parsed error).
                    // Success posts nothing from here.
                    if (baseResponse.getCode() != 200) {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "speakerOnFromInvite: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * Holds the activity weakly, so a pending request does not keep the activity alive after it
     * closes. Responses that arrive after the activity is gone or destroyed are dropped without
     * posting anything.
     */
    private static class ResponseDataHandler implements OnDataHandler {
        private WeakReference<XQRoomAngelActivity> activityRef;

        private ResponseDataHandler(XQRoomAngelActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                // Code 200 posts 50004; every other code posts 15002 with the parsed error text.
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    /**
     * Tear-down order: clear the external video filter, stop every speaker's playback, stop
     * publishing and preview, detach the preview view, leave the room, then uninitialise the SDK.
     * unInitSDK is last so every earlier call still runs on an initialised SDK.
     */
    private void disconnect() {
        ZegoExternalVideoFilter.setVideoFilterFactory(null, 0);
        // Stops playback for every listed speaker, including seats with empty stream ids and the
        // user's own seat.
        for (int i = 0; i < chatSpeakerList.size(); i++) {
            zegoLiveRoom.stopPlayingStream(chatSpeakerList.get(i).getStreamId());
        }
        zegoLiveRoom.stopPublishing();
        zegoLiveRoom.stopPreview();
        zegoLiveRoom.setPreviewView(null);
        zegoLiveRoom.logoutRoom();
        zegoLiveRoom.unInitSDK();
    }
}
