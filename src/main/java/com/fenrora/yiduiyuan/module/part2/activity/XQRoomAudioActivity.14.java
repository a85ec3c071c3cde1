package com.fenrora.yiduiyuan.module.part2.activity;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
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

/**
 * Audio room screen. It enters the room over the socket client, then logs into the media room and
 * maps chatSpeakerList onto nine fixed seats.
 */
public class XQRoomAudioActivity extends BaseActivity implements UserView {

    private ImageView anchor_avatar;
    private ImageView anchor_avatar_guest1;
    private ImageView anchor_avatar_guest2;
    private ImageView anchor_avatar_guest3;
    private ImageView anchor_avatar_guest4;
    private ImageView anchor_avatar_guest11;
    private ImageView anchor_avatar_guest22;
    private ImageView anchor_avatar_guest33;
    private ImageView anchor_avatar_guest44;

    private TextView anchor_name;
    private TextView anchor_name_guest1;
    private TextView anchor_name_guest2;
    private TextView anchor_name_guest3;
    private TextView anchor_name_guest4;
    private TextView anchor_name_guest5;
    private TextView anchor_name_guest6;
    private TextView anchor_name_guest7;
    private TextView anchor_name_guest8;

    private ImageView anchor_mic_guest1;
    private ImageView anchor_mic_guest2;
    private ImageView anchor_mic_guest3;
    private ImageView anchor_mic_guest4;
    private ImageView anchor_mic_guest5;
    private ImageView anchor_mic_guest6;
    private ImageView anchor_mic_guest7;
    private ImageView anchor_mic_guest8;

    private ZegoLiveRoom zegoLiveRoom;

    private String rid;
    private String roomType;
    private EnterRoom enterRoom;
    private long kbTime;
    private boolean isOwner;
    /**
     * Set to true only after a successful media room login.
     */
    private boolean isInRoom;

    /**
     * Ordered speaker list. Its index is the seat position from 0 to 8 used in loginRoom().
     */
    private ArrayList<ChatSpeaker> chatSpeakerList;

