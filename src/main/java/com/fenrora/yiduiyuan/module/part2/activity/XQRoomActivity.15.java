package com.fenrora.yiduiyuan.module.part2.activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import com.google.gson.Gson;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ActionApplyFriend;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
import com.fenrora.yiduiyuan.response.socketResponse.SpeakerRankResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.CustomDialog;
import com.fenrora.yiduiyuan.widget.UserCommentDialog;
import com.fenrora.yiduiyuan.widget.UserPreferDialog;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class XQRoomActivity extends BaseActivity implements UserView {

    private ImageView avatar_rank_guest11;
    private ImageView avatar_rank_guest12;
    private ImageView avatar_rank_guest13;
    private ImageView avatar_rank_guest21;
    private ImageView avatar_rank_guest22;
    private ImageView avatar_rank_guest23;
    private ImageView avatar_rank_owner1;
    private ImageView avatar_rank_owner2;
    private ImageView avatar_rank_owner3;

    private View layout_other_room;

    private UserPresenter userPresenter;
    private long exitTime;

    private CustomDialog customDialog;
    private UserPreferDialog userPreferDialog;

    private ArrayList<Gift> giftList;
    private String roomType;
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private boolean commentShowed;
    private UserCommentDialog userCommentDialog;
    private JSONObject avatarObject;
    private boolean isOwner;

    // hides the prefer dialog after a delay
    private DialogHandler2 dialogHandler;

    private void parseDialogUserInfoPrefer(Object responseObject){
        // Any other response type is ignored and leaves the dialog and its timer alone.
        if(responseObject instanceof MainPageResponse){
            // Clear any pending hide first, so an earlier timer cannot dismiss the new content
            // early. The 10 s timer then restarts from now.
            if (null != dialogHandler)
                dialogHandler.removeCallbacksAndMessages(null);
            userPreferDialog.setDataAndEvent(responseObject, new UserPreferDialog.OnClickEvent() {
                @Override
                public void onConfirm(Object t) {
                    if(t instanceof CustomEvent){
                        CustomEvent customEvent = (CustomEvent)t;
                        switch (customEvent.getType()){
                            case 17002:
                                UserDetailPageActivity.startActivity(XQRoomActivity.this, customEvent.getContent());
                                break;
                            case 17007:
                                int diamondGiftId = 100;
                                int diamondGiftNum = 50;
                                sendPreferGift(diamondGiftId, customEvent.getContent(), diamondGiftNum);
                                break;
                            case 17008:
                                int goldGiftId = 34;
                                int goldGiftNum = 1;
                                sendPreferGift(goldGiftId, customEvent.getContent(), goldGiftNum);
                                break;
                        }
                    }
                }
            });
            if (null != dialogHandler)
                dialogHandler.sendEmptyMessageDelayed(0, 10000);
        }
    }

    private void parseApplyFriend(ActionApplyFriend applyFriend){
        if (null != dialogHandler)
            dialogHandler.removeCallbacksAndMessages(null);
        userPreferDialog.setDataAndEvent(applyFriend, new UserPreferDialog.OnClickEvent() {
            @Override
            public void onConfirm(Object t) {
                if(t instanceof CustomEvent){
                    CustomEvent customEvent = (CustomEvent)t;
                    switch (customEvent.getType()){
                        case 17002:
                            UserDetailPageActivity.startActivity(XQRoomActivity.this, customEvent.getContent());
                            break;
                        case 17003:
                            userPresenter.friendAgree(customEvent.getContent());
                            break;
                    }
                }
            }
        });
        // Friend requests stay up for 20 s, twice as long as profile cards.
        if (null != dialogHandler)
            dialogHandler.sendEmptyMessageDelayed(0, 20000);
    }

    private static class PreferGiftHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> mAc;
        private int sendGiftId;
        private int sendGiftAmount;

        /**
         * The request reply does not repeat the gift id or amount, so both are kept here for the
         * balance update.
         */
        private PreferGiftHandler(XQRoomActivity ac, int sendGiftId, int sendGiftAmount) {
            mAc = new WeakReference<XQRoomActivity>(ac);
            this.sendGiftId = sendGiftId;
            this.sendGiftAmount = sendGiftAmount;
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            // The weak reference stops a pending socket request from keeping a closed room alive.
            // Replies that arrive after the activity is gone or destroyed are dropped.
            if(mAc.get() != null && !mAc.get().isDestroyed()) {
                mAc.get().parseSendPreferGift(message, sendGiftId, sendGiftAmount);
            }
        }
    }
    private void parseSendPreferGift(PomeloMessage.Message message,int sendGiftId, int sendGiftAmount) {
        Gson gson = new Gson();
        BaseResponse baseResponse = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);
        if (baseResponse.getCode() == 200) {

            if (sendGiftId == 100) {
                // 钻石礼物
                int amount = Preference.getInt(this, "diamond");
                // Gift 100 is charged one diamond per unit, so the preference card's 50-unit send
                // lowers the stored balance by 50. The local balance changes only after the server
                // answers with code 200.
                int lastedAmount = amount - sendGiftAmount * 1;
                Preference.saveInt(this, "diamond", lastedAmount);
            } else {
                // Other gifts are charged by their listed diamond price. For example, a price of
                // 10 sent 3 times subtracts 30. If the id is not in giftList, the stored balance
                // stays as it is.
                for (Gift gift : giftList) {
                    if (gift.getId() == sendGiftId) {
                        int amount = Preference.getInt(this, "diamond");
                        int price = gift.getDiamond();
                        int lastedAmount = amount - price * sendGiftAmount;

                        Preference.saveInt(this, "diamond", lastedAmount);
                        break;
                    }
                }
            }
            EventBus.getDefault().post(new CustomEvent(16004, message));
        } else {
            EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
        }
    }

    private void sendPreferGift(int giftId, String preferId,int sendGiftGiftAmount){
        try {
            JSONObject giftData = new JSONObject();
            giftData.put("receiverId", preferId);
            giftData.put("giftId", giftId);
            giftData.put("giftAmount", sendGiftGiftAmount);
            //金币or钻石
            giftData.put("giftCurType", "diamond");
            Log.d("XQRoomActivity===", "sendPreferGift: "+giftData.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendGift", giftData.toString(), new PreferGiftHandler(this, giftId, sendGiftGiftAmount));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "sendGift: " + e.getMessage() + e.getCause());
        }
    }
    private void hideCustomDialog() {
        if (null != userPreferDialog && userPreferDialog.isShowing()) {
            userPreferDialog.dismiss();
        }
    }

    // event codes: 16007-16009 open the rank list, 16010-16012 only refresh the avatars
    private void updateSpeakerRanks(String streamId, boolean isOwner) {
        if (FormatUtil.isEmpty(streamId)) {
            return;
        }

        // Only list positions 0 to 2 have rank slots, and any later match is ignored. A speaker
        // needs both uid and stream id, and the loop does not stop at the first match. If two
        // speakers share a stream id, each one sends a request.
        for (int i = 0; i < chatSpeakerList.size(); i++) {
            ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
            if (FormatUtil.isNotEmpty(chatSpeaker.getUid()) && FormatUtil.isNotEmpty(chatSpeaker.getStreamId())) {
                if (streamId.equals(chatSpeaker.getStreamId())) {
                    switch (i) {
                        case 0:
                            if (isOwner) {
                                getSpeakerRank(16007, chatSpeaker.getUid());
                            } else {
                                getSpeakerRank(16010, chatSpeaker.getUid());
                            }
                            break;
                        case 1:
                            if (isOwner) {
                                getSpeakerRank(16008, chatSpeaker.getUid());
                            } else {
                                getSpeakerRank(16011, chatSpeaker.getUid());
                            }
                            break;
                        case 2:
                            if (isOwner) {
                                getSpeakerRank(16009, chatSpeaker.getUid());
                            } else {
                                getSpeakerRank(16012, chatSpeaker.getUid());
                            }
                            break;
                    }
                }
            }
        }
    }

    private static class EventForwardHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> mAc;
        private int event;

        /**
         * The event code chosen at request time travels with the reply, so the subscriber knows
         * which slot and which mode the ranks belong to.
         */
        private EventForwardHandler(XQRoomActivity ac, int event) {
            mAc = new WeakReference<XQRoomActivity>(ac);
            this.event = event;
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if(mAc.get() != null && !mAc.get().isDestroyed()) {
                EventBus.getDefault().post(new CustomEvent(event, message));
            }
        }
    }

    private void getSpeakerRank(int event, String uid){
        // Without a uid no request is made, and the slot keeps whatever it showed before. Errors
        // while building or sending are ignored.
        if (FormatUtil.isEmpty(uid)) {
            return;
        }
        try {
            JSONObject speaker = new JSONObject();
            speaker.put("speakerId", uid);
            XQApplication.getClient(this).request("chat.chatHandler.speakerRank", speaker.toString(), new EventForwardHandler(this, event));
        } catch (Exception e) {
        }
    }

    private void parseSpeakerRank(int event, PomeloMessage.Message message) {
        Gson gson = new Gson();
        SpeakerRankResponse speakerRankResponse = gson.fromJson(message.getBodyJson().toString(), SpeakerRankResponse.class);
        updateRankAvatar(event, speakerRankResponse.getSpeakerRanks());
        // Avatars are refreshed for every rank event, but only 16007 to 16009 open the list
        // dialog. Those three use the speaker's stream id as the list title.
        switch (event) {
            case 16007:
                updateRanksList(chatSpeakerList.get(0).getStreamId(), speakerRankResponse);
                break;
            case 16008:
                updateRanksList(chatSpeakerList.get(1).getStreamId(), speakerRankResponse);
                break;
            case 16009:
                updateRanksList(chatSpeakerList.get(2).getStreamId(), speakerRankResponse);
                break;
        }
    }

    private void updateRanksList(String rankName, SpeakerRankResponse speakerRankResponse) {
        // With no stream id there is no title, so the dialog is left unchanged. The avatars were
        // already updated by then.
        if (FormatUtil.isEmpty(rankName)) {
            return;
        }

        speakerRankResponse.setRankName(rankName);

        customDialog.setDataAndEvent(speakerRankResponse, null);
        customDialog.setCanceledOnTouchOutside(true);
    }


    private void parseRoomTopAvatar(String position, ArrayList<String> avators) {

        if (null == avators) {
            avators = new ArrayList<>();
        }
        switch (position) {
            case "owner":
                // All three slots are hidden before any are shown. A shorter list therefore leaves
                // no avatars from the previous update. Only the first three avatars are drawn, and
                // an unknown position changes nothing.
                avatar_rank_owner1.setVisibility(View.GONE);
                avatar_rank_owner2.setVisibility(View.GONE);
                avatar_rank_owner3.setVisibility(View.GONE);

                for (int i = 0; i < avators.size(); i++) {
                    String avatar = avators.get(i);
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_owner1, avatar);
                            break;
                        case 1:
                            showImg(avatar_rank_owner2, avatar);
                            break;
                        case 2:
                            showImg(avatar_rank_owner3, avatar);
                            break;
                    }
                }
                break;
            case "speaker0":
                avatar_rank_guest11.setVisibility(View.GONE);
                avatar_rank_guest12.setVisibility(View.GONE);
                avatar_rank_guest13.setVisibility(View.GONE);

                for (int i = 0; i < avators.size(); i++) {
                    String avatar = avators.get(i);
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest11, avatar);
                            break;
                        case 1:
                            showImg(avatar_rank_guest12, avatar);
                            break;
                        case 2:
                            showImg(avatar_rank_guest13, avatar);
                            break;
                    }
                }
                break;
            case "speaker1":
                avatar_rank_guest21.setVisibility(View.GONE);
                avatar_rank_guest22.setVisibility(View.GONE);
                avatar_rank_guest23.setVisibility(View.GONE);

                for (int i = 0; i < avators.size(); i++) {
                    String avatar = avators.get(i);
                    switch (i) {
                        case 0:
                            showImg(avatar_rank_guest21, avatar);
                            break;
                        case 1:
                            showImg(avatar_rank_guest22, avatar);
                            break;
                        case 2:
                            showImg(avatar_rank_guest23, avatar);
                            break;
                    }
                }
                break;
        }

    }

    private void resetSpeakerRank1() {
        avatar_rank_guest11.setVisibility(View.GONE);
        avatar_rank_guest12.setVisibility(View.GONE);
        avatar_rank_guest13.setVisibility(View.GONE);

    }

    private void resetSpeakerRank2() {
        avatar_rank_guest21.setVisibility(View.GONE);
        avatar_rank_guest22.setVisibility(View.GONE);
        avatar_rank_guest23.setVisibility(View.GONE);

    }

    private void showImg(ImageView imageView, String avatar) {
        // An empty avatar keeps its slot hidden. The caller has already set it to GONE.
        if (FormatUtil.isNotEmpty(avatar)) {
            imageView.setVisibility(View.VISIBLE);
            // "http" also matches "https" URLs, so any absolute address is used as is. Other
            // values are treated as a path under the avatar CDN.
            if (avatar.startsWith("http")) {
                ImageUtil.showImg(this, avatar, imageView, true);
            } else {
                ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + avatar, imageView, true);
            }

        }
    }

    private void updateRankAvatar(int event, ArrayList<SpeakerRankResponse.SpeakerRanks> speakerRanks) {
        ArrayList<String> avatars = new ArrayList<>();
        // Null ranks become an empty list, which hides all three slots.
        if (null != speakerRanks) {
            for (SpeakerRankResponse.SpeakerRanks speakerRank : speakerRanks) {
                avatars.add(speakerRank.getAvatar());
            }
        }

        // Event pairs map to list positions. 16007/16010 go to index 0 and the "owner" slot.
        // 16008/16011 go to index 1 and "speaker0". 16009/16012 go to index 2 and "speaker1". The
        // "speakerN" names are one lower than the list index.
        switch (event) {
            case 16007:
            case 16010:
                parseRoomTopAvatar("owner", avatars);
                try {
                    // The avatars are also stored under the speaker's uid, so they can be found
                    // again later. Any failure while storing is ignored and does not undo the
                    // on-screen update.
                    if (null != avatarObject) {
                        avatarObject.put(chatSpeakerList.get(0).getUid(), avatars);
                    }
                } catch (Exception e) {
                }
                break;
            case 16008:
            case 16011:
                parseRoomTopAvatar("speaker0", avatars);
                try {
                    if (null != avatarObject) {
                        avatarObject.put(chatSpeakerList.get(1).getUid(), avatars);
                    }
                } catch (Exception e) {
                }
                break;
            case 16009:
            case 16012:
                parseRoomTopAvatar("speaker1", avatars);
                try {
                    if (null != avatarObject) {
                        avatarObject.put(chatSpeakerList.get(2).getUid(), avatars);
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    private void initRankAvatar(int position, ArrayList<String> avatars) {
        // Null means no ranks, so the slots for that position are cleared.
        if (null == avatars) {
            avatars = new ArrayList<>();
        }

        switch (position) {
            case 0:
                parseRoomTopAvatar("owner", avatars);
                break;
            case 1:
                parseRoomTopAvatar("speaker0", avatars);
                break;
            case 2:
                parseRoomTopAvatar("speaker1", avatars);
                break;
        }
    }

    private void checkHostComment() {

        // This applies only in room type "1", and only when the current user is the speaker at
        // index 1. The post carries the uid and avatar of the index-0 speaker.
        if ("1".equals(roomType)
                && chatSpeakerList != null
                && chatSpeakerList.size() > 1
                && FormatUtil.isNotEmpty(chatSpeakerList.get(1).getUid())
                && chatSpeakerList.get(1).getUid().equals(Preference.getString(this, "userId"))) {

            // This only posts the event and leaves commentShowed unchanged. The flag is set by
            // checkHostComment2 once the dialog is built.
            if (!commentShowed) {

                EventBus.getDefault().post(new CustomEvent(50010, chatSpeakerList.get(0).getUid(), chatSpeakerList.get(0).getStreamAvatar()));

            }
        }

    }

    private void checkHostComment2() {

        if ("1".equals(roomType)
                && chatSpeakerList != null
                && chatSpeakerList.size() > 1
                && FormatUtil.isNotEmpty(chatSpeakerList.get(1).getUid())
                && chatSpeakerList.get(1).getUid().equals(Preference.getString(this, "userId"))) {

            // The flag is set before the dialog is filled, so a later exit through
            // checkHostComment does not post the comment event again.
            commentShowed = true;

            // One dialog is created lazily and then reused for later calls.
            if (null == userCommentDialog) {
                userCommentDialog = new UserCommentDialog(this);
            }

            Bundle bundle = new Bundle();
            bundle.putString("uid", chatSpeakerList.get(0).getUid());
            bundle.putString("avatar", chatSpeakerList.get(0).getStreamAvatar());
            userCommentDialog.setDataAndEvent(bundle, new UserCommentDialog.OnClickEvent() {
                @Override
                public void onConfirm(String comment, int grade) {
                    if (null != userPresenter)
                        userPresenter.postComment(comment, grade);
                }
            });

        }

    }

    @Override
    public void onBackPressed() {

        // The owner must confirm before leaving. Each choice is logged with its own tracking code.
        if (isOwner) {
            userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1015200000000", "直播间页面", "返回", null, null));

            new AlertDialog.Builder(this)
                    .setMessage("是否退出本次相亲")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015201100000", "直播间页面", "返回-确认", null, null));

                            dialog.dismiss();

                            XQRoomActivity.this.finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            userPresenter.traceAll(DeviceUtil.getTrackMap(XQRoomActivity.this, "1015201000000", "直播间页面", "返回-取消", null, null));

                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        } else {

            // For other users, the first back press opens the other-rooms panel and starts its
            // list request.
            if (layout_other_room.getVisibility() == View.GONE) {
                getRoomList();

                layout_other_room.setVisibility(View.VISIBLE);
            } else {

                // A second press within 2000 ms leaves the room. For example, presses at t and
                // t+1500 exit, while t+2500 shows the toast again and restarts the window.
                // exitTime starts at 0, so the first press after the panel opens always shows the
                // toast.
                if((System.currentTimeMillis()-exitTime) > 2000){
                    exitTime = System.currentTimeMillis();
                    ToastUtil.show(this, "再按一次退出");
                } else {

                    // The comment check runs before finish() so its event is posted while the
                    // activity is still alive.
                    checkHostComment();
                    finish();
                }

            }



        }

    }

    private static class MessageForwardHandler13002 implements OnDataHandler {

        private WeakReference<XQRoomActivity> mAc;

        private MessageForwardHandler13002(XQRoomActivity ac) {
            mAc = new WeakReference<XQRoomActivity>(ac);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if(mAc.get() != null && !mAc.get().isDestroyed()) {
                EventBus.getDefault().post(new CustomEvent(13002, message));
            }
        }
    }

    private void getRoomList(){

        try {
            JSONObject param = new JSONObject();
            param.put("type","room");
            // The limit is sent as the string "10", not as a number.
            param.put("limit","10");

            // The reply is forwarded unchanged as event 13002. The activity is the subscriber that
            // handles it.
            XQApplication.getClient(this).request("hall.hallHandler.getRoomList", param.toString(), new MessageForwardHandler13002(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "getRoomList: " + e.getMessage()+e.getCause());
        }
    }

    private void checkOnlineReward(){

        try {
            JSONObject data = new JSONObject();
            XQApplication.getClient(this).request("chat.chatHandler.onlineInfo", data.toString(), new OnlineInfoHandler(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "getRoomList: " + e.getMessage()+e.getCause());
        }
    }

    private static class OnlineInfoHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> mAc;

        private OnlineInfoHandler(XQRoomActivity ac) {
            mAc = new WeakReference<XQRoomActivity>(ac);

        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if(mAc.get() != null && !mAc.get().isDestroyed()) {
                Gson gson = new Gson();
                OnlineInfoResponse onlineInfoResponse = gson.fromJson(message.getBodyJson().toString(), OnlineInfoResponse.class);
                // The online-info reply counts as successful on error 0. Gift and reward replies
                // instead check for code 200.
                if (onlineInfoResponse.getError() == 0) {
                    EventBus.getDefault().post(new CustomEvent(16013, message));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(onlineInfoResponse.getError())));
                }
            }


        }
    }


    private void parseOnlineRewardCheck(OnlineInfoResponse onlineInfoResponse){

        onlineInfoResponse.setRoomType(roomType);
        customDialog.setDataAndEvent(onlineInfoResponse, new CustomDialog.OnClickEvent() {
            @Override
            public void onConfirm(Object t) {
                // Only string choices are handled. "getReward" claims the reward, and any other
                // string is passed on as the argument to getFreezeReward.
                if(t instanceof String) {
                    String res = (String) t;
                    Log.d("XQRoomActivity===", "onConfirm: " + res);
                    switch (res) {
                        case "getReward":
                            getReward();
                            break;
                        default:
                            getFreezeReward(res);
                            break;
                    }
                }
            }
        });
    }

    private void getReward(){

        // The reward is tied to the speaker at index 0. Without that uid, no request is sent.
        if (FormatUtil.isEmpty(chatSpeakerList.get(0).getUid())) {
            return;
        }

        try {
            JSONObject data = new JSONObject();
            data.put("ownerUid", chatSpeakerList.get(0).getUid());

            XQApplication.getClient(this).request("hall.hallHandler.onlineReward", data.toString(), new OnlineRewardHandler(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "getRoomList: " + e.getMessage()+e.getCause());
        }
    }

    private static class OnlineRewardHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> mAc;

        private OnlineRewardHandler(XQRoomActivity ac) {
            mAc = new WeakReference<XQRoomActivity>(ac);

        }

        @Override
        public void onData(PomeloMessage.Message message) {

            if (mAc.get() != null && !mAc.get().isDestroyed()) {
                Gson gson = new Gson();
                BaseResponse baseResponse = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    // Success sends no payload, only the event code.
                    EventBus.getDefault().post(new CustomEvent(16014));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }

        }
    }

}
