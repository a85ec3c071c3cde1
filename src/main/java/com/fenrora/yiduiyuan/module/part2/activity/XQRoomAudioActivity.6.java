package com.fenrora.yiduiyuan.module.part2.activity;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart1Adapter;
import com.fenrora.yiduiyuan.adapter.YDY_GiftAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_GiftPackageAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.Familiar;
import com.fenrora.yiduiyuan.response.socketResponse.NearBy;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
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

public class XQRoomAudioActivity extends BaseActivity implements UserView {

    private UserPresenter userPresenter;

    /**
     * Index into chatSpeakerList of the seat a gift goes to: 0 for the input or iv_gift0, 1 to 4
     * for the first row, 5 to 8 for the doubled ids.
     */
    private int GIFTUSERINDEX;

    private boolean allSelected;

    /**
     * Selection state of these lists is read by the invite methods; only entries with isSelected
     * set are invited.
     */
    private ArrayList<NearBy.User> nearbyUserList;
    private ArrayList<Familiar.User> familiarUserList;
    private ArrayList<Familiar.User> groupUserList;
    /**
     * Seat list indexed 0 to 8 by the gift, heart and speaker-off handlers, so it must hold at
     * least nine entries before those views are clicked.
     */
    private ArrayList<ChatSpeaker> chatSpeakerList;

    private String receiverId;//收礼物人

    private TextView anchor_speaker_off_view1;
    private TextView anchor_speaker_off_view2;
    private TextView anchor_speaker_off_view3;
    private TextView anchor_speaker_off_view4;
    private TextView anchor_speaker_off_view11;
    private TextView anchor_speaker_off_view22;
    private TextView anchor_speaker_off_view33;
    private TextView anchor_speaker_off_view44;

    private YDY_GiftAdapter YDYGiftAdapter;
    private YDY_GiftPackageAdapter YDYGiftPackageAdapter;
    private TextView btn_gift_all;
    private TextView btn_gift_and_package;
    private Gift diamondGift;
    private ArrayList<Gift> giftList;
    private ArrayList<Gift> giftPackageList;
    private TextView layout_gift_diamond_left;
    private RecyclerView layout_gift_recycler;
    private RecyclerView layout_gift_recycler_package;
    private RecyclerView online_recycler;
    private ArrayList<TextView> titleList;

    /**
     * Holds the activity only weakly so a late socket reply does not keep a finished activity
     * alive; replies that arrive after it is gone or destroyed are dropped.
     */
    private static class RoomDataHandler implements OnDataHandler {

        private WeakReference<XQRoomAudioActivity> activityWeakReference;