    private void loginRoom() {
        // kbTime holds the wall-clock millis when the login was requested.
        kbTime = System.currentTimeMillis();
        if (!isOwner){
            // Only non-owners queue message 0, delayed by 60000 ms (60 s). It is queued before
            // login starts and whatever the login result.
            bdHandler.sendEmptyMessageDelayed(0,60000);
        }
        // The media room id is rid prefixed with "prodXq".
        zegoLiveRoom.loginRoom("prodXq" + rid, 1, new IZegoLoginCompletionCallback() {
            @Override
            public void onLoginCompletion(int stateCode, ZegoStreamInfo[] zegoStreamInfos) {
                // Only stateCode 0 goes on. Any other code is just logged, and isInRoom is left
                // unchanged.
                if (stateCode == 0) {
                    isInRoom = true;
                    // The camera is switched off before the publish call below, so the local
                    // stream goes out without video.
                    zegoLiveRoom.enableCamera(false);
                    Log.d("XQRoomAudioActivity==", "onLoginCompletion:登录房间成功 roomId == " + rid +
                            " and length==" + zegoStreamInfos.length);
                    // enterRoom is filled only by the response handled in enterRoom(). If that
                    // response has not arrived when login completes, no history, welcome, entry
                    // notice or seat is set up here.
                    if (enterRoom != null && enterRoom.getOwnerInfo() != null) {

                        // Appended in order: history records marked as type 2, then the type 1
                        // welcome entry, then the local user's type 7 entry notice.
                        if (enterRoom.getRecords() != null && enterRoom.getRecords().size() > 0) {
                            for (ChatMessage message : enterRoom.getRecords()) {
                                message.setMessageType(2);
                                updateData(message);
                            }
                        }

                        ChatMessage welcomeCM = new ChatMessage();
                        welcomeCM.setMessageType(1);
                        updateData(welcomeCM);

                        // 个人隐身检测
                        if (Preference.getInt(XQRoomAudioActivity.this, "userHide") != 2) {
                            // The type 7 entry notice is built only from locally stored profile
                            // values. Only entries that carry a non-empty enterId are also passed
                            // to addAngelToList.
                            ChatMessage taoyonhuCM = new ChatMessage();
                            taoyonhuCM.setMessageType(7);
                            taoyonhuCM.setUid(Preference.getString(XQRoomAudioActivity.this, "userId"));
                            taoyonhuCM.setNickName(Preference.getString(XQRoomAudioActivity.this, "userName"));
                            taoyonhuCM.setAvatar(Preference.getString(XQRoomAudioActivity.this, "avatar"));
                            taoyonhuCM.setGender(Preference.getInt(XQRoomAudioActivity.this, "userGender"));
                            taoyonhuCM.setAngelLevel(Preference.getString(XQRoomAudioActivity.this, "key_angel_level"));
                            taoyonhuCM.setLoverName(Preference.getString(XQRoomAudioActivity.this, "key_lover_name"));
                            taoyonhuCM.setGuardName(Preference.getString(XQRoomAudioActivity.this, "key_guard_name"));
                            taoyonhuCM.setVipType(Preference.getString(XQRoomAudioActivity.this, "key_vip_tag"));
                            taoyonhuCM.setHeadType(Preference.getString(XQRoomAudioActivity.this, "key_head_tag"));
                            taoyonhuCM.setBlessLevel(Preference.getString(XQRoomAudioActivity.this, "key_bless_tag"));
                            ConfigResponse.EffectShop enterData = DataUtil.getEnterData(XQRoomAudioActivity.this);
                            if (enterData != null) {
                                taoyonhuCM.setEnterId(enterData.getEffectId());
                            }
                            updateData(taoyonhuCM);
                            if (FormatUtil.isNotEmpty(taoyonhuCM.getEnterId())) {
                                addAngelToList(taoyonhuCM);
                            }
                        }

                        String userId = Preference.getString(XQRoomAudioActivity.this, "userId");
                        // The list index is the seat. Index 0 fills the main slot, 1 to 4 fill
                        // guest1 to guest4, and 5 to 8 pair the avatar views guest11, guest22,
                        // guest33 and guest44 with the name and mic views guest5 to guest8. An
                        // entry past index 8 still has its stream played or published, but no view
                        // is touched.
                        for (int i = 0; i < chatSpeakerList.size(); i++) {
                            String streamId = chatSpeakerList.get(i).getStreamId();
                            Log.d("XQRoomAudioActivity==", "onLoginCompletion: streamId==" + streamId);
                            // An entry with an empty stream id is skipped entirely, so its seat
                            // views keep whatever they showed before.
                            if (FormatUtil.isNotEmpty(streamId)) {
                                // A speaker is the local user when the stream id without "xq"
                                // equals the stored userId. For example, "xq123" becomes "123".
                                // Other users' streams are played; the user's own seat is
                                // published under the same stream id, with rid as the second
                                // argument.
                                if (!userId.equals(streamId.replace("xq", ""))){
                                    zegoLiveRoom.startPlayingStream(streamId, null);
                                }else {
                                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                                }
                                switch (i) {
                                    case 0:
                                        setImage(anchor_avatar, chatSpeakerList.get(i).getStreamAvatar());
                                        setContent(anchor_name, chatSpeakerList.get(i).getStreamName());
                                        break;
                                    case 1:
                                        // The owner sees the mic icon on every guest seat, and a
                                        // guest sees it only on their own seat. A muted seat gets
                                        // ic_audio_close, but an unmuted seat's image is left as
                                        // it was, not reset.
                                        if (isOwner || userId.equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest1.setVisibility(View.VISIBLE);
                                            if (chatSpeakerList.get(i).isSpeakerMute()){
                                                anchor_mic_guest1.setImageResource(R.drawable.ic_audio_close);
                                            }
                                        }
                                        setImage(anchor_avatar_guest1, chatSpeakerList.get(i).getStreamAvatar());
                                        setContent(anchor_name_guest1, chatSpeakerList.get(i).getStreamName());
                                        // On the local user's own seat, the microphone is enabled
                                        // exactly when that seat is not muted. Seat 0 never shows
                                        // a mic icon or changes the microphone.
                                        if (Preference.getString(XQRoomAudioActivity.this, "userId")
                                                .equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest1.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 2:
                                        setImage(anchor_avatar_guest2, chatSpeakerList.get(i).getStreamAvatar());
                                        setContent(anchor_name_guest2, chatSpeakerList.get(i).getStreamName());
                                        if (isOwner || userId.equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest2.setVisibility(View.VISIBLE);
                                            if (chatSpeakerList.get(i).isSpeakerMute()){
                                                anchor_mic_guest2.setImageResource(R.drawable.ic_audio_close);
                                            }
                                        }
                                        if (Preference.getString(XQRoomAudioActivity.this, "userId")
                                                .equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest2.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 3:
                                        setImage(anchor_avatar_guest3, chatSpeakerList.get(i).getStreamAvatar());
                                        setContent(anchor_name_guest3, chatSpeakerList.get(i).getStreamName());
                                        if (isOwner || userId.equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest3.setVisibility(View.VISIBLE);
                                            if (chatSpeakerList.get(i).isSpeakerMute()){
                                                anchor_mic_guest3.setImageResource(R.drawable.ic_audio_close);
                                            }
                                        }
                                        if (Preference.getString(XQRoomAudioActivity.this, "userId")
                                                .equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest3.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 4:
                                        setImage(anchor_avatar_guest4, chatSpeakerList.get(i).getStreamAvatar());
                                        setContent(anchor_name_guest4, chatSpeakerList.get(i).getStreamName());
                                        if (isOwner || userId.equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest4.setVisibility(View.VISIBLE);
                                            if (chatSpeakerList.get(i).isSpeakerMute()){
                                                anchor_mic_guest4.setImageResource(R.drawable.ic_audio_close);
                                            }
                                        }
                                        if (Preference.getString(XQRoomAudioActivity.this, "userId")
                                                .equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest4.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 5:
                                        setImage(anchor_avatar_guest11, chatSpeakerList.get(i).getStreamAvatar());
                                        setContent(anchor_name_guest5, chatSpeakerList.get(i).getStreamName());
                                        if (isOwner || userId.equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest5.setVisibility(View.VISIBLE);
                                            if (chatSpeakerList.get(i).isSpeakerMute()){
                                                anchor_mic_guest5.setImageResource(R.drawable.ic_audio_close);
                                            }
                                        }
                                        if (Preference.getString(XQRoomAudioActivity.this, "userId")
                                                .equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest5.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 6:
                                        setImage(anchor_avatar_guest22, chatSpeakerList.get(i).getStreamAvatar());
                                        setContent(anchor_name_guest6, chatSpeakerList.get(i).getStreamName());
                                        if (isOwner || userId.equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest6.setVisibility(View.VISIBLE);
                                            if (chatSpeakerList.get(i).isSpeakerMute()){
                                                anchor_mic_guest6.setImageResource(R.drawable.ic_audio_close);
                                            }
                                        }
                                        if (Preference.getString(XQRoomAudioActivity.this, "userId")
                                                .equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest6.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 7:
                                        setImage(anchor_avatar_guest33, chatSpeakerList.get(i).getStreamAvatar());
                                        setContent(anchor_name_guest7, chatSpeakerList.get(i).getStreamName());
                                        if (isOwner || userId.equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest7.setVisibility(View.VISIBLE);
                                            if (chatSpeakerList.get(i).isSpeakerMute()){
                                                anchor_mic_guest7.setImageResource(R.drawable.ic_audio_close);
                                            }
                                        }
                                        if (Preference.getString(XQRoomAudioActivity.this, "userId")
                                                .equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest7.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                    case 8:
                                        setImage(anchor_avatar_guest44, chatSpeakerList.get(i).getStreamAvatar());
                                        setContent(anchor_name_guest8, chatSpeakerList.get(i).getStreamName());
                                        if (isOwner || userId.equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest8.setVisibility(View.VISIBLE);
                                            if (chatSpeakerList.get(i).isSpeakerMute()){
                                                anchor_mic_guest8.setImageResource(R.drawable.ic_audio_close);
                                            }
                                        }
                                        if (Preference.getString(XQRoomAudioActivity.this, "userId")
                                                .equals(streamId.replace("xq", ""))) {
                                            anchor_mic_guest8.setVisibility(View.VISIBLE);
                                            zegoLiveRoom.enableMic(!chatSpeakerList.get(i).isSpeakerMute());
                                        }
                                        break;
                                }
                            }
                        }

                    }

                } else {
                    Log.d("XQRoomAudioActivity==", "onLoginCompletion: 登录房间失败, stateCode ==" + stateCode);
                }
            }
        });
    }

    private void enterRoom() {
        try {
            JSONObject param = new JSONObject();
            param.put("rid", rid);
            param.put("roomType", roomType);
            Log.d("XQRoomAudioActivity==", "enterRoom: " + rid + " " + roomType);
            XQApplication.getClient(this).request("connector.entryHandler.enterRoom", param.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    enterRoom = new Gson().fromJson(message.getBodyJson().toString(), EnterRoom.class);
                    Log.d("XQRoomAudioActivity==", "onData: enterRoom" + message.getBodyJson());
                    // A positive kickRoomTime takes precedence: event 13004 carries that time even
                    // if error or statusCode are also set. Otherwise, only error 0 together with
                    // statusCode 0 counts as success (13000), and anything else posts 15003.
                    if (enterRoom.getKickRoomTime() > 0) {
                        Log.d("XQRoomAudioActivity==", "onData: KickRoom" + enterRoom.getKickRoomTime() + " AND " + System.currentTimeMillis());
                        EventBus.getDefault().post(new CustomEvent(13004, enterRoom.getKickRoomTime()));
                    } else if (enterRoom.getError() == 0 && enterRoom.getStatusCode() == 0) {
                        EventBus.getDefault().post(new CustomEvent(13000));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15003));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "enterRoom: " + e.getMessage()+e.getCause());
        }
    }

    /**
     * Static, holding the activity only weakly, so a pending request does not keep a finished
     * activity in memory.
     */
    private static class RoomDataHandler implements OnDataHandler {

        private WeakReference<XQRoomAudioActivity> activityWeakReference;

        private RoomDataHandler(XQRoomAudioActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            // A response is dropped once the activity has been collected or destroyed, so no event
            // is posted for it.
            if (activityWeakReference.get() == null || activityWeakReference.get().isDestroyed()) {
                return;
            }
            BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            // Code 200 posts 50004. Any other code posts 15002 with the parsed error.
            if (response.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50004));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }
        }

    }

    /**
     * Tears down the media session. unInitSDK comes last, because every call above still needs the
     * SDK.
     */
    private void disconnect() {
        ZegoExternalVideoFilter.setVideoFilterFactory(null, 0);
        // Stops playback for every listed stream id, including the local user's own id and empty
        // ids.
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
