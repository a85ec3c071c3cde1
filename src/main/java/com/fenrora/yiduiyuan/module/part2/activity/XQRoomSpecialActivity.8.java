package com.fenrora.yiduiyuan.module.part2.activity;
import android.Manifest;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApply;
import com.fenrora.yiduiyuan.response.socketResponse.ActionSpeakerOff;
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
 * Room screen with one owner slot and four guest slots. chatSpeakerList position 0 holds the owner
 * and positions 1 to 4 hold guests, while socket events number guests 0 to 3, so every lookup adds
 * one. For example, event index 2 maps to list position 3 and to the guest3 views.
 */
public class XQRoomSpecialActivity extends BaseActivity implements UserView {

    private boolean isOwner;
    private String rid;
    private ArrayList<ActionApply> applyUserList;
    private boolean applyed;
    private String roomType;
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private JSONObject avatarObject, heartObject;
    private TextureView anchor_view_guest1, anchor_view_guest2, anchor_view_guest3, anchor_view_guest4;
    private ZegoLiveRoom zegoLiveRoom;
    private ImageView anchor_view_guest1_invite, anchor_view_guest2_invite, anchor_view_guest3_invite, anchor_view_guest4_invite;
    private ImageView anchor_mic_guest1,
            anchor_mic_guest2,
            anchor_mic_guest3,
            anchor_mic_guest4;
    private TextView anchor_name_guest1, anchor_name_guest2, anchor_name_guest3, anchor_name_guest4;

    /**
     * Stores the user's avatar URLs under their uid in avatarObject, replacing any earlier array
     * for that uid. A null map, an empty uid or an empty list returns without touching the
     * existing entry.
     */
    private void setAvatarRank(String userId, ArrayList<String> avatarList) {
        if (avatarObject == null) return;
        if (!FormatUtil.isNotEmpty(userId)) return;
        if (avatarList == null || avatarList.size() <= 0) return;
        try {
            JSONArray array = new JSONArray();
            for (String url : avatarList) {
                array.put(url);
            }
            avatarObject.put(userId, array);
        } catch (Exception e) {
            Log.d("XQSpecial==", "setAvatarRank: error" + e.getMessage());
        }
    }

    /**
     * Fills list position 0 from the owner info. The stream id is the uid with "xq" appended, the
     * same form used for guests, so uid 1001 gives "1001xq". An empty list throws inside the try
     * and is only logged.
     */
    private void setOwnerSpeaker(EnterRoom.OwnerInfo info) {
        try {
            ChatSpeaker ownerSpeaker = chatSpeakerList.get(0);
            ownerSpeaker.setStreamAvatar(info.getAvatar());
            ownerSpeaker.setStreamId(info.getUid() + "xq");
            ownerSpeaker.setStreamName(info.getNickName());
            ownerSpeaker.setGender(info.getGender());
            ownerSpeaker.setLocation(info.getLocation());
            ownerSpeaker.setUid(info.getUid());
            chatSpeakerList.set(0, ownerSpeaker);
        } catch (Exception e) {
            Log.d("XQSpecial==", "setOwnerSpeaker:Exception== " + e.getMessage());
        }
    }

    /**
     * index is the socket's 0-based guest index and is written to position index + 1. An index
     * past the end of the list throws and is logged, leaving the views unchanged. An index above 3
     * updates the list but no name view.
     */
    private void setChatSpeaker(int index, EnterRoom.Speaker speaker) {
        if (speaker == null) return;
        try {
            ChatSpeaker chatSpeaker = chatSpeakerList.get(index + 1);
            chatSpeaker.setAge(speaker.getAge());
            chatSpeaker.setGender(speaker.getGender());
            chatSpeaker.setLocation(speaker.getLocation());
            chatSpeaker.setSpeakerMute(speaker.isMute());
            chatSpeaker.setStreamAvatar(speaker.getAvatar());
            chatSpeaker.setUid(speaker.getUid());
            chatSpeaker.setStreamId(speaker.getUid() + "xq");
            chatSpeaker.setStreamName(speaker.getNickName());

            chatSpeakerList.set(index + 1, chatSpeaker);
            switch (index) {
                case 0:
                    if (isOwner) {
                        anchor_guest1_online.setVisibility(View.GONE);
                    }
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
            }
        } catch (Exception e) {
            Log.d("XQSpecial==", "setChatSpeaker:Exception== " + e.getMessage());
        }
    }

    private LinearLayout layout_title;

    private void changeTitle(int openCount) {
        for (int i = 0; i < layout_title.getChildCount(); i++) {
            if (i < openCount) {
                TextView textView = (TextView) layout_title.getChildAt(i);
            }
        }
    }

