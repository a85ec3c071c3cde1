package com.fenrora.yiduiyuan.module.part2.activity;
import android.content.DialogInterface;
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
import com.fenrora.yiduiyuan.adapter.YDY_AngelRankAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.AngelRankResponse;
import com.fenrora.yiduiyuan.response.shortResponse.SpeakerHeartResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApply;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApplyFriend;
import com.fenrora.yiduiyuan.response.socketResponse.ActionForbid;
import com.fenrora.yiduiyuan.response.socketResponse.ActionInvite;
import com.fenrora.yiduiyuan.response.socketResponse.ActionKick;
import com.fenrora.yiduiyuan.response.socketResponse.ActionLeave;
import com.fenrora.yiduiyuan.response.socketResponse.ActionMute;
import com.fenrora.yiduiyuan.response.socketResponse.ActionOnAngelBind;
import com.fenrora.yiduiyuan.response.socketResponse.ActionOnBind;
import com.fenrora.yiduiyuan.response.socketResponse.ActionQLBindMsg;
import com.fenrora.yiduiyuan.response.socketResponse.ActionRoomDestroy;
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
 * Room screen that reacts to socket broadcasts posted on EventBus. Seat 0 of chatSpeakerList is
 * the owner; seats 1 to 6 are the six guest seats.
 */
public class XQRoomAngelActivity extends BaseActivity implements UserView {

    private ZegoLiveRoom zegoLiveRoom;
    private boolean isInRoom;
    private boolean isForbidSpeak;//是否已经被禁言 默认false

    private Gift diamondGift;
    private Gift bdGift;

    private ArrayList<SpeakerHeartResponse> heartList;
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private boolean isOwner;
    private EditText input_message;

    private ArrayList<AngelRankResponse> rankList;
    private YDY_AngelRankAdapter YDYAngelRankAdapter;

    private ImageView anchor_mic_guest1, anchor_mic_guest2, anchor_mic_guest3, anchor_mic_guest4, anchor_mic_guest5,
            anchor_mic_guest6;
    private TextView anchor_name_guest1_heart, anchor_name_guest2_heart, anchor_name_guest3_heart,
            anchor_name_guest4_heart, anchor_name_guest5_heart, anchor_name_guest6_heart;
    private TextView tv_tag2;
    private View btn_angel_set;
    private AlertDialog destroyDialog, inviteDialog;

    private AlertDialog qlBindDialog;
    private TextView tv_ql_title;
    private TextView tv_ql_title_sub;
    private ImageView iv_ql_icon;
    private String sendUid;

    /**
     * The broadcast handler only ever raises this from 0 to 1, so a red packet rain is counted
     * once however many times the flag arrives.
     */
    private int redRainCount;
    private ImageView iv_angel1;
    private TextView tv_angel1;
    private ImageView iv_angel2;
    private TextView tv_angel2;
    private ArrayList<Gift> allGiftList;
    private CSDialog mCSDialog;

    /**
     * Each holds the body of the most recent bind broadcast and is overwritten by the next one.
     */
    private ActionOnBind onBind;
    private ActionOnAngelBind onAngelBind;

    /**
     * Static with a weak reference so a pending socket reply does not keep a finished activity in
     * memory.
     */
    private static class ResponseDataHandler implements OnDataHandler {
        private WeakReference<XQRoomAngelActivity> activityRef;

