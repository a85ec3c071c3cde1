package com.fenrora.yiduiyuan.module.part2.activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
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
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.CardCollectResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.LoveDayResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.CSDialog;
import com.fenrora.yiduiyuan.widget.QR1View;
import com.fenrora.yiduiyuan.widget.QR2View;
import com.fenrora.yiduiyuan.widget.QR3View;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Voice room screen. Its socket broadcasts arrive through EventBus and are turned into chat
 * entries, seat updates, dialogs and queued couple animations.
 */
public class XQRoomAudioActivity extends BaseActivity implements UserView {
    private View layout_sp;
    private ImageView iv_sp;
    private TextView tv_ql_title;
    private TextView tv_ql_title_sub;
    private ImageView iv_ql_icon;
    private String sendUid;

    private AlertDialog qlBindDialog;
    private QRListHandler qrHandler;
    private ArrayList<LoveDayResponse> qrList;
    private boolean qrShowed;

    private ArrayList<Gift> allGiftList;
    private ImageView anchor_mic_guest1;
    private ImageView anchor_mic_guest2;
    private ImageView anchor_mic_guest3;
    private ImageView anchor_mic_guest4;
    private ImageView anchor_mic_guest5;
    private ImageView anchor_mic_guest6;
    private ImageView anchor_mic_guest7;
    private ImageView anchor_mic_guest8;
    private Gift bdGift;
    private CardDismissHandler cardDismissHandler;
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private Gift diamondGift;
    private EditText input_message;
    private AlertDialog inviteDialog;
    private boolean isForbidSpeak;
    private boolean isInRoom;
    private CSDialog mCSDialog;
    private ActionOnBind onBind;
    private QR1View qr1View;
    private QR2View qr2View;
    private QR3View qr3View;
    private int redRainCount;
    private ZegoLiveRoom zegoLiveRoom;

