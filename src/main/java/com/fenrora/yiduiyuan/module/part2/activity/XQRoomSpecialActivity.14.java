package com.fenrora.yiduiyuan.module.part2.activity;

import android.Manifest;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApplyFriend;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.SpeakerRankResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.OSUtils;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.SoftInputManager;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.UserPreferDialog;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class XQRoomSpecialActivity extends BaseActivity implements UserView {

    // 数据源
    private ArrayList<ChatSpeaker> chatSpeakerList;

    private boolean autoToMic;//是否分享后自动上麦

    private long pressTime;//按下的时间

    private String rid;
    private String roomType;
    private EditText input_message;
    private boolean isForbidSpeak;
    private ArrayList<Gift> giftList;
    private UserPresenter userPresenter;

    private UserPreferDialog userPreferDialog;
    private RecommendHandler recommendHandler;
    private DialogHandler dialogHandler;
    private boolean applyed;
    private AlertDialog applyDialog;


    private void goToSpeaker() {
        // 从麦下到麦上
        try {
            // Position 0 of chatSpeakerList is skipped in every scan; only positions from 1 up are
            // mic slots.
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getUid()) && Preference.getString(this, "userId").equals(chatSpeakerList.get(i).getUid())) {
                    ToastUtil.show(this, "该用户已在麦上");
                    return;
                }
            }
            int index = -1;
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                // A slot counts as free when its streamId is empty, even if a uid is still set.
                // The first free slot wins.
                if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                ToastUtil.show(this, "麦上有人");
                return;
            }

            JSONObject reqMessage = new JSONObject();
            // The server counts slots from 0 but list position 0 is never a slot, so list position
            // 2 is sent as index 1.
            reqMessage.put("index", index - 1);
            XQApplication.getClient(this).request("hall.hallHandler.speaker", reqMessage.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:goToSpeaker " + message.getBodyJson());
                    BaseResponse ret = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (ret.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(14000));
                    } else {
                        // Every failed reply in this class is posted as 15002 with text from
                        // ParseErrorUtil.
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(ret.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }


    private void sendInvite(int index, int position, String userId, boolean isRefuseInvite) {
        try {
            JSONObject reqMessage = new JSONObject();
            reqMessage.put("index", index);
            reqMessage.put("speakerId", userId);
            Log.d("XQSpecial==", "sendInvite: " + reqMessage.toString());
            XQApplication.getClient(this).request("chat.chatHandler.speakerOne", reqMessage.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:sendInvite " + message.getBodyJson());
                    BaseResponse ret = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (ret.getCode() == 200) {
                        // Only the event type differs: 16003 marks a refused invite and 16000 a
                        // normal one. Both carry position so the receiver can find the row.
                        if (isRefuseInvite) {//如果是用户拒绝邀请上麦
                            EventBus.getDefault().post(new CustomEvent(16003, position));
                        } else {
                            EventBus.getDefault().post(new CustomEvent(16000, position));
                        }
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(ret.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }


    private void speakerOff(int index, String streamId) {
        // 下麦
        Log.d("XQSpecial==", "speakerOff: info==" + index + " and " + streamId);
        // An empty streamId means nothing is streaming on that slot, so no request is sent.
        if (FormatUtil.isEmpty(streamId)) {
            return;
        }
        try {
            JSONObject reqMessage = new JSONObject();
            reqMessage.put("index", index);
            // The unmic request passes the streamId as speakerId.
            reqMessage.put("speakerId", streamId);
            Log.d("XQSpecial==", "speakerOff: " + reqMessage.toString());
            XQApplication.getClient(this).request("chat.chatHandler.unspeakerOne", reqMessage.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:speakerOff " + message.getBodyJson());
                    BaseResponse ret = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (ret.getCode() != 200) {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(ret.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }


    private void getActiveNear() {
        try {
            JSONObject reqMessage = new JSONObject();
            reqMessage.put("rid", rid);
            // nextInt(40) + 20 gives an age from 20 to 59 inclusive on each call.
            int age = new Random().nextInt(40) + 20;
            reqMessage.put("age", age);

            Log.d("XQSpecial==", "getActiveNear:request== " + reqMessage.toString());

            // limit is added after the log line, so the logged request does not show it.
            reqMessage.put("limit", 50);

            XQApplication.getClient(this).request("hall.hallHandler.getNearby", reqMessage.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData: getActiveNear ==" + message.getBodyJson().toString());

                    EventBus.getDefault().post(new CustomEvent(11002, message));
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "getRoomList: " + e.getMessage() + e.getCause());
        }
    }


    private void getFamiliar() {
        userPresenter.getFamiliar(10051);
    }


    private void request3() {
        //首先动态申请权限，如果有权限执行下一步
        if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            // 申请上麦
            applySpeaker();
        } else {
            // Both permissions are needed before applying. Otherwise both are requested under code
            // 313, and applySpeaker is not called here.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 313);
        }
    }


    private void checkApplyCondition() {
        boolean isMicroing = false;//是否已在麦上
        for (int i = 1; i < chatSpeakerList.size(); i++) {
            // The user counts as on the mic when any slot's uid matches the stored userId. Slots
            // with an empty uid are skipped.
            if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getUid()) && chatSpeakerList.get(i).getUid().equals(Preference.getString(this, "userId"))) {
                isMicroing = true;
                break;
            }
        }
        if (isMicroing) {//如果用户本人已在麦上，无需申请
            ToastUtil.show(this, "已在麦上，无需申请");
            return;
        }

        // Blocks a second application while applyed is true; the mic check above runs first, so a
        // user already on the mic gets that message instead.
        if (applyed) {
            ToastUtil.show(this, "已发送过申请，无需重复申请");
            return;
        }


        // userGender 2 skips every counter and diamond check.
        if (Preference.getInt(this, "userGender") == 2) {//如果是女生,就直接免费上
            request3();
        } else {
            int diamond = Preference.getInt(this, "diamond");
            int speakerFree = Preference.getInt(this, "speakerFree");
            // Three free mic turns per counter: speakerFree 1 leaves 2, and speakerFree 3 or more
            // leaves 0 or less.
            int canFreeCount = 3 - speakerFree;
            int shareCount = Preference.getInt(this, "key_speaker_share_count");
            // Remaining share turns are the granted count minus those used, e.g. 5 granted and 2
            // used leaves 3.
            int canShareCount = shareCount - Preference.getInt(this, "speakerShare");

            if (canFreeCount > 0) {//如果有次数，就直接免费上
                request3();
            } else {
                if (canShareCount >0){//如果有分享次数
                    // Below 15 diamonds the user goes straight to sharing with no choice, and
                    // autoToMic records that the mic should follow the share.
                    if (diamond < 15) {//如果钻石不足，就直接跳转分享
                        autoToMic = true;
                        shareToMiniWX();
                    } else {//否则就弹框，然后处理
                        // The dialog is built once and reused, so its text keeps the shareCount
                        // read on the first build.
                        if (applyDialog == null) {
                            View dialog_apply = LayoutInflater.from(this).inflate(R.layout.dialog_apply, null);
                            View btn_cancel = dialog_apply.findViewById(R.id.dialog_apply_cancel);
                            TextView tv_content = dialog_apply.findViewById(R.id.tv_share_content);
                            tv_content.setText(String.format("你今天%s次免费上麦机会，是否选择免费申请", shareCount));
                            View btn_confirm = dialog_apply.findViewById(R.id.dialog_apply_confirm);
                            // The close icon only dismisses, without applying or sharing.
                            View iv_close = dialog_apply.findViewById(R.id.dialog_apply_close);
                            iv_close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (applyDialog != null) {
                                        applyDialog.dismiss();
                                    }
                                }
                            });
                            btn_cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Cancel still applies for the mic through request3, the same
                                    // call the other branches make. It does not just close the
                                    // dialog.
                                    request3();
                                    if (applyDialog != null) {
                                        applyDialog.dismiss();
                                    }
                                }
                            });
                            btn_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    autoToMic = true;
                                    shareToMiniWX();
                                    if (applyDialog != null) {
                                        applyDialog.dismiss();
                                    }
                                }
                            });


                            applyDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle).setView(dialog_apply).create();
                        }
                        applyDialog.show();

                    }
                }else {
                    // With no free turns and no share turns left, the apply goes ahead anyway, as
                    // for the free cases.
                    request3();
                }
            }
        }

    }


    private void applySpeaker() {
        // 上麦
        try {
            JSONObject reqMessage = new JSONObject();
            XQApplication.getClient(this).request("hall.hallHandler.speakerApply", reqMessage.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:applySpeaker " + message.getBodyJson());
                    BaseResponse ret = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (ret.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16001));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(ret.getError())));
                    }
                }
            });
        } catch (Exception e) {

        }
    }


    private void sendMessage() {
        // 发送消息
        long currentTimeMillis = System.currentTimeMillis();
        // Presses less than 1000 ms apart are dropped. pressTime moves on even when the send is
        // then refused for a ban or empty text.
        if (currentTimeMillis - pressTime < 1000) {
            return;
        } else {
            pressTime = currentTimeMillis;
        }
        long forbid_time = Preference.getLong(this, "key_forbid_time");
        // key_forbid_time is a wall-clock millisecond deadline. Once isForbidSpeak is set it stays
        // set, because this method never clears it.
        if (forbid_time > System.currentTimeMillis()) {
            isForbidSpeak = true;
        }
        if (isForbidSpeak) {
            ToastUtil.show(XQRoomSpecialActivity.this, "您在当前房间被禁言");
            return;
        } else {
            String message = input_message.getText().toString();
            // Text of any non-zero length is sent, including whitespace only.
            if (message.length() == 0) {
                Toast.makeText(XQRoomSpecialActivity.this, "请输入要发送的消息", Toast.LENGTH_SHORT).show();
            } else {
                // 发送消息的时候收起键盘
                SoftInputManager.hideSoftInput(XQRoomSpecialActivity.this, input_message);

                try {
                    JSONObject reqMessage = new JSONObject();
                    reqMessage.put("content", message);
                    Log.d("XQSpecial==", "sendMessage: " + reqMessage.toString());
                    XQApplication.getClient(this).request("chat.chatHandler.send", reqMessage.toString(), new OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message message) {
                            Log.d("XQSpecial==", "onData:sendMessage " + message.getBodyJson());
                            BaseResponse ret = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                            if (ret.getCode() == 200) {
                                EventBus.getDefault().post(new CustomEvent(16002, message));
                            } else {
                                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(ret.getError())));
                            }

                        }
                    });
                } catch (Exception e) {

                }


            }
        }
    }


    private void sendInviteFromOutSide(ArrayList<String> stringArrayList) {
        try {
            JSONObject reqMessage = new JSONObject();
            reqMessage.put("roomType", roomType);
            JSONArray userArray = new JSONArray();
            // An empty list still sends a request, with an empty invitedUids array.
            for (String s : stringArrayList) {
                userArray.put(s);
            }
            reqMessage.put("invitedUids", userArray);
            Log.d("XQSpecial==", "sendInvite: " + reqMessage.toString());
            XQApplication.getClient(this).request("chat.chatHandler.chooseInvite", reqMessage.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:sendInvite " + message.getBodyJson());
                    BaseResponse ret = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (ret.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16000));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(ret.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }


    private void changeType(int what) {

        if (recommendHandler == null) {
            return;
        }
    }


    private void parseDialogUserInfoPrefer(Object object) {
        // Only a MainPageResponse fills the dialog; any other object is ignored and leaves the
        // timer alone.
        if (object instanceof MainPageResponse) {
            if (dialogHandler != null) {
                // Clears the pending auto-close message first, so the close timer from an earlier
                // dialog cannot shut this new one early.
                dialogHandler.removeCallbacksAndMessages(null);
            }
            userPreferDialog.setDataAndEvent(object, new UserPreferDialog.OnClickEvent() {
                @Override
                public void onConfirm(Object o) {
                    if (o instanceof CustomEvent) {
                        CustomEvent event = (CustomEvent) o;
                        switch (event.getType()) {
                            case 17007:
                                // Event 17007 sends 50 of gift 100, and 17008 sends one of gift
                                // 34. The uid comes from the event content.
                                sendPreferGift(100, event.getContent(), 50);
                                break;
                            case 17008:
                                sendPreferGift(34, event.getContent(), 1);
                                break;
                            case 17002:
                                UserDetailPageActivity.startActivity(XQRoomSpecialActivity.this, event.getContent());
                                break;
                        }
                    }
                }

            });
            // Restarts the auto-close as what 0 after 10 seconds. The friend-request dialog waits
            // 20 seconds instead.
            if (dialogHandler != null) {
                dialogHandler.sendEmptyMessageDelayed(0, 10000);
            }
        }
    }


    private void parseApplyFriend(ActionApplyFriend actionApplyFriend) {
        if (dialogHandler != null) {
            dialogHandler.removeCallbacksAndMessages(null);
        }
        userPreferDialog.setDataAndEvent(actionApplyFriend, new UserPreferDialog.OnClickEvent() {
            @Override
            public void onConfirm(Object o) {
                if (o instanceof CustomEvent) {
                    CustomEvent event = (CustomEvent) o;
                    switch (event.getType()) {
                        case 17003:
                            userPresenter.friendAgree(event.getContent());
                            break;

                        case 17002:
                            UserDetailPageActivity.startActivity(XQRoomSpecialActivity.this, event.getContent());
                            break;

                    }
                }
            }

        });
        if (dialogHandler != null) {
            dialogHandler.sendEmptyMessageDelayed(0, 20000);
        }
    }


    private void sendPreferGift(int giftId, String uid, int giftAmount) {
        try {
            JSONObject reqMessage = new JSONObject();
            reqMessage.put("receiverId", uid);
            reqMessage.put("giftId", giftId);
            reqMessage.put("giftAmount", giftAmount);
            reqMessage.put("giftCurType", "diamond");
            Log.d("XQSpecial==", "sendPreferGift: " + reqMessage.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendGift", reqMessage.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:sendGift " + message.getBodyJson());
                    BaseResponse ret = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    // The local diamond balance changes only after the server returns 200.
                    if (ret.getCode() == 200) {
                        // Gift 100 costs one diamond per unit, so giftAmount 50 takes 50 off the
                        // local balance.
                        if (giftId == 100) {
                            int diamond = Preference.getInt(XQRoomSpecialActivity.this, "diamond");
                            Preference.saveInt(XQRoomSpecialActivity.this, "diamond", diamond - giftAmount * 1);
                        } else {
                            // 只有在礼物列表中找到该礼物时才扣钻石
                            for (Gift gift : giftList) {
                                if (gift.getId() == giftId) {
                                    int diamond = Preference.getInt(XQRoomSpecialActivity.this, "diamond");
                                    Preference.saveInt(XQRoomSpecialActivity.this, "diamond", diamond - gift.getDiamond());
                                    break;
                                }
                            }
                        }
                        EventBus.getDefault().post(new CustomEvent(16004, message));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(ret.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "sendGift: " + e.getMessage() + e.getCause());
        }
    }


    private void hideCustomDialog() {
        if (userPreferDialog != null && userPreferDialog.isShowing()) {
            userPreferDialog.dismiss();
        }
    }

    private void updateSpeakerRanks(String streamName, int position, boolean isInit) {
        // 求贡献排行榜
        if (FormatUtil.isEmpty(streamName)) {
            return;
        }
        if (isInit) {
            // Every "xq" in the name is removed, not only a prefix: "xq123" becomes "123". isInit
            // picks event 16016 or 16017.
            getSpeakerRank(16016, position, streamName.replace("xq", ""));
        } else {
            getSpeakerRank(16017, position, streamName.replace("xq", ""));
        }

    }

    private void getSpeakerRank(int eventType, int position, String streamName) {
        if (FormatUtil.isEmpty(streamName)) {
            return;
        }
        try {
            JSONObject reqMessage = new JSONObject();
            reqMessage.put("speakerId", streamName);
            XQApplication.getClient(this).request("chat.chatHandler.speakerRank", reqMessage.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData: getSpeakerRank ==" + message.getBodyJson().toString());

                    // The reply is passed on raw with its eventType and position, and is parsed
                    // later by whoever handles the event.
                    EventBus.getDefault().post(new CustomEvent(eventType, position, message));
                }
            });
        } catch (Exception e) {

        }
    }


    private void parseSpeakerRank(int eventType, int position, PomeloMessage.Message message, boolean isInit) {
        SpeakerRankResponse rankResponse = new Gson().fromJson(message.getBodyJson().toString(), SpeakerRankResponse.class);
        updateRankAvatarByIndex(position, rankResponse.getSpeakerRanks());
        if (isInit) {
            // position indexes chatSpeakerList directly, so it must still be a valid index when
            // the rank reply arrives.
            updateRanksList(chatSpeakerList.get(position).getStreamName(), rankResponse);
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive. Messages arriving after
     * destroy are dropped.
     */
    private static class RecommendHandler extends Handler {
        private WeakReference<XQRoomSpecialActivity> weakReference;

        private RecommendHandler(XQRoomSpecialActivity roomActivity) {
            this.weakReference = new WeakReference<>(roomActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XQRoomSpecialActivity activity = weakReference.get();
            if (activity != null && !activity.isDestroyed()) {
                // The what codes run in a cycle, 600000, 60000, 300000 and back to 600000, each
                // passing the next value to changeType.
                switch (msg.what) {
                    case 600000:
                        activity.changeType(60000);
                        break;
                    case 60000:
                        activity.changeType(300000);
                        break;
                    case 300000:
                        activity.changeType(600000);
                        break;
                }
            }
        }
    }

    /**
     * Same weak hold as RecommendHandler. Success posts 50004, and failure posts 15002 with the
     * parsed error text.
     */
    private static class PomeloDataHandler implements OnDataHandler {
        private WeakReference<XQRoomSpecialActivity> weakReference;

        private PomeloDataHandler(XQRoomSpecialActivity baseActivity) {
            this.weakReference = new WeakReference<>(baseActivity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (weakReference.get() != null && !weakReference.get().isDestroyed()) {
                BaseResponse ret = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                if (ret.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(ret.getError())));
                }
            }
        }
    }
}
