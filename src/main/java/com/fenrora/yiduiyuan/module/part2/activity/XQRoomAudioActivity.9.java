package com.fenrora.yiduiyuan.module.part2.activity;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApply;
import com.fenrora.yiduiyuan.response.socketResponse.ActionSpeakerOn;
import com.fenrora.yiduiyuan.response.socketResponse.EnterRoom;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.OSUtils;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Audio room screen with one owner seat and eight guest seats. Seat state lives in chatSpeakerList
 * and is mirrored into per-seat views. Audio goes through ZegoLiveRoom: the local user publishes,
 * and everyone else's stream is played.
 */
public class XQRoomAudioActivity extends BaseActivity implements UserView {

    private boolean isOwner;
    private String roomType;
    private boolean applyed;
    private String rid;
    /**
     * Slot 0 always holds the owner and slots 1 to 8 hold the guests, so guest seat n sits at
     * index n. Every stream id written here is uid + "xq", and publisher and player must build it
     * the same way or playback finds no stream.
     */
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private JSONObject avatarObject;
    private ArrayList<ActionApply> applyUserList;
    private ZegoLiveRoom zegoLiveRoom;
    private TextView anchor_name_guest1;
    private TextView anchor_name_guest2;
    private TextView anchor_name_guest3;
    private TextView anchor_name_guest4;
    private TextView anchor_name_guest5;
    private TextView anchor_name_guest6;
    private TextView anchor_name_guest7;
    private TextView anchor_name_guest8;
    private TextView anchor_speaker_off_view1;
    private TextView anchor_speaker_off_view2;
    private TextView anchor_speaker_off_view3;
    private TextView anchor_speaker_off_view4;
    private TextView anchor_speaker_off_view11;
    private TextView anchor_speaker_off_view22;
    private TextView anchor_speaker_off_view33;
    private TextView anchor_speaker_off_view44;
    private ImageView anchor_avatar_guest1;
    private ImageView anchor_avatar_guest2;
    private ImageView anchor_avatar_guest3;
    private ImageView anchor_avatar_guest4;
    /**
     * Guest seats 5 to 8 use the views suffixed 11, 22, 33 and 44 for avatar, operation layout and
     * speaker-off view, but the name and mic views for those seats keep the suffixes 5 to 8.
     */
    private ImageView anchor_avatar_guest11;
    private ImageView anchor_avatar_guest22;
    private ImageView anchor_avatar_guest33;
    private ImageView anchor_avatar_guest44;

    private ImageView anchor_mic_guest1;
    private ImageView anchor_mic_guest2;
    private ImageView anchor_mic_guest3;
    private ImageView anchor_mic_guest4;
    private ImageView anchor_mic_guest5;
    private ImageView anchor_mic_guest6;
    private ImageView anchor_mic_guest7;
    private ImageView anchor_mic_guest8;

    private View layout_op1;
    private View layout_op2;
    private View layout_op3;
    private View layout_op4;
    private View layout_op11;
    private View layout_op22;
    private View layout_op33;
    private View layout_op44;

    /**
     * Each code routes onRequestPermissionsResult back to the action that asked for permission, so
     * the three codes must stay distinct.
     */
    private static final int REQUEST_CODE_1 = 0X138;
    private static final int REQUEST_CODE_2 = 0X139;
    private static final int REQUEST_CODE_3 = 0X13A;
    private ActionSpeakerOn mActionSpeakerOn;

    /**
     * Writes the list as a JSON array under avatarKey. Nothing happens if avatarObject is null,
     * the key is empty, or the list is null or empty, so an empty list never clears a value
     * already stored. Any error is logged and swallowed.
     */
    private void setAvatarRank(String avatarKey, ArrayList<String> value) {
        if (null != avatarObject) {
            if (FormatUtil.isNotEmpty(avatarKey) && null != value && value.size() > 0) {
                try {
                    JSONArray array = new JSONArray();
                    for (String model : value) {
                        array.put(model);
                    }
                    avatarObject.put(avatarKey, array);
                } catch (Exception e) {
                    Log.d("XQRoomAudioActivity==", "setAvatarRank: error" + e.getMessage());
                }
            }
        }
    }