    /**
     * Shows the card banner for cardId 1 to 6. Any other id hides the banner at once, but the
     * dismiss timer is still scheduled.
     */
    private void showCardCollect(int cardId) {
        if (cardDismissHandler == null) {
            cardDismissHandler = new CardDismissHandler(this);
        }
        // the card banner hides itself after 3 seconds
        cardDismissHandler.removeCallbacksAndMessages(null);
        cardDismissHandler.sendEmptyMessageDelayed(0, 3 * 1000);
        layout_sp.setVisibility(View.VISIBLE);
        switch (cardId) {
            case 1:
                ImageUtil.showImg(this, R.drawable.ic_year_h, iv_sp, false);
                break;
            case 2:
                ImageUtil.showImg(this, R.drawable.ic_year_n, iv_sp, false);
                break;
            case 3:
                ImageUtil.showImg(this, R.drawable.ic_year_s, iv_sp, false);
                break;
            case 4:
                ImageUtil.showImg(this, R.drawable.ic_year_p, iv_sp, false);
                break;
            case 5:
                ImageUtil.showImg(this, R.drawable.ic_year_x, iv_sp, false);
                break;
            case 6:
                ImageUtil.showImg(this, R.drawable.ic_year_q, iv_sp, false);
                break;
            default:
                layout_sp.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * One step of the couple-animation queue. It hides every QR view already looked up, then shows
     * and dequeues the head. showQR schedules the next step, so the chain runs until the queue is
     * empty and then clears qrShowed.
     */
    private void checkQRList() {
        if (qr1View != null)
            qr1View.setVisibility(View.INVISIBLE);
        if (qr2View != null)
            qr2View.setVisibility(View.INVISIBLE);
        if (qr3View != null)
            qr3View.setVisibility(View.INVISIBLE);
        if (qrList != null && qrList.size() > 0) {
            qrShowed = true;
            showQR(qrList.get(0));
            qrList.remove(0);
        } else {
            qrShowed = false;
        }
    }

    /**
     * Views are looked up lazily on first use, which is why checkQRList null-checks them.
     */
    private void showQR(LoveDayResponse response) {
        // updateView returns how long the view stays shown before the next one
        int duration = 0;
        // A type other than 1 to 3 shows nothing and leaves duration at 0, so the next item
        // follows after 200 ms.
        switch (response.getType()) {
            case 1:
                if (qr1View == null) {
                    qr1View = (QR1View) findViewById(R.id.qr1View);
                }
                duration = qr1View.updateView(response);
                break;
            case 2:
                if (qr2View == null) {
                    qr2View = (QR2View) findViewById(R.id.qr2View);
                }
                duration = qr2View.updateView(response);
                break;
            case 3:
                if (qr3View == null) {
                    qr3View = (QR3View) findViewById(R.id.qr3View);
                }
                duration = qr3View.updateView(response);
                break;
        }
        // Each step adds a 200 ms gap, so a view that reports 3000 ms triggers the next step at
        // 3200 ms.
        if (qrHandler != null)
            qrHandler.sendEmptyMessageDelayed(0, duration + 200);
    }

    /**
     * Queues one couple animation. The handler is kicked only when the queue was empty and nothing
     * is showing. Otherwise the delayed message already pending from showQR will dequeue the new
     * item.
     */
    private void addQrList(LoveDayResponse response) {
        if (qrList == null) {
            qrList = new ArrayList<>();
        }
        if (qrHandler == null) {
            qrHandler = new QRListHandler(this);
        }
        // Both branches add. Only the empty-queue case may need to start the chain.
        if (qrList.size() > 0) {
            qrList.add(response);
        } else {
            qrList.add(response);
            if (!qrShowed && qrHandler != null) {
                qrHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Static with a weak reference, so delayed queue messages do not keep a finished activity
     * alive. Messages that arrive after destroy are dropped.
     */
    private static class QRListHandler extends Handler {
        private WeakReference<XQRoomAudioActivity> activityRef;

        private QRListHandler(XQRoomAudioActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().checkQRList();
            }
        }
    }

    /**
     * Same pattern as QRListHandler for the card banner timeout.
     */
    private static class CardDismissHandler extends Handler {
        private WeakReference<XQRoomAudioActivity> activityRef;

        private CardDismissHandler(XQRoomAudioActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().dismissCard();
            }
        }
    }

    /**
     * Socket reply callback. It turns the reply code into an EventBus event instead of touching
     * views itself. Replies that arrive after the activity is destroyed are ignored.
     */
    private static class RoomDataHandler implements OnDataHandler {
        private WeakReference<XQRoomAudioActivity> activityRef;

        private RoomDataHandler(XQRoomAudioActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                // Code 200 is success. Any other code carries an error that is parsed into the
                // failure event.
                if (response.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                }
            }
        }
    }

    /**
     * MAIN thread mode lets every branch below touch views directly, although socket data arrives
     * on another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadCast(PomeloMessage.Message message) {
        Log.d("XQRoomAudioActivity==", "onBroadCast: " + message.getBodyJson() + " route==" + message.getRoute());
        switch (message.getRoute()) {
            case "onSpeaker":
                ActionSpeakerOn actionSpeakerOn = new Gson().fromJson(message.getBodyJson().toString(), ActionSpeakerOn.class);
                speakerOn(actionSpeakerOn);
                break;
            // Both speaker routes share the same payload and handling.
            case "onSpeakerOne":
                ActionSpeakerOn actionSpeakerOn1 = new Gson().fromJson(message.getBodyJson().toString(), ActionSpeakerOn.class);
                speakerOn(actionSpeakerOn1);
                break;
            case "onUnspeakerOne":
                ActionSpeakerOff actionSpeakerOff = new Gson().fromJson(message.getBodyJson().toString(), ActionSpeakerOff.class);
                speakerOff(actionSpeakerOff);
                break;
            case "onGift":
                ChatMessage gift = new Gson().fromJson(message.getBodyJson().toString(), ChatMessage.class);
                Log.d("XQRoomAudioActivity==", "onBroadCast: onGift" + gift.toString());
                gift.setMessageType(3);
                // Name and icon are resolved from diamondGift, then bdGift, then the full list,
                // and the first id match wins. With no match the values parsed from the message
                // are kept.
                if (diamondGift != null && gift.getGiftId() == diamondGift.getId()) {
                    gift.setGiftName(diamondGift.getName());
                    gift.setGiftIcon(diamondGift.getImg());
                } else if (bdGift != null && gift.getGiftId() == bdGift.getId()) {
                    gift.setGiftName(bdGift.getName());
                    gift.setGiftIcon(bdGift.getImg());
                } else if (allGiftList != null) {
                    for (Gift g : allGiftList) {
                        if (g.getId() == gift.getGiftId()) {
                            gift.setGiftName(g.getName());
                            gift.setGiftIcon(g.getImg());
                            break;
                        }
                    }
                }
                updateData(gift);
                updateSY(gift);
                addGiftToList(gift);
                break;
            case "onMessage":
                ChatMessage chatMessage = new Gson().fromJson(message.getBodyJson().toString(), ChatMessage.class);
                if (FormatUtil.isNotEmpty(chatMessage.getType()) && "system".equals(chatMessage.getType())) {//系统广播
                    chatMessage.setMessageType(6);
                } else {
                    chatMessage.setMessageType(2);
                }
                updateData(chatMessage);
                break;
            case "onAdd":
                ChatMessage addMessage = new Gson().fromJson(message.getBodyJson().toString(), ChatMessage.class);
                // A speakerHide value of "2" suppresses the join completely: no chat line, no
                // user-list entry and no angel entry.
                if (!FormatUtil.isEmpty(addMessage.getSpeakerHide()) && "2".equals(addMessage.getSpeakerHide())) {

                } else {
                    addMessage.setMessageType(4);
                    updateData(addMessage);
                    addUser(addMessage);
                    if (FormatUtil.isNotEmpty(addMessage.getEnterId())) {
                        addAngelToList(addMessage);
                    }
                }
                break;
            case "onLeave":
                ActionLeave actionLeave = new Gson().fromJson(message.getBodyJson().toString(), ActionLeave.class);
                if (actionLeave != null && actionLeave.getUid() != null) {
                    removeUser(actionLeave.getUid());
                }
                break;
            case "onForbid":
                Log.d("XQRoomAudioActivity==", "onBroadCast:onForbid== " + message.getBodyJson());
                ActionForbid actionForbid = new Gson().fromJson(message.getBodyJson().toString(), ActionForbid.class);
                // Forbid and kick broadcasts go to the whole room. Only the entry whose uid
                // matches the stored userId affects this client.
                if (actionForbid.getUid().equals(Preference.getString(this, "userId"))) {
                    isForbidSpeak = true;
                    input_message.setEnabled(false);
                    ToastUtil.show(this, "您在当前房间被禁言");
                }
                break;
            case "onKickRoom":
                ActionKick actionKick = new Gson().fromJson(message.getBodyJson().toString(), ActionKick.class);
                if (actionKick.getUid().equals(Preference.getString(this, "userId"))) {
                    Toast.makeText(this, "您已被踢出房间", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case "onApply":
                ActionApplyFriend actionApplyFriend = new Gson().fromJson(message.getBodyJson().toString(), ActionApplyFriend.class);
                parseApplyFriend(actionApplyFriend);
                break;
            case "onRoomDestroy":
                EventBus.getDefault().post(new CustomEvent(15006));
                break;
            case "onInviteGuest":
                // Invites are ignored until this client has entered the room.
                if (!isInRoom) {
                    return;
                }
                ActionInvite actionInvite = new Gson().fromJson(message.getBodyJson().toString(), ActionInvite.class);
                StringBuilder sb = new StringBuilder();
                if (actionInvite.getGender() == 2) {
                    sb.append("红娘");
                } else {
                    sb.append("月老");
                }
                sb.append(actionInvite.getNickName());
                sb.append("邀请您来上麦");
                // Only users whose stored gender is not 2 see a fee note. It is free while
                // speakerFree is below 3: speakerFree 2 gives 3 - 2 = 1 > 0, so the invite is
                // free, while 3 gives 0, so it is charged.
                if (Preference.getInt(this, "userGender") != 2) {
                    if (3 - Preference.getInt(this, "speakerFree") > 0) {
                        sb.append("（本次免费）");
                    } else {
                        sb.append("（上麦需要消耗15爱心）");
                    }
                }
                // A single dialog is reused. A later invite only replaces its text, so repeated
                // invites never stack dialogs.
                if (inviteDialog == null) {
                    inviteDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(sb.toString())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkSpeakerStatus();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setCancelable(false).create();
                } else {
                    inviteDialog.setMessage(sb.toString());
                }
                if (!inviteDialog.isShowing()) {
                    inviteDialog.show();
                }
                break;
            case "onSpeakerApply":
                ActionApply actionApply = new Gson().fromJson(message.getBodyJson().toString(), ActionApply.class);
                addApply(actionApply);
                break;
            case "onSpeakerMute":
                ActionMute actionMute = new Gson().fromJson(message.getBodyJson().toString(), ActionMute.class);
                // The mute index counts guest seats from 0. chatSpeakerList keeps the owner at 0,
                // hence the +1: index 0 maps to list entry 1.
                String uid = chatSpeakerList.get(actionMute.getIndex() + 1).getUid();
                // Only indexes 0 to 7 change an icon. Other values still reach the mic check
                // below.
                switch (actionMute.getIndex()) {
                    case 0:
                        anchor_mic_guest1.setImageResource(actionMute.isMute() ? R.drawable.ic_audio_close : R.drawable.ic_audio_open);
                        break;
                    case 1:
                        anchor_mic_guest2.setImageResource(actionMute.isMute() ? R.drawable.ic_audio_close : R.drawable.ic_audio_open);
                        break;
                    case 2:
                        anchor_mic_guest3.setImageResource(actionMute.isMute() ? R.drawable.ic_audio_close : R.drawable.ic_audio_open);
                        break;
                    case 3:
                        anchor_mic_guest4.setImageResource(actionMute.isMute() ? R.drawable.ic_audio_close : R.drawable.ic_audio_open);
                        break;
                    case 4:
                        anchor_mic_guest5.setImageResource(actionMute.isMute() ? R.drawable.ic_audio_close : R.drawable.ic_audio_open);
                        break;
                    case 5:
                        anchor_mic_guest6.setImageResource(actionMute.isMute() ? R.drawable.ic_audio_close : R.drawable.ic_audio_open);
                        break;
                    case 6:
                        anchor_mic_guest7.setImageResource(actionMute.isMute() ? R.drawable.ic_audio_close : R.drawable.ic_audio_open);
                        break;
                    case 7:
                        anchor_mic_guest8.setImageResource(actionMute.isMute() ? R.drawable.ic_audio_close : R.drawable.ic_audio_open);
                        break;
                }
                // The local microphone is toggled only when the muted seat belongs to this user.
                // For any other seat, only the icon changes.
                if (FormatUtil.isNotEmpty(uid) && uid.equals(Preference.getString(this, "userId"))) {
                    zegoLiveRoom.enableMic(!actionMute.isMute());
                }
                break;
            case "onRoomTopAvatar":
                Log.d("XQRoomAudioActivity==", "onBroadCast: onRoomTopAvatar" + message.getBodyJson().toString());
                ActionRoomTopAvatar actionRoomTopAvatar = new Gson().fromJson(message.getBodyJson().toString(), ActionRoomTopAvatar.class);
                // This branch only ever moves redRainCount from 0 to 1, however many rain flags
                // arrive.
                if (actionRoomTopAvatar.isRedPacketRain() && redRainCount == 0) {
                    redRainCount++;
                }
                if (FormatUtil.isNotEmpty(actionRoomTopAvatar.getType())) {
                    // "owner" maps to list entry 0 and "speakerN" to entry N + 1, matching the
                    // offset used for mute. Types beyond speaker5 are ignored.
                    switch (actionRoomTopAvatar.getType()) {
                        case "owner":
                            updateSpeakerRanks(chatSpeakerList.get(0).getStreamId(), 0, false);
                            break;
                        case "speaker0":
                            updateSpeakerRanks(chatSpeakerList.get(1).getStreamId(), 1, false);
                            break;
                        case "speaker1":
                            updateSpeakerRanks(chatSpeakerList.get(2).getStreamId(), 2, false);
                            break;
                        case "speaker2":
                            updateSpeakerRanks(chatSpeakerList.get(3).getStreamId(), 3, false);
                            break;
                        case "speaker3":
                            updateSpeakerRanks(chatSpeakerList.get(4).getStreamId(), 4, false);
                            break;
                        case "speaker4":
                            updateSpeakerRanks(chatSpeakerList.get(5).getStreamId(), 5, false);
                            break;
                        case "speaker5":
                            updateSpeakerRanks(chatSpeakerList.get(6).getStreamId(), 6, false);
                            break;
                    }
                }
                break;
            case "onGoldLevelUp":
                ActionUpdate actionUpdate = new Gson().fromJson(message.getBodyJson().toString(), ActionUpdate.class);
                // Only a matchmaker value of "3" triggers the level-up event and the dialog. The
                // dialog is created once and reused.
                if (FormatUtil.isNotEmpty(actionUpdate.getMatchmaker()) && "3".equals(actionUpdate.getMatchmaker())) {
                    EventBus.getDefault().post(new CustomEvent(20023));
                    if (mCSDialog == null) {
                        mCSDialog = new CSDialog(this, R.style.UserPreferDialogStyle);
                    }
                    mCSDialog.setDataAndEvent(new CSDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(final int which) {

                        }
                    });
                }
                break;
            case "onLoveBind":
                // The bind payload is kept in onBind after the broadcast is handled.
                onBind = new Gson().fromJson(message.getBodyJson().toString(), ActionOnBind.class);
                ChatMessage qlMessage = new ChatMessage();
                qlMessage.setMessageType(6);
                // The bind announcement is added as a type-6 chat entry, the same type used for
                // system broadcasts.
                qlMessage.setContent(String.format("恭喜%s和%s成为平台认证情侣", onBind.getSendNickName(), onBind.getReceiveNickName()));
                updateData(qlMessage);
                showBindAnim();
                // Sender fields fill the primary avatar, gender and nickname, and receiver fields
                // fill the receiver ones. Type 3 routes the entry to QR3View.
                LoveDayResponse response = new LoveDayResponse();
                response.setAvatar(onBind.getSendAvatar());
                response.setReceiverAvatar(onBind.getReceiveAvatar());
                response.setGender(onBind.getSendGender());
                response.setReceiverGender(onBind.getReceiveGender());
                response.setNickName(onBind.getSendNickName());
                response.setReceiverName(onBind.getReceiveNickName());
                response.setType(3);
                addQrList(response);
                break;
            case "onLoveApply":
                ActionQLBindMsg qlBindMsg = new Gson().fromJson(message.getBodyJson().toString(), ActionQLBindMsg.class);
                tv_ql_title.setText(qlBindMsg.getNickName());
                tv_ql_title_sub.setText(String.format("ID:%s", qlBindMsg.getUid()));
                // Remembers who sent the request, for use after the dialog is answered.
                sendUid = qlBindMsg.getUid();
                String avatar = qlBindMsg.getAvatar();
                if (FormatUtil.isNotEmpty(avatar)) {
                    // Absolute avatar URLs are used as they are. Anything else is treated as a
                    // path under the avatar CDN.
                    if (avatar.startsWith("http")) {
                        ImageUtil.showImg(this, avatar, iv_ql_icon, true);
                    } else {
                        ImageUtil.showImg(this, "https://avatar-cdn.example/user/avatar/v1/" + avatar, iv_ql_icon, true);
                    }
                } else if (qlBindMsg.getGender() == 2) {
                    ImageUtil.showImg(this, R.drawable.default_girl, iv_ql_icon, true);
                } else {
                    ImageUtil.showImg(this, R.drawable.default_boy, iv_ql_icon, true);
                }
                // The dialog is shown only if it was built elsewhere. Otherwise the fields are
                // still filled but nothing appears.
                if (qlBindDialog != null)
                    qlBindDialog.show();
                break;
            case "onCollectCard":
                CardCollectResponse collectResponse = new Gson().fromJson(message.getBodyJson().toString(), CardCollectResponse.class);
                showCardCollect(collectResponse.getCardId());
                break;
            case "onWorld":
                break;
            case "onUnspeaker":
                break;
            case "onLoverDay":
                // The server-sent type decides which QR view plays this entry.
                LoveDayResponse lovers = new Gson().fromJson(message.getBodyJson().toString(), LoveDayResponse.class);
                addQrList(lovers);
                break;
            default:
                break;
        }
    }
}
