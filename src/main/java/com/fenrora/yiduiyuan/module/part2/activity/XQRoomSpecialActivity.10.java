package com.fenrora.yiduiyuan.module.part2.activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApply;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApplyFriend;
import com.fenrora.yiduiyuan.response.socketResponse.ActionChooseHeart;
import com.fenrora.yiduiyuan.response.socketResponse.ActionForbid;
import com.fenrora.yiduiyuan.response.socketResponse.ActionInvite;
import com.fenrora.yiduiyuan.response.socketResponse.ActionKick;
import com.fenrora.yiduiyuan.response.socketResponse.ActionLeave;
import com.fenrora.yiduiyuan.response.socketResponse.ActionMute;
import com.fenrora.yiduiyuan.response.socketResponse.ActionOnBind;
import com.fenrora.yiduiyuan.response.socketResponse.ActionQLBindMsg;
import com.fenrora.yiduiyuan.response.socketResponse.ActionRoomDestroy;
import com.fenrora.yiduiyuan.response.socketResponse.ActionRoomStatus;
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
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Room screen driven by socket broadcasts. Each route's JSON body is parsed with Gson into its own
 * response type, and the handler updates the speaker slots, chat list and dialogs. Slot 0 of
 * chatSpeakerList is the owner, and slots 1 to 4 are the four guests.
 */
public class XQRoomSpecialActivity extends BaseActivity implements UserView {


    /**
     * 麦位上的人
     */
    private ArrayList<ChatSpeaker> chatSpeakerList;
    /**
     * 是否被禁言
     */
    private boolean isForbidSpeak;
    private ArrayList<Gift> allGiftList;
    private boolean isInRoom;
    private Gift diamondGift;
    private Gift bdGift;
    //麦位2
    private TextView tv_guest2;
    private TextView tv_guest3;
    private TextView tv_guest4;
    private AlertDialog destroyDialog;
    private AlertDialog qlBindDialog;
    private TextView tv_ql_title_sub;
    private TextView tv_ql_title;
    private ImageView iv_ql_icon;
    private String sendUid;
    private ImageView animation_part;
    private EditText input_message;
    private AlertDialog inviteDialog;
    private ImageView anchor_mic_guest1;
    private ImageView anchor_mic_guest2;
    private ImageView anchor_mic_guest3;
    private ImageView anchor_mic_guest4;
    private View backView;
    private JSONObject heartObject;
    private SVGAImageView imageView_svga_special;
    private View layout_heart_type1;
    private View layout_heart_type2;
    private ActionOnBind onBind;
    private SVGAParser parser;
    private int redRainCount;
    private int roomStatus;
    private String roomType;
    private TextView tv_tag2;
    private ZegoLiveRoom zegoLiveRoom;