        private ResponseDataHandler(XQRoomAngelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message msg) {
            // Replies that arrive after the activity is gone or destroyed are dropped without
            // posting any event.
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            // Only the code and error of the reply are read here.
            BaseResponse response = new Gson().fromJson(msg.getBodyJson().toString(), BaseResponse.class);
            // Only code 200 counts as success; any other code posts the parsed error text instead.
            if (response.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50004));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }
        }
    }

    /**
     * Runs on the main thread because most branches touch views directly. Each route parses the
     * body into its own response class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBroadCast(PomeloMessage.Message msg) {

        Log.d("XQRoomAngelActivity==", "onBroadCast: " + msg.getBodyJson() + " route==" + msg.getRoute());
        switch (msg.getRoute()) {
            case "onAdd":  //加入房间
                ChatMessage chatMessage = new Gson().fromJson(msg.getBodyJson().toString(), ChatMessage.class);

                //隐身麦位不显示进房
                if (!FormatUtil.isEmpty(chatMessage.getSpeakerHide()) && "2".equals(chatMessage.getSpeakerHide())) {
                    break;
                }

                // Message types set in this handler: 4 for entries, 2 for public chat, 6 for
                // system lines and 3 for gifts.
                chatMessage.setMessageType(4);
                updateData(chatMessage);
                addUser(chatMessage);

                // Only entries that carry an enterId are added to the angel list.
                if (FormatUtil.isNotEmpty(chatMessage.getEnterId())) {
                    addAngelToList(chatMessage);
                }


                break;
            case "onLeave": //离开房间
                ActionLeave actionLeave = new Gson().fromJson(msg.getBodyJson().toString(), ActionLeave.class);
                // Leave broadcasts with no body or no uid are ignored.
                if (actionLeave != null && actionLeave.getUid() != null) {
                    removeUser(actionLeave.getUid());
                }
                break;
            case "onMessage"://公聊
                chatMessage = new Gson().fromJson(msg.getBodyJson().toString(), ChatMessage.class);
                if (FormatUtil.isNotEmpty(chatMessage.getType()) && "system".equals(chatMessage.getType())) {
                    chatMessage.setMessageType(6);
                } else {
                    chatMessage.setMessageType(2);
                }
                updateData(chatMessage);
                break;
            case "onUnspeaker"://下麦
                break;
            case "onWorld"://全服通知
                break;
            case "onPrivate"://用户私聊
                break;
            case "onGift"://送礼物
                chatMessage = new Gson().fromJson(msg.getBodyJson().toString(), ChatMessage.class);
                Log.d("XQRoomAngelActivity==", "onBroadCast: onGift" + chatMessage.toString());
                chatMessage.setMessageType(3);


                // Name and icon are looked up in this order: diamondGift, then bdGift, then the
                // first match in allGiftList. If nothing matches, the fields keep whatever the
                // broadcast held.
                if (diamondGift != null && chatMessage.getGiftId() == diamondGift.getId()) {
                    chatMessage.setGiftName(diamondGift.getName());
                    chatMessage.setGiftIcon(diamondGift.getImg());
                } else if (bdGift != null && chatMessage.getGiftId() == bdGift.getId()) {
                    chatMessage.setGiftName(bdGift.getName());
                    chatMessage.setGiftIcon(bdGift.getImg());
                } else if (allGiftList != null) {
                    for (Gift gift : allGiftList) {
                        if (gift.getId() == chatMessage.getGiftId()) {
                            chatMessage.setGiftName(gift.getName());
                            chatMessage.setGiftIcon(gift.getImg());
                            break;
                        }
                    }
                }
                // The same message feeds the chat list, updateSY and the gift list, in that order.
                updateData(chatMessage);
                updateSY(chatMessage);
                addGiftToList(chatMessage);
                break;
            case "onUnspeakerOne": //主播下麦
                ActionSpeakerOff actionSpeakerOffOne = new Gson().fromJson(msg.getBodyJson().toString(), ActionSpeakerOff.class);
                speakerOff(actionSpeakerOffOne);
                break;
            case "onSpeakerOne"://主播上麦
                ActionSpeakerOn actionSpeakerOnOne = new Gson().fromJson(msg.getBodyJson().toString(), ActionSpeakerOn.class);
                speakerOn(actionSpeakerOnOne);
                break;
            case "onForbid"://禁言
                Log.d("XQRoomAngelActivity==", "onBroadCast:onForbid== " + msg.getBodyJson());
                ActionForbid actionForbid = new Gson().fromJson(msg.getBodyJson().toString(), ActionForbid.class);
                // Only a forbid aimed at the current user acts. Nothing in this handler enables
                // the input again.
                if (actionForbid.getUid().equals(Preference.getString(this, "userId"))) {
                    isForbidSpeak = true;
                    input_message.setEnabled(false);
                    ToastUtil.show(this, "您在当前房间被禁言");
                }
                break;
            case "onKickRoom"://踢出房间
                ActionKick actionKick = new Gson().fromJson(msg.getBodyJson().toString(), ActionKick.class);
                // Kicks aimed at other users are ignored; the current user leaves this screen.
                if (actionKick.getUid().equals(Preference.getString(this, "userId"))) {
                    Toast.makeText(this, "您已被踢出房间", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case "onApply"://申请好友
                final ActionApplyFriend applyFriend = new Gson().fromJson(msg.getBodyJson().toString(), ActionApplyFriend.class);
                parseApplyFriend(applyFriend);
                break;
            case "onGoldLevelUp":
                ActionUpdate actionUpdate = new Gson().fromJson(msg.getBodyJson().toString(), ActionUpdate.class);
                // Only matchmaker "3" reacts. The dialog is created once and reused, and its click
                // listener is replaced on every such broadcast.
                if (FormatUtil.isNotEmpty(actionUpdate.getMatchmaker()) && "3".equals(actionUpdate.getMatchmaker())) {
                    EventBus.getDefault().post(new CustomEvent(20023));

                    if (mCSDialog == null) {
                        mCSDialog = new CSDialog(this, R.style.UserPreferDialogStyle);
                    }
                    mCSDialog.setDataAndEvent(new CSDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(int clickType) {


                        }
                    });
                    break;
                }
                break;
            case "onInviteGuest":
                // Invites received while not in the room are dropped without a dialog.
                if (!isInRoom) {
                    return;
                }
                final ActionInvite applyInvite = new Gson().fromJson(msg.getBodyJson().toString(), ActionInvite.class);
                StringBuilder inviteSB = new StringBuilder();
                if (applyInvite.getGender() == 2) {
                    inviteSB.append("红娘");
                } else {
                    inviteSB.append("月老");
                }
                inviteSB.append(applyInvite.getNickName());
                inviteSB.append("邀请您来上麦");
                if (Preference.getInt(this, "userGender") != 2) {
                    // Users whose gender is not 2 get three free turns. With speakerFree at 0, 1
                    // or 2 the free note shows, for example 3 - 2 = 1 > 0. From 3 on, the 15-heart
                    // cost note shows.
                    if (3 - Preference.getInt(this, "speakerFree") > 0) {
                        inviteSB.append("（本次免费）");
                    } else {
                        inviteSB.append("（上麦需要消耗15爱心）");
                    }
                }

                // The dialog and its message are built once and then reused, so inviteSB only sets
                // the text when the dialog is first created.
                if (inviteDialog == null) {
                    inviteDialog = new AlertDialog.Builder(this).setTitle("提示")
                            .setMessage(inviteSB.toString())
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
                            })
                            .setCancelable(false)
                            .create();
                }

                // A repeated invite never opens a second dialog while one is already showing.
                if (!inviteDialog.isShowing()) {
                    inviteDialog.show();
                }
                break;
            case "onRoomDestroy"://房间销毁
                ActionRoomDestroy actionRoomDestroy = new Gson().fromJson(msg.getBodyJson().toString(), ActionRoomDestroy.class);
                // The score line and destroyDialog show only when the current user appears in
                // ranks, and destroyDialog must already exist at that point. Event 15006 is posted
                // either way.
                if (actionRoomDestroy.getRanks() != null && actionRoomDestroy.getRanks().size() > 0) {
                    for (int i = 0; i < actionRoomDestroy.getRanks().size(); i++) {
                        ActionRoomDestroy.Rank rank = actionRoomDestroy.getRanks().get(i);
                        if (Preference.getString(this, "userId").equals(rank.getUid())) {
                            tv_tag2.setText(String.format("恭喜你在本次七人天使场获得积分：%s分", rank.getScore()));
                            destroyDialog.show();
                            break;
                        }
                    }
                }

                EventBus.getDefault().post(new CustomEvent(15006));
                break;
            case "onSpeaker"://上麦
                actionSpeakerOnOne = new Gson().fromJson(msg.getBodyJson().toString(), ActionSpeakerOn.class);
                speakerOn(actionSpeakerOnOne);
                break;
            case "onSpeakerApply"://申请上麦
                final ActionApply applySpeaker = new Gson().fromJson(msg.getBodyJson().toString(), ActionApply.class);
                addApply(applySpeaker);
                break;
            case "onLook":
                break;
            case "onAuto":
                break;
            case "onRoomTopAvatar"://爱心值、天使值
                Log.d("XQRoomAngelActivity==", "onBroadCast: onRoomTopAvatar" + msg.getBodyJson().toString());
                ActionRoomTopAvatar roomTopAvatar = new Gson().fromJson(msg.getBodyJson().toString(), ActionRoomTopAvatar.class);

                if (roomTopAvatar.isRedPacketRain()) { //红包雨
                    if (redRainCount == 0) {
                        redRainCount++;
                    }
                }

                if (roomTopAvatar.getAngelInfos() != null) {
                    try {
                        // angelInfos maps each uid key to an object holding topUid, nickName,
                        // avatar, gender and totalAmount. Any error ends this block silently,
                        // keeps the entries already updated, and the later sections still run.
                        JSONObject jObj = new JSONObject(roomTopAvatar.getAngelInfos().toString());
                        Iterator<String> keys = jObj.keys();
                        while (keys.hasNext()) {
                            String topUid = keys.next();

                            if (FormatUtil.isNotEmpty(topUid) && jObj.optJSONObject(topUid) != null) {
                                JSONObject jObj2 = jObj.optJSONObject(topUid);


                                SpeakerHeartResponse heartResponse = new SpeakerHeartResponse();
                                heartResponse.setUid(topUid);
                                heartResponse.setTopUid(jObj2.optString("topUid"));
                                heartResponse.setNickName(jObj2.optString("nickName"));
                                heartResponse.setAvatar(jObj2.optString("avatar"));
                                heartResponse.setGender(jObj2.optInt("gender"));
                                heartResponse.setTotalAmount(jObj2.optInt("totalAmount"));

                                // Replaces the older entry for the same uid, so heartList keeps
                                // one entry per uid, with the newest at the end. The loop breaks
                                // right after the removal, so the index loop stays valid.
                                for (int i = 0; i < heartList.size(); i++) {
                                    SpeakerHeartResponse heartResponse1 = heartList.get(i);
                                    if (topUid.equals(heartResponse1.getUid())) {
                                        heartList.remove(heartResponse1);
                                        break;
                                    }
                                }

                                heartList.add(heartResponse);
                            }

                        }


                        // Starts at 1 to skip the owner seat. Seats 1 to 6 map to the six guest
                        // heart labels. Empty seats, and uids with no heart entry, keep their old
                        // text.
                        for (int i = 1; i < chatSpeakerList.size(); i++) {
                            ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                            if (FormatUtil.isNotEmpty(chatSpeaker.getUid())) {
                                for (int j = 0; j < heartList.size(); j++) {
                                    SpeakerHeartResponse heartResponse = heartList.get(j);

                                    if (FormatUtil.isNotEmpty(heartResponse.getUid()) && chatSpeaker.getUid().equals(heartResponse.getUid())) {
                                        switch (i) {
                                            case 1:
                                                anchor_name_guest1_heart.setText(String.format("%s", heartResponse.getTotalAmount()));
                                                break;
                                            case 2:
                                                anchor_name_guest2_heart.setText(String.format("%s", heartResponse.getTotalAmount()));
                                                break;
                                            case 3:
                                                anchor_name_guest3_heart.setText(String.format("%s", heartResponse.getTotalAmount()));
                                                break;
                                            case 4:
                                                anchor_name_guest4_heart.setText(String.format("%s", heartResponse.getTotalAmount()));
                                                break;
                                            case 5:
                                                anchor_name_guest5_heart.setText(String.format("%s", heartResponse.getTotalAmount()));
                                                break;
                                            case 6:
                                                anchor_name_guest6_heart.setText(String.format("%s", heartResponse.getTotalAmount()));
                                                break;
                                        }
                                        break;
                                    }
                                }
                            }


                        }

                    } catch (Exception e) {
                    }


                }

                // A null list leaves the ranking as it is; an empty list clears it.
                if (roomTopAvatar.getAngelSends() != null) {


                    rankList.clear();
                    YDYAngelRankAdapter.notifyDataSetChanged();
                    if (roomTopAvatar.getAngelSends().size() > 0) {
                        rankList.addAll(roomTopAvatar.getAngelSends());
                        YDYAngelRankAdapter.notifyDataSetChanged();
                    }
                }

                // The set button shows only for the owner while the status is "2". An empty status
                // leaves the current visibility unchanged.
                if (FormatUtil.isNotEmpty(roomTopAvatar.getAngelStauts())) {
                    if (isOwner && "2".equals(roomTopAvatar.getAngelStauts())) {
                        btn_angel_set.setVisibility(View.VISIBLE);
                    } else {
                        btn_angel_set.setVisibility(View.GONE);

                    }

                }

                // "owner" maps to seat 0 and "speakerN" to seat N + 1, so chatSpeakerList needs at
                // least seven entries for "speaker5".
                if (FormatUtil.isNotEmpty(roomTopAvatar.getType())) {
                    switch (roomTopAvatar.getType()) {
                        case "owner":  //房主上麦
                            updateSpeakerRanks(chatSpeakerList.get(0).getStreamId(), 0, false);
                            break;
                        case "speaker0"://1嘉宾上麦
                            updateSpeakerRanks(chatSpeakerList.get(1).getStreamId(), 1, false);
                            break;

                        case "speaker1"://2嘉宾上麦
                            updateSpeakerRanks(chatSpeakerList.get(2).getStreamId(), 2, false);
                            break;
                        case "speaker2"://3嘉宾上麦
                            updateSpeakerRanks(chatSpeakerList.get(3).getStreamId(), 3, false);
                            break;
                        case "speaker3"://4嘉宾上麦
                            updateSpeakerRanks(chatSpeakerList.get(4).getStreamId(), 4, false);
                            break;
                        case "speaker4"://5嘉宾上麦
                            updateSpeakerRanks(chatSpeakerList.get(5).getStreamId(), 5, false);
                            break;

                        case "speaker5"://6嘉宾上麦
                            updateSpeakerRanks(chatSpeakerList.get(6).getStreamId(), 6, false);
                            break;

                    }
                }

                break;

            case "onLoveDay":

                LoveDayResponse loveDayResponse = new Gson().fromJson(msg.getBodyJson().toString(), LoveDayResponse.class);
                addQrList(loveDayResponse);
                break;
            case "onLoveApply"://客户端收到申请绑定消息 show dialog


                ActionQLBindMsg actionQLBindMsg = new Gson().fromJson(msg.getBodyJson().toString(), ActionQLBindMsg.class);
                tv_ql_title.setText(actionQLBindMsg.getNickName());
                tv_ql_title_sub.setText(String.format("ID:%s", actionQLBindMsg.getUid()));
                // Kept in a field so it outlives this broadcast.
                sendUid = actionQLBindMsg.getUid();

                String avatar = actionQLBindMsg.getAvatar();
                if (FormatUtil.isNotEmpty(avatar)) {
                    // A value that starts with "http" is used as a full address; anything else is
                    // appended to the avatar base path. With no avatar, gender 2 gets default_girl
                    // and any other value gets default_boy.
                    if (avatar.startsWith("http")) {
                        ImageUtil.showImg(this, avatar, iv_ql_icon, true);
                    } else {
                        ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + avatar, iv_ql_icon, true);
                    }
                } else {
                    if (actionQLBindMsg.getGender() == 2) {
                        ImageUtil.showImg(this, R.drawable.default_girl, iv_ql_icon, true);
                    } else {
                        ImageUtil.showImg(this, R.drawable.default_boy, iv_ql_icon, true);
                    }
                }

                // The dialog views are filled even when qlBindDialog is null; in that case nothing
                // is shown.
                if (qlBindDialog != null) {
                    qlBindDialog.show();
                }

                break;
            case "onLoveBind"://绑定情侣成功


                // Kept in a field. A system line (type 6) announces the couple, and a type 3 entry
                // built from the same names and avatars goes to the love list.
                onBind = new Gson().fromJson(msg.getBodyJson().toString(), ActionOnBind.class);
                ChatMessage chatMessageBindMsg = new ChatMessage();
                chatMessageBindMsg.setMessageType(6);
                chatMessageBindMsg.setContent(String.format("恭喜%s和%s成为平台认证情侣", onBind.getSendNickName(), onBind.getReceiveNickName()));
                updateData(chatMessageBindMsg);
                showBindAnim();

                LoveDayResponse loveDayBindResponse = new LoveDayResponse();

                loveDayBindResponse.setAvatar(onBind.getSendAvatar());
                loveDayBindResponse.setReceiverAvatar(onBind.getReceiveAvatar());
                loveDayBindResponse.setGender(onBind.getSendGender());
                loveDayBindResponse.setReceiverGender(onBind.getReceiveGender());
                loveDayBindResponse.setNickName(onBind.getSendNickName());
                loveDayBindResponse.setReceiverName(onBind.getReceiveNickName());
                loveDayBindResponse.setType(3);
                addQrList(loveDayBindResponse);

                break;
            case "onAngelBind"://天使、用户 绑定成功

                onAngelBind = new Gson().fromJson(msg.getBodyJson().toString(), ActionOnAngelBind.class);

                // An empty status can never equal "2", so this hides the owner's button only when
                // the status is empty.
                if (FormatUtil.isEmpty(onAngelBind.getAngelStatus()) && !"2".equals(onAngelBind.getAngelStatus())) {
                    if (isOwner) {
                        btn_angel_set.setVisibility(View.GONE);
                    }

                }

                // Avatars follow the same rule as the bind request: a full address if it starts
                // with "http", otherwise appended to the base path, and a default by gender when
                // empty.
                if (FormatUtil.isNotEmpty(onAngelBind.getTopAvatar())) {
                    if (onAngelBind.getTopAvatar().startsWith("http")) {
                        ImageUtil.showImg(this, onAngelBind.getTopAvatar(), iv_angel1, true);
                    } else {
                        ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + onAngelBind.getTopAvatar(), iv_angel1, true);
                    }
                } else {
                    if (onAngelBind.getTopGender() == 2) {
                        ImageUtil.showImg(this, R.drawable.default_girl, iv_angel1, true);
                    } else {
                        ImageUtil.showImg(this, R.drawable.default_boy, iv_angel1, true);
                    }
                }

                if (FormatUtil.isNotEmpty(onAngelBind.getAngelAvatar())) {
                    if (onAngelBind.getAngelAvatar().startsWith("http")) {
                        ImageUtil.showImg(this, onAngelBind.getAngelAvatar(), iv_angel2, true);
                    } else {
                        ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + onAngelBind.getAngelAvatar(), iv_angel2, true);
                    }
                } else {
                    if (onAngelBind.getAngelGender() == 2) {
                        ImageUtil.showImg(this, R.drawable.default_girl, iv_angel2, true);
                    } else {
                        ImageUtil.showImg(this, R.drawable.default_boy, iv_angel2, true);
                    }
                }

                // Both names are shortened with FormatUtil.subString and a limit of 3.
                tv_angel1.setText(FormatUtil.subString(onAngelBind.getTopNickName(), 3));
                tv_angel2.setText(FormatUtil.subString(onAngelBind.getAngelNickName(), 3));


                showAngelAnim();

                break;
            case "onCollectCard"://送礼物成功获取卡牌
                CardCollectResponse cardCollectResponse = new Gson().fromJson(msg.getBodyJson().toString(), CardCollectResponse.class);
                showCardCollect(cardCollectResponse.getCardId());
                break;
            case "onSpeakerMute"://嘉宾麦克风静音状态
                ActionMute actionMute = new Gson().fromJson(msg.getBodyJson().toString(), ActionMute.class);
                // The broadcast counts guests from 0, so the seat is index + 1. An index outside 0
                // to 5 changes no icon, and an index past the list size throws here.
                String muteUid = chatSpeakerList.get(actionMute.getIndex() + 1).getUid();
                switch (actionMute.getIndex()) {
                    case 0:
                        anchor_mic_guest1.setImageResource(actionMute.isMute() ? R.drawable.mic_mute_new : R.drawable.mic_new);
                        break;
                    case 1:
                        anchor_mic_guest2.setImageResource(actionMute.isMute() ? R.drawable.mic_mute_new : R.drawable.mic_new);
                        break;
                    case 2:
                        anchor_mic_guest3.setImageResource(actionMute.isMute() ? R.drawable.mic_mute_new : R.drawable.mic_new);
                        break;
                    case 3:
                        anchor_mic_guest4.setImageResource(actionMute.isMute() ? R.drawable.mic_mute_new : R.drawable.mic_new);
                        break;
                    case 4:
                        anchor_mic_guest5.setImageResource(actionMute.isMute() ? R.drawable.mic_mute_new : R.drawable.mic_new);
                        break;
                    case 5:
                        anchor_mic_guest6.setImageResource(actionMute.isMute() ? R.drawable.mic_mute_new : R.drawable.mic_new);
                        break;
                }
                //自己被静音时同步本地麦克风
                if (FormatUtil.isNotEmpty(muteUid) && muteUid.equals(Preference.getString(this, "userId"))) {
                    // Receives the inverse of the mute flag, so unmuting turns the local
                    // microphone back on.
                    zegoLiveRoom.enableMic(!actionMute.isMute());
                }
                break;

        }

    }

}
