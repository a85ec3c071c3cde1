package com.fenrora.yiduiyuan.module.part2.activity;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.SpeakerHeartResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApply;
import com.fenrora.yiduiyuan.response.socketResponse.ActionSpeakerOn;
import com.fenrora.yiduiyuan.response.socketResponse.EnterRoom;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.OSUtils;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Handles the guest speaker seats: filling and updating seat slots, showing heart
 * totals, starting streams, handling permission results, and the speaker-on flow.
 */
public class XQRoomAngelActivity extends BaseActivity implements UserView {
    private ImageView anchor_mic_guest1, anchor_mic_guest2, anchor_mic_guest3, anchor_mic_guest4,
            anchor_mic_guest5, anchor_mic_guest6;
    private TextureView anchor_view_guest1, anchor_view_guest2, anchor_view_guest3,
            anchor_view_guest4, anchor_view_guest5, anchor_view_guest6;

    /**
     * Applications to speak. setSpeakerOn removes the one matching the new speaker when this user
     * is the owner.
     */
    private ArrayList<ActionApply> applyUserList;
    private boolean applyed;
    /**
     * Entry 0 is the owner's slot and entries 1..6 are the six guest seats, matching the
     * guest1..guest6 views.
     */
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private ZegoLiveRoom zegoLiveRoom;
    private TextView anchor_name_guest1, anchor_name_guest1_heart, anchor_name_guest2, anchor_name_guest2_heart,
            anchor_name_guest3, anchor_name_guest3_heart, anchor_name_guest4, anchor_name_guest4_heart, anchor_name_guest5, anchor_name_guest5_heart,
            anchor_name_guest6, anchor_name_guest6_heart;
    /**
     * Maps a uid to a JSON array of avatar strings, written by setAvatarRank and read by
     * setInitSpeakerOn.
     */
    private JSONObject avatarObject;
    private ArrayList<SpeakerHeartResponse> heartList;

    private String rid, roomType;
    private boolean isOwner;
    private ImageView anchor_view_guest1_invite, anchor_view_guest2_invite, anchor_view_guest3_invite,
            anchor_view_guest4_invite, anchor_view_guest5_invite, anchor_view_guest6_invite;
    /**
     * The speaker-on event waiting for the camera/audio permission result with code 312.
     */
    private ActionSpeakerOn mActionSpeakerOn;

    /**
     * Stores the avatar list under the uid as a JSON array, replacing any earlier array for that
     * uid. Nothing is stored when avatarObject is null, the uid is empty, or the list is null or
     * empty. JSON errors are only logged.
     */
    private void setAvatarRank(String uid , ArrayList<String> avatarList) {
        if(avatarObject == null || !FormatUtil.isNotEmpty(uid)
                || avatarList == null || avatarList.size() <= 0){
           return;
        }

        try {
            JSONArray avatarArray = new JSONArray();
            for(String avatar : avatarList){
                avatarArray.put(avatar);
            }
            avatarObject.put(uid, avatarArray);
        }catch (Exception e){
            Log.d("XQRoomAngelActivity==", "setAvatarRank: error" + e.getMessage());
        }
    }

    /**
     * Fills entry 0 of chatSpeakerList, the owner's slot, and keeps the same uid + "xq" stream id
     * rule as the guest seats. Age and mute are not touched here. A null ownerInfo or an empty
     * list only produces a log line.
     */
    private void setOwnerSpeaker(EnterRoom.OwnerInfo ownerInfo){
        try {
            ChatSpeaker myChatSpeaker =  chatSpeakerList.get(0);
            myChatSpeaker.setStreamAvatar(ownerInfo.getAvatar());
            myChatSpeaker.setStreamId(ownerInfo.getUid() + "xq");
            myChatSpeaker.setStreamName(ownerInfo.getNickName());
            myChatSpeaker.setGender(ownerInfo.getGender());
            myChatSpeaker.setLocation(ownerInfo.getLocation());
            myChatSpeaker.setUid(ownerInfo.getUid());
            chatSpeakerList.set(0, myChatSpeaker);
        }catch (Exception e){
            Log.d("XQRoomAngelActivity==", "setOwnerSpeaker:Exception== " + e.getMessage());
        }
    }

