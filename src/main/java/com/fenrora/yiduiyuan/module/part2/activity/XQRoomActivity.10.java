package com.fenrora.yiduiyuan.module.part2.activity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApply;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApplyFriend;
import com.fenrora.yiduiyuan.response.socketResponse.ActionForbid;
import com.fenrora.yiduiyuan.response.socketResponse.ActionInvite;
import com.fenrora.yiduiyuan.response.socketResponse.ActionKick;
import com.fenrora.yiduiyuan.response.socketResponse.ActionLeave;
import com.fenrora.yiduiyuan.response.socketResponse.ActionMute;
import com.fenrora.yiduiyuan.response.socketResponse.ActionOnBind;
import com.fenrora.yiduiyuan.response.socketResponse.ActionQLBindMsg;
import com.fenrora.yiduiyuan.response.socketResponse.ActionRoomTopAvatar;
import com.fenrora.yiduiyuan.response.socketResponse.ActionSpeakerOff;
import com.fenrora.yiduiyuan.response.socketResponse.ActionSpeakerOn;
import com.fenrora.yiduiyuan.response.socketResponse.ActionUpdate;
import com.fenrora.yiduiyuan.response.socketResponse.CardCollectResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.EnterRoom;
import com.fenrora.yiduiyuan.response.socketResponse.HeadChangeResponse;
import com.fenrora.yiduiyuan.response.socketResponse.LoveDayResponse;
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.CSDialog;
import com.fenrora.yiduiyuan.widget.InviteDialog;
import com.fenrora.yiduiyuan.widget.NotInterestView;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Live room screen: joins a voice room, receives room pushes on the event bus, and keeps the three
 * mic seats, chat list, gift list and invite and bind dialogs in sync with them.
 */
public class XQRoomActivity extends BaseActivity implements UserView {

    private String sendUid;
    private AlertDialog qlBindDialog;
    private TextView tv_ql_title;
    private TextView tv_ql_title_sub;
    private ImageView iv_ql_icon;
    private int pointTag;
    private UserPresenter userPresenter;
    private ImageView dialog_room_invite_icon;
    private ImageView dialog_room_invite_icon_tag;
    private ArrayList<Gift> allGiftList;
    private ImageView anchor_avatar_guest1_type;
    private ImageView anchor_avatar_guest2_type;
    private ImageView anchor_avatar_type;
    private ImageView anchor_mic_guest1;
    private ImageView anchor_mic_guest2;
    private Gift bdGift;
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private View dialog_room_invite_btn_cancel;
    private View dialog_room_invite_btn_confirm;
    private TextView dialog_room_invite_tv_content;
    private Gift diamondGift;
    private EnterRoom enterRoom;
    private EditText input_message;
    private AlertDialog inviteDialog;
    private boolean isForbidSpeak;
    private boolean isInRoom;
    private NotInterestView layout_interest_not;
    private InviteDialog mInviteDialog;
    private ActionOnBind onBind;
    private String roomType;
    private ZegoLiveRoom zegoLiveRoom;

    /**
     * Static class that holds only a weak reference, so a pending socket callback does not keep a
     * finished activity alive. It never touches views and only posts events for subscribers to
     * handle.
     */
    private static class OnlineInfoHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityRef;

