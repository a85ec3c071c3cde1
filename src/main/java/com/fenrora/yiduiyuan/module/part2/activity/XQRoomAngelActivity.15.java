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

public class XQRoomAngelActivity extends BaseActivity implements UserView {
    private String rid;
    private String roomType;
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private ArrayList<Gift> giftList;
    private boolean isForbidSpeak;
    private boolean applyed;
    //自定义弹窗
    private UserPreferDialog userPreferDialog;
    private UserPresenter userPresenter;
    private HideDialogHandler dialogHandler;
    private RecommendHandler recommendHandler;
    private EditText input_message;
    private String indexBtn;
    private boolean autoToMic;//分享到对应平台后是否自动上麦
    private AlertDialog applyDialog;
    private long pressTime;

    private void changeType(int what) {
        RecommendHandler recommendHandler = this.recommendHandler;
    }

    /**
     * 解析用户个人推荐弹窗
     */
    private void parseDialogUserInfoPrefer(Object codeObj) {
        if (codeObj instanceof MainPageResponse) {
            // Pending messages are cleared first so that only this popup's delayed message stays
            // queued. This one is sent after 10 s.
            dialogHandler.removeCallbacksAndMessages(null);
            userPreferDialog.setDataAndEvent(codeObj, new UserPreferDialog.OnClickEvent() {
                @Override
                public void onConfirm(Object result) {
                    if (result instanceof CustomEvent) {
                        CustomEvent customEvent = (CustomEvent) result;
                        switch (customEvent.getType()) {
                            // Each type maps to a fixed gift: 17008 sends gift 3 once, 17007 sends
                            // gift 100 with amount 50.
                            case 17008:
                                sendPreferGift(3, customEvent.getContent(), 1);
                                break;
                            case 17007:
                                sendPreferGift(100, customEvent.getContent(), 50);
                                break;
                            case 17002:
                                UserDetailPageActivity.startActivity(XQRoomAngelActivity.this, customEvent.getContent());
                                break;
                        }
                    }
                }
            });
            dialogHandler.sendEmptyMessageDelayed(0, 10000);
        }
    }

    /**
     * 解析申请交友弹窗
     */
    private void parseApplyFriend(ActionApplyFriend applyFriend) {
        // Clears any earlier popup's pending message before queuing this one's, which is sent
        // after 20 s.
        dialogHandler.removeCallbacksAndMessages(null);
        userPreferDialog.setDataAndEvent(applyFriend, new UserPreferDialog.OnClickEvent() {
            @Override
            public void onConfirm(Object result) {
                if (result instanceof CustomEvent) {
                    CustomEvent customEvent = (CustomEvent) result;
                    switch (customEvent.getType()) {
                        case 17003:
                            userPresenter.friendAgree(customEvent.getContent());
                            break;
                        case 17002:
                            UserDetailPageActivity.startActivity(XQRoomAngelActivity.this, customEvent.getContent());
                            break;
                    }
                }
            }
        });
        dialogHandler.sendEmptyMessageDelayed(0, 20000);
    }