    /**
     * Runs on the main thread, so every branch may touch views directly. Routes with an empty
     * case, or not listed at all, are ignored. The message types set here are 4 for an entry, 3
     * for a gift, 2 for chat, 6 for a system line and 5 for a heart choice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadCast(PomeloMessage.Message message) {
        Log.d("XQSpecial==", "onBroadCast: " + message.getBodyJson() + " route==" + message.getRoute());
        switch (message.getRoute()) {
            case "onAdd":
                ChatMessage chatMessage = new Gson().fromJson(message.getBodyJson().toString(), ChatMessage.class);
                // Entries with speakerHide "2" are dropped entirely. No chat row is written, no
                // user is added and no angel entry is made.
                if (!FormatUtil.isEmpty(chatMessage.getSpeakerHide())) {
                    if ("2".equals(chatMessage.getSpeakerHide())) {
                        return;
                    }
                }
                chatMessage.setMessageType(4);
                updateData(chatMessage);
                addUser(chatMessage);
                if (FormatUtil.isNotEmpty(chatMessage.getEnterId())) {
                    addAngelToList(chatMessage);
                }
                break;
            case "onGift":
                ChatMessage chatMessage1 = new Gson().fromJson(message.getBodyJson().toString(), ChatMessage.class);
                Log.d("XQSpecial==", "onBroadCast: onGift" + chatMessage1.toString());
                chatMessage1.setMessageType(3);
                // The two single gifts are checked before the full list. If no id matches
                // anywhere, the name and icon stay as the server sent them.
                if (null != diamondGift && chatMessage1.getGiftId() == diamondGift.getId()) {
                    chatMessage1.setGiftName(diamondGift.getName());
                    chatMessage1.setGiftIcon(diamondGift.getImg());
                } else if (null != bdGift && chatMessage1.getGiftId() == bdGift.getId()) {
                    chatMessage1.setGiftName(bdGift.getName());
                    chatMessage1.setGiftIcon(bdGift.getImg());
                } else if (null != allGiftList) {
                    Iterator<Gift> iterator = allGiftList.iterator();
                    while (iterator.hasNext()) {
                        Gift gift = iterator.next();
                        if (gift.getId() == chatMessage1.getGiftId()) {
                            chatMessage1.setGiftName(gift.getName());
                            chatMessage1.setGiftIcon(gift.getImg());
                            break;
                        }
                    }
                }
                updateData(chatMessage1);
                updateSY(chatMessage1);
                addGiftToList(chatMessage1);
                break;
            case "onLeave":
                ActionLeave actionLeave = new Gson().fromJson(message.getBodyJson().toString(), ActionLeave.class);
                // A body without a uid removes nobody.
                if (actionLeave == null || actionLeave.getUid() == null) {
                } else {
                    removeUser(actionLeave.getUid());
                }
                break;
            case "onSpeaker":
                speakerOn(new Gson().fromJson(message.getBodyJson().toString(), ActionSpeakerOn.class));
                break;
            case "onSpeakerOne":
                // This route is handled the same way as onSpeaker, with the same body type.
                speakerOn(new Gson().fromJson(message.getBodyJson().toString(), ActionSpeakerOn.class));
                break;
            case "onUnspeaker":
                break;
            case "onForbid":
                Log.d("XQSpecial==", "onBroadCast:onForbid== " + message.getBodyJson());
                // Only the current user is affected. Nothing in this method sets isForbidSpeak
                // back to false, so input stays disabled for the rest of this screen.
                if (new Gson().fromJson(message.getBodyJson().toString(), ActionForbid.class).getUid().equals(Preference.getString(XQRoomSpecialActivity.this, "userId"))) {
                    isForbidSpeak = true;
                    input_message.setEnabled(false);
                    ToastUtil.show(this, "您在当前房间被禁言");
                }
                break;
            case "onKickRoom":
                ActionKick kickModel = new Gson().fromJson(message.getBodyJson().toString(), ActionKick.class);
                // Only a kick aimed at the current user closes the screen. Kicks for others are
                // ignored here.
                if (kickModel.getUid().equals(Preference.getString(this, "userId"))) {
                    Toast.makeText(XQRoomSpecialActivity.this, "您已被踢出房间", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case "onApply":
                parseApplyFriend(new Gson().fromJson(message.getBodyJson().toString(), ActionApplyFriend.class));
                break;
            case "onUpdate":
                break;
            case "onInviteGuest":
                // Invites that arrive before the user has entered the room are dropped.
                if (!isInRoom) {
                    return;
                }
                ActionInvite roomInvite = new Gson().fromJson(message.getBodyJson().toString(), ActionInvite.class);
                StringBuilder builder = new StringBuilder();
                if (roomInvite.getGender() == 2) {
                    builder.append("红娘").append(roomInvite.getNickName()).append("邀请您来上麦");
                } else {
                    builder.append("月老").append(roomInvite.getNickName()).append("邀请您来上麦");
                }
                // The cost note is added only when the stored gender is not 2. Three free uses are
                // counted against speakerFree. For example, speakerFree 1 leaves 2, so the invite
                // is free; speakerFree 3 leaves 0, so the 15-heart note is shown.
                if (Preference.getInt(this, "userGender") != 2) {
                    if ((3 - Preference.getInt(this, "speakerFree")) > 0) {
                        builder.append("（本次免费）");
                    } else {
                        builder.append("（上麦需要消耗15爱心）");
                    }
                }
                // The dialog is built only once. Its text comes from the first invite, and later
                // invites only show it again.
                if (inviteDialog == null) {
                    inviteDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(builder.toString()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkSpeakerStatus();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).create();
                }
                // This avoids calling show on a dialog that is already on screen.
                if (!inviteDialog.isShowing()) {
                    inviteDialog.show();
                }

                break;
            case "onRoomDestroy":
                ActionRoomDestroy actionRoomDestroy = new Gson().fromJson(message.getBodyJson().toString(), ActionRoomDestroy.class);
                // The score dialog appears only if the current user is in the ranks. The first
                // matching rank wins.
                if (actionRoomDestroy.getRanks() != null && actionRoomDestroy.getRanks().size() > 0) {
                    ActionRoomDestroy.Rank rank = null;
                    for (int i = 0; i < actionRoomDestroy.getRanks().size(); i++) {
                        rank = actionRoomDestroy.getRanks().get(i);
                        if (Preference.getString(this, "userId").equals(rank.getUid())) {//字符串判断使用equals
                            tv_tag2.setText(String.format("恭喜你在本次非诚勿扰获得积分：%s分", rank.getScore()));
                            destroyDialog.show();
                            break;
                        }
                    }
                }
                // This event is posted on every destroy, whether or not the user had a rank.
                EventBus.getDefault().post(new CustomEvent(15006));
                break;
            case "onMessage":

                ChatMessage chatMessage2 = new Gson().fromJson(message.getBodyJson().toString(), ChatMessage.class);
                // Only the type "system" gives a system line. Anything else, including an empty
                // type, becomes normal chat.
                if (FormatUtil.isNotEmpty(chatMessage2.getType()) && "system".equals(chatMessage2.getType())) {
                    chatMessage2.setMessageType(6);
                } else {
                    chatMessage2.setMessageType(2);
                }
                updateData(chatMessage2);
                break;
            case "onGroupForbid":
                break;
            case "onGroupMessage":
                break;
            case "onGroupOperate":
                break;
            case "onGroupGift":
                break;
            case "onGoldLevelUp":
                ActionUpdate actionUpdate = new Gson().fromJson(message.getBodyJson().toString(), ActionUpdate.class);
                // Only matchmaker level "3" reacts. The dialog is created once and reused, and its
                // listener is replaced on each such message.
                if (FormatUtil.isNotEmpty(actionUpdate.getMatchmaker()) && "3".equals(actionUpdate.getMatchmaker())) {
                    EventBus.getDefault().post(new CustomEvent(20023));
                    if (mCSDialog == null) {
                        mCSDialog = new CSDialog(this, R.style.UserPreferDialogStyle);
                    }
                    mCSDialog.setDataAndEvent(new CSDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(int position) {
                        }
                    });
                }
                break;
            case "onWorld":
                break;
            case "onLook":
                break;
            case "onSpeakerApply":
                ActionApply roomApply = new Gson().fromJson(message.getBodyJson().toString(), ActionApply.class);
                addApply(roomApply);
                break;
            case "onUnspeakerOne":
                speakerOff(new Gson().fromJson(message.getBodyJson().toString(), ActionSpeakerOff.class));
                break;
            case "onPrivate":
                break;
            case "onRoomStatus":
                ActionRoomStatus actionRoomStatus = new Gson().fromJson(message.getBodyJson().toString(), ActionRoomStatus.class);
                // The status is stored before the switch, so later code sees the new stage.
                roomStatus = actionRoomStatus.getStatus();
                setRoomStatus(actionRoomStatus.getTime());
                // These params are changed only in stages 2 to 5. They are written back after the
                // switch for every status, because a changed size does not take effect until
                // setLayoutParams is called.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) animation_part.getLayoutParams();
                switch (roomStatus) {
                    // Statuses 0 and 1 reset the three guest heart counts to 0.
                    case 0:
                    case 1:
                        tv_guest2.setText(String.valueOf(0));
                        tv_guest3.setText(String.valueOf(0));
                        tv_guest4.setText(String.valueOf(0));
                        break;
                    case 2:
                        // Stages 2 to 5 all use a width of 346 dp. Stages 2 and 4 are 218 dp high,
                        // and stages 3 and 5 are 247 dp high. Each value is converted to pixels
                        // for the current screen.
                        layoutParams.width = FormatUtil.Dp2Px(this, 346);
                        layoutParams.height = FormatUtil.Dp2Px(this, 218);
                        animation_part.setImageResource(R.drawable.part2);
                        partHandler.sendEmptyMessage(0);
                        break;
                    case 3:
                        layoutParams.width = FormatUtil.Dp2Px(this, 346);
                        layoutParams.height = FormatUtil.Dp2Px(this, 247);
                        animation_part.setImageResource(R.drawable.part3);
                        partHandler.sendEmptyMessage(0);
                        break;
                    case 4:
                        layoutParams.width = FormatUtil.Dp2Px(this, 346);
                        layoutParams.height = FormatUtil.Dp2Px(this, 218);
                        animation_part.setImageResource(R.drawable.part4);
                        partHandler.sendEmptyMessage(0);
                        break;
                    case 5:
                        layoutParams.width = FormatUtil.Dp2Px(this, 346);
                        layoutParams.height = FormatUtil.Dp2Px(this, 247);
                        animation_part.setImageResource(R.drawable.part5);
                        partHandler.sendEmptyMessage(0);
                        break;
                    // The final stage hides the back view and both heart layouts. The parser is
                    // created on first use and kept for later.
                    case 6:
                        ///显示动画
                        backView.setVisibility(View.GONE);
                        layout_heart_type1.setVisibility(View.GONE);
                        layout_heart_type2.setVisibility(View.GONE);
                        if (parser == null) {
                            parser = new SVGAParser(this);
                        }
                        // A non-empty winner uid plays the success animation. An empty one plays
                        // the fail animation.
                        if (FormatUtil.isNotEmpty(actionRoomStatus.getWinnerUid())) {
                            /*有结果*/
                            parser.decodeFromAssets("success.svga", new SVGAParser.ParseCompletion() {
                                @Override
                                public void onComplete(SVGAVideoEntity videoItem) {
                                    imageView_svga_special.setVisibility(View.VISIBLE);
                                    SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                                    String avatar = null;
                                    String avatar1 = null;
                                    // In room type "3", the first avatar is slot 1 and the second
                                    // is the winner. In other room types the order is swapped. The
                                    // winner is searched from slot 2 onward, so slot 1 is never
                                    // taken as the winner. A relative avatar path gets the CDN
                                    // prefix, and a full http address is used as is.
                                    if ("3".equals(roomType)) {
                                        avatar = chatSpeakerList.get(1).getStreamAvatar();
                                        if (FormatUtil.isNotEmpty(avatar)
                                                &&
                                                !avatar.startsWith("http")) {
                                            avatar = "https://a-cdn.app.example/user/avatar/v1/" + avatar;
                                        }
                                        for (int i = 2; i < chatSpeakerList.size(); i++) {
                                            ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                                            if (FormatUtil.isNotEmpty(chatSpeaker.getUid()) && chatSpeaker.getUid().equals(actionRoomStatus.getWinnerUid())) {
                                                avatar1 = chatSpeaker.getStreamAvatar();
                                                if (FormatUtil.isNotEmpty(avatar1)
                                                        &&
                                                        !avatar1.startsWith("http")) {
                                                    avatar1 = "https://a-cdn.app.example/user/avatar/v1/" + avatar1;
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        // here the winner's avatar is passed first
                                        avatar1 = chatSpeakerList.get(1).getStreamAvatar();
                                        if (FormatUtil.isNotEmpty(avatar1)
                                                &&
                                                !avatar1.startsWith("http")) {
                                            avatar1 = "https://a-cdn.app.example/user/avatar/v1/" + avatar1;
                                        }

                                        for (int i = 2; i < chatSpeakerList.size(); i++) {
                                            ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                                            if (FormatUtil.isNotEmpty(chatSpeaker.getUid()) && chatSpeaker.getUid().equals(actionRoomStatus.getWinnerUid())) {
                                                avatar = chatSpeaker.getStreamAvatar();
                                                if (FormatUtil.isNotEmpty(avatar)
                                                        &&
                                                        !avatar.startsWith("http")) {
                                                    avatar = "https://a-cdn.app.example/user/avatar/v1/" + avatar;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Either avatar may still be null if the slot or the winner
                                    // was not found.
                                    replaceAvatar(videoItem, dynamicEntity, avatar, avatar1);
                                }

                                @Override
                                public void onError() {
                                    // If the asset cannot be parsed, the animation view is hidden
                                    // rather than left blank.
                                    imageView_svga_special.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            parser.decodeFromAssets("fail.svga", new SVGAParser.ParseCompletion() {
                                @Override
                                public void onComplete(SVGAVideoEntity videoItem) {
                                    imageView_svga_special.setVisibility(View.VISIBLE);
                                    SVGADrawable drawable = new SVGADrawable(videoItem);
                                    imageView_svga_special.setImageDrawable(drawable);
                                    imageView_svga_special.startAnimation();
                                }

                                @Override
                                public void onError() {
                                    imageView_svga_special.setVisibility(View.GONE);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
                animation_part.setLayoutParams(layoutParams);
                break;
            case "onChooseHeart":

                ActionChooseHeart chooseHeartModel = new Gson().fromJson(message.getBodyJson().toString(), ActionChooseHeart.class);
                try {

                    // Scores are keyed by uid. Slots 2, 3 and 4 feed tv_guest2, tv_guest3 and
                    // tv_guest4. A missing or empty score shows 0 and leaves heartObject unchanged
                    // for that uid. Any exception, such as fewer than five slots, skips the rest
                    // of this branch, including the chat row.
                    JSONObject json = new JSONObject(chooseHeartModel.getHeartScores().toString());
                    ChatSpeaker user2 = chatSpeakerList.get(2);
                    ChatSpeaker user3 = chatSpeakerList.get(3);
                    ChatSpeaker user4 = chatSpeakerList.get(4);


                    if (FormatUtil.isNotEmpty(user2.getUid()) && FormatUtil.isNotEmpty(json.optString(user2.getUid()))) {
                        tv_guest2.setText(json.optString(user2.getUid()));
                        heartObject.put(user2.getUid(), json.optString(user2.getUid()));
                    } else {
                        tv_guest2.setText(String.valueOf(0));
                    }
                    if (FormatUtil.isNotEmpty(user3.getUid()) && FormatUtil.isNotEmpty(json.optString(user3.getUid()))) {
                        tv_guest3.setText(json.optString(user3.getUid()));
                        heartObject.put(user3.getUid(), json.optString(user3.getUid()));
                    } else {
                        tv_guest3.setText(String.valueOf(0));
                    }
                    if (FormatUtil.isNotEmpty(user4.getUid()) && FormatUtil.isNotEmpty(json.optString(user4.getUid()))) {
                        tv_guest4.setText(json.optString(user4.getUid()));
                        heartObject.put(user4.getUid(), json.optString(user4.getUid()));
                    } else {
                        tv_guest4.setText(String.valueOf(0));
                    }
                    ChatMessage heartChatMessage = new ChatMessage();
                    ChatSpeaker sourceChatSpeaker = null;
                    ChatSpeaker destChatSpeaker = null;
                    // The scan starts at slot 1, skipping the owner, and passes over empty slots.
                    // The source check comes first, so a uid that equals both the chooser and the
                    // chosen fills only the sender fields. If either side is not on a slot, its
                    // fields stay unset.
                    for (int i = 1; i < chatSpeakerList.size(); i++) {
                        ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                        if (FormatUtil.isNotEmpty(chatSpeaker.getUid())) {
                            if (chooseHeartModel.getUid().equals(chatSpeaker.getUid())) {
                                sourceChatSpeaker = chatSpeaker;

                                heartChatMessage.setAvatar(sourceChatSpeaker.getStreamAvatar());
                                heartChatMessage.setNickName(sourceChatSpeaker.getStreamName());
                                heartChatMessage.setGender(sourceChatSpeaker.getGender());
                                heartChatMessage.setUid(sourceChatSpeaker.getUid());
                            } else if (chooseHeartModel.getChooseUid().equals(chatSpeaker.getUid())) {
                                destChatSpeaker = chatSpeaker;
                                heartChatMessage.setReceiverAvatar(destChatSpeaker.getStreamAvatar());
                                heartChatMessage.setReceiverName(destChatSpeaker.getStreamName());
                                heartChatMessage.setReceiverGender(destChatSpeaker.getGender());
                                heartChatMessage.setReceiverId(destChatSpeaker.getUid());
                            }
                        }
                    }
                    heartChatMessage.setGiftAmount(chooseHeartModel.getScore());
                    heartChatMessage.setMessageType(5);
                    updateData(heartChatMessage);
                } catch (Exception e) {
                }


                break;
            case "onRoomTopAvatar":
                Log.d("XQSpecial==", "onBroadCast: onRoomTopAvatar" + message.getBodyJson().toString());
                ActionRoomTopAvatar actionRoomTopAvatar = new Gson().fromJson(message.getBodyJson().toString(), ActionRoomTopAvatar.class);
                // redRainCount is raised only from 0 to 1 here. Repeated rain flags leave it at 1.
                if (actionRoomTopAvatar.isRedPacketRain()) {
                    if (redRainCount == 0) {
                        redRainCount++;
                    }
                }
                if (FormatUtil.isNotEmpty(actionRoomTopAvatar.getType())) {
                    // "owner" maps to slot 0, and "speakerN" maps to slot N+1. For example,
                    // "speaker2" maps to slot 3.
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
                    }
                }
                break;
            case "onAuto":
                break;
            case "onSpeakerExclusive":
                break;
            case "onSpeakerMute":
                ActionMute actionMute = new Gson().fromJson(message.getBodyJson().toString(), ActionMute.class);

                // The mute index counts guests from 0, while the list has the owner at slot 0,
                // hence the +1. For example, index 2 is slot 3, which is anchor_mic_guest3.
                String muteUid = chatSpeakerList.get(actionMute.getIndex() + 1).getUid();
                switch (actionMute.getIndex()) {
                    case 0:
                        anchor_mic_guest1.setImageResource(actionMute.isMute() ? R.drawable.mic_mute : R.drawable.mic);
                        break;
                    case 1:
                        anchor_mic_guest2.setImageResource(actionMute.isMute() ? R.drawable.mic_mute : R.drawable.mic);
                        break;
                    case 2:
                        anchor_mic_guest3.setImageResource(actionMute.isMute() ? R.drawable.mic_mute : R.drawable.mic);
                        break;
                    case 3:
                        anchor_mic_guest4.setImageResource(actionMute.isMute() ? R.drawable.mic_mute : R.drawable.mic);
                        break;
                }
                // The local microphone is switched only when the muted slot belongs to the current
                // user. Mute true turns the mic off.
                if (FormatUtil.isNotEmpty(muteUid) && muteUid.equals(Preference.getString(this, "userId"))) {
                    zegoLiveRoom.enableMic(!actionMute.isMute());
                }
                break;
            case "onCollectCard":
                CardCollectResponse response = new Gson().fromJson(message.getBodyJson().toString(), CardCollectResponse.class);
                showCardCollect(response.getCardId());
                break;
            case "onLoverDay":
                addQrList(new Gson().fromJson(message.getBodyJson().toString(), LoveDayResponse.class));
                break;
            case "onLoveApply"://情缘绑定信息
                ActionQLBindMsg bindMsg = new Gson().fromJson(message.getBodyJson().toString(), ActionQLBindMsg.class);
                tv_ql_title.setText(bindMsg.getNickName());
                tv_ql_title_sub.setText(String.format("ID:%s", bindMsg.getUid()));
                // The requester's uid is kept so that the answer from the bind dialog can name
                // them.
                sendUid = bindMsg.getUid();
                String avatar = bindMsg.getAvatar();
                // A full http avatar is used as is, and a relative path gets the CDN prefix. With
                // no avatar, gender 2 shows the girl default and any other gender shows the boy
                // default.
                if (FormatUtil.isNotEmpty(avatar)) {
                    if (avatar.startsWith("http")) {
                        ImageUtil.showImg(this, avatar, iv_ql_icon, true);
                    } else {
                        ImageUtil.showImg(this, "https://a-cdn.app.example/user/avatar/v1/" + avatar, iv_ql_icon, true);
                    }
                } else {
                    if (bindMsg.getGender() == 2) {
                        ImageUtil.showImg(this, R.drawable.default_girl, iv_ql_icon, true);
                    } else {
                        ImageUtil.showImg(this, R.drawable.default_boy, iv_ql_icon, true);
                    }
                }
                // The dialog is shown only if it was already built. The fields above are filled in
                // either case.
                if (qlBindDialog != null) {
                    qlBindDialog.show();
                }
                break;
            case "onLoveBind"://绑定情缘
                // The parsed bind is kept in a field. The system line is added before the
                // animation starts. The list entry uses type 3, with the sender in the main fields
                // and the receiver in the receiver fields.
                onBind = new Gson().fromJson(message.getBodyJson().toString(), ActionOnBind.class);
                ChatMessage systemMsg = new ChatMessage();
                systemMsg.setMessageType(6);
                systemMsg.setContent(String.format("恭喜%s和%s成为平台认证情侣", onBind.getSendNickName(), onBind.getReceiveNickName()));
                updateData(systemMsg);
                showBindAnim();
                LoveDayResponse qlBindMsg = new LoveDayResponse();
                qlBindMsg.setAvatar(onBind.getSendAvatar());
                qlBindMsg.setReceiverAvatar(onBind.getReceiveAvatar());
                qlBindMsg.setGender(onBind.getSendGender());
                qlBindMsg.setReceiverGender(onBind.getReceiveGender());
                qlBindMsg.setNickName(onBind.getSendNickName());
                qlBindMsg.setReceiverName(onBind.getReceiveNickName());
                qlBindMsg.setType(3);
                addQrList(qlBindMsg);
                break;
        }
    }


    /**
     * Socket reply callback. It holds the screen only weakly, so a late reply neither keeps a
     * closed screen alive nor touches it after destroy. Code 200 posts event 50004. Any other code
     * posts 15002 with the parsed error text.
     */
    private static class PomeloDataHandler implements OnDataHandler {


        private final WeakReference<XQRoomSpecialActivity> activityRef;

        private PomeloDataHandler(XQRoomSpecialActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }

        }
    }

    private CSDialog mCSDialog;

    /**
     * Static with a weak reference, so queued messages do not hold the screen. The card is
     * dismissed only while the screen is still alive.
     */
    private static class CardDismissHandler extends Handler {


        private final WeakReference<XQRoomSpecialActivity> activityRef;

        private CardDismissHandler(XQRoomSpecialActivity activity) {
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
}
