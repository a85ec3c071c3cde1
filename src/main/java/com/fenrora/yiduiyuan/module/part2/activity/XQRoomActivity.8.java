package com.fenrora.yiduiyuan.module.part2.activity;

import android.Manifest;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApply;
import com.fenrora.yiduiyuan.response.socketResponse.ActionOnBind;
import com.fenrora.yiduiyuan.response.socketResponse.ActionSpeakerOff;
import com.fenrora.yiduiyuan.response.socketResponse.ActionSpeakerOn;
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.OSUtils;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.UserInterestingDialog;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class XQRoomActivity extends BaseActivity implements UserView {

    private View layout_guest;
    private View guest_info1;
    private TextureView anchor_view_guest1;
    private ImageView anchor_view_guest1_invite;
    private ImageView anchor_mic_guest1;
    private ImageView anchor_avatar_guest1;
    private ImageView anchor_avatar_guest1_type;
    private TextView anchor_name_guest1;
    private TextView anchor_name_guest11;
    private View guest_info2;
    private TextureView anchor_view_guest2;
    private ImageView anchor_view_guest2_invite;
    private ImageView anchor_mic_guest2;
    private ImageView anchor_avatar_guest2;
    private ImageView anchor_avatar_guest2_type;
    private TextView anchor_name_guest2;
    private TextView anchor_name_guest22;
    private SVGAImageView imageView_svga_special;

    private boolean isOwner;
    private ZegoLiveRoom zegoLiveRoom;
    private String rid;
    private String roomType;
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private ActionSpeakerOn mActionSpeakerOn;
    private UserInterestingDialog interestingDialog;
    private UserPresenter userPresenter;
    private InterestHandler interestHandler;
    private int formNewDialog;
    private ArrayList<ActionApply> applyMaleList;
    private ArrayList<ActionApply> applyFemaleList;
    private TimeHandler timeHandler;
    private JSONObject avatarObject;
    private int pointTag;
    private SpeakerExclusiveHandler speakerExclusiveHandler;
    private boolean applyed;
    private RecommendHandler2 recommendHandler;
    private ActionOnBind onBind;
    private SVGAParser parser;

    /**
     * Posts the online info reply as an event, or the parsed error if the reply carries one.
     */
    private static class OnlineInfoHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityRef;

        /**
         * The activity is held weakly so a pending socket request does not keep it alive. Replies
         * that arrive after it is destroyed are dropped.
         */
        private OnlineInfoHandler(XQRoomActivity mActivity) {
            activityRef = new WeakReference<>(mActivity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                OnlineInfoResponse response = new Gson()
                        .fromJson(message.getBodyJson().toString(), OnlineInfoResponse.class);
                if (response.getError() == 0) {
                    EventBus.getDefault().post(new CustomEvent(16013, message));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                }
            }
        }
    }

    /**
     * Reply handler for requests whose answer is not needed. The reply is ignored.
     */
    private static class EmptyDataHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityRef;

        private EmptyDataHandler(XQRoomActivity mActivity) {
            activityRef = new WeakReference<>(mActivity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
        }
    }

    /**
     * Only the local user's own slot change comes here. It is applied at once if both camera and
     * microphone are granted. Otherwise the action is kept in mActionSpeakerOn, and permission is
     * requested under code 312.
     */
    private void request2(ActionSpeakerOn mActionSpeakerOn) {
        if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            setSpeakerOn(mActionSpeakerOn, true);
        } else {
            this.mActionSpeakerOn = mActionSpeakerOn;
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
            }, 312);
        }
    }

    /**
     * Runs the interest dialog timers. Message 0 shows the dialog and message 1 hides it. The
     * activity is held weakly, and messages after destroy do nothing.
     */
    private static class InterestHandler extends Handler {

        private WeakReference<XQRoomActivity> activityRef;

        private InterestHandler(XQRoomActivity mActivity) {
            activityRef = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    activityRef.get().showInterestDialog();
                    break;
                case 1:
                    activityRef.get().hideInterestDialog();
                    break;
                default:
                    break;
            }
        }
    }

    private void hideInterestDialog() {
        if (interestingDialog != null && interestingDialog.isShowing()) {
            interestingDialog.dismiss();
        }
    }

    /**
     * Runs only when both slots have a stream and the local user sits in list position 1. The user
     * in position 2 then has their main page fetched under tag 10013. The dialog itself opens from
     * that reply, in showInterestDialog(Object).
     */
    private void showInterestDialog() {
        ChatSpeaker guest = chatSpeakerList.get(1);
        ChatSpeaker host = chatSpeakerList.get(2);
        if (FormatUtil.isNotEmpty(guest.getStreamId()) && FormatUtil.isNotEmpty(host.getStreamId())) {
            if (FormatUtil.isNotEmpty(guest.getUid()) && guest.getUid().equals(Preference.getString(XQRoomActivity.this, "userId"))) {
                String hostUserId = host.getUid();
                if (FormatUtil.isNotEmpty(hostUserId)) {
                    userPresenter.getMainPage(hostUserId, 10013);
                }
            }
        }
    }


    /**
     * Builds the dialog and handler lazily, so repeated replies reuse the same instances. Replies
     * that are not MainPageResponse are ignored.
     */
    private void showInterestDialog(Object object) {
        if (object instanceof MainPageResponse) {
            MainPageResponse response = (MainPageResponse) object;
            if (interestingDialog == null) {
                interestingDialog = new UserInterestingDialog(this, R.style.UserPreferDialogStyle);
            }
            if (interestHandler == null) {
                interestHandler = new XQRoomActivity.InterestHandler(this);
            }
            // Clearing first drops any pending show or hide. Then the hide at 1 * 60 * 1000 =
            // 60,000 ms is the only timer left.
            interestHandler.removeCallbacksAndMessages(null);
            interestHandler.sendEmptyMessageDelayed(1, 1L * 60 * 1000);
            interestingDialog.setDataAndEvent(response, new UserInterestingDialog.OnClickEvent() {

                @Override
                public void onConfirm(Object object) {
                    if (object instanceof CustomEvent) {
                        CustomEvent event = (CustomEvent) object;
                        switch (event.getType()) {
                            case 17002:
                                UserDetailPageActivity.startActivity(XQRoomActivity.this, event.getContent());
                                break;
                            case 17007:
                                postNotInterest();
                                break;
                            case 17008:
                                sendPreferGift(26, event.getContent(), 2);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends an empty JSON object, so the body is "{}". The reply is discarded.
     */
    private void postNotInterest() {
        try {
            JSONObject jsonObject = new JSONObject();
            XQApplication.getClient(XQRoomActivity.this).request("chat.chatHandler.nofeeling", jsonObject.toString(), new EmptyDataHandler(XQRoomActivity.this));
        } catch (Exception e) {
        }
    }


    /**
     * Uses the same conditions as showInterestDialog(). It does not show anything now; it arms a
     * show 3 * 60 * 1000 = 180,000 ms later.
     */
    private void checkInterestingDialog() {
        ChatSpeaker guest = chatSpeakerList.get(1);
        ChatSpeaker host = chatSpeakerList.get(2);
        if (FormatUtil.isNotEmpty(guest.getStreamId()) && FormatUtil.isNotEmpty(host.getStreamId())) {
            if (FormatUtil.isNotEmpty(guest.getUid()) && guest.getUid().equals(Preference.getString(this, "userId"))) {
                if (interestHandler == null) {
                    interestHandler = new InterestHandler(this);
                }
                // Each call restarts the 3-minute countdown instead of stacking a second show.
                interestHandler.removeCallbacksAndMessages(null);
                interestHandler.sendEmptyMessageDelayed(0, 3L * 60 * 1000);
            }
        }
    }


    /**
     * Server slot indexes are 0-based and chatSpeakerList is offset by one. Slot 0 maps to
     * position 1 and slot 1 maps to position 2.
     */
    private void speakerOff(ActionSpeakerOff actionSpeakerOff) {
        Log.d("XQRoomActivity===", "speakerOff: " + actionSpeakerOff.toString());
        ChatSpeaker chatSpeaker = chatSpeakerList.get(actionSpeakerOff.getIndex() + 1);
        checkHostComment2();
        zegoLiveRoom.stopPlayingStream(chatSpeaker.getStreamId());
        // If the slot being cleared is the local user's, their own publish and preview are stopped
        // as well. In room type "2" the activity also closes.
        if (FormatUtil.isNotEmpty(chatSpeaker.getUid()) && chatSpeaker.getUid().equals(Preference.getString(this, "userId"))) {
            zegoLiveRoom.stopPublishing();
            zegoLiveRoom.stopPreview();
            zegoLiveRoom.setPreviewView(null);
            if ("2".equals(roomType)) {
                ToastUtil.show(this, "您已经被移出专属房间");
                finish();
            }
        }
        switch (actionSpeakerOff.getIndex()) {
            case 0:
                // Only the owner sees the guest info panels. The outer guest layout collapses only
                // once both panels are invisible.
                if (isOwner) {
                    guest_info1.setVisibility(View.INVISIBLE);
                    if (guest_info2.getVisibility() == View.INVISIBLE) {
                        layout_guest.setVisibility(View.GONE);
                    }
                }
                anchor_view_guest1_invite.setVisibility(View.VISIBLE);
                anchor_mic_guest1.setVisibility(View.GONE);
                // The speaker object is reset in place and stored back at the same position, so
                // the slot stays in the list but is empty.
                chatSpeaker.resetSpeaker();
                chatSpeakerList.set(actionSpeakerOff.getIndex() + 1, chatSpeaker);
                resetSpeakerRank1();
                break;
            case 1:
                if (isOwner) {
                    guest_info2.setVisibility(View.INVISIBLE);
                    if (guest_info1.getVisibility() == View.INVISIBLE) {
                        layout_guest.setVisibility(View.GONE);
                    }
                }
                // Leaving slot 1 cancels anything queued on recommendHandler. Slot 1 is the only
                // one that arms it, via startHandler() in setSpeakerOn.
                if (recommendHandler != null) {
                    recommendHandler.removeCallbacksAndMessages(null);
                }
                anchor_view_guest2_invite.setVisibility(View.VISIBLE);
                anchor_mic_guest2.setVisibility(View.GONE);
                chatSpeaker.resetSpeaker();
                chatSpeakerList.set(actionSpeakerOff.getIndex() + 1, chatSpeaker);
                resetSpeakerRank2();
                break;
            default:
                break;
        }
        // A slot change invalidates the interest dialog countdown. Any pending show or hide is
        // cancelled.
        if (interestHandler != null) {
            interestHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Fills a slot with a user. isSelf means the local user is taking the slot: tracking is sent,
     * the mic is enabled, and preview and publishing start.
     */
    private void setSpeakerOn(ActionSpeakerOn actionSpeakerOn, boolean isSelf) {
        if (isSelf) {
            applyed = false;
            // pointTag records which entry path led here. It is reset to 0 afterwards, so each
            // successful join is tracked once.
            switch (pointTag) {
                case 1:
                    userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1015161000000", "直播间页面", "申请相亲-成功上麦", String.format("%s", Preference.getInt(this, "userGender")), getDiamondTag()));
                    break;
                case 2:
                    userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1015211200000", "直播间页面", "邀请上麦弹框-成功上麦", String.format("%s", Preference.getInt(this, "userGender")), getDiamondTag()));
                    break;
                case 3:
                    userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1015220000000", "直播间页面", "成功上麦", String.format("%s", Preference.getInt(this, "userGender")), null));
                    break;
                default:
                    break;
            }
            pointTag = 0;
        }

        switch (actionSpeakerOn.getIndex()) {
            case 0:
                if (isOwner) {
                    layout_guest.setVisibility(View.VISIBLE);
                    guest_info1.setVisibility(View.VISIBLE);
                }
                anchor_view_guest1_invite.setVisibility(View.GONE);
                // The order matters: the preview view is set before startPreview, and the speaker
                // fields are filled before startPublishing uses the stream id.
                if (isSelf) {
                    anchor_mic_guest1.setVisibility(View.VISIBLE);
                    anchor_mic_guest1.setImageResource(R.drawable.mic_new);
                    // Slot 0 picks its apply-tag check by formNewDialog. Slot 1 always calls
                    // checkApplyTag(false).
                    if (formNewDialog != 0) {
                        checkApplyTag2();
                    } else {
                        checkApplyTag(true);
                    }
                    zegoLiveRoom.enableMic(true);
                    zegoLiveRoom.setPreviewView(anchor_view_guest1);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    ChatSpeaker chatSpeaker = chatSpeakerList.get(1);
                    chatSpeaker.setUid(Preference.getString(this, "userId"));
                    // Stream ids are the user id followed by "xq", for both the local user and
                    // remote users. speakerOff stops playback by this same id.
                    chatSpeaker.setStreamId(Preference.getString(this, "userId") + "xq");
                    chatSpeaker.setStreamName(Preference.getString(this, "userId"));
                    chatSpeaker.setStreamAvatar(Preference.getString(this, "avatar"));
                    chatSpeaker.setSpeakerMute(false);
                    chatSpeaker.setAge(Preference.getString(this, "age"));
                    chatSpeaker.setCdAge(Preference.getString(this, "cdAge"));
                    chatSpeaker.setLocation(Preference.getString(this, "userProvince"));
                    zegoLiveRoom.startPublishing(chatSpeaker.getStreamId(), rid, 0);
                    chatSpeakerList.set(1, chatSpeaker);
                    // In room type "2" the time handler starts 1000 ms later. Only slot 0 also
                    // triggers speakerExclusiveHandler.
                    if ("2".equals(roomType)) {
                        if (timeHandler != null) {
                            timeHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                        if (speakerExclusiveHandler != null) {
                            speakerExclusiveHandler.sendEmptyMessage(0);
                        }
                    }
                } else {
                    // A remote user's stream is not played here. Only the slot data is recorded.
                    if (isOwner) {
                        anchor_mic_guest1.setVisibility(View.VISIBLE);
                        anchor_mic_guest1.setImageResource(R.drawable.mic_new);
                    }
                    ChatSpeaker chatSpeaker = chatSpeakerList.get(1);
                    chatSpeaker.setUid(actionSpeakerOn.getUser().getUid());
                    chatSpeaker.setStreamId(actionSpeakerOn.getUser().getUid() + "xq");
                    chatSpeaker.setStreamName(actionSpeakerOn.getUser().getNickName());
                    chatSpeaker.setStreamAvatar(actionSpeakerOn.getUser().getAvatar());
                    chatSpeaker.setAge(actionSpeakerOn.getUser().getAge());
                    chatSpeaker.setCdAge(actionSpeakerOn.getUser().getCdAge());
                    chatSpeaker.setLocation(actionSpeakerOn.getUser().getLocation());
                    chatSpeakerList.set(1, chatSpeaker);
                }

                if (actionSpeakerOn.getUser() != null) {
                    anchor_name_guest1.setText(actionSpeakerOn.getUser().getNickName());
                    // Builds the subtitle from whichever parts are present. For example, height
                    // "170", age "25" and location "Hubei" give "170cm 25岁 Hubei". With no
                    // location, it ends in a trailing space.
                    StringBuilder sexChar = new StringBuilder();
                    if (FormatUtil.isNotEmpty(actionSpeakerOn.getUser().getHeight())) {
                        sexChar.append(actionSpeakerOn.getUser().getHeight());
                        sexChar.append("cm ");
                    }
                    if (FormatUtil.isNotEmpty(actionSpeakerOn.getUser().getAge())) {
                        sexChar.append(actionSpeakerOn.getUser().getAge());
                        sexChar.append("岁 ");
                    }
                    if (FormatUtil.isNotEmpty(actionSpeakerOn.getUser().getLocation())) {
                        sexChar.append(actionSpeakerOn.getUser().getLocation());
                    }

                    setContent(anchor_name_guest11, sexChar.toString());
                    // avatarObject maps a uid to an array of avatar strings. A missing or empty
                    // array still calls initRankAvatar, with an empty list, so the slot's rank
                    // avatars are reset rather than left from the previous user.
                    if (avatarObject != null) {
                        try {
                            ArrayList<String> avatars = new ArrayList<>();
                            JSONArray array = avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());

                            if (array != null && array.length() > 0) {
                                for (int index = 0; index < array.length(); index++) {
                                    avatars.add(array.getString(index));
                                }
                                initRankAvatar(actionSpeakerOn.getIndex() + 1, avatars);
                            } else {
                                initRankAvatar(actionSpeakerOn.getIndex() + 1, avatars);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                setImage(anchor_avatar_guest1, anchor_avatar_guest1_type, actionSpeakerOn.getUser().getAvatar(), actionSpeakerOn.getUser().getHeadType());

                // The owner drops the user from the male apply list once they take slot 0. The
                // loop breaks right after remove, because continuing a for-each after removing
                // would throw ConcurrentModificationException. Only the first matching entry is
                // removed.
                if (isOwner) {
                    for (ActionApply actionApply : applyMaleList) {
                        if (actionApply.getUid().equals(actionSpeakerOn.getUser().getUid())) {
                            applyMaleList.remove(actionApply);
                            updateOnlineCount();
                            break;
                        }
                    }
                }
                break;
            case 1:
                if (isOwner) {
                    layout_guest.setVisibility(View.VISIBLE);
                    guest_info2.setVisibility(View.VISIBLE);
                }
                anchor_view_guest2_invite.setVisibility(View.GONE);
                if (isSelf) {
                    anchor_mic_guest2.setVisibility(View.VISIBLE);
                    anchor_mic_guest2.setImageResource(R.drawable.mic_new);
                    zegoLiveRoom.enableMic(true);
                    checkApplyTag(false);
                    zegoLiveRoom.setPreviewView(anchor_view_guest2);
                    zegoLiveRoom.setPreviewViewMode(1);
                    zegoLiveRoom.startPreview();
                    ChatSpeaker chatSpeaker = chatSpeakerList.get(2);
                    chatSpeaker.setUid(Preference.getString(this, "userId"));
                    chatSpeaker.setStreamId(Preference.getString(this, "userId") + "xq");
                    chatSpeaker.setStreamName(Preference.getString(this, "userId"));
                    chatSpeaker.setStreamAvatar(Preference.getString(this, "avatar"));
                    chatSpeaker.setSpeakerMute(false);
                    chatSpeaker.setAge(Preference.getString(this, "age"));
                    chatSpeaker.setCdAge(Preference.getString(this, "cdAge"));
                    chatSpeaker.setLocation(Preference.getString(this, "userProvince"));
                    zegoLiveRoom.startPublishing(chatSpeaker.getStreamId(), rid, 0);
                    chatSpeakerList.set(2, chatSpeaker);
                    if ("2".equals(roomType)) {
                        if (timeHandler != null) {
                            timeHandler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                } else {
                    if (isOwner) {
                        anchor_mic_guest2.setVisibility(View.VISIBLE);
                        anchor_mic_guest2.setImageResource(R.drawable.mic_new);
                    }
                    ChatSpeaker chatSpeaker = chatSpeakerList.get(2);
                    chatSpeaker.setUid(actionSpeakerOn.getUser().getUid());
                    chatSpeaker.setStreamId(actionSpeakerOn.getUser().getUid() + "xq");
                    chatSpeaker.setStreamName(actionSpeakerOn.getUser().getNickName());
                    chatSpeaker.setStreamAvatar(actionSpeakerOn.getUser().getAvatar());
                    chatSpeaker.setAge(actionSpeakerOn.getUser().getAge());
                    chatSpeaker.setCdAge(actionSpeakerOn.getUser().getCdAge());
                    chatSpeaker.setLocation(actionSpeakerOn.getUser().getLocation());
                    chatSpeakerList.set(2, chatSpeaker);
                }

                if (actionSpeakerOn.getUser() != null) {
                    anchor_name_guest2.setText(actionSpeakerOn.getUser().getNickName());
                    StringBuilder sexChar = new StringBuilder();
                    if (FormatUtil.isNotEmpty(actionSpeakerOn.getUser().getHeight())) {
                        sexChar.append(actionSpeakerOn.getUser().getHeight());
                        sexChar.append("cm ");
                    }
                    if (FormatUtil.isNotEmpty(actionSpeakerOn.getUser().getAge())) {
                        sexChar.append(actionSpeakerOn.getUser().getAge());
                        sexChar.append("岁 ");
                    }
                    if (FormatUtil.isNotEmpty(actionSpeakerOn.getUser().getLocation())) {
                        sexChar.append(actionSpeakerOn.getUser().getLocation());
                    }
                    setContent(anchor_name_guest22, sexChar.toString());

                    if (avatarObject != null) {
                        try {
                            ArrayList<String> avatars = new ArrayList<>();
                            JSONArray array = avatarObject.optJSONArray(actionSpeakerOn.getUser().getUid());

                            if (array != null && array.length() > 0) {
                                for (int index = 0; index < array.length(); index++) {
                                    avatars.add(array.getString(index));
                                }
                                initRankAvatar(actionSpeakerOn.getIndex() + 1, avatars);
                            } else {
                                initRankAvatar(actionSpeakerOn.getIndex() + 1, avatars);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                setImage(anchor_avatar_guest2, anchor_avatar_guest2_type, actionSpeakerOn.getUser().getAvatar(), actionSpeakerOn.getUser().getHeadType());
                // Same as slot 0, but against the female apply list.
                if (isOwner) {
                    for (ActionApply actionApply : applyFemaleList) {
                        if (actionApply.getUid().equals(actionSpeakerOn.getUser().getUid())) {
                            applyFemaleList.remove(actionApply);
                            updateOnlineCount();
                            break;
                        }
                    }
                }

                // Runs for every user taking slot 1, not only the local one.
                startHandler();
                break;
            default:
                break;
        }
        // Re-evaluated after every join. The 3-minute countdown starts only once both slots are
        // filled and the local user is in position 1.
        checkInterestingDialog();
    }


    /**
     * Self joins go through the permission check first. Other users' joins are applied directly.
     */
    private void speakerOn(ActionSpeakerOn actionSpeakerOn) {
        if (actionSpeakerOn.getUser().getUid().equals(Preference.getString(this, "userId"))) {
            request2(actionSpeakerOn);
        } else {
            setSpeakerOn(actionSpeakerOn, false);
        }
    }


    /**
     * The parser is created once and reused. Without a pending onBind, the animation view is
     * hidden and nothing is decoded.
     */
    private void showBindAnim() {
        if (parser == null) {
            parser = new SVGAParser(this);
        }
        if (onBind == null) {
            imageView_svga_special.setVisibility(View.GONE);
            return;
        }
        parser.decodeFromAssets("lock.svga", new SVGAParser.ParseCompletion() {

            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                Log.d("XQRoomActivity===", "onComplete: Anim======");
                SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                String senderAvatar = onBind.getSendAvatar();
                String receiverAvatar = onBind.getReceiveAvatar();

                // Avatar values that do not start with "http" are treated as relative names and
                // get the avatar base URL prefix. Empty values are passed through unchanged.
                if (FormatUtil.isNotEmpty(senderAvatar) && !senderAvatar.startsWith("http")) {
                    senderAvatar = "https://avatar-cdn.example/user/avatar/v1/" + senderAvatar;
                }

                if (FormatUtil.isNotEmpty(receiverAvatar) && !receiverAvatar.startsWith("http")) {
                    receiverAvatar = "https://avatar-cdn.example/user/avatar/v1/" + receiverAvatar;
                }
                replaceAvatar(videoItem, dynamicEntity, senderAvatar, receiverAvatar);
            }

            @Override
            public void onError() {
                Log.d("XQRoomActivity===", "onError: Anim======");
                imageView_svga_special.setVisibility(View.GONE);
                onBind = null;
            }
        });
    }


}