        private OnlineInfoHandler(XQRoomActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message msg) {
            // Drops the reply once the activity has been collected or destroyed.
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            Gson gson = new Gson();
            OnlineInfoResponse response = gson.fromJson(msg.getBodyJson().toString(), OnlineInfoResponse.class);
            // An error value of 0 forwards the raw message. Any other value is turned into
            // readable text and posted under a separate event code.
            if (response.getError() == 0) {
                EventBus.getDefault().post(new CustomEvent(16013, msg));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }
        }
    }

    private CSDialog mCSDialog;

    /**
     * 按route分发房间内推送的广播消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadCast(PomeloMessage.Message msg) {
        Log.d("XQRoomActivity===", "onBroadCast: " + msg.getBodyJson() + " route==" + msg.getRoute());
        // Runs on the main thread (ThreadMode.MAIN), so every branch may touch views directly.
        // Routes with empty cases are received and ignored on purpose.
        switch (msg.getRoute()) {
            case "onWorld"://公共消息
                break;
            case "onPrivate":
                break;
            case "onLook"://观众推送信息
                break;
            case "onAuto"://自动消息
                break;
            case "onUpdate"://更新信息
                break;
            case "onSpeaker"://上麦
                speakerOn(new Gson().fromJson(msg.getBodyJson().toString(), ActionSpeakerOn.class));
                break;
            case "onLeave"://观众下线
                ActionLeave actionLeave = new Gson().fromJson(msg.getBodyJson().toString(), ActionLeave.class);
                // A leave push with no body or no uid is skipped rather than removing a blank
                // entry.
                if (null != actionLeave && null != actionLeave.getUid()) {
                    removeUser(actionLeave.getUid());
                }
                break;
            case "onApply": //申请好友
                parseApplyFriend(new Gson().fromJson(msg.getBodyJson().toString(), ActionApplyFriend.class));
                break;
            case "onRoomDestroy"://房间被销毁
                EventBus.getDefault().post(new CustomEvent(15006));
                break;
            case "onMessage"://接收消息
                ChatMessage chatMessage = new Gson().fromJson(msg.getBodyJson().toString(), ChatMessage.class);
                // Only a type of exactly "system" is shown as message type 6, the same type used
                // for the locally built bind notice below. Everything else is shown as type 2.
                if (FormatUtil.isNotEmpty(chatMessage.getType()) && "system".equals(chatMessage.getType())) {
                    chatMessage.setMessageType(6);
                } else {
                    chatMessage.setMessageType(2);
                }
                updateData(chatMessage);
                break;
            case "onForbid"://禁言
                Log.d("XQRoomActivity===", "onBroadCast:onForbid== " + msg.getBodyJson());
                ActionForbid actionForbid = new Gson().fromJson(msg.getBodyJson().toString(), ActionForbid.class);
                // Only a forbid aimed at the stored userId disables input. Forbids for other
                // members change nothing here.
                if (actionForbid.getUid().equals(Preference.getString(this, "userId"))) {//自己被禁言
                    isForbidSpeak = true;
                    input_message.setEnabled(false);
                    ToastUtil.show(this, "您在当前房间被禁言");
                }
                break;
            case "onKickRoom": //踢出房间
                ActionKick actionKick = new Gson().fromJson(msg.getBodyJson().toString(), ActionKick.class);
                // A kick closes the screen only when the kicked uid is the current user.
                if (actionKick.getUid().equals(Preference.getString(this, "userId"))) {//自己被踢
                    Toast.makeText(this, "您已被踢出房间", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case "onInviteGuest"://主播邀请上麦
                // Invites that arrive before isInRoom is set are dropped. The return leaves the
                // whole handler, which is harmless because nothing follows the switch.
                if (!isInRoom) {
                    return;
                }
                ActionInvite actionInvite = new Gson().fromJson(msg.getBodyJson().toString(), ActionInvite.class);
                // Uses InviteDialog only when userGender is 1, the stored key_new_user_time is
                // still in the future, and roomType is "1". Every other case uses the inline
                // AlertDialog below.
                if (Preference.getInt(this, "userGender") == 1 && System.currentTimeMillis() < Preference.getLong(this, "key_new_user_time") && "1".equals(roomType)) {
                    if (mInviteDialog == null) {
                        mInviteDialog = new InviteDialog(this, R.style.UserPreferDialogStyle);
                    }
                    StringBuilder gNickName = new StringBuilder();
                    // The title prefix depends on the owner's gender: 2 gives "红娘", anything else
                    // gives "月老". With no owner info there is no prefix.
                    if (null != enterRoom && null != enterRoom.getOwnerInfo()) {
                        if (enterRoom.getOwnerInfo().getGender() == 2) {
                            gNickName.append("红娘");
                        } else {
                            gNickName.append("月老");
                        }
                    }
                    gNickName.append(actionInvite.getNickName());
                    gNickName.append("邀请您来上麦");
                    actionInvite.setInRoom(true);
                    actionInvite.setRoomType(roomType);
                    actionInvite.setGuestNickName(gNickName.toString());
                    mInviteDialog.setDataAndEvent(actionInvite, new InviteDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(Object data) {
                            // InviteDialog reports both buttons through onConfirm, and isCancel
                            // tells them apart.
                            if (((ActionInvite) data).isCancel()) {
                                //1015211000000=直播间-邀请上麦弹框-取消
                                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015211000000", "直播间页面", "邀请上麦弹框-取消", String.format("%s", Preference.getInt(XQRoomActivity.this, "userGender")),getDiamondTag()));
                            } else {
                                // pointTag is set on every confirm, even when the lover check
                                // below then refuses the mic.
                                pointTag = 2;
                                //1015211100000=直播间-邀请上麦弹框-确认
                                userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015211100000", "直播间页面", "邀请上麦弹框-确认", String.format("%s", Preference.getInt(XQRoomActivity.this, "userGender")),getDiamondTag()));
                                //绑定情侣不能上麦
                                if (FormatUtil.isNotEmpty(Preference.getString(XQRoomActivity.this, "key_lover_name"))) {
                                    ToastUtil.show(XQRoomActivity.this, "您已绑定情侣，无法上麦");
                                } else {
                                    checkSpeakerStatus();
                                }
                            }
                        }
                    });
                } else {
                    StringBuilder nickName = new StringBuilder();
                    if (null != enterRoom && null != enterRoom.getOwnerInfo()) {
                        if (enterRoom.getOwnerInfo().getGender() == 2) {
                            nickName.append("红娘");
                        } else {
                            nickName.append("月老");
                        }
                    }
                    nickName.append(actionInvite.getNickName());
                    nickName.append("邀请您来上麦");
                    // The cost hint is added only when userGender is not 2. With speakerFree = 2,
                    // 3 - 2 = 1 > 0 gives the free text. With speakerFree = 3 or more, the
                    // 15-heart text is shown.
                    if (Preference.getInt(this, "userGender") != 2) {
                        if (3 - Preference.getInt(this, "speakerFree") > 0) {
                            nickName.append("（本次免费）");
                        } else {
                            nickName.append("（上麦需要消耗15爱心）");
                        }
                    }
                    // The dialog and its child views are inflated once and reused, so the fields
                    // below always point into that single view.
                    if (null == inviteDialog) {
                        View view = LayoutInflater.from(this).inflate(R.layout.dialog_room_invite, null);
                        dialog_room_invite_icon = view.findViewById(R.id.dialog_room_invite_icon);
                        dialog_room_invite_icon_tag = view.findViewById(R.id.dialog_room_invite_icon_tag);
                        dialog_room_invite_tv_content = view.findViewById(R.id.dialog_room_invite_tv_content);
                        dialog_room_invite_btn_cancel = view.findViewById(R.id.dialog_room_invite_btn_cancel);
                        dialog_room_invite_btn_confirm = view.findViewById(R.id.dialog_room_invite_btn_confirm);
                        inviteDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle).setView(view).setCancelable(false).create();
                        inviteDialog.setCanceledOnTouchOutside(false);
                        inviteDialog.setCancelable(false);
                    }
                    // Text and avatar are rewritten on every invite because the dialog instance is
                    // reused.
                    dialog_room_invite_tv_content.setText(nickName.toString());
                    if (null != enterRoom && null != enterRoom.getOwnerInfo()) {
                        EnterRoom.OwnerInfo ownerInfo = enterRoom.getOwnerInfo();
                        if (FormatUtil.isNotEmpty(ownerInfo.getAvatar())) {
                            // An avatar that starts with "http" is used as given. Any other value
                            // is treated as a path and appended to the avatar CDN base.
                            if (ownerInfo.getAvatar().startsWith("http")) {
                                ImageUtil.showImg(this, ownerInfo.getAvatar(), dialog_room_invite_icon, true);
                            } else {
                                ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + ownerInfo.getAvatar(), dialog_room_invite_icon, true);
                            }
                        } else {
                            // When there is no avatar, a default image is chosen by the owner's
                            // gender.
                            if (ownerInfo.getGender() == 2) {
                                ImageUtil.showImg(this, R.drawable.default_girl, dialog_room_invite_icon, true);
                            } else {
                                ImageUtil.showImg(this, R.drawable.default_boy, dialog_room_invite_icon, true);
                            }
                        }
                        if (ownerInfo.getGender() == 2) {
                            ImageUtil.showImg(this, R.drawable.icon_hn_new, dialog_room_invite_icon_tag, false);
                        } else {
                            ImageUtil.showImg(this, R.drawable.icon_yl_new, dialog_room_invite_icon_tag, false);
                        }
                    }
                    // Listeners are set again on every invite and replace the previous ones. They
                    // read fields when clicked, not when set.
                    dialog_room_invite_btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //1015211000000=直播间-邀请上麦弹框-取消
                            userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015211000000", "直播间页面", "邀请上麦弹框-取消", String.format("%s", Preference.getInt(XQRoomActivity.this, "userGender")),getDiamondTag()));
                            if (inviteDialog != null) {
                                inviteDialog.dismiss();
                            }
                        }
                    });
                    dialog_room_invite_btn_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same flow as the InviteDialog branch: trace, close, then refuse if a
                            // lover is bound, otherwise check the speaker status.
                            pointTag = 2;
                            //1015211100000=直播间-邀请上麦弹框-确认
                            userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015211100000", "直播间页面", "邀请上麦弹框-确认", String.format("%s", Preference.getInt(XQRoomActivity.this, "userGender")),getDiamondTag()));
                            if (inviteDialog != null) {
                                inviteDialog.dismiss();
                            }
                            //绑定情侣不能上麦
                            if (FormatUtil.isNotEmpty(Preference.getString(XQRoomActivity.this, "key_lover_name"))) {
                                ToastUtil.show(XQRoomActivity.this, "您已绑定情侣，无法上麦");
                            } else {
                                checkSpeakerStatus();
                            }
                        }
                    });
                    // The exposure trace fires only when the dialog is not already open. A second
                    // invite while it is open just updates the text.
                    if (!inviteDialog.isShowing()) {
                        //1015210000000=直播间-邀请上麦弹框曝光
                        userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015210000000", "直播间页面", "邀请上麦弹框", String.format("%s", Preference.getInt(XQRoomActivity.this, "userGender")),getDiamondTag()));
                        inviteDialog.show();
                    }
                }
                break;
            case "onSpeakerApply"://上麦申请
                addApply(new Gson().fromJson(msg.getBodyJson().toString(), ActionApply.class));
                break;
            case "onGift"://礼物消息
                ChatMessage gift = new Gson().fromJson(msg.getBodyJson().toString(), ChatMessage.class);
                Log.d("XQRoomActivity===", "onBroadCast: onGift" + gift.toString());
                gift.setMessageType(3);
                //特殊礼物设置
                if (diamondGift != null && gift.getGiftId() == diamondGift.getId()) {
                    gift.setGiftName(diamondGift.getName());
                    gift.setGiftIcon(diamondGift.getImg());
                } else if (bdGift != null && gift.getGiftId() == bdGift.getId()) {
                    gift.setGiftName(bdGift.getName());
                    gift.setGiftIcon(bdGift.getImg());
                } else {
                    if (null != allGiftList) {
                        for (Gift g : allGiftList) {
                            if (g.getId() == gift.getGiftId()) {
                                gift.setGiftName(g.getName());
                                gift.setGiftIcon(g.getImg());
                                break;
                            }
                        }
                    }
                }
                // The gift goes to the chat list first, then to updateSY, then to the gift list.
                updateData(gift);
                updateSY(gift);
                addGiftToList(gift);
                break;
            case "onGroupMessage": //公会普通消息

                break;
            case "onGroupGift":   //公会通知消息

                break;
            case "onGroupOperate": //公会操作类消息

                break;
            case "onGroupForbid": //公会禁言

                break;
            case "onHeadChange": //头衔变化
                HeadChangeResponse headChangeResponse = new Gson().fromJson(msg.getBodyJson().toString(), HeadChangeResponse.class);
                // Seat order in chatSpeakerList is 0 = owner, 1 = first guest, 2 = second guest.
                // This is the same mapping used by onRoomTopAvatar. The search stops at the first
                // uid match, and a match at a higher index changes no icon.
                for (int i = 0; i < chatSpeakerList.size(); i++) {
                    ChatSpeaker speaker = chatSpeakerList.get(i);
                    if (FormatUtil.isNotEmpty(speaker.getUid()) && FormatUtil.isNotEmpty(headChangeResponse.getUid()) && headChangeResponse.getUid().equals(speaker.getUid())) {
                        switch (i) {
                            case 0:
                                setImage2(anchor_avatar_type, headChangeResponse.getHeadType());
                                break;
                            case 1:
                                setImage2(anchor_avatar_guest1_type, headChangeResponse.getHeadType());
                                break;
                            case 2:
                                setImage2(anchor_avatar_guest2_type, headChangeResponse.getHeadType());
                                break;
                        }
                        break;
                    }
                }
                break;
            case "onSpeakerMute": //用户静音
                ActionMute actionMute = new Gson().fromJson(msg.getBodyJson().toString(), ActionMute.class);
                // The push uses a 0-based guest index, so +1 skips the owner slot. For example,
                // index 0 maps to list slot 1 and the anchor_mic_guest1 icon.
                ChatSpeaker speaker = chatSpeakerList.get(actionMute.getIndex() + 1);
                speaker.setSpeakerMute(actionMute.isMute());
                chatSpeakerList.set(actionMute.getIndex() + 1, speaker);
                switch (actionMute.getIndex()) {
                    case 0:
                        anchor_mic_guest1.setImageResource(actionMute.isMute() ? R.drawable.mic_mute_new : R.drawable.mic_new);
                        if (FormatUtil.isNotEmpty(speaker.getUid()) && speaker.getUid().equals(Preference.getString(this, "userId"))) {//自己被静音
                            // Only when the muted seat is the current user is the local microphone
                            // switched. A mute of true disables it.
                            zegoLiveRoom.enableMic(!actionMute.isMute());
                        }
                        break;
                    case 1:
                        anchor_mic_guest2.setImageResource(actionMute.isMute() ? R.drawable.mic_mute_new : R.drawable.mic_new);
                        if (FormatUtil.isNotEmpty(speaker.getUid()) && speaker.getUid().equals(Preference.getString(this, "userId"))) {//自己被静音
                            zegoLiveRoom.enableMic(!actionMute.isMute());
                        }
                        break;
                }
                break;
            case "onRoomTopAvatar": //榜单头像更新
                Log.d("XQRoomActivity===", "onBroadCast: onRoomTopAvatar" + msg.getBodyJson().toString());
                ActionRoomTopAvatar actionRoomTopAvatar = new Gson().fromJson(msg.getBodyJson().toString(), ActionRoomTopAvatar.class);
                if (FormatUtil.isNotEmpty(actionRoomTopAvatar.getType())) {
                    // Types other than "owner", "speaker0" and "speaker1" do not refresh ranks,
                    // but the red packet flag is still read.
                    switch (actionRoomTopAvatar.getType()) {
                        case "owner":
                            updateSpeakerRanks(chatSpeakerList.get(0).getStreamId(), false);
                            break;
                        case "speaker0":
                            updateSpeakerRanks(chatSpeakerList.get(1).getStreamId(), false);
                            break;
                        case "speaker1":
                            updateSpeakerRanks(chatSpeakerList.get(2).getStreamId(), false);
                            break;
                    }
                }
                if (actionRoomTopAvatar.isRedPacketRain()) {
                    // redRainCount only moves from 0 to 1 here. Later rain flags leave it at 1.
                    if (redRainCount == 0) {
                        redRainCount++;
                    }
                }
                break;
            case "onSpeakerOne": //上麦
                speakerOn(new Gson().fromJson(msg.getBodyJson().toString(), ActionSpeakerOn.class));
                break;
            case "onUnspeaker"://下麦
                break;
            case "onUnspeakerOne"://下麦
                speakerOff(new Gson().fromJson(msg.getBodyJson().toString(), ActionSpeakerOff.class));
                break;
            case "onSpeakerExclusive": //交友麦位消息
                // This route only triggers specialHandler with what = 0. The body is not read.
                specialHandler.sendEmptyMessage(0);
                break;
            case "onAdd": //用户信息
                ChatMessage chatMessage1 = new Gson().fromJson(msg.getBodyJson().toString(), ChatMessage.class);
                // A speakerHide of "2" suppresses the entry message and the user-list add
                // completely. Any other value, or none, shows the entry as type 4.
                if (FormatUtil.isEmpty(chatMessage1.getSpeakerHide()) || !"2".equals(chatMessage1.getSpeakerHide())) {
                    chatMessage1.setMessageType(4);
                    updateData(chatMessage1);
                    addUser(chatMessage1);
                    // Only entries that carry an enterId also go to the angel list.
                    if (FormatUtil.isNotEmpty(chatMessage1.getEnterId())) {
                        addAngelToList(chatMessage1);
                    }
                }
                break;
            case "onGoldLevelUp":
                ActionUpdate actionUpdate = new Gson().fromJson(msg.getBodyJson().toString(), ActionUpdate.class);
                // Only a matchmaker value of exactly "3" posts the event and prepares the dialog.
                // The dialog is created once and reused, with a confirm callback that does
                // nothing.
                if (FormatUtil.isNotEmpty(actionUpdate.getMatchmaker()) && "3".equals(actionUpdate.getMatchmaker())) {
                    EventBus.getDefault().post(new CustomEvent(20023));
                    if (mCSDialog == null) {
                        mCSDialog = new CSDialog(this, R.style.UserPreferDialogStyle);
                    }
                    mCSDialog.setDataAndEvent(new CSDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(int type) {
                        }
                    });
                }
                break;
            case "onLoverDay":
                LoveDayResponse dayResponse = new Gson().fromJson(msg.getBodyJson().toString(), LoveDayResponse.class);
                addQrList(dayResponse);
                break;
            case "onLoveApply":
                //收到绑定情侣的请求
                ActionQLBindMsg bindMsg = new Gson().fromJson(msg.getBodyJson().toString(), ActionQLBindMsg.class);
                tv_ql_title.setText(bindMsg.getNickName());
                tv_ql_title_sub.setText(String.format("ID:%s", bindMsg.getUid()));
                // The sender uid of the bind request is stored in sendUid.
                sendUid = bindMsg.getUid();
                String avatar = bindMsg.getAvatar();
                if (FormatUtil.isNotEmpty(avatar)) {
                    if (avatar.startsWith("http")) {
                        ImageUtil.showImg(this, avatar, iv_ql_icon, true);
                    } else {
                        ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + avatar, iv_ql_icon, true);
                    }
                } else {
                    if (bindMsg.getGender() == 2) {
                        ImageUtil.showImg(this, R.drawable.default_girl, iv_ql_icon, true);
                    } else {
                        ImageUtil.showImg(this, R.drawable.default_boy, iv_ql_icon, true);
                    }
                }
                // The request is shown only if the bind dialog has already been built. Otherwise
                // the views are filled but nothing is displayed.
                if (qlBindDialog != null) {
                    qlBindDialog.show();
                }
                break;
            case "onLoveBind":
                //绑定情侣成功
                onBind = new Gson().fromJson(msg.getBodyJson().toString(), ActionOnBind.class);
                //拼接消息
                ChatMessage response = new ChatMessage();
                response.setMessageType(6);
                response.setContent(String.format("恭喜%s和%s成为平台认证情侣", onBind.getSendNickName(), onBind.getReceiveNickName()));
                updateData(response);
                showBindAnim();
                //推送给情侣栏
                LoveDayResponse dayResponse1 = new LoveDayResponse();
                // Sender fields map to the first person and receiver fields to the second,
                // matching the LoveDayResponse layout used for onLoverDay.
                dayResponse1.setAvatar(onBind.getSendAvatar());
                dayResponse1.setReceiverAvatar(onBind.getReceiveAvatar());
                dayResponse1.setGender(onBind.getSendGender());
                dayResponse1.setReceiverGender(onBind.getReceiveGender());
                dayResponse1.setNickName(onBind.getSendNickName());
                dayResponse1.setReceiverName(onBind.getReceiveNickName());
                dayResponse1.setType(3);
                addQrList(dayResponse1);
                break;
            case "onCollectCard":
                CardCollectResponse cardCollectResponse = new Gson().fromJson(msg.getBodyJson().toString(), CardCollectResponse.class);
                showCardCollect(cardCollectResponse.getCardId());
                break;
            case "onNoFeeling":
                try {
                    // optBoolean yields false when the key is missing or not a boolean, so only an
                    // explicit true updates the view. Any exception is swallowed and the push is
                    // skipped.
                    boolean no_feeling = msg.getBodyJson().optBoolean("nofeeling");
                    if (no_feeling) {
                        layout_interest_not.updateView();
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Starts at 0 and is raised at most to 1 by the rain flag in onRoomTopAvatar.
     */
    private int redRainCount = 0;
}