        private RoomDataHandler(XQRoomAudioActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message data) {
            if (activityWeakReference.get() != null && !activityWeakReference.get().isDestroyed()) {
                String bodyJson = data.getBodyJson().toString();
                Gson gson = new Gson();
                BaseResponse baseResponse = gson.fromJson(bodyJson, BaseResponse.class);
                // Code 200 posts event 50004; any other code posts 15002 with the parsed error
                // text.
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    private ImageView btn_all_invite;
    private View layout_all_invite;
    private void initShowGiftChooseClickEvent(View v) {

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOtherGift();

                // A view with no matching id only runs clearOtherGift and opens nothing.
                switch (v.getId()) {
                    case R.id.anchor_gift_input:
                    case R.id.iv_gift0:
                        showGiftChoose(0);
                        break;
                    case R.id.iv_gift1:
                        showGiftChoose(1);
                        break;
                    case R.id.iv_gift11:
                        showGiftChoose(5);
                        break;
                    case R.id.iv_gift2:
                        showGiftChoose(2);
                        break;
                    case R.id.iv_gift22:
                        showGiftChoose(6);
                        break;
                    case R.id.iv_gift3:
                        showGiftChoose(3);
                        break;
                    case R.id.iv_gift33:
                        showGiftChoose(7);
                        break;
                    case R.id.iv_gift4:
                        showGiftChoose(4);
                        break;
                    case R.id.iv_gift44:
                        showGiftChoose(8);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The uid argument is a seat index, not a user id.
     */
    private void showGiftChoose(int uid) {
        layout_gift_recycler.setVisibility(View.VISIBLE);
        layout_gift_recycler_package.setVisibility(View.GONE);

        btn_gift_and_package.setTextColor(getResources().getColor(R.color.color_new_main_white));
        btn_gift_all.setTextColor(getResources().getColor(R.color.color_new_main));
        GIFTUSERINDEX = uid;
        // Preselects the first gift so a send always has a selection when the list is not empty.
        onGiftChoose(0);

        ChatSpeaker chatSpeaker = chatSpeakerList.get(uid);
        String giftReceiverId = chatSpeaker.getUid();
        // A seat with no uid falls back to receiverId, so the profile request still has a target.
        if (FormatUtil.isEmpty(giftReceiverId))
        {
            giftReceiverId = receiverId;
        }
        updateDiamond();
        userPresenter.getMainPage(giftReceiverId, 10004);
    }

    private boolean isOwner;

    private void updateDiamond() {
        int diamond = Preference.getInt(this, "diamond");//用户的钻石数量
        StringBuilder stringBuilder = new StringBuilder();
        // Only amounts strictly above 10000 use the 万 form, e.g. 123456 shows as 12.35万 and 10000
        // shows as 10000. The division is done in float, so the float's binary value is what gets
        // rounded half-up.
        if (diamond > 10000) {
            BigDecimal bigDecimal = new BigDecimal(diamond / 10000f).setScale(2, BigDecimal.ROUND_HALF_UP);
            stringBuilder.append(bigDecimal);
            stringBuilder.append("万");
        } else {
            stringBuilder.append(diamond);
        }
        layout_gift_diamond_left.setText(stringBuilder.toString());
    }

    /**
     * Sends only the first selected gift, always to receiverId rather than the seat in
     * GIFTUSERINDEX.
     */
    private void sendGift() {
        for (Gift gift : giftList) {
            if (gift.isSelected()) {
                sendGift(gift, receiverId, false);
                break;
            }
        }
    }

    private void sendPackageGift() {
        for (Gift gift : giftPackageList) {
            if (gift.isSelected()) {
                sendGift(gift, receiverId, true);
                break;
            }
        }
    }

    private void initDiamondClickEvent(View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOtherGift();
                switch (v.getId()) {
                    case R.id.iv_heart1:
                        GIFTUSERINDEX = 1;
                        break;
                    case R.id.iv_heart11:
                        GIFTUSERINDEX = 5;
                        break;
                    case R.id.iv_heart2:
                        GIFTUSERINDEX = 2;
                        break;
                    case R.id.iv_heart22:
                        GIFTUSERINDEX = 6;
                        break;
                    case R.id.iv_heart3:
                        GIFTUSERINDEX = 3;
                        break;
                    case R.id.iv_heart33:
                        GIFTUSERINDEX = 7;
                        break;
                    case R.id.iv_heart4:
                        GIFTUSERINDEX = 4;
                        break;
                    case R.id.iv_heart44:
                        GIFTUSERINDEX = 8;
                        break;
                    default:
                        // An unmatched id targets seat 0.
                        GIFTUSERINDEX = 0;
                        break;
                }
                // Nothing is sent until diamondGift is set. Unlike showGiftChoose, an empty seat
                // uid is sent as is, with no receiverId fallback.
                if (diamondGift != null) {
                    sendGift(diamondGift, chatSpeakerList.get(GIFTUSERINDEX).getUid(), false);
                }
            }
        });
    }

    // fromPackage: 送的是背包里的礼物
    private void sendGift(Gift gift, String uid, boolean fromPackage) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The server tells package gifts apart only by giftItem being present. Every send is
            // for exactly one unit.
            if (fromPackage) {
                jsonObject.put("giftItem", 1);
            }
            jsonObject.put("receiverId", uid);
            jsonObject.put("giftId", gift.getId());
            jsonObject.put("giftAmount", 1);
            jsonObject.put("giftCurType", "diamond");
            Log.d("XQRoomAudioActivity==", "sendGift: " + jsonObject.toString());
            XQApplication.getClient(this).request("hall.hallHandler.sendGift", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:sendGift " + message.getBodyJson());
                    String bodyJson = message.getBodyJson().toString();
                    Gson gson = new Gson();
                    BaseResponse baseResponse = gson.fromJson(bodyJson, BaseResponse.class);
                    if (baseResponse.getCode() == 200) {
                        // Gift ids 100 and 99 take one diamond off the local balance and post no
                        // event.
                        if (gift.getId() != 100 && gift.getId() != 99) {
                            if (!fromPackage) {
                                // 扣除本地钻石，折扣期内按折扣价
                                for (Gift item : giftList) {
                                    if (item.getId() != gift.getId()) {
                                        continue;
                                    }
                                    int diamond = Preference.getInt(XQRoomAudioActivity.this, "diamond");
                                    // Discount bounds are compared with System.currentTimeMillis,
                                    // so they must be epoch milliseconds. Both ends are inclusive,
                                    // and without both bounds the full price applies.
                                    if (FormatUtil.isNotEmpty(item.getDiscountEnd())
                                            && FormatUtil.isNotEmpty(item.getDiscountStart())) {
                                        long discountEnd = Long.parseLong(item.getDiscountEnd());
                                        if (Long.parseLong(item.getDiscountStart()) <= System.currentTimeMillis()
                                                && System.currentTimeMillis() <= discountEnd) {
                                            Preference.saveInt(XQRoomAudioActivity.this, "diamond",
                                                    diamond - item.getDiscountDiamond());
                                        } else {
                                            Preference.saveInt(XQRoomAudioActivity.this, "diamond",
                                                    diamond - item.getDiamond());
                                        }
                                    } else {
                                        Preference.saveInt(XQRoomAudioActivity.this, "diamond", diamond - item.getDiamond());
                                    }
                                    break;
                                }
                                EventBus.getDefault().post(new CustomEvent(16004, message));
                                // The return keeps a diamond gift out of the package-count code
                                // below.
                                return;
                            }
                            // 背包礼物数量减一，减到零就移除
                            try {
                                // key_bags is a JSON object keyed by gift id as a decimal string,
                                // e.g. "12", and the count is written back as a string. A count of
                                // 1 removes the key instead of storing 0.
                                JSONObject bags = new JSONObject(Preference.getString(XQRoomAudioActivity.this, "key_bags"));
                                for (Gift item : giftPackageList) {
                                    if (item.getId() != gift.getId()) {
                                        continue;
                                    }
                                    int count = bags.optInt(String.format("%s", Integer.valueOf(item.getId())));
                                    if (count != 1) {
                                        bags.put(String.format("%s", Integer.valueOf(item.getId())),
                                                String.format("%s", Integer.valueOf(count - 1)));
                                    } else {
                                        bags.remove(String.format("%s", Integer.valueOf(item.getId())));
                                    }
                                    break;
                                }
                                // The bag is written back even when no package entry matched,
                                // which leaves it unchanged.
                                Preference.saveString(XQRoomAudioActivity.this, "key_bags", bags.toString());
                            } catch (Exception e) {
                            }
                            EventBus.getDefault().post(new CustomEvent(16022, message));
                        } else {
                            int diamond = Preference.getInt(XQRoomAudioActivity.this, "diamond");
                            Preference.saveInt(XQRoomAudioActivity.this, "diamond", diamond - 1);
                        }
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "sendGift: " + e.getMessage() + e.getCause());
        }
    }