    /**
     * The index is the zero-based guest seat, 0..5, stored at index + 1 because entry 0 of
     * chatSpeakerList is the owner. A null speaker leaves the seat unchanged. Any exception, such
     * as a too-short list, is logged and the name label is not updated.
     */
    private void setChatSpeaker(int index, EnterRoom.Speaker speaker){
        if(speaker == null){
            return;
        }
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

            chatSpeakerList.set(index + 1,chatSpeaker);
            switch(index){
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
            }
        }catch (Exception e){
            Log.d("XQRoomAngelActivity==", "setChatSpeaker:Exception== " + e.getMessage());
        }
    }

    /**
     * Here index is the chatSpeakerList position, 1..6, with 0 kept for the owner. Callers convert
     * the zero-based seat number by adding 1, so seat 0 arrives as 1. An index outside 1..6 skips
     * every switch but still overwrites that list entry, or throws if the list is too short,
     * because nothing here catches.
     */
    private void setSpeakerOn(int index, boolean isPlay, ActionSpeakerOn actionSpeakerOn) {
        // The stream id is the uid plus "xq", the same rule used in setChatSpeaker and
        // setOwnerSpeaker. Publishing and playing only meet if both sides build it identically, so
        // uid "42" becomes "42xq".
        String streamId = actionSpeakerOn.getUser().getUid() + "xq";
        ChatSpeaker chatSpeaker =  chatSpeakerList.get(index);
        chatSpeaker.setUid(actionSpeakerOn.getUser().getUid());
        chatSpeaker.setStreamId(streamId);
        chatSpeaker.setStreamName(actionSpeakerOn.getUser().getNickName());
        chatSpeaker.setStreamAvatar(actionSpeakerOn.getUser().getAvatar());
        chatSpeaker.setAge(actionSpeakerOn.getUser().getAge());
        chatSpeaker.setCdAge(actionSpeakerOn.getUser().getCdAge());
        chatSpeaker.setLocation(actionSpeakerOn.getUser().getLocation());
        chatSpeaker.setSpeakerMute(false);
        chatSpeakerList.set(index, chatSpeaker);

        // With isPlay true the local user is taking this seat, so the pending-application flag is
        // cleared.
        if (isPlay) {
            applyed = false;
        }
        switch (index) {

            // The heart text is reset to "0" first, so a seat without a matching heartList entry
            // doesn't keep the previous occupant's total.
            case 1:
                anchor_name_guest1_heart.setText("0");

                for(int k = 0; k < heartList.size(); k++){
                    SpeakerHeartResponse heartItem = heartList.get(k);
                    if(FormatUtil.isNotEmpty(heartItem.getUid()) && heartItem.getUid().equals(actionSpeakerOn.getUser().getUid())){
                        anchor_name_guest1_heart.setText(String.format("%s", heartItem.getTotalAmount()));
                        break;
                    }
                }
                break;
            case 2:
                anchor_name_guest2_heart.setText("0");
                for(int k = 0; k < heartList.size(); k++){
                    SpeakerHeartResponse heartItem = heartList.get(k);
                    if(FormatUtil.isNotEmpty(heartItem.getUid()) && heartItem.getUid().equals(actionSpeakerOn.getUser().getUid())){
                        anchor_name_guest2_heart.setText(String.format("%s", heartItem.getTotalAmount()));
                        break;
                    }
                }
                break;
            case 3:
                anchor_name_guest3_heart.setText("0");
                for(int k = 0; k < heartList.size(); k++){
                    SpeakerHeartResponse heartItem = heartList.get(k);
                    if(FormatUtil.isNotEmpty(heartItem.getUid()) && heartItem.getUid().equals(actionSpeakerOn.getUser().getUid())){
                        anchor_name_guest3_heart.setText(String.format("%s", heartItem.getTotalAmount()));
                        break;
                    }
                }
                break;
            case 4:
                anchor_name_guest4_heart.setText("0");
                for(int k = 0; k < heartList.size(); k++){
                    SpeakerHeartResponse heartItem = heartList.get(k);
                    if(FormatUtil.isNotEmpty(heartItem.getUid()) && heartItem.getUid().equals(actionSpeakerOn.getUser().getUid())){
                        anchor_name_guest4_heart.setText(String.format("%s", heartItem.getTotalAmount()));
                        break;
                    }
                }
                break;
            case 5:
                anchor_name_guest5_heart.setText("0");
                for(int k = 0; k < heartList.size(); k++){
                    SpeakerHeartResponse heartItem = heartList.get(k);
                    if(FormatUtil.isNotEmpty(heartItem.getUid()) && heartItem.getUid().equals(actionSpeakerOn.getUser().getUid())){
                        anchor_name_guest5_heart.setText(String.format("%s", heartItem.getTotalAmount()));
                        break;
                    }
                }
                break;
            case 6:
                anchor_name_guest6_heart.setText("0");
                for(int k = 0; k < heartList.size(); k++){
                    SpeakerHeartResponse heartItem = heartList.get(k);
                    if(FormatUtil.isNotEmpty(heartItem.getUid()) && heartItem.getUid().equals(actionSpeakerOn.getUser().getUid())){
                        anchor_name_guest6_heart.setText(String.format("%s", heartItem.getTotalAmount()));
                        break;
                    }
                }
                break;
        }

        if (isPlay) {
            // Room type "2" skips turning on the mic and the apply tag, but the preview and
            // publishing below still run.
            if(!"2".equals(roomType)) {
                zegoLiveRoom.enableMic(true);
                checkApplyTag(true);
            }
            switch (index) {
                // The preview view must be set before startPreview, and the preview is started
                // before publishing so the local picture shows in this seat while the stream goes
                // out under streamId in room rid.
                case 1:
                    anchor_mic_guest1.setVisibility(View.VISIBLE);
                    anchor_mic_guest1.setImageResource(R.drawable.mic_new);
                    zegoLiveRoom.setPreviewView(anchor_view_guest1);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 2:
                    anchor_mic_guest2.setVisibility(View.VISIBLE);
                    anchor_mic_guest2.setImageResource(R.drawable.mic_new);
                    zegoLiveRoom.setPreviewView(anchor_view_guest2);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 3:
                    anchor_mic_guest3.setVisibility(View.VISIBLE);
                    anchor_mic_guest3.setImageResource(R.drawable.mic_new);
                    zegoLiveRoom.setPreviewView(anchor_view_guest3);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 4:
                    anchor_mic_guest4.setVisibility(View.VISIBLE);
                    anchor_mic_guest4.setImageResource(R.drawable.mic_new);
                    zegoLiveRoom.setPreviewView(anchor_view_guest4);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    zegoLiveRoom.startPublishing(streamId, rid, 0);

                    break;
                case 5:
                    anchor_mic_guest5.setVisibility(View.VISIBLE);
                    anchor_mic_guest5.setImageResource(R.drawable.mic_new);
                    zegoLiveRoom.setPreviewView(anchor_view_guest5);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
                case 6:
                    anchor_mic_guest6.setVisibility(View.VISIBLE);
                    anchor_mic_guest6.setImageResource(R.drawable.mic_new);
                    zegoLiveRoom.setPreviewView(anchor_view_guest6);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    zegoLiveRoom.startPublishing(streamId, rid, 0);
                    break;
            }
        } else {

            // A remote speaker's stream is played into the seat's view. The mic icon is shown here
            // only to the owner.
            switch (index) {
                case 1:
                    if(isOwner) {
                        anchor_mic_guest1.setVisibility(View.VISIBLE);
                        anchor_mic_guest1.setImageResource(R.drawable.mic_new);
                    }
                    zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest1);
                    zegoLiveRoom.setViewMode(1, streamId);
                    break;
                case 2:
                    if(isOwner) {
                        anchor_mic_guest2.setVisibility(View.VISIBLE);
                        anchor_mic_guest2.setImageResource(R.drawable.mic_new);
                    }
                    zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest2);
                    zegoLiveRoom.setViewMode(1, streamId);
                    break;
                case 3:
                    if(isOwner) {
                        anchor_mic_guest3.setVisibility(View.VISIBLE);
                        anchor_mic_guest3.setImageResource(R.drawable.mic_new);
                    }
                    zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest3);
                    zegoLiveRoom.setViewMode(1, streamId);
                    break;
                case 4:
                    if(isOwner) {
                        anchor_mic_guest4.setVisibility(View.VISIBLE);
                        anchor_mic_guest4.setImageResource(R.drawable.mic_new);
                    }
                    zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest4);
                    zegoLiveRoom.setViewMode(1, streamId);

                    break;
                case 5:
                    if(isOwner) {
                        anchor_mic_guest5.setVisibility(View.VISIBLE);
                        anchor_mic_guest5.setImageResource(R.drawable.mic_new);
                    }
                    zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest5);
                    zegoLiveRoom.setViewMode(1, streamId);
                    break;
                case 6:
                    if(isOwner) {
                        anchor_mic_guest6.setVisibility(View.VISIBLE);
                        anchor_mic_guest6.setImageResource(R.drawable.mic_new);
                    }
                    zegoLiveRoom.startPlayingStream(streamId, anchor_view_guest6);
                    zegoLiveRoom.setViewMode(1, streamId);
                    break;
            }
        }
        // The seat name is written last, after the stream has been started or played.
        if (actionSpeakerOn.getUser() != null) {
            switch (index) {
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
                case 5:
                    anchor_name_guest5.setText(actionSpeakerOn.getUser().getNickName());
                    break;
                case 6:
                    anchor_name_guest6.setText(actionSpeakerOn.getUser().getNickName());
                    break;
            }
        }
        if (isOwner) {
            // Leaving the loop right after remove() is required: continuing a for-each over an
            // ArrayList after removing from it would throw ConcurrentModificationException. Only
            // the first application with this uid is dropped.
            for (ActionApply applyItem : applyUserList) {
                if (applyItem.getUid().equals(actionSpeakerOn.getUser().getUid())) {
                    applyUserList.remove(applyItem);
                    updateOnlineCount();
                    break;
                }
            }
        }
    }

    /**
     * The server's seat index, 0..5, is mapped to list position index + 1 for setSpeakerOn and
     * initRankAvatar. Any other index does nothing.
     */
    private void setInitSpeakerOn(ActionSpeakerOn actionSpeakerOn, boolean isPlay) {
        switch (actionSpeakerOn.getIndex()) {
            case 0:
                // The invite button is hidden before the seat is filled, so an occupied seat
                // doesn't offer an invite.
                anchor_view_guest1_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, isPlay, actionSpeakerOn);
                // Avatars saved by setAvatarRank for this uid are read back in order. A uid with
                // no saved array still calls initRankAvatar, with an empty list. When avatarObject
                // is null, initRankAvatar is not called at all. Any error is swallowed silently.
                if(avatarObject != null) {
                    try {
                        ArrayList<String> list = new ArrayList<>();
                        JSONArray array = avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if(array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, list);
                    }catch (Exception e){}
                }
                break;
            case 1:
                anchor_view_guest2_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, isPlay, actionSpeakerOn);
                if(avatarObject != null) {
                    try {
                        ArrayList<String> list = new ArrayList<>();
                        JSONArray array = avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if(array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, list);
                    }catch (Exception e){}
                }
                break;
            case 2:
                anchor_view_guest3_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, isPlay, actionSpeakerOn);
                if(avatarObject != null) {
                    try {
                        ArrayList<String> list = new ArrayList<>();
                        JSONArray array = avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if(array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, list);
                    }catch (Exception e){}
                }
                break;
            case 3:
                anchor_view_guest4_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, isPlay, actionSpeakerOn);
                if(avatarObject != null) {
                    try {
                        ArrayList<String> list = new ArrayList<>();
                        JSONArray array = avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if(array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, list);
                    }catch (Exception e){}
                }

                break;
            case 4:
                anchor_view_guest5_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, isPlay, actionSpeakerOn);
                if(avatarObject != null) {
                    try {
                        ArrayList<String> list = new ArrayList<>();
                        JSONArray array = avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if(array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, list);
                    }catch (Exception e){}
                }
                break;
            case 5:
                anchor_view_guest6_invite.setVisibility(View.GONE);
                setSpeakerOn(actionSpeakerOn.getIndex() + 1, isPlay, actionSpeakerOn);
                if(avatarObject != null) {
                    try {
                        ArrayList<String> list = new ArrayList<>();
                        JSONArray array = avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());
                        if(array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.getString(i));
                            }
                        }
                        initRankAvatar(actionSpeakerOn.getIndex() + 1, list);
                    }catch (Exception e){}
                }
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A permission result can arrive after the activity is gone. Returning early keeps
        // streaming and UI work off a destroyed activity.
        if (isDestroyed()) {
            return;
        }
        // Both permissions are checked again rather than reading grantResults, so a request is
        // resumed only when camera and audio are now both granted. Code 312 resumes the saved
        // speaker-on, 313 resumes applySpeaker, and 314 resumes goToSpeaker.
        switch (requestCode) {
            case 312:
                if (!OSUtils.hasPermission(this, "android.permission.CAMERA") || !OSUtils.hasPermission(this, "android.permission.RECORD_AUDIO")) {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }else{
                    // mActionSpeakerOn is only set by request2 before it asks with code 312. If it
                    // is null there is nothing to resume.
                    if(mActionSpeakerOn != null){
                        setInitSpeakerOn(mActionSpeakerOn, true);
                    }
                }
                break;
            case 313:
                if (!OSUtils.hasPermission(this, "android.permission.CAMERA") || !OSUtils.hasPermission(this, "android.permission.RECORD_AUDIO")) {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }else{
                    applySpeaker();
                }
                break;
            case 314:
                if (!OSUtils.hasPermission(this, "android.permission.CAMERA") || !OSUtils.hasPermission(this, "android.permission.RECORD_AUDIO")) {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }else{
                    goToSpeaker();
                }
                break;
        }
    }

    /**
     * Publishing needs both camera and audio. When either is missing, the event is kept in
     * mActionSpeakerOn and the request uses code 312, which onRequestPermissionsResult matches to
     * resume the same seat with isPlay true.
     */
    private void request2(ActionSpeakerOn testSpeakerOn) {
        if (!OSUtils.hasPermission(this, "android.permission.CAMERA") || !OSUtils.hasPermission(this, "android.permission.RECORD_AUDIO")) {
            mActionSpeakerOn = testSpeakerOn;
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"}, 312);
        }else{
            setInitSpeakerOn(testSpeakerOn,true);
        }

    }

    /**
     * Only the event whose uid equals the stored "userId" makes this device publish and need
     * permissions. Every other user's seat is played as a remote stream.
     */
    private void speakerOn(ActionSpeakerOn actionSpeakerOn) {
        if (actionSpeakerOn.getUser().getUid().equals(Preference.getString(this, "userId"))) {
            request2(actionSpeakerOn);
        } else {
            setInitSpeakerOn(actionSpeakerOn,false);
        }
    }

}