    private void checkRoomStatus() {
        if (FormatUtil.isNotEmpty(chatSpeakerList.get(1).getStreamId())) {
            for (int j = 2; j < chatSpeakerList.size(); j++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(j).getStreamId())) {
                    break;
                }
            }
        }
    }

    /**
     * position is already the list position, 1 to 4. removeUser is true only when the local user
     * takes the seat, because setInitSpeakerOn passes its startPreview flag here. Only then does
     * this device preview and publish. For other users, only the owner sees the mic icon.
     */
    private void setSpeakerOn(int position, boolean removeUser, ActionSpeakerOn actionSpeakerOn) {
        String streamId = actionSpeakerOn.getUser().getUid() + "xq";
        ChatSpeaker chatSpeaker = chatSpeakerList.get(position);
        chatSpeaker.setUid(actionSpeakerOn.getUser().getUid());
        chatSpeaker.setStreamId(streamId);
        chatSpeaker.setStreamName(actionSpeakerOn.getUser().getNickName());
        chatSpeaker.setStreamAvatar(actionSpeakerOn.getUser().getAvatar());
        chatSpeaker.setAge(actionSpeakerOn.getUser().getAge());
        chatSpeaker.setCdAge(actionSpeakerOn.getUser().getCdAge());
        chatSpeaker.setLocation(actionSpeakerOn.getUser().getLocation());
        chatSpeaker.setSpeakerMute(false);
        chatSpeakerList.set(position, chatSpeaker);

        // Going on mic clears the pending application.
        if (removeUser) {
            applyed = false;
            // Room type "2" skips the apply tag and mic enabling but still publishes below.
            if (!"2".equals(roomType)) {
                checkApplyTag(true);
                zegoLiveRoom.enableMic(true);
            }

            switch (position) {
                case 1:
                    anchor_mic_guest1.setVisibility(View.VISIBLE);
                    anchor_mic_guest1.setImageResource(R.drawable.mic);
                    zegoLiveRoom.setPreviewView(anchor_view_guest1);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    // Publishes under the same uid + "xq" id that other clients build from the
                    // uid, so they can find this stream.
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 2:
                    anchor_mic_guest2.setVisibility(View.VISIBLE);
                    anchor_mic_guest2.setImageResource(R.drawable.mic);
                    zegoLiveRoom.setPreviewView(anchor_view_guest2);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 3:
                    anchor_mic_guest3.setVisibility(View.VISIBLE);
                    anchor_mic_guest3.setImageResource(R.drawable.mic);
                    zegoLiveRoom.setPreviewView(anchor_view_guest3);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 4:
                    anchor_mic_guest4.setVisibility(View.VISIBLE);
                    anchor_mic_guest4.setImageResource(R.drawable.mic);
                    zegoLiveRoom.setPreviewView(anchor_view_guest4);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
            }
        } else {
            switch (position) {
                case 1:
                    if (isOwner) {
                        anchor_mic_guest1.setVisibility(View.VISIBLE);
                        anchor_mic_guest1.setImageResource(R.drawable.mic);
                    }
                    break;
                case 2:
                    if (isOwner) {
                        anchor_mic_guest2.setVisibility(View.VISIBLE);
                        anchor_mic_guest2.setImageResource(R.drawable.mic);
                    }
                    break;
                case 3:
                    if (isOwner) {
                        anchor_mic_guest3.setVisibility(View.VISIBLE);
                        anchor_mic_guest3.setImageResource(R.drawable.mic);
                    }
                    break;
                case 4:
                    if (isOwner) {
                        anchor_mic_guest4.setVisibility(View.VISIBLE);
                        anchor_mic_guest4.setImageResource(R.drawable.mic);
                    }
                    break;
            }
        }
        if (actionSpeakerOn.getUser() != null) {
            switch (position) {
                case 1:
                    anchor_name_guest1.setText(actionSpeakerOn.getUser().getNickName());
                    break;
                case 2:
                    anchor_name_guest2.setText(actionSpeakerOn.getUser().getNickName());
                    break;
                case 3:
                    anchor_name_guest3.setText(actionSpeakerOn.getUser().getNickName());
                    break;
                case 4:
                    anchor_name_guest4.setText(actionSpeakerOn.getUser().getNickName());
                    break;
            }
        }
        // Only the owner keeps the apply list, and the seated user is taken out of it.
        if (isOwner) {

            for (ActionApply actionApply : applyUserList) {
                if (actionApply.getUid().equals(actionSpeakerOn.getUser().getUid())) {
                    // The break must follow the removal, because continuing the for-each over a
                    // modified ArrayList would throw ConcurrentModificationException.
                    applyUserList.remove(actionApply);
                    updateOnlineCount();
                    break;
                }
            }
        }
    }

    /**
     * Holds the seat event while camera and audio permission is requested with code 312, so the
     * result callback can finish seating.
     */
    private ActionSpeakerOn mActionSpeakerOn;

    /**
     * Sends a seat event by its 0-based index to the matching slot's views. It then restores that
     * user's heart count and rank avatars from the cached JSON. Indices outside 0 to 3 do nothing.
     */
    private void setInitSpeakerOn(ActionSpeakerOn actionSpeakerOn, boolean startPreview) {
        switch (actionSpeakerOn.getIndex()) {
            case 0:
                if (isOwner) {
                    anchor_guest1_online.setVisibility(View.GONE);
                }
                anchor_view_guest1_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, startPreview, actionSpeakerOn);
                if (avatarObject != null) {
                    try {
                        ArrayList<String> avatars = new ArrayList<>();
                        // The local JSONArray shadows the field, and this.avatarObject is the
                        // uid-keyed map. A missing uid yields an empty list, so initRankAvatar
                        // still runs with no avatars. A failing getString skips initRankAvatar
                        // silently.
                        JSONArray avatarObject = this.avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if (avatarObject != null && avatarObject.length() > 0) {
                            for (int i = 0; i < avatarObject.length(); i++) {
                                avatars.add(avatarObject.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, avatars);
                    } catch (Exception e) {
                    }
                }
                break;
            case 1:
                anchor_view_guest2_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, startPreview, actionSpeakerOn);

                // Heart counts are keyed by the uid just written to position 2. A missing or empty
                // entry shows "0".
                if (heartObject != null && FormatUtil.isNotEmpty(chatSpeakerList.get(2).getUid()) && FormatUtil.isNotEmpty(heartObject.optString(chatSpeakerList.get(2).getUid()))) {
                    tv_guest2.setText(heartObject.optString(chatSpeakerList.get(2).getUid()));
                } else {
                    tv_guest2.setText("0");
                }

                if (avatarObject != null) {
                    try {
                        ArrayList<String> avatars = new ArrayList<>();
                        JSONArray avatarObject = this.avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if (avatarObject != null && avatarObject.length() > 0) {
                            for (int i = 0; i < avatarObject.length(); i++) {
                                avatars.add(avatarObject.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, avatars);
                    } catch (Exception e) {
                    }
                }
                break;
            case 2:
                anchor_view_guest3_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, startPreview, actionSpeakerOn);
                if (heartObject != null && FormatUtil.isNotEmpty(chatSpeakerList.get(3).getUid()) && FormatUtil.isNotEmpty(heartObject.optString(chatSpeakerList.get(3).getUid()))) {
                    tv_guest3.setText(heartObject.optString(chatSpeakerList.get(3).getUid()));
                } else {
                    tv_guest3.setText("0");
                }

                if (avatarObject != null) {
                    try {
                        ArrayList<String> avatars = new ArrayList<>();
                        JSONArray avatarObject = this.avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if (avatarObject != null && avatarObject.length() > 0) {
                            for (int i = 0; i < avatarObject.length(); i++) {
                                avatars.add(avatarObject.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, avatars);
                    } catch (Exception e) {
                    }
                }
                break;
            case 3:
                anchor_view_guest4_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, startPreview, actionSpeakerOn);
                if (heartObject != null && FormatUtil.isNotEmpty(chatSpeakerList.get(4).getUid()) && FormatUtil.isNotEmpty(heartObject.optString(chatSpeakerList.get(4).getUid()))) {
                    tv_guest4.setText(heartObject.optString(chatSpeakerList.get(4).getUid()));
                } else {
                    tv_guest4.setText("0");
                }

                if (avatarObject != null) {
                    try {
                        ArrayList<String> avatars = new ArrayList<>();
                        JSONArray avatarObject = this.avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if (avatarObject != null && avatarObject.length() > 0) {
                            for (int i = 0; i < avatarObject.length(); i++) {
                                avatars.add(avatarObject.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, avatars);
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

    /**
     * Codes 312, 313 and 314 resume seating, applying and going to the speaker seat. Each
     * continues only when both camera and audio are granted. Otherwise the user is told to enable
     * them in settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result can arrive after the activity is destroyed, and then the views and the room
        // are left alone.
        if (isDestroyed()) {
            return;
        }

        switch (requestCode) {
            case 312:
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    if (mActionSpeakerOn != null) {
                        setInitSpeakerOn(mActionSpeakerOn, true);
                    }
                } else {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }
                break;
            case 313:
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    applySpeaker();
                } else {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }
                break;
            case 314:
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    goToSpeaker();
                } else {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The local user needs camera and audio before publishing. With both granted, seating goes
     * ahead now. Otherwise the event is parked in mActionSpeakerOn and replayed from the 312
     * result.
     */
    private void request2(ActionSpeakerOn actionSpeakerOn) {
        if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            setInitSpeakerOn(actionSpeakerOn, true);
        } else {

            mActionSpeakerOn = actionSpeakerOn;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 312);
        }
    }

    private void speakerOn(ActionSpeakerOn actionSpeakerOn) {
        // Only the seat event for the logged-in user, whose uid equals the stored "userId", starts
        // local preview and publishing. Other users are shown without it.
        if (actionSpeakerOn.getUser().getUid().equals(Preference.getString(this, "userId"))) {

            request2(actionSpeakerOn);
        } else {
            setInitSpeakerOn(actionSpeakerOn, false);
        }
    }

    /**
     * Clears the guest slot named by the 0-based index. Playback of the stream stops in every
     * case. Publishing and preview stop only when the stream is this device's own, userId + "xq".
     * Any failure, such as a null stream id on an empty slot, is swallowed and leaves the
     * remaining steps undone.
     */
    private void speakerOff(ActionSpeakerOff actionSpeakerOff) {
        Log.d("XQSpecial==", "speakerOff: " + actionSpeakerOff.toString());
        try {
            ChatSpeaker chatSpeaker = chatSpeakerList.get(actionSpeakerOff.getIndex() + 1);
            String streamId = chatSpeaker.getStreamId();
            switch (actionSpeakerOff.getIndex()) {
                case 0:
                    zegoLiveRoom.stopPlayingStream(streamId);
                    // Matches the stream id form built in setSpeakerOn, so user 1001 stops
                    // publishing only for "1001xq".
                    if (streamId.equals(Preference.getString(this, "userId") + "xq")) {
                        zegoLiveRoom.stopPublishing();
                        zegoLiveRoom.stopPreview();
                        zegoLiveRoom.setPreviewView(null);
                    }
                    if (isOwner) {
                        anchor_guest1_online.setVisibility(View.VISIBLE);
                    }
                    anchor_view_guest1_invite.setVisibility(View.VISIBLE);
                    // resetSpeaker acts on the entry re-read from the same position, so the slot
                    // is emptied before the next seat event fills it.
                    chatSpeaker = chatSpeakerList.get(actionSpeakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(actionSpeakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank1();
                    break;
                case 1:
                    tv_guest2.setText("0");
                    anchor_view_guest2_invite.setVisibility(View.VISIBLE);
                    anchor_mic_guest2.setVisibility(View.GONE);
                    zegoLiveRoom.stopPlayingStream(streamId);
                    if (streamId.equals(Preference.getString(this, "userId") + "xq")) {
                        zegoLiveRoom.stopPublishing();
                        zegoLiveRoom.stopPreview();
                        zegoLiveRoom.setPreviewView(null);
                    }
                    chatSpeaker = chatSpeakerList.get(actionSpeakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(actionSpeakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank2();
                    break;
                case 2:
                    tv_guest3.setText("0");
                    anchor_view_guest3_invite.setVisibility(View.VISIBLE);
                    anchor_mic_guest3.setVisibility(View.GONE);
                    zegoLiveRoom.stopPlayingStream(streamId);
                    if (streamId.equals(Preference.getString(this, "userId") + "xq")) {
                        zegoLiveRoom.stopPublishing();
                        zegoLiveRoom.stopPreview();
                        zegoLiveRoom.setPreviewView(null);
                    }
                    chatSpeaker = chatSpeakerList.get(actionSpeakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(actionSpeakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank3();
                    break;
                case 3:
                    tv_guest4.setText("0");
                    anchor_view_guest4_invite.setVisibility(View.VISIBLE);
                    anchor_mic_guest4.setVisibility(View.GONE);
                    zegoLiveRoom.stopPlayingStream(streamId);
                    if (streamId.equals(Preference.getString(this, "userId") + "xq")) {
                        zegoLiveRoom.stopPublishing();
                        zegoLiveRoom.stopPreview();
                        zegoLiveRoom.setPreviewView(null);
                    }
                    chatSpeaker = chatSpeakerList.get(actionSpeakerOff.getIndex() + 1);
                    chatSpeaker.resetSpeaker();
                    chatSpeakerList.set(actionSpeakerOff.getIndex() + 1, chatSpeaker);
                    resetSpeakerRank4();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Empties heartObject by removing every key, so all slots later fall back to "0". A null
     * heartObject throws, and the exception is ignored.
     */
    private void cleanHeart() {
        try {
            Iterator<String> iterator = heartObject.keys();
            // collect the keys first: putting null removes the key and would break the iterator
            ArrayList<String> keys = new ArrayList<>();
            while (iterator.hasNext()) {
                keys.add(iterator.next());
            }
            for (String key : keys) {
                heartObject.put(key, null);
            }
        } catch (Exception e) {

        }
    }

    private TextView tv_guest2, tv_guest3, tv_guest4;
    private TextView anchor_guest1_online;

}