    /**
     * Leaves exactly one gift selected; a position outside the list clears them all.
     */
    private void onGiftChoose(int position) {
        for (int i = 0; i < giftList.size(); i++) {
            if (i != position) {
                giftList.get(i).setSelected(false);
            } else {
                giftList.get(position).setSelected(true);
            }
        }
        YDYGiftAdapter.setData(giftList);
    }

    private void onGiftPackageChoose(int position) {
        for (int i = 0; i < giftPackageList.size(); i++) {
            if (i != position) {
                giftPackageList.get(i).setSelected(false);
            } else {
                giftPackageList.get(position).setSelected(true);
            }
        }
        YDYGiftPackageAdapter.setData(giftPackageList);
    }

    /**
     * Returns true when any seat from index 1 up has an empty streamId, that is, when it is free.
     * Index 0 is never checked.
     */
    private boolean hasPlacePosition() {
        int index = -1;
        for (int i = 1; i < chatSpeakerList.size(); i++) {
            if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId()))//有人就不是空
            {
                index = i;
                break;
            }
        }
        if (index == -1)
            return false;
        else
            return true;
    }

    private void initConfirmClickEvent(View v) {

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab 0 has no confirm action. The other tabs invite only while a seat is free.
                switch (TITLETAG) {
                    case 1://邀请连麦
                        if (hasPlacePosition())
                            inviteActive();
                        else
                            ToastUtil.show(XQRoomAudioActivity.this, "麦上有人");
                        break;
                    case 2://邀请熟人
                        if (hasPlacePosition())
                            inviteFamiliar();
                        else
                            ToastUtil.show(XQRoomAudioActivity.this, "麦上有人");
                        break;
                    case 3://邀请群成员
                        if (hasPlacePosition())
                            inviteGroupMember();
                        else
                            ToastUtil.show(XQRoomAudioActivity.this, "麦上有人");
                        break;
                }
            }
        });
    }

    //邀请连麦
    private void inviteActive() {
        ArrayList<String> list = new ArrayList<>();
        for (NearBy.User nearByUser : nearbyUserList) {
            if (nearByUser.isSelected())
                list.add(nearByUser.getUid());
        }
        Log.d("XQRoomAudioActivity==", "inviteActive: " + list.toString());
        // No request is made when nothing is selected.
        if (list.size() > 0)
            sendInviteFromOutSide(list);
    }

    //邀请熟人
    private void inviteFamiliar() {
        ArrayList<String> list = new ArrayList<>();
        for (Familiar.User user : familiarUserList) {
            if (user.isSelected())
                list.add(user.getUid());
        }
        if (list.size() > 0)
            sendInviteFromOutSide(list);
    }

    //邀请群成员
    private void inviteGroupMember() {
        ArrayList<String> list = new ArrayList<>();
        for (Familiar.User groupMember : groupUserList) {
            if (groupMember.isSelected())
                list.add(groupMember.getUid());
        }
        if (list.size() > 0)
            sendInviteFromOutSide(list);

    }

    private void initTitleClickEvent(TextView v, int index) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switching tabs resets select-all and hides the online list until
                // updateInviteData shows it again.
                allSelected = false;
                btn_all_invite.setImageResource(R.drawable.radius_unchecked);
                layout_all_invite.setVisibility(View.GONE);
                online_recycler.setVisibility(View.GONE);
                for (int i = 0; i < titleList.size(); i++) {
                    titleList.get(i).setTextColor(getResources().getColor(R.color.color_new_main_black));
                }

                switch (index) {
                    case 0://在线
                        titleList.get(index).setBackgroundResource(R.drawable.bg_tl_corner_10);
                        break;
                    case 1://附近的人
                        titleList.get(index).setBackgroundResource(R.drawable.bg_nm_corner_10);
                        break;
                    case 2://熟人
                        // When a group exists, the familiar tab sits in the middle and takes the
                        // middle background; otherwise it is the last tab and takes the
                        // right-corner one.
                        if (FormatUtil.isNotEmpty(gid))
                            titleList.get(index).setBackgroundResource(R.drawable.bg_nm_corner_10);
                        else
                            titleList.get(index).setBackgroundResource(R.drawable.bg_tr_corner_10);
                        break;
                    case 3://群成员
                        titleList.get(index).setBackgroundResource(R.drawable.bg_tr_corner_10);
                        break;
                }

                titleList.get(index).setTextColor(getResources().getColor(R.color.color_new_main_white));
                // The old tab's background is cleared only when it differs, so clicking the
                // current tab keeps the background just set.
                if (TITLETAG != index)
                    titleList.get(TITLETAG).setBackgroundColor(0);
                // Must be updated before updateInviteData, which switches on TITLETAG.
                TITLETAG = index;

                updateInviteData();
            }
        });
    }

    private void updateInviteData() {
        // Only the owner loads invite lists; for anyone else the panel stays empty.
        if (!isOwner)
            return;

        switch (TITLETAG) {
            case 0:
                // The online tab uses the local onlineList and makes no request.
                part1Adapter.setData(onlineList);
                online_recycler.setAdapter(part1Adapter);
                online_recycler.setVisibility(View.VISIBLE);
                break;
            case 1:
                getActiveNear();
                break;
            case 2:
                getFamiliar();
                break;
            case 3:
                getGroupMember();
                break;
        }
    }

    private View layout_online;
    private View backView;
    /**
     * Selected invite tab: 0 online, 1 nearby, 2 familiar, 3 group members. It also indexes
     * titleList, so it must stay below titleList.size().
     */
    private int TITLETAG;

    private void getGroupMember() {
        userPresenter.getRoomGroupMember(0, 10052);
    }

    private YDY_ChatInvitePart1Adapter part1Adapter;

    private String gid;//通过gid来判断是否有群

    private void inviteClickEvent(View v, int position) {

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the clicked position for the later invite.
                invitedPos = position;
                backView.setVisibility(View.VISIBLE);
                layout_online.setVisibility(View.VISIBLE);
                // 默认打开在线列表
                titleList.get(0).performClick();
            }
        });
    }

    private int invitedPos;

    private void micClickEvent(ImageView v, int position) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMicStatus(v, position);
            }
        });
    }

    private void initSpeakerOffClickEvent(View v, int position) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the owner can take a speaker off; for anyone else the click does nothing.
                boolean owner1 = isOwner;
                if (owner1)
                {
                    switch (v.getId()) {
                        case R.id.anchor_speaker_off_view1:
                            // The first argument is zero-based and one below the seat index used
                            // for the uid, e.g. view 11 sends 4 with seat 5's uid.
                            speakerOff(0, chatSpeakerList.get(1).getUid());
                            break;
                        case R.id.anchor_speaker_off_view2:
                            speakerOff(1, chatSpeakerList.get(2).getUid());
                            break;
                        case R.id.anchor_speaker_off_view3:
                            speakerOff(2, chatSpeakerList.get(3).getUid());
                            break;
                        case R.id.anchor_speaker_off_view4:
                            speakerOff(3, chatSpeakerList.get(4).getUid());
                            break;
                        case R.id.anchor_speaker_off_view11:
                            speakerOff(4, chatSpeakerList.get(5).getUid());
                            break;
                        case R.id.anchor_speaker_off_view22:
                            speakerOff(5, chatSpeakerList.get(6).getUid());
                            break;
                        case R.id.anchor_speaker_off_view33:
                            speakerOff(6, chatSpeakerList.get(7).getUid());
                            break;
                        case R.id.anchor_speaker_off_view44:
                            speakerOff(7, chatSpeakerList.get(8).getUid());
                            break;
                    }

                }

            }
        });
    }

    private ArrayList<ChatMessage> onlineList;

}
