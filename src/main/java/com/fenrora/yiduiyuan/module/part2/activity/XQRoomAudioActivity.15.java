package com.fenrora.yiduiyuan.module.part2.activity;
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

public class XQRoomAudioActivity extends BaseActivity implements UserView {
    private DialogHandler dialogHandler;
    private UserPresenter userPresenter;
    private ArrayList<Gift> giftList;
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private UserPreferDialog userPreferDialog;
    private boolean applyed;
    private boolean isForbidSpeak;

    private long pressTime;

    private EditText input_message;
    private String indexBtn;
    private String rid;
    private String roomType;
    private AlertDialog applyDialog;
    private boolean autoToMic;


    /**
     * The activity is held weakly so a pending socket reply does not keep a finished activity in
     * memory. Replies that arrive after destroy are dropped without posting any event.
     */
    private static class RoomDataHandler implements OnDataHandler {
        private WeakReference<XQRoomAudioActivity> activityRef;

        private RoomDataHandler(XQRoomAudioActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            if (baseResponse.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50004));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
            }
        }
    }

    private void leaveRoom() {
        try {
            JSONObject data = new JSONObject();
            XQApplication.getClient(this).request("connector.entryHandler.leaveRoom", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:leaveRoom " + message.getBodyJson().toString());
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
        // disconnect runs right after the request is issued, even when building or sending it
        // threw. It does not wait for the leaveRoom reply.
        disconnect();
    }

    private void request4() {
        if (OSUtils.hasPermission(this, "android.permission.CAMERA") && OSUtils.hasPermission(XQRoomAudioActivity.this, "android.permission.RECORD_AUDIO")) {
            goToSpeaker();
        } else {
            String[] requestArr = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
            // Request code 314 marks a take-the-mic attempt, and 313 marks an apply. Both need
            // camera and audio permission.
            ActivityCompat.requestPermissions(this, requestArr, 314);
        }
    }

    private void checkSpeakerStatus() {
        request4();
    }

    /**
     * 获取麦上空位
     *
     * @return 位置
     */
    private int getEmptyIndex() {
        int emptyIndex = -1;
        if ("3".equals(roomType)) {
            // In room type "3" the single slot at list index 1 belongs to gender value 1, and
            // other users search from index 2. Other room types give that slot to gender value 2.
            if (Preference.getInt(this, "userGender") == 1) {
                if (FormatUtil.isEmpty(chatSpeakerList.get(1).getStreamId())) {
                    emptyIndex = 1;
                }
            } else {
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                        emptyIndex = i;
                        break;
                    }
                }
            }
        } else {
            if (Preference.getInt(this, "userGender") == 2) {
                if (FormatUtil.isEmpty(chatSpeakerList.get(1).getStreamId())) {
                    emptyIndex = 1;
                }
            } else {
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                        emptyIndex = i;
                        break;
                    }
                }
            }
        }
        // The returned index is one less than the list index, because list position 0 is never a
        // seat candidate. A free slot at list index 3 returns 2, and when no free slot is found
        // the result is -2, not -1.
        return emptyIndex - 1;
    }

    /**
     * 上麦
     */
    private void goToSpeaker() {
        try {
            // Index 0 is skipped both in this check for whether the user is already seated and in
            // the search for a free slot.
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getUid())
                        && Preference.getString(this, "userId").equals(chatSpeakerList.get(i).getUid())) {
                    ToastUtil.show(this, "该用户已在麦上");
                    return;
                }
            }
            int emptyIndex = -1;
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                // A slot counts as free when its streamId is empty, even if a uid is still set.
                if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                    emptyIndex = i;
                    break;
                }
            }
            if (emptyIndex < 0) {
                ToastUtil.show(this, "麦上有人");
                return;
            }
            JSONObject data = new JSONObject();
            // The server index is the list index minus one, so the first candidate slot, list
            // index 1, is sent as 0. The same offset is used in getEmptyIndex.
            data.put("index", emptyIndex - 1);
            XQApplication.getClient(this).request("hall.hallHandler.speaker", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:goToSpeaker " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(14000));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    private void sendInvite(int index, int selectIndex, String speakerId, boolean isFromApply) {
        try {
            JSONObject data = new JSONObject();
            data.put("index", index);
            data.put("speakerId", speakerId);
            Log.d("XQRoomAudioActivity==", "sendInvite: " + data.toString());
            XQApplication.getClient(this).request("chat.chatHandler.speakerOne", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:sendInvite " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        // selectIndex is echoed back in the event so the receiver knows which UI
                        // slot the invite came from. isFromApply selects 16003 instead of 16000.
                        if (isFromApply) {
                            EventBus.getDefault().post(new CustomEvent(16003, selectIndex));
                        } else {
                            EventBus.getDefault().post(new CustomEvent(16000, selectIndex));
                        }
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    private void speakerOff(int index, String streamId) {
        Log.d("XQRoomAudioActivity==", "speakerOff: info==" + index + " and " + streamId);
        // Without a streamId there is no one to remove, so no request is sent.
        if (FormatUtil.isEmpty(streamId)) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("index", index);
            data.put("speakerId", streamId);
            Log.d("XQRoomAudioActivity==", "speakerOff: " + data.toString());
            XQApplication.getClient(this).request("chat.chatHandler.unspeakerOne", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:speakerOff " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    // Only failures post an event; success is expected to arrive through other
                    // room updates.
                    if (baseResponse.getCode() != 200) {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    private void getActiveNear() {
        try {
            JSONObject data = new JSONObject();
            data.put("rid", rid);
            // The age sent is drawn uniformly from 20 to 59.
            data.put("age", new Random().nextInt(40) + 20);
            Log.d("XQRoomAudioActivity==", "getActiveNear:request== " + data.toString());
            // limit is added after the log line, so the logged request omits it.
            data.put("limit", 50);
            XQApplication.getClient(this).request("hall.hallHandler.getNearby", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData: getActiveNear ==" + message.getBodyJson().toString());
                    // The raw reply is posted unparsed as 11002, whatever its code.
                    EventBus.getDefault().post(new CustomEvent(11002, message));
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "getRoomList: " + e.getMessage() + e.getCause());
        }
    }

    private void getFamiliar() {
        userPresenter.getFamiliar(10051);
    }


    private void request3() {
        if (OSUtils.hasPermission(this, "android.permission.CAMERA") && OSUtils.hasPermission(XQRoomAudioActivity.this, "android.permission.RECORD_AUDIO")) {
            applySpeaker();
        } else {
            String[] requestArr = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
            ActivityCompat.requestPermissions(this, requestArr, 313);
        }
    }

    private void checkShareCondition() {
        shareToMiniWX();
    }

    private void checkApplyCondition() {
        boolean isOnMic = false;
        for (int i = 1; i < chatSpeakerList.size(); i++) {
            if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getUid())
                    && chatSpeakerList.get(i).getUid().equals(Preference.getString(this, "userId"))) {
                isOnMic = true;
                break;
            }
        }
        if (isOnMic) {
            ToastUtil.show(this, "已在麦上，无需申请");
            return;
        }
        if (applyed) {
            ToastUtil.show(this, "已发送过申请，无需重复申请");
            return;
        }
        // Users with gender value 2 skip every free-use, share and diamond check and apply
        // directly.
        if (Preference.getInt(this, "userGender") == 2) {
            request3();
        } else {
            int diamond = Preference.getInt(this, "diamond");
            // Free uses left is 3 minus the uses already recorded. For example, speakerFree 1
            // leaves 2 and the apply goes straight through.
            int freeLeft = 3 - Preference.getInt(this, "speakerFree");
            int shareLimit = Preference.getInt(this, "key_speaker_share_count");
            // Remaining share uses is the configured limit minus shares already made. A limit of 2
            // with 2 used gives 0, so the final else applies without sharing.
            int shareCount = shareLimit - Preference.getInt(this, "speakerShare");
            if (freeLeft > 0) {
                request3();
            } else if (shareCount > 0) {
                // Below 15 diamonds the share path is taken directly, with no dialog. autoToMic is
                // set first so the mic can be taken once the share completes.
                if (diamond < 15) {
                    autoToMic = true;
                    if (FormatUtil.isNotEmpty(indexBtn)) {
                        userPresenter.getShareDetail();
                    } else {
                        shareToMiniWX();
                    }
                } else {
                    // The dialog and its listeners are built once and reused, so the shareLimit
                    // text is fixed at first creation.
                    if (applyDialog == null) {
                        View view = LayoutInflater.from(this).inflate(R.layout.dialog_apply, null);
                        View close = view.findViewById(R.ViewIds.dialog_apply_close);
                        View cancel = view.findViewById(R.ViewIds.dialog_apply_cancel);
                        TextView shareContent = (TextView) view.findViewById(R.ViewIds.tv_share_content);
                        shareContent.setText(String.format("你今天%s次免费上麦机会，是否选择免费申请", shareLimit));
                        View confirm = view.findViewById(R.ViewIds.dialog_apply_confirm);
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (applyDialog != null) {
                                    applyDialog.dismiss();
                                }
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            // The cancel button still applies for the mic, just without sharing.
                            // Only confirm sets autoToMic and shares.
                            @Override
                            public void onClick(View v) {
                                request3();
                                if (applyDialog != null) {
                                    applyDialog.dismiss();
                                }
                            }
                        });
                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                autoToMic = true;
                                shareToMiniWX();
                                if (applyDialog != null) {
                                    applyDialog.dismiss();
                                }
                            }
                        });
                        applyDialog = new AlertDialog
                                .Builder(XQRoomAudioActivity.this, R.style.UserPreferDialogStyle)
                                .setView(view)
                                .create();
                    }
                    applyDialog.show();
                }
            } else {
                request3();
            }
        }
    }

    private void applySpeaker() {
        try {
            JSONObject data = new JSONObject();
            // The apply request carries an empty body, and the server decides the slot.
            XQApplication.getClient(this).request("hall.hallHandler.speakerApply", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:applySpeaker " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16001));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void sendMessage() {
        long currentTime = System.currentTimeMillis();
        // Taps within 1000 ms of the last accepted tap are ignored. pressTime is updated before
        // the ban and empty-text checks, so a rejected send also restarts the window.
        if (currentTime - pressTime < 1000) {
            return;
        }
        pressTime = currentTime;
        // A stored ban end time in the future sets the flag. This method only ever sets the flag,
        // never clears it, so once set it holds for the rest of this activity.
        if (Preference.getLong(this, "key_forbid_time") > System.currentTimeMillis()) {
            isForbidSpeak = true;
        }
        if (isForbidSpeak) {
            ToastUtil.show(this, "您在当前房间被禁言");
            return;
        }
        String message = input_message.getText().toString();
        // Only a zero-length string is refused; whitespace-only text is still sent.
        if (message.length() == 0) {
            Toast.makeText(this, "请输入要发送的消息", Toast.LENGTH_SHORT).show();
            return;
        }
        SoftInputManager.hideSoftInput(this, input_message);
        try {
            JSONObject data = new JSONObject();
            data.put("content", message);
            Log.d("XQRoomAudioActivity==", "sendMessage: " + data.toString());
            XQApplication.getClient(this).request("chat.chatHandler.send", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:sendMessage " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16002, message));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void sendInviteFromOutSide(ArrayList<String> uids) {
        try {
            JSONObject data = new JSONObject();
            data.put("roomType", roomType);
            JSONArray jsonArray = new JSONArray();
            // An empty uid list still sends a request with an empty invitedUids array.
            for (String uid : uids) {
                jsonArray.put(uid);
            }
            data.put("invitedUids", jsonArray);
            Log.d("XQRoomAudioActivity==", "sendInvite: " + data.toString());
            XQApplication.getClient(this).request("chat.chatHandler.chooseInvite", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:sendInvite " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16000));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    private void parseDialogUserInfoPrefer(Object result) {
        // Results of any other type leave the dialog untouched.
        if (result instanceof MainPageResponse) {
            // This cancels the pending auto-hide from an earlier dialog, so the new content gets
            // its full delay.
            dialogHandler.removeCallbacksAndMessages(null);
            userPreferDialog.setDataAndEvent(result, new UserPreferDialog.OnClickEvent() {
                @Override
                public void onConfirm(Object event) {
                    if (event instanceof CustomEvent) {
                        CustomEvent customEvent = (CustomEvent) event;
                        switch (customEvent.getType()) {
                            case 17002:
                                UserDetailPageActivity.startActivity(XQRoomAudioActivity.this, customEvent.getContent());
                                break;
                            case 17008:
                                sendPreferGift(3, customEvent.getContent(), 1);
                                break;
                            case 17007:
                                sendPreferGift(100, customEvent.getContent(), 50);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
            // This hides the dialog after 10 seconds unless new content replaces it first.
            dialogHandler.sendEmptyMessageDelayed(0, 10000);
        }
    }

    private void parseApplyFriend(ActionApplyFriend friend) {
        dialogHandler.removeCallbacksAndMessages(null);
        userPreferDialog.setDataAndEvent(friend, new UserPreferDialog.OnClickEvent() {

            @Override
            public void onConfirm(Object event) {
                if (event instanceof CustomEvent) {
                    CustomEvent customEvent = (CustomEvent) event;
                    switch (customEvent.getType()) {
                        case 17002:
                            UserDetailPageActivity.startActivity(XQRoomAudioActivity.this, customEvent.getContent());
                            break;
                        case 17003:
                            userPresenter.friendAgree(customEvent.getContent());
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        // Friend requests stay up for 20 seconds, twice as long as profile dialogs.
        dialogHandler.sendEmptyMessageDelayed(0, 20000);
    }

    private void sendPreferGift(int giftId, String uid, int giftNum) {
        try {
            JSONObject data = new JSONObject();
            data.put("receiverId", uid);
            data.put("giftId", giftId);
            data.put("giftAmount", giftNum);
            data.put("giftCurType", "diamond");
            Log.d("XQRoomAudioActivity==", "sendPreferGift: " + data.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendGift", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:sendGift " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        if (giftId == 100) {
                            int oldDiamond = Preference.getInt(XQRoomAudioActivity.this, "diamond");
                            // For gift id 100 the local balance drops by one diamond per unit, so
                            // a call with giftNum 50 subtracts 50.
                            Preference.saveInt(XQRoomAudioActivity.this, "diamond", oldDiamond - giftNum * 1);
                        } else {
                            // Other gift ids subtract the listed diamond price once, whatever
                            // giftNum is. An id not found in giftList leaves the stored balance
                            // unchanged.
                            for (Gift gift : giftList) {
                                if (gift.getId() == giftId) {
                                    int oldDiamond = Preference.getInt(XQRoomAudioActivity.this, "diamond");
                                    Preference.saveInt(XQRoomAudioActivity.this, "diamond", oldDiamond - gift.getDiamond());
                                    break;
                                }
                            }
                        }
                        EventBus.getDefault().post(new CustomEvent(16004, message));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "sendGift: " + e.getMessage() + e.getCause());
        }
    }

    private void hideCustomDialog() {
        // The null check covers calls made before the dialog is created.
        if (userPreferDialog != null && userPreferDialog.isShowing()) {
            userPreferDialog.dismiss();
        }
    }

    private void updateSpeakerRanks(String streamId, int index, boolean updateList) {
        if (FormatUtil.isEmpty(streamId)) {
            return;
        }
        if (updateList) {
            // Every "xq" in the streamId is removed to form the speakerId, so "xq123" becomes
            // "123". 16016 also refreshes the rank list, while 16017 only updates the avatar.
            getSpeakerRank(16016, index, streamId.replace("xq", ""));
        } else {
            getSpeakerRank(16017, index, streamId.replace("xq", ""));
        }
    }

    private void getSpeakerRank(int type, int index, String speakerId) {
        if (FormatUtil.isEmpty(speakerId)) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("speakerId", speakerId);
            XQApplication.getClient(this).request("chat.chatHandler.speakerRank", data.toString(), new OnDataHandler() {

                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData: getSpeakerRank ==" + message.getBodyJson().toString());
                    // type and index travel in the event so the handler can route the reply to the
                    // right slot.
                    EventBus.getDefault().post(new CustomEvent(type, index, message));
                }
            });
        } catch (Exception e) {
        }
    }

    private void parseSpeakerRank(int pageIndex, int index, PomeloMessage.Message data, boolean needUpdateList) {
        SpeakerRankResponse response = new Gson().fromJson(data.getBodyJson().toString(), SpeakerRankResponse.class);
        updateRankAvatarByIndex(index, response.getSpeakerRanks());
        if (needUpdateList) {
            // index must be a valid position in chatSpeakerList when the list is refreshed.
            updateRanksList(chatSpeakerList.get(index).getStreamName(), response);
        }
    }
}