    /**
     * 送礼物，成功后扣除本地钻石余额
     */
    private void sendPreferGift(int giftId, String receiverId, int giftAmount) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("receiverId", receiverId);
            jsonObject.put("giftId", giftId);
            jsonObject.put("giftAmount", giftAmount);
            jsonObject.put("giftCurType", "diamond");
            Log.d("XQRoomAngelActivity==", "sendPreferGift: " + jsonObject.toString());
            XQApplication.getClient(XQRoomAngelActivity.this).request("hall.hallHandler.sendGift", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAngelActivity==", "onData:sendGift " + data.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                    // Any code other than 200 turns into a 15002 event carrying the parsed error.
                    // The callers of these requests all follow this pattern.
                    if (baseResponse.getCode() == 200) {
                        // Gift 100 is charged by count: sendPreferGift(100, id, 50) takes 50
                        // diamonds. Other gifts are charged one unit price from giftList, whatever
                        // giftAmount is. A giftId missing from giftList leaves the balance as it
                        // was.
                        if (giftId != 100) {
                            //按礼物单价扣钻
                            for (Gift gift : giftList) {
                                if (gift.getId() == giftId) {
                                    int diamond = Preference.getInt(XQRoomAngelActivity.this, "diamond");
                                    // Only the locally stored balance is changed here. The saved
                                    // value is whatever the subtraction gives.
                                    Preference.saveInt(XQRoomAngelActivity.this, "diamond", diamond - gift.getDiamond());
                                    break;
                                }
                            }
                        } else {
                            //按数量扣钻
                            int diamond = Preference.getInt(XQRoomAngelActivity.this, "diamond");
                            Preference.saveInt(XQRoomAngelActivity.this, "diamond", diamond - giftAmount);
                        }
                        EventBus.getDefault().post(new CustomEvent(16004, data));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "sendGift: " + e.getMessage() + e.getCause());
        }
    }

    private void hideCustomDialog() {
        // Dismisses only when the dialog exists and is showing, so it is safe to call at any time.
        if (userPreferDialog != null && userPreferDialog.isShowing()) {
            userPreferDialog.dismiss();
        }
    }

    private void updateSpeakerRanks(String id, int tag, boolean selected) {
        if (FormatUtil.isEmpty(id)) {
            return;
        }
        if (selected) {
            // Every "xq" in the id is removed, not just a leading one, so "xq123" becomes "123".
            // An empty or null id sends nothing.
            getSpeakerRank(16016, tag, id.replace("xq", ""));
        } else {
            getSpeakerRank(16017, tag, id.replace("xq", ""));
        }
    }

    /**
     * 申请上麦处理
     */
    private void checkApplyCondition() {
        boolean isOnMic = false;
        // The scan starts at 1 because slot 0 is never taken as the current user's mic seat.
        for (int i = 1; i < chatSpeakerList.size(); i++) {
            if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getUid()) &&
                    chatSpeakerList.get(i).getUid().equals(Preference.getString(XQRoomAngelActivity.this, "userId"))) {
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
        // Gender 2 skips the free, share and diamond checks and always goes straight to request3.
        if (Preference.getInt(XQRoomAngelActivity.this, "userGender") == 2) {
            request3();
        } else {
            //1、当天还存在限免次数
            //2、当天还存在分享次数
            //3、钻石余额是否小于15
            int userDiamond = Preference.getInt(XQRoomAngelActivity.this, "diamond");
            // Three free applications a day: with speakerFree at 1, freeTime is 2. canShareTime is
            // the day's share count minus the shares already used, so 5 and 2 give 3.
            int freeTime = 3 - Preference.getInt(XQRoomAngelActivity.this, "speakerFree");
            int shareTime = Preference.getInt(XQRoomAngelActivity.this, "key_speaker_share_count");
            int canShareTime = shareTime - Preference.getInt(XQRoomAngelActivity.this, "speakerShare");
            if (freeTime > 0) {
                request3();
            } else if (canShareTime > 0) {
                // Below 15 diamonds there is no dialog. autoToMic is set and the share starts
                // right away. When indexBtn is set, the share details are fetched first.
                if (userDiamond < 15) {
                    autoToMic = true;
                    if (FormatUtil.isNotEmpty(indexBtn)) {
                        userPresenter.getShareDetail();
                    } else {
                        shareToMiniWX();
                    }
                } else {
                    // The dialog is inflated once and then reused, so its text keeps the shareTime
                    // from when it was first built.
                    if (applyDialog == null) {
                        View dialogView = LayoutInflater.from(XQRoomAngelActivity.this).inflate(R.layout.dialog_apply, null);
                        View cancelBtn = dialogView.findViewById(R.id.dialog_apply_cancel);
                        TextView shareContent = (TextView) dialogView.findViewById(R.id.tv_share_content);
                        // This shows shareTime, the day's total share count, not canShareTime.
                        shareContent.setText(String.format("你今天%s次免费上麦机会，是否选择免费申请", shareTime));
                        View shareBtn = dialogView.findViewById(R.id.dialog_apply_confirm);
                        View closeBtn = dialogView.findViewById(R.id.dialog_apply_close);
                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (applyDialog != null) {
                                    applyDialog.dismiss();
                                }
                            }
                        });
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel applies without sharing. Confirm (shareBtn) shares with
                                // autoToMic set instead.
                                request3();
                                if (applyDialog != null) {
                                    applyDialog.dismiss();
                                }
                            }
                        });
                        shareBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                autoToMic = true;
                                shareToMiniWX();
                                if (applyDialog != null) {
                                    applyDialog.dismiss();
                                }
                            }
                        });
                        applyDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle)
                                .setView(dialogView)
                                .create();
                    }
                    applyDialog.show();
                }
            } else {
                request3();
            }
        }
    }

    private void checkShareCondition() {
        shareToMiniWX();
    }

    /**
     * request current active user list
     */
    private void getActiveNear() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("rid", rid);
            // nextInt(40) gives 0–39, so the age sent is 20 to 59 inclusive.
            jsonObject.put("age", new Random().nextInt(40) + 20);
            Log.d("XQRoomAngelActivity==", "getActiveNear:request== " + jsonObject.toString());
            // limit is added after the log line, so the logged request leaves it out.
            jsonObject.put("limit", 50);
            XQApplication.getClient(XQRoomAngelActivity.this).request("hall.hallHandler.getNearby", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAngelActivity==", "onData: getActiveNear ==" + data.getBodyJson().toString());
                    EventBus.getDefault().post(new CustomEvent(11002, data));
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "getRoomList: " + e.getMessage() + e.getCause());
        }
    }

    private void getFamiliar() {
        userPresenter.getFamiliar(10051);
    }

    /**
     * 退出房间
     */
    private void leaveRoom() {
        //发送leave包
        try {
            JSONObject jsonObject = new JSONObject();
            XQApplication.getClient(XQRoomAngelActivity.this).request("connector.entryHandler.leaveRoom", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAngelActivity==", "onData:leaveRoom " + data.getBodyJson().toString());
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
        // disconnect runs as soon as the request call returns and does not wait for the leaveRoom
        // reply.
        disconnect();
    }

    //检查摄像头和录音权限后上麦
    private void request4() {
        if (OSUtils.hasPermission(XQRoomAngelActivity.this, Manifest.permission.CAMERA) &&
                OSUtils.hasPermission(XQRoomAngelActivity.this, Manifest.permission.RECORD_AUDIO)) {
            goToSpeaker();
        } else {
            // Request code 314 resumes goToSpeaker and 313 resumes applySpeaker. The two codes
            // must stay different so the permission result can tell them apart.
            ActivityCompat.requestPermissions(
                    XQRoomAngelActivity.this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    314);
        }
    }

    /**
     * 直接上麦处理
     */
    private void checkSpeakerStatus() {
        request4();
    }

    private int getEmptyIndex() {
        int indexEmpty = -1;
        if ("3".equals(roomType)) {
            if (Preference.getInt(this, "userGender") == 1) {
                // get(1) needs at least two entries in chatSpeakerList, or this throws.
                if (FormatUtil.isEmpty(chatSpeakerList.get(1).getStreamId())) {
                    indexEmpty = 1;
                }
            } else {
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                        indexEmpty = i;
                        break;
                    }
                }
            }
        } else {
            if (Preference.getInt(this, "userGender") == 2) {
                if (FormatUtil.isEmpty(chatSpeakerList.get(1).getStreamId())) {
                    indexEmpty = 1;
                }
            } else {
                for (int i = 2; i < chatSpeakerList.size(); i++) {
                    if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                        indexEmpty = i;
                        break;
                    }
                }
            }
        }
        // Slot 0 is never checked, so the result is shifted to count from slot 1. If slot 3 is the
        // first free one this returns 2. If nothing is free it returns -2, not -1. With roomType
        // "3" only gender 1 is limited to slot 1; in other rooms it is gender 2.
        return indexEmpty - 1;
    }

    /**
     * 上麦功能
     */
    private void goToSpeaker() {
        try {
            //首先判断是否已在麦上
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getUid()) &&
                        Preference.getString(this, "userId").equals(chatSpeakerList.get(i).getUid())) {
                    ToastUtil.show(this, "该用户已在麦上");
                    return;
                }
            }
            //判断是否空麦，给出具体信息
            int idxEmpty = -1;
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                    idxEmpty = i;
                    break;
                }
            }
            if (idxEmpty == -1) {
                ToastUtil.show(this, "麦上有人");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            // The server index skips list slot 0, so the first empty slot found at list index 2 is
            // sent as 1. The same shift is used in getEmptyIndex.
            jsonObject.put("index", idxEmpty - 1);
            XQApplication.getClient(XQRoomAngelActivity.this).request("hall.hallHandler.speaker", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAngelActivity==", "onData:goToSpeaker " + data.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(14000));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * 邀请上麦
     */
    private void sendInvite(int index, int adapterPos, String speakerId, boolean needConfirm) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("index", index);
            jsonObject.put("speakerId", speakerId);
            Log.d("XQRoomAngelActivity==", "sendInvite: " + jsonObject.toString());
            XQApplication.getClient(XQRoomAngelActivity.this).request("chat.chatHandler.speakerOne", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAngelActivity==", "onData:sendInvite " + data.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        // Both outcomes carry adapterPos. needConfirm only picks the event type,
                        // 16003 or 16000.
                        if (needConfirm) {
                            EventBus.getDefault().post(new CustomEvent(16003, adapterPos));
                        } else {
                            EventBus.getDefault().post(new CustomEvent(16000, adapterPos));
                        }
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * 人从麦上下来
     */
    private void speakerOff(int index, String speakerId) {
        Log.d("XQRoomAngelActivity==", "speakerOff: info==" + index + " and " + speakerId);
        // An empty speakerId returns before any request is built. On success no event is posted;
        // only failures post 15002.
        if (FormatUtil.isEmpty(speakerId)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("index", index);
            jsonObject.put("speakerId", speakerId);
            Log.d("XQRoomAngelActivity==", "speakerOff: " + jsonObject.toString());
            XQApplication.getClient(XQRoomAngelActivity.this).request("chat.chatHandler.unspeakerOne", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAngelActivity==", "onData:speakerOff " + data.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() != 200) {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * 拉取用户请求上麦
     */
    private void request3() {
        if (OSUtils.hasPermission(XQRoomAngelActivity.this, Manifest.permission.CAMERA) &&
                OSUtils.hasPermission(XQRoomAngelActivity.this, Manifest.permission.RECORD_AUDIO)) {
            applySpeaker();
        } else {
            // Same permission check as request4, but with request code 313 so the result leads
            // back to applying, not to going on the mic directly.
            ActivityCompat.requestPermissions(
                    XQRoomAngelActivity.this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    313);
        }
    }

    /**
     * 申请上麦
     */
    private void applySpeaker() {
        try {
            JSONObject jsonObject = new JSONObject();
            XQApplication.getClient(XQRoomAngelActivity.this).request("hall.hallHandler.speakerApply", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAngelActivity==", "onData:applySpeaker " + data.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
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

    /**
     * 发送聊天消息
     */
    private void sendMessage() {
        long currentTime = System.currentTimeMillis();
        // Taps within 1000 ms of the last one are ignored. pressTime is updated before the ban and
        // empty checks, so a rejected tap still starts the window.
        if (currentTime - pressTime < 1000) {
            return;
        } else {
            pressTime = currentTime;
        }
        // This only sets isForbidSpeak. Nothing in this method clears it, so once the ban time is
        // seen the flag stays set.
        if (Preference.getLong(this, "key_forbid_time") > System.currentTimeMillis()) {
            isForbidSpeak = true;
        }
        if (isForbidSpeak) {
            ToastUtil.show(this, "您在当前房间被禁言");
            return;
        }
        String message = input_message.getText().toString();
        // Only a zero-length text is refused here. Whitespace-only text is still sent.
        if (message.length() == 0) {
            Toast.makeText(XQRoomAngelActivity.this, "请输入要发送的消息", Toast.LENGTH_SHORT).show();
            return;
        }
        SoftInputManager.hideSoftInput(this, input_message);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("content", message);
            Log.d("XQRoomAngelActivity==", "sendMessage: " + jsonObject.toString());
            XQApplication.getClient(XQRoomAngelActivity.this).request("chat.chatHandler.send", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAngelActivity==", "onData:sendMessage " + data.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16002, data));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 邀请上麦播放
     */
    private void sendInviteFromOutSide(ArrayList<String> inviteUids) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("roomType", roomType);
            JSONArray jsonArray = new JSONArray();
            // An empty list still sends a request with an empty invitedUids array.
            for (String userId : inviteUids) {
                jsonArray.put(userId);
            }
            jsonObject.put("invitedUids", jsonArray);
            Log.d("XQRoomAngelActivity==", "sendInvite: " + jsonObject.toString());
            XQApplication.getClient(XQRoomAngelActivity.this).request("chat.chatHandler.chooseInvite", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message data) {
                    Log.d("XQRoomAngelActivity==", "onData:sendInvite " + data.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(16000));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "leaveRoom: " + e.getMessage() + e.getCause());
        }
    }

    private static class RecommendHandler extends Handler {
        private WeakReference<XQRoomAngelActivity> activityRef;

        private RecommendHandler(XQRoomAngelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The weak reference keeps a queued message from holding the activity alive. Messages
            // that arrive after destroy are dropped.
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                // The three values rotate: 300000 leads to 600000, 600000 to 60000, and 60000 back
                // to 300000. changeType only reads recommendHandler.
                switch (msg.what) {
                    case 300000:
                        activityRef.get().changeType(600000);
                        break;
                    case 60000:
                        activityRef.get().changeType(300000);
                        break;
                    case 600000:
                        activityRef.get().changeType(60000);
                        break;
                }
            }
        }
    }

    //请求结果回调：成功发送50004事件，失败发送错误事件
    private static class ResponseDataHandler implements OnDataHandler {
        private WeakReference<XQRoomAngelActivity> activityRef;

        private ResponseDataHandler(XQRoomAngelActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            // Responses that arrive after the activity is gone or destroyed are ignored and post
            // no event.
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                BaseResponse response = new Gson().fromJson(data.getBodyJson().toString(), BaseResponse.class);
                if (response.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                }
            }
        }
    }
}