    /**
     * Always fills slot 0. An empty list or a null ownerInfo is caught and only logged, and the
     * seat is then left as it was.
     */
    private void setOwnerSpeaker(EnterRoom.OwnerInfo ownerInfo) {
        try {
            ChatSpeaker chatSpeaker = chatSpeakerList.get(0);
            chatSpeaker.setStreamAvatar(ownerInfo.getAvatar());
            chatSpeaker.setStreamId(ownerInfo.getUid() + "xq");
            chatSpeaker.setStreamName(ownerInfo.getNickName());
            chatSpeaker.setGender(ownerInfo.getGender());
            chatSpeaker.setLocation(ownerInfo.getLocation());
            chatSpeaker.setUid(ownerInfo.getUid());
            chatSpeakerList.set(0, chatSpeaker);
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "setOwnerSpeaker:Exception== " + e.getMessage());
        }
    }

    /**
     * Here i is the 0-based guest seat, so it writes list slot i + 1 and, for i = 0, updates
     * anchor_name_guest1. A null speaker is ignored. For i above 7 the list is updated but no name
     * view changes. A list too short for i + 1 is caught and logged.
     */
    private void setChatSpeaker(int i, EnterRoom.Speaker speaker) {
        if (null == speaker) {
            return;
        }
        try {
            ChatSpeaker chatSpeaker = chatSpeakerList.get(i + 1);
            chatSpeaker.setAge(speaker.getAge());
            chatSpeaker.setGender(speaker.getGender());
            chatSpeaker.setLocation(speaker.getLocation());
            chatSpeaker.setSpeakerMute(speaker.isMute());
            chatSpeaker.setStreamAvatar(speaker.getAvatar());
            chatSpeaker.setUid(speaker.getUid());
            chatSpeaker.setStreamId(speaker.getUid() + "xq");
            chatSpeaker.setStreamName(speaker.getNickName());
            chatSpeakerList.set(i + 1, chatSpeaker);
            switch (i) {
                case 0:
                    setContent(anchor_name_guest1, speaker.getNickName());
                    break;
                case 1:
                    setContent(anchor_name_guest2, speaker.getNickName());
                    break;
                case 2:
                    setContent(anchor_name_guest3, speaker.getNickName());
                    break;
                case 3:
                    setContent(anchor_name_guest4, speaker.getNickName());
                    break;
                case 4:
                    setContent(anchor_name_guest5, speaker.getNickName());
                    break;
                case 5:
                    setContent(anchor_name_guest6, speaker.getNickName());
                    break;
                case 6:
                    setContent(anchor_name_guest7, speaker.getNickName());
                    break;
                case 7:
                    setContent(anchor_name_guest8, speaker.getNickName());
                    break;
            }
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "setChatSpeaker:Exception== " + e.getMessage());
        }
    }

    /**
     * @param index 麦位
     * @param start 是否为自己上麦（推流），否则播放对方的流
     */
    private void setSpeakerOn(int index, boolean start, ActionSpeakerOn mActionSpeakerOn) {

        String streamId = mActionSpeakerOn.getUser().getUid() + "xq";
        ChatSpeaker chatSpeaker = chatSpeakerList.get(index);
        chatSpeaker.setUid(mActionSpeakerOn.getUser().getUid());
        chatSpeaker.setStreamId(streamId);
        chatSpeaker.setStreamName(mActionSpeakerOn.getUser().getNickName());
        chatSpeaker.setStreamAvatar(mActionSpeakerOn.getUser().getAvatar());
        chatSpeaker.setAge(mActionSpeakerOn.getUser().getAge());
        chatSpeaker.setCdAge(mActionSpeakerOn.getUser().getCdAge());
        chatSpeaker.setLocation(mActionSpeakerOn.getUser().getLocation());
        chatSpeaker.setSpeakerMute(false);
        chatSpeakerList.set(index, chatSpeaker);

        // The local speaker only publishes and never plays its own stream. Clearing applyed marks
        // the pending apply as resolved.
        if (start) {//说话者不用播放采集流
            applyed = false;
            // For room type "2" the mic is not enabled here and the apply tag is not refreshed,
            // but publishing below still starts.
            if (!"2".equals(roomType)) {
                zegoLiveRoom.enableMic(true);
                checkApplyTag(true);
            }

            // This switch hides the mic icon together with the seat's empty-state views. The
            // following switch then shows it again with the open icon, so the two switches must
            // keep this order.
            switch (index) {
                case 1:
                    layout_op1.setVisibility(View.GONE);
                    anchor_mic_guest1.setVisibility(View.GONE);
                    anchor_speaker_off_view1.clearAnimation();
                    anchor_speaker_off_view1.setVisibility(View.GONE);
                    anchor_name_guest1.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest1, chatSpeaker.getStreamAvatar());
                    break;
                case 2:
                    layout_op2.setVisibility(View.GONE);
                    anchor_mic_guest2.setVisibility(View.GONE);
                    anchor_speaker_off_view2.clearAnimation();
                    anchor_speaker_off_view2.setVisibility(View.GONE);
                    anchor_name_guest2.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest2, chatSpeaker.getStreamAvatar());
                    break;
                case 3:
                    layout_op3.setVisibility(View.GONE);
                    anchor_mic_guest3.setVisibility(View.GONE);
                    anchor_speaker_off_view3.clearAnimation();
                    anchor_speaker_off_view3.setVisibility(View.GONE);
                    anchor_name_guest3.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest3, chatSpeaker.getStreamAvatar());
                    break;
                case 4:
                    layout_op4.setVisibility(View.GONE);
                    anchor_mic_guest4.setVisibility(View.GONE);
                    anchor_speaker_off_view4.clearAnimation();
                    anchor_speaker_off_view4.setVisibility(View.GONE);
                    anchor_name_guest4.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest4, chatSpeaker.getStreamAvatar());
                    break;
                case 5:
                    layout_op11.setVisibility(View.GONE);
                    anchor_mic_guest5.setVisibility(View.GONE);
                    anchor_speaker_off_view11.clearAnimation();
                    anchor_speaker_off_view11.setVisibility(View.GONE);
                    anchor_name_guest5.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest11, chatSpeaker.getStreamAvatar());
                    break;
                case 6:
                    layout_op22.setVisibility(View.GONE);
                    anchor_mic_guest6.setVisibility(View.GONE);
                    anchor_speaker_off_view22.clearAnimation();
                    anchor_speaker_off_view22.setVisibility(View.GONE);
                    anchor_name_guest6.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest22, chatSpeaker.getStreamAvatar());
                    break;
                case 7:
                    layout_op33.setVisibility(View.GONE);
                    anchor_mic_guest7.setVisibility(View.GONE);
                    anchor_speaker_off_view33.clearAnimation();
                    anchor_speaker_off_view33.setVisibility(View.GONE);
                    anchor_name_guest7.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest33, chatSpeaker.getStreamAvatar());
                    break;
                case 8:
                    layout_op44.setVisibility(View.GONE);
                    anchor_mic_guest8.setVisibility(View.GONE);
                    anchor_speaker_off_view44.clearAnimation();
                    anchor_speaker_off_view44.setVisibility(View.GONE);
                    anchor_name_guest8.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest44, chatSpeaker.getStreamAvatar());
                    break;
            }

            //推流
            switch (index) {
                case 1:
                    anchor_mic_guest1.setVisibility(View.VISIBLE);
                    anchor_mic_guest1.setImageResource(R.drawable.ic_audio_open);
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 2:
                    anchor_mic_guest2.setVisibility(View.VISIBLE);
                    anchor_mic_guest2.setImageResource(R.drawable.ic_audio_open);
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 3:
                    anchor_mic_guest3.setVisibility(View.VISIBLE);
                    anchor_mic_guest3.setImageResource(R.drawable.ic_audio_open);
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 4:
                    anchor_mic_guest4.setVisibility(View.VISIBLE);
                    anchor_mic_guest4.setImageResource(R.drawable.ic_audio_open);
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 5:
                    anchor_mic_guest5.setVisibility(View.VISIBLE);
                    anchor_mic_guest5.setImageResource(R.drawable.ic_audio_open);
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 6:
                    anchor_mic_guest6.setVisibility(View.VISIBLE);
                    anchor_mic_guest6.setImageResource(R.drawable.ic_audio_open);
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 7:
                    anchor_mic_guest7.setVisibility(View.VISIBLE);
                    anchor_mic_guest7.setImageResource(R.drawable.ic_audio_open);
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 8:
                    anchor_mic_guest8.setVisibility(View.VISIBLE);
                    anchor_mic_guest8.setImageResource(R.drawable.ic_audio_open);
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
            }
        } else {
            // Another user took the seat, so only that user's stream is played.
            zegoLiveRoom.startPlayingStream(streamId, null); //旁观者不用推流
            switch (index) {
                case 1:
                    layout_op1.setVisibility(View.GONE);
                    anchor_mic_guest1.setVisibility(View.GONE);
                    anchor_speaker_off_view1.clearAnimation();
                    anchor_speaker_off_view1.setVisibility(View.GONE);
                    anchor_name_guest1.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest1, chatSpeaker.getStreamAvatar());
                    break;
                case 2:
                    layout_op2.setVisibility(View.GONE);
                    anchor_mic_guest2.setVisibility(View.GONE);
                    anchor_speaker_off_view2.clearAnimation();
                    anchor_speaker_off_view2.setVisibility(View.GONE);
                    anchor_name_guest2.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest2, chatSpeaker.getStreamAvatar());
                    break;
                case 3:
                    layout_op3.setVisibility(View.GONE);
                    anchor_mic_guest3.setVisibility(View.GONE);
                    anchor_speaker_off_view3.clearAnimation();
                    anchor_speaker_off_view3.setVisibility(View.GONE);
                    anchor_name_guest3.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest3, chatSpeaker.getStreamAvatar());
                    break;
                case 4:
                    layout_op4.setVisibility(View.GONE);
                    anchor_mic_guest4.setVisibility(View.GONE);
                    anchor_speaker_off_view4.clearAnimation();
                    anchor_speaker_off_view4.setVisibility(View.GONE);
                    anchor_name_guest4.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest4, chatSpeaker.getStreamAvatar());
                    break;
                case 5:
                    layout_op11.setVisibility(View.GONE);
                    anchor_mic_guest5.setVisibility(View.GONE);
                    anchor_speaker_off_view11.clearAnimation();
                    anchor_speaker_off_view11.setVisibility(View.GONE);
                    anchor_name_guest5.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest11, chatSpeaker.getStreamAvatar());
                    break;
                case 6:
                    layout_op22.setVisibility(View.GONE);
                    anchor_mic_guest6.setVisibility(View.GONE);
                    anchor_speaker_off_view22.clearAnimation();
                    anchor_speaker_off_view22.setVisibility(View.GONE);
                    anchor_name_guest6.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest22, chatSpeaker.getStreamAvatar());
                    break;
                case 7:
                    layout_op33.setVisibility(View.GONE);
                    anchor_mic_guest7.setVisibility(View.GONE);
                    anchor_speaker_off_view33.clearAnimation();
                    anchor_speaker_off_view33.setVisibility(View.GONE);
                    anchor_name_guest7.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest33, chatSpeaker.getStreamAvatar());
                    break;
                case 8:
                    layout_op44.setVisibility(View.GONE);
                    anchor_mic_guest8.setVisibility(View.GONE);
                    anchor_speaker_off_view44.clearAnimation();
                    anchor_speaker_off_view44.setVisibility(View.GONE);
                    anchor_name_guest8.setText(chatSpeaker.getStreamName());
                    setImage(anchor_avatar_guest44, chatSpeaker.getStreamAvatar());
                    break;
            }
            // On a listener's screen the open-mic icon appears only when this user owns the room.
            // Otherwise it stays hidden by the switch above.
            switch (index) {
                case 1:
                    if (isOwner) {
                        anchor_mic_guest1.setVisibility(View.VISIBLE);
                        anchor_mic_guest1.setImageResource(R.drawable.ic_audio_open);
                    }
                    break;
                case 2:
                    if (isOwner) {
                        anchor_mic_guest2.setVisibility(View.VISIBLE);
                        anchor_mic_guest2.setImageResource(R.drawable.ic_audio_open);
                    }
                    break;
                case 3:
                    if (isOwner) {
                        anchor_mic_guest3.setVisibility(View.VISIBLE);
                        anchor_mic_guest3.setImageResource(R.drawable.ic_audio_open);
                    }
                    break;
                case 4:
                    if (isOwner) {
                        anchor_mic_guest4.setVisibility(View.VISIBLE);
                        anchor_mic_guest4.setImageResource(R.drawable.ic_audio_open);
                    }
                    break;
                case 5:
                    if (isOwner) {
                        anchor_mic_guest5.setVisibility(View.VISIBLE);
                        anchor_mic_guest5.setImageResource(R.drawable.ic_audio_open);
                    }
                    break;
                case 6:
                    if (isOwner) {
                        anchor_mic_guest6.setVisibility(View.VISIBLE);
                        anchor_mic_guest6.setImageResource(R.drawable.ic_audio_open);
                    }
                    break;
                case 7:
                    if (isOwner) {
                        anchor_mic_guest7.setVisibility(View.VISIBLE);
                        anchor_mic_guest7.setImageResource(R.drawable.ic_audio_open);
                    }
                    break;
                case 8:
                    if (isOwner) {
                        anchor_mic_guest8.setVisibility(View.VISIBLE);
                        anchor_mic_guest8.setImageResource(R.drawable.ic_audio_open);
                    }
                    break;
            }
        }
        if (null != mActionSpeakerOn.getUser()) {
            switch (index) {
                case 1:
                    anchor_name_guest1.setText(mActionSpeakerOn.getUser().getNickName());
                    break;
                case 2:
                    anchor_name_guest2.setText(mActionSpeakerOn.getUser().getNickName());
                    break;
                case 3:
                    anchor_name_guest3.setText(mActionSpeakerOn.getUser().getNickName());
                    break;
                case 4:
                    anchor_name_guest4.setText(mActionSpeakerOn.getUser().getNickName());
                    break;
                case 5:
                    anchor_name_guest5.setText(mActionSpeakerOn.getUser().getNickName());
                    break;
                case 6:
                    anchor_name_guest6.setText(mActionSpeakerOn.getUser().getNickName());
                    break;
                case 7:
                    anchor_name_guest7.setText(mActionSpeakerOn.getUser().getNickName());
                    break;
                case 8:
                    anchor_name_guest8.setText(mActionSpeakerOn.getUser().getNickName());
                    break;
            }
        }
        //从申请列表移除已上麦的用户并更新人数
        if (isOwner) {
            for (ActionApply model : applyUserList) {
                if (model.getUid().equals(mActionSpeakerOn.getUser().getUid())) {
                    applyUserList.remove(model);
                    updateOnlineCount();
                    break;
                }
            }
        }
    }

    /**
     * Both camera and record-audio must be granted before any of the three actions resumes. A
     * partial grant only shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result can arrive after the screen has been destroyed. Touching views or the live
        // room at that point would act on a dead activity.
        if (isDestroyed()) return;
        switch (requestCode) {
            case REQUEST_CODE_1: //同意上麦
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    // This uses the event that request2 stored before it asked for permission. If
                    // nothing was stored, nothing happens.
                    if (null != mActionSpeakerOn) {
                        setInitSpeakerOn(mActionSpeakerOn, true);
                    }
                } else {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }
                break;
            case REQUEST_CODE_2: //申请上麦
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    applySpeaker();
                } else {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }
                break;
            case REQUEST_CODE_3: //上麦
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    goToSpeaker();
                } else {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }
                break;
        }
    }

    /**
     * If both permissions are already held, the seat is taken immediately. Otherwise the event is
     * kept in the field so that the REQUEST_CODE_1 result can finish the job later.
     */
    private void request2(ActionSpeakerOn mActionSpeakerOn) {
        if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            setInitSpeakerOn(mActionSpeakerOn, true);
        } else {
            this.mActionSpeakerOn = mActionSpeakerOn;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_1);
        }
    }

    /**
     * 同意上麦
     */
    private void speakerOn(ActionSpeakerOn mActionSpeakerOn) {
        // The user counts as the local user only when the uid matches the "userId" preference.
        // Only that user goes through the permission check and publishes.
        if (mActionSpeakerOn.getUser().getUid().equals(Preference.getString(this, "userId"))) {
            request2(mActionSpeakerOn);
        } else {//其他人上麦
            setInitSpeakerOn(mActionSpeakerOn, false);
        }
    }

    private void setInitSpeakerOn(ActionSpeakerOn mActionSpeakerOn, boolean start) {
        // The event's index is a 0-based guest seat, and adding 1 skips the owner's slot 0. For
        // example, index 0 maps to slot 1 and the guest1 views, and index 7 maps to slot 8 and the
        // views ending in 44 or 8.
        int index = mActionSpeakerOn.getIndex() + 1;
        setSpeakerOn(index, start, mActionSpeakerOn);
    }
}
