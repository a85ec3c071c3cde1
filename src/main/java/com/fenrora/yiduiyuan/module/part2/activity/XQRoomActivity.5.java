package com.fenrora.yiduiyuan.module.part2.activity;
import android.Manifest;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.ActionSpeakerOn;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.EnterRoom;
import com.fenrora.yiduiyuan.response.socketResponse.NearBy;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.OSUtils;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class XQRoomActivity extends BaseActivity implements UserView {

    private EnterRoom enterRoom;
    private ActionSpeakerOn mActionSpeakerOn;

    private String receiverId;

    private ArrayList<Gift> giftList;


    private ArrayList<Gift> giftPackageList;

    private boolean isOwner;
    private String roomType;
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private Gift diamondGift;
    private int formNewDialog;
    private ImageView anchor_avatar;
    private ImageView anchor_avatar_guest1;
    private ImageView anchor_avatar_guest2;
    private View btn_share_tag;
    private TextView btn_apply_tag;
    private View layout_apply;
    private TextureView anchor_view_guest1;
    private TextureView anchor_view_guest2;
    private UserPresenter userPresenter;


    private TextView layout_gift_diamond_left;
    private RecyclerView layout_gift_recycler;
    private RecyclerView layout_gift_recycler_package;
    private TextView btn_gift_and_package;
    private TextView btn_gift_all;
    /**
     * Holds the activity weakly so a pending gift request does not keep a closed room alive; the
     * reply is dropped if the activity is gone or destroyed.
     */
    private static class GiftSendCallback implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityRef;
        private Gift gift;
        private boolean flag;

        private GiftSendCallback(XQRoomActivity activity, Gift gift, boolean flag) {
            activityRef = new WeakReference<>(activity);
            this.gift = gift;
            this.flag = flag;
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null)
                return;
            if (activityRef.get().isDestroyed())
                return;
            activityRef.get().parseSendGift(message, gift, flag);
        }
    }

    private ArrayList<NearBy.User> maleUserList;
    private ArrayList<NearBy.User> femaleUserList;
    private int TITLETAG;
    private int INVITEGENDER;
    private ImageView avatar_rank_owner1;
    private ImageView avatar_rank_guest11;
    private ImageView avatar_rank_guest21;
    private int GIFTUSERINDEX;


    /**
     * Room type "2" skips the whole apply-tag layout. Gender 2 keeps the layout but hides the
     * apply label.
     */
    private void checkApplyTag(boolean flag) {
        if (!"2".equals(roomType)) {
            layout_apply.setVisibility(View.VISIBLE);
            if (Preference.getInt(this, "userGender") == 2) {
                btn_apply_tag.setVisibility(View.INVISIBLE);
                btn_share_tag.setVisibility(View.GONE);
            } else if (Preference.getInt(this, "userGender") == 1 && System.currentTimeMillis() < Preference.getLong(this, "key_new_user_time") && "1".equals(roomType)) {
                // new male users in type "1" rooms: the apply tag is left unchanged
            } else {
                // Only a true flag charges for a join; a false flag just redraws the label from
                // the stored counters.
                if (flag) {
                    if (Preference.getInt(this, "userGender") == 1) {
                        // The first three mic joins are free, counted by "speakerFree". After that
                        // each join takes 15 diamonds from the local balance. For example,
                        // speakerFree 1 gives i = 2, so the counter becomes 2 and nothing is
                        // charged.
                        int i = 3 - Preference.getInt(this, "speakerFree");
                        if (i > 0) {
                            Preference.saveInt(this, "speakerFree", Preference.getInt(this, "speakerFree") + 1);
                        } else {
                            Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - 15);
                        }
                    }
                }
                btn_apply_tag.setVisibility(View.VISIBLE);
                int diamond = Preference.getInt(this, "diamond");
                int useFree = Preference.getInt(this, "speakerFree");
                int freeLeft = 3 - useFree;
                int allFree = Preference.getInt(this, "key_speaker_share_count");
                int shareFree = Preference.getInt(this, "speakerShare");
                int freeShareLeft = allFree - shareFree;
                 Log.d("XQRoomActivity===", "checkApplyTag: "+freeShareLeft);
                // Label priority: remaining basic free joins, then share-earned free joins
                // (today's left / total), then the 15-diamond price. The share button is shown
                // only while something free is left.
                if (freeLeft > 0) {
                    btn_apply_tag.setText(String.format("免费上麦%s次", freeLeft));
                    btn_share_tag.setVisibility(View.VISIBLE);
                } else if (freeShareLeft > 0) {

                    btn_apply_tag.setText(String.format("今日免费%s/%s次", freeShareLeft, allFree));
                    btn_share_tag.setVisibility(View.VISIBLE);
                } else {
                    btn_apply_tag.setText("爱心x15");
                    btn_share_tag.setVisibility(View.GONE);
                }
            }
        }
        btn_share_tag.setVisibility(View.GONE);
    }

    private void checkApplyTag2() {
        // Path 4 of the new-user dialog takes one diamond locally. The trace event sends "2" for
        // that path and "1" otherwise.
        if (formNewDialog == 4) {
            Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - 1);
            if (userPresenter != null)
                userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1029110000000", "新手上麦弹窗", "接受", null, "2"));
        } else {
            if (userPresenter != null)
                userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1029110000000", "新手上麦弹窗", "接受", null, "1"));
        }
        // Cleared before the refresh, and the refresh passes false, so accepting the dialog never
        // also takes the per-join charge.
        formNewDialog = 0;
        checkApplyTag(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isDestroyed()) {
            return;
        }
        // Each request code resumes the action that asked for permission: 312 speaker-on, 313
        // apply, 314 and 316 the two go-to-speaker flows, 315 entering the room. Camera and
        // microphone must both be granted.
        switch (requestCode) {
            case 312:
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    if (mActionSpeakerOn != null) {
                        setSpeakerOn(mActionSpeakerOn, true);
                    }
                } else {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }
                break;
            case 313:
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    applySpeaker();
                } else {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }
                break;
            case 314:
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    goToSpeaker();
                } else {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }
                break;
            case 315:
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    enterRoom();
                } else {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }
                break;
            case 316:
                if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                    goToSpeaker2();
                } else {
                    ToastUtil.show(this, "请前往设置中打开相机/录音权限");
                }
                break;
        }
    }

    private void request5() {
        if (OSUtils.hasPermission(this, Manifest.permission.CAMERA) && OSUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            enterRoom();
        } else {
            // Code 315 sends a grant back to enterRoom() through onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 315);
        }
    }

    private void initTopAvatarEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slot 0 goes with the owner views and slots 1 and 2 with the guests, so
                // chatSpeakerList must hold at least three entries.
                switch (view.getId()) {
                    case R.id.avatar_rank_guest11:
                        updateSpeakerRanks(chatSpeakerList.get(1).getStreamId(), true);
                        break;
                    case R.id.avatar_rank_guest21:
                        updateSpeakerRanks(chatSpeakerList.get(2).getStreamId(), true);
                        break;
                    case R.id.avatar_rank_owner1:
                        updateSpeakerRanks(chatSpeakerList.get(0).getStreamId(), true);
                        break;
                }
            }
        });
    }

    private void initAvatarClickEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.anchor_avatar:
                        // A profile is fetched only for a seat that has a uid.
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(0).getUid()))
                            userPresenter.getMainPage(chatSpeakerList.get(0).getUid(), 10005);
                        break;
                    case R.id.anchor_avatar_guest1:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(1).getUid()))
                            userPresenter.getMainPage(chatSpeakerList.get(1).getUid(), 10005);
                        break;
                    case R.id.anchor_avatar_guest2:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(2).getUid()))
                            userPresenter.getMainPage(chatSpeakerList.get(2).getUid(), 10005);
                        break;
                }
            }
        });
    }

    private void initShowGiftChooseClickEvent(View view) {
        // In room type "2", a non-owner with userHide 2 gets no listener, so these views cannot
        // open the gift panel.
        if ("2".equals(roomType)  && !isOwner&& Preference.getInt(this,"userHide")==2){}else{
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.anchor_view_guest1:
                            showGiftChoose(1);
                            return;
                        case R.id.anchor_view_guest2:
                            showGiftChoose(2);
                            return;
                        case R.id.anchor_gift_input:
                        case R.id.anchor_gift:
                            showGiftChoose(0);
                            return;
                        case R.id.anchor_gift_guest1:
                            showGiftChoose(1);
                            return;
                        case R.id.anchor_gift_guest2:
                            showGiftChoose(2);
                            return;
                            default:
                    }
                }
            });
        }

    }

    // index 0..2 picks a speaker slot; any other index sends to receiverId
    private void showGiftChoose(int index) {
        userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1015180000000", "直播间页面", "礼物", null, null));

        layout_gift_recycler.setVisibility(View.VISIBLE);
        layout_gift_recycler_package.setVisibility(View.GONE);
        btn_gift_and_package.setTextColor(getResources().getColor(R.color.color_new_main_white));
        btn_gift_all.setTextColor(getResources().getColor(R.color.color_new_main));
        // Set before onGiftChoose and before the send, since sendGift reads the target from this
        // field.
        GIFTUSERINDEX = index;
        onGiftChoose(0);
        boolean flag = false;
        String uid = null;
        switch (index) {
            case 1:
            case 0:
            case 2:
                ChatSpeaker chatSpeaker = chatSpeakerList.get(index);
                // A seat with no uid shows a toast and skips the balance refresh and profile
                // fetch.
                if (FormatUtil.isEmpty(chatSpeaker.getUid())) {
                    flag = true;
                } else {
                    uid = chatSpeaker.getUid();
                }
                break;
            default:
                uid = receiverId;
                break;
        }
        if (flag) {
            ToastUtil.show(this, "该用户信息异常，请稍后重试");
        } else {
            updateDiamond();
            // Request tag 10004 marks a profile fetch for the gift panel. Avatar taps use 10005.
            userPresenter.getMainPage(uid, 10004);
        }
    }

    /**
     * Balances above 10000 show in units of 万, rounded half-up to two decimals. For example,
     * 123456 shows "12.35万", and exactly 10000 shows "10000".
     */
    private void updateDiamond() {
        int diamond = Preference.getInt(this, "diamond");

        StringBuilder stringBuilder = new StringBuilder();
        if (diamond > 10000) {
            stringBuilder.append(new BigDecimal(diamond / 10000.00f).setScale(2, BigDecimal.ROUND_HALF_UP));
            stringBuilder.append("万");
        } else {
            stringBuilder.append(diamond);
        }
        layout_gift_diamond_left.setText(stringBuilder.toString());

    }

    private void sendGift() {
        // Only the first selected gift is sent.
        for (Gift gift : giftList) {
            if (gift.isSelected()) {
                sendGift(gift, false);
                break;
            }
        }
    }

    private void sendPackageGift() {
        for (Gift gift : giftPackageList) {
            if (gift.isSelected()) {
                sendGift(gift, true);
                break;
            }
        }
    }

    private void initDiamondClickEvent(View view) {
        // Same restriction as the gift panel. Any view other than the two guest diamond buttons
        // targets slot 0.
        if ("2".equals(roomType) && !isOwner&& Preference.getInt(this,"userHide")==2){}else{
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.anchor_diamond_guest2:
                            GIFTUSERINDEX = 2;
                            break;
                        case R.id.anchor_diamond_guest1:
                            GIFTUSERINDEX = 1;
                            break;
                            default:
                                GIFTUSERINDEX = 0;
                    }
                    // Nothing is sent until a diamond gift has been set.
                    if (diamondGift != null)
                        sendGift(diamondGift, false);

                }
            });
        }

    }

    private void sendGift(Gift gift, boolean bag) {
        try {


            String touId = null;
            // Slots 0 to 2 send to the speaker in that seat; any other index sends to receiverId.
            // The uid of an empty seat is sent as it is.
            switch (GIFTUSERINDEX) {
                case 0:
                case 1:
                case 2:
                    ChatSpeaker chatSpeaker = chatSpeakerList.get(GIFTUSERINDEX);
                    touId = chatSpeaker.getUid();
                    break;
                default:
                    touId = receiverId;
                    break;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("receiverId", touId);
            if (bag) {
                // giftItem 1 marks the gift as coming from the bag, not bought with diamonds.
                jsonObject.put("giftItem", 1);
            }
            jsonObject.put("giftId", gift.getId());
            // Each send is exactly one gift paid in diamonds.
            jsonObject.put("giftAmount", 1);
            jsonObject.put("giftCurType", "diamond");
            Log.d("XQRoomActivity===", "sendGift: " + jsonObject.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendGift", jsonObject.toString(),
                    new GiftSendCallback(this, gift, bag));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "sendGift: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * The local diamond balance and bag counts change only after the server answers 200. Any other
     * code posts the parsed error as event 15002.
     */
    private void parseSendGift(PomeloMessage.Message message, Gift gift, boolean bag) {
        BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
        if (baseResponse.getCode() == 200) {
            // Gift id 100 always costs 1 diamond here, whatever its listed price.
            if (gift.getId() == 100) {
                Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - 1);
            } else {
                if (!bag) {
                    for (Gift gift1 : giftList) {
                        if (gift1.getId() == gift.getId()) {
                            int diamond = Preference.getInt(this, "diamond");
                            if (FormatUtil.isNotEmpty(gift1.getDiscountEnd()) && FormatUtil.isNotEmpty(gift1.getDiscountStart())) {
                                long endTime = Long.parseLong(gift1.getDiscountEnd());
                                long startTime = Long.parseLong(gift1.getDiscountStart());
                                // The discount window is in epoch milliseconds and includes both
                                // ends. Outside it, or without both bounds, the full price is
                                // charged.
                                if (startTime <= System.currentTimeMillis() && System.currentTimeMillis() <= endTime) {
                                    Preference.saveInt(this, "diamond", diamond - gift1.getDiscountDiamond());
                                } else {
                                    Preference.saveInt(this, "diamond", diamond - gift1.getDiamond());
                                }
                            } else {
                                Preference.saveInt(this, "diamond", diamond - gift1.getDiamond());
                            }
                            break;
                        }
                    }
                    EventBus.getDefault().post(new CustomEvent(16004, message));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(Preference.getString(this, "key_bags"));
                        for (Gift gift1 : giftPackageList) {
                            if (gift1.getId() == gift.getId()) {
                                // "key_bags" maps gift id to remaining count. The count is written
                                // back as a string, and the key is removed when the last item
                                // (count 1) is sent.
                                int aInt = jsonObject.optInt(String.format("%s", gift1.getId()));
                                if (aInt != 1) {
                                    jsonObject.put(String.format("%s", gift1.getId()), String.format("%s", aInt - 1));
                                } else {
                                    jsonObject.remove(String.format("%s", gift1.getId()));
                                }
                                break;
                            }

                        }
                        // Any parse or write failure skips this bookkeeping silently, but the
                        // 16022 event is still posted.
                        Preference.saveString(this, "key_bags", jsonObject.toString());
                    } catch (Exception e) {
                    }

                    EventBus.getDefault().post(new CustomEvent(16022, message));
                }
            }

        } else {
            EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
        }
    }

    private void initSpeakerOffClickEvent(View view, final int position) {

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position counts guest seats from 0. The +1 skips slot 0, which belongs to the
                // owner views.
                ChatSpeaker chatSpeaker = chatSpeakerList.get(position + 1);
                if (FormatUtil.isNotEmpty(chatSpeaker.getUid())) {
                    speakerOff(position, chatSpeaker.getUid());
                }
            }
        });
    }


    private void initConfirmClickEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TITLETAG 1, 2 and 3 pick the active, familiar and group invite lists. Each
                // invite needs the guest seat INVITEGENDER + 1 to have no stream.
                switch (TITLETAG) {
                    case 1:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(INVITEGENDER + 1).getStreamId())) {
                            ToastUtil.show(XQRoomActivity.this, "麦上有人");
                        } else {
                            inviteActive();
                        }
                        break;
                    case 2:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(INVITEGENDER + 1).getStreamId())) {
                            ToastUtil.show(XQRoomActivity.this, "麦上有人");
                        } else {
                            inviteFamiliar();
                        }
                        break;
                    case 3:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(INVITEGENDER + 1).getStreamId())) {
                            ToastUtil.show(XQRoomActivity.this, "麦上有人");
                        } else {
                            inviteGroup();
                        }
                        break;
                }
            }
        });
    }

    private void inviteActive() {
        ArrayList<String> uids = new ArrayList<>();
        // INVITEGENDER 1 invites from the female list and any other value from the male list.
        // Nothing is sent when no user is selected.
        if (INVITEGENDER == 1) {
            for (NearBy.User user : femaleUserList) {
                if (user.isSelected()) {
                    uids.add(user.getUid());
                }
            }

        } else {
            for (NearBy.User user : maleUserList) {
                if (user.isSelected()) {
                    uids.add(user.getUid());
                }
            }
        }
        Log.d("XQRoomActivity===", "inviteActive: " + uids.toString());
        if (uids.size() > 0) {
            sendInviteFromOutSide(uids);
        }
    }



}
