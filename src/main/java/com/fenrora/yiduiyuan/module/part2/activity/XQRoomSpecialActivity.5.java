package com.fenrora.yiduiyuan.module.part2.activity;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_GiftAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_GiftPackageAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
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

/**
 * Room screen with an owner seat (slot 0) and four guest seats (slots 1 to 4). It handles seat
 * taps, gift sending and the apply-to-speak button.
 */
public class XQRoomSpecialActivity extends BaseActivity implements UserView {

    private int TITLETAG;

    private UserPresenter userPresenter;
    // 麦位布局
    private TextureView anchor_view_guest1;
    private TextureView anchor_view_guest2;
    private TextureView anchor_view_guest3;
    private TextureView anchor_view_guest4;
    //昵称
    private TextView anchor_name;
    private TextView anchor_name_guest1;
    private TextView anchor_name_guest2;
    private TextView anchor_name_guest3;
    private TextView anchor_name_guest4;

    private ImageView avatar_rank_guest11;
    private ImageView avatar_rank_guest21;
    private ImageView avatar_rank_guest31;
    private ImageView avatar_rank_guest41;
    private ImageView avatar_rank_owner1;


    private TextView layout_gift_diamond_left;

    private TextView btn_gift_and_package;
    private TextView btn_gift_all;


    private YDY_GiftAdapter YDYGiftAdapter;
    private YDY_GiftPackageAdapter YDYGiftPackageAdapter;

    private ArrayList<Gift> giftList;
    private Gift diamondGift;
    private ArrayList<Gift> giftPackageList;

    private RecyclerView layout_gift_recycler;

    private RecyclerView layout_gift_recycler_package;

    /**
     * Index 0 is the owner and 1 to 4 are the guests. Every click handler reads these indexes
     * directly, so the list must always hold five entries.
     */
    private ArrayList<ChatSpeaker> chatSpeakerList;


    /**
     * Slot index (0 to 4) of the seat most recently picked as a gift target.
     */
    private int GIFTUSERINDEX;
    private String receiverId;

    private View layout_apply;

    private TextView btn_apply;
    private TextView btn_apply_tag;

    private String roomType;


    /**
     * Refreshes the apply button and its tag. It does nothing when roomType is "2". When isOut is
     * true for a user with gender 1, it first charges locally for the seat just left: one of the
     * three free uses if any remain, otherwise 15 diamonds.
     */
    private void checkApplyTag(boolean isOut) {
        if(!"2".equals(roomType)){
            layout_apply.setVisibility(View.VISIBLE);
            // Gender 2 gets the plain button with no cost tag.
            if (Preference.getInt(this, "userGender") == 2) {
                btn_apply.setText("申请上麦");
                btn_apply_tag.setVisibility(View.INVISIBLE);
            } else {
                if (isOut && Preference.getInt(this, "userGender") == 1) {
                    // The user gets three free uses in total. With speakerFree at 1, freeCount is
                    // 2 and one more use is recorded.
                    int freeCount = 3 - Preference.getInt(this, "speakerFree");
                    if (freeCount > 0) {
                        Preference.saveInt(this, "speakerFree", Preference.getInt(this, "speakerFree") + 1);
                    } else {
                        Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") - 15);
                    }
                }
                btn_apply_tag.setVisibility(View.VISIBLE);
                int myDiamond = Preference.getInt(this, "diamond");
                // This is read again after the charge above, so the tag shows the updated count.
                int freeCount = 3 - Preference.getInt(this, "speakerFree");
                // These are share-earned free uses left. With a share count of 5 and speakerShare
                // of 2, the tag reads 3/5.
                int shareFreeCount = Preference.getInt(this, "key_speaker_share_count") - Preference.getInt(this, "speakerShare");
                Log.d("XQSpecial==", "checkApplyTag: " + shareFreeCount);
                int shareAllCount = Preference.getInt(this, "key_speaker_share_count");
                if (freeCount > 0) {
                    btn_apply.setText("申请上麦");
                    btn_apply_tag.setText(String.format("免费上麦%s次", freeCount));
                } else {
                    // Free uses run out first, then share uses, and only then does the 15-diamond
                    // price appear.
                    if (shareFreeCount > 0) {
                        // When share uses remain but the balance is under 15, the button text
                        // changes to the free wording.
                        if (myDiamond < 15) {
                            btn_apply.setText("免费申请");
                        } else {
                            btn_apply.setText("申请上麦");
                        }
                        btn_apply_tag.setText(String.format("今日免费%s/%s次", shareFreeCount, shareAllCount));

                    } else {
                        btn_apply.setText("申请上麦");
                        btn_apply_tag.setText("上麦需15爱心");
                    }
                }
            }
        }
    }


    /**
     * Avatar taps refresh the rank for the seat's stream. The owner is index 0 and guests 11 to 41
     * map to 1 to 4.
     */
    private void initTopAvatarEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                switch (viewId) {
                    case R.id.avatar_rank_guest11:
                        updateSpeakerRanks(chatSpeakerList.get(1).getStreamId(), 1, true);
                        break;
                    case R.id.avatar_rank_guest21:
                        updateSpeakerRanks(chatSpeakerList.get(2).getStreamId(), 2, true);
                        break;
                    case R.id.avatar_rank_guest31:
                        updateSpeakerRanks(chatSpeakerList.get(3).getStreamId(), 3, true);
                        break;
                    case R.id.avatar_rank_guest41:
                        updateSpeakerRanks(chatSpeakerList.get(4).getStreamId(), 4, true);
                        break;
                    case R.id.avatar_rank_owner1:
                        updateSpeakerRanks(chatSpeakerList.get(0).getStreamId(), 0, true);
                        break;

                }
            }
        });
    }

    /**
     * Name taps open that seat's profile page, but only when the seat has a uid. All of them use
     * request code 10005.
     */
    private void initAvatarClickEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();

                switch (viewId) {
                    case R.id.anchor_name:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(0).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(0).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest1:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(1).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(1).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest2:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(2).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(2).getUid(), 10005);
                        }

                        break;
                    case R.id.anchor_name_guest3:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(3).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(3).getUid(), 10005);
                        }

                        break;
                    case R.id.anchor_name_guest4:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(4).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(4).getUid(), 10005);
                        }
                        break;
                }
            }
        });
    }


    /**
     * The gift icon and the guest video view both open the gift picker for the same seat.
     */
    private void initShowGiftChooseClickEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                switch (viewId) {
                    case R.id.anchor_gift:
                    case R.id.anchor_gift_input:
                        showGiftChoose(0);
                        break;
                    case R.id.anchor_gift_guest1:
                    case R.id.anchor_view_guest1:
                        showGiftChoose(1);
                        break;
                    case R.id.anchor_gift_guest2:
                    case R.id.anchor_view_guest2:
                        showGiftChoose(2);
                        break;
                    case R.id.anchor_gift_guest3:
                    case R.id.anchor_view_guest3:
                        showGiftChoose(3);
                        break;
                    case R.id.anchor_gift_guest4:
                    case R.id.anchor_view_guest4:
                        showGiftChoose(4);
                        break;
                }
            }
        });
    }

    /**
     * Always opens on the regular gift tab with the first gift preselected. An empty seat falls
     * back to receiverId. This uses request code 10004, unlike the name taps.
     */
    private void showGiftChoose(int index) {
        layout_gift_recycler.setVisibility(View.VISIBLE);
        layout_gift_recycler_package.setVisibility(View.GONE);

        btn_gift_and_package.setTextColor(getResources().getColor(R.color.color_new_main_white));
        btn_gift_all.setTextColor(getResources().getColor(R.color.color_new_main));

        GIFTUSERINDEX = index;
        onGiftChoose(0);
        String uid = chatSpeakerList.get(index).getUid();
        if (FormatUtil.isEmpty(uid)){
            uid = receiverId;
        }
        //刷新显示的爱心数目
        updateDiamond();
        userPresenter.getMainPage(uid, 10004);
    }

    /**
     * Balances over 10000 are shown in 万 with two decimals, rounded half up. For example, 15678
     * shows as 1.57万. Exactly 10000 shows as 10000.
     */
    private void updateDiamond() {
        int diamond = Preference.getInt(this, "diamond");
        StringBuilder diamondBuffer = new StringBuilder();
        if (diamond > 10000) {
            BigDecimal b = new BigDecimal(diamond / 10000f);
            diamondBuffer.append(b.setScale(2, BigDecimal.ROUND_HALF_UP));
            diamondBuffer.append("万");
        } else {
            diamondBuffer.append(diamond);
        }
        layout_gift_diamond_left.setText(diamondBuffer.toString());
    }

    /**
     * Sends only the first selected gift to receiverId. If nothing is selected, nothing is sent.
     */
    private void sendGift() {
        for (Gift item : giftList) {
            if (item.isSelected()) {
                sendGift(item, receiverId, false);
                break;
            }
        }
    }

    private void sendPackageGift() {
        for (Gift item : giftPackageList) {
            if (item.isSelected()) {
                sendGift(item, receiverId, true);
                break;
            }
        }
    }


    /**
     * Diamond buttons send diamondGift straight to the seat's uid without opening the picker. Any
     * view id not listed targets the owner at slot 0.
     */
    private void initDiamondClickEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                switch (viewId) {
                    case R.id.anchor_diamond_guest1:
                        GIFTUSERINDEX = 1;
                        break;
                    case R.id.anchor_diamond_guest2:
                        GIFTUSERINDEX = 2;
                        break;
                    case R.id.anchor_diamond_guest3:
                        GIFTUSERINDEX = 3;
                        break;
                    case R.id.anchor_diamond_guest4:
                        GIFTUSERINDEX = 4;
                        break;
                    default:
                        GIFTUSERINDEX = 0;
                        break;
                }
                if(null != diamondGift){
                   sendGift(diamondGift,chatSpeakerList.get(GIFTUSERINDEX).getUid(),false);
                }
            }
        });
    }

    /**
     * Sends exactly one gift. On a 200 response it deducts the cost from the locally stored
     * balance or bag, so the UI updates without waiting for a refresh. The outer catch only covers
     * building and issuing the request. The callback runs later and outside it.
     */
    private void sendGift(Gift selectedGift, String receiverId, boolean isPackage) {
        try {
            JSONObject message = new JSONObject();
            if (isPackage) {
                // The giftItem flag is added only for bag gifts. Regular gifts go without it.
                message.put("giftItem", 1);
            }
            message.put("receiverId", receiverId);
            message.put("giftId", selectedGift.getId());
            message.put("giftAmount", 1);
            message.put("giftCurType", "diamond");
            Log.d("XQSpecial==", "sendGift: " + message.toString());
            XQApplication.getClient(XQRoomSpecialActivity.this).request("hall.hallHandler.sendGift", message.toString(),
                    new OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message message) {
                            Log.d("XQSpecial==", "onData:sendGift " + message.getBodyJson());
                            BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                            if (baseResponse.getCode() == 200) {
                                // The gift with id 100 costs 1 diamond locally. It returns early,
                                // so no success event is posted for it.
                                if (selectedGift.getId() == 100) {
                                    int myDiamond = Preference.getInt(XQRoomSpecialActivity.this, "diamond");
                                    Preference.saveInt(XQRoomSpecialActivity.this, "diamond", myDiamond - 1);
                                    return;
                                } else {
                                    if (!isPackage) {
                                        for (Gift item : giftList) {
                                            if (item.getId() != selectedGift.getId()) continue;
                                            int myDiamond = Preference.getInt(XQRoomSpecialActivity.this, "diamond");
                                            // The discount price applies only when both bounds are
                                            // set and the current time in milliseconds is within
                                            // [start, end], inclusive.
                                            if (FormatUtil.isNotEmpty(item.getDiscountEnd()) && FormatUtil.isNotEmpty(item.getDiscountStart())) {
                                                long endTime = Long.parseLong(item.getDiscountEnd());
                                                long startTime = Long.parseLong(item.getDiscountStart());
                                                if (startTime <= System.currentTimeMillis() && System.currentTimeMillis() <= endTime) {
                                                    Preference.saveInt(XQRoomSpecialActivity.this, "diamond", myDiamond - item.getDiscountDiamond());
                                                } else {
                                                    Preference.saveInt(XQRoomSpecialActivity.this, "diamond", myDiamond - item.getDiamond());
                                                }
                                            } else {
                                                Preference.saveInt(XQRoomSpecialActivity.this, "diamond", myDiamond - item.getDiamond());
                                            }
                                            break;
                                        }

                                        // 16004 reports a regular gift sent. Bag gifts post 16022
                                        // instead.
                                        EventBus.getDefault().post(new CustomEvent(16004, message));
                                    } else {
                                        //使用本地的背包
                                        try {
                                            // The bag is a JSON object mapping gift id to count.
                                            // Counts are written back as strings.
                                            JSONObject bag = new JSONObject(Preference.getString(XQRoomSpecialActivity.this, "key_bags"));

                                            for (Gift item : giftPackageList) {
                                                if (item.getId() != selectedGift.getId()) continue;
                                                int i = bag.optInt(String.format("%s", item.getId()));
                                                // A count of 1 removes the key instead of storing 0.
                                                if (i != 1) {
                                                    bag.put(String.format("%s", item.getId()), String.format("%s", i - 1));
                                                } else {
                                                    bag.remove(String.format("%s", item.getId()));
                                                }
                                                break;
                                            }

                                            Preference.saveString(XQRoomSpecialActivity.this, "key_bags", bag.toString());
                                        } catch (Exception ignored) {
                                        }

                                        EventBus.getDefault().post(new CustomEvent(16022, message));
                                    }
                                }
                            } else {
                                // Any code other than 200 posts the parsed error as event 15002.
                                // No local balance changes in that case.
                                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                            }
                        }
                    });
        } catch (Exception e) {
            Log.d("XQSpecial==", "sendGift: "+e.getMessage()+e.getCause());
        }
    }


    /**
     * Keeps a single selection. A position outside the list clears every gift.
     */
    private void onGiftChoose(int position) {
        for (int i = 0; i < giftList.size(); i++) {
            if (i != position) {
                giftList.get(i).setSelected(false);
            } else {
                giftList.get(position).setSelected(true);
            }
        }

        YDYGiftAdapter.notifyDataSetChanged();
    }


    /**
     * Same single selection rule, applied to the bag list.
     */
    private void onGiftPackageChoose(int position) {
        for (int i = 0; i < giftPackageList.size(); i++) {
            if (i != position) {
                giftPackageList.get(i).setSelected(false);
            } else {
                giftPackageList.get(position).setSelected(true);
            }
        }
        YDYGiftPackageAdapter.notifyDataSetChanged();
    }

    /**
     * The first argument to speakerOff is the guest index minus one (0 to 3), while the uid comes
     * from slots 1 to 4.
     */
    private void initSpeakerOffClickEvent(View view, int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                switch (viewId) {
                    case R.id.anchor_speaker_off_view1:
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
                }
            }
        });
    }



    /**
     * True when any guest slot (index 0 is skipped) has an empty streamId. A list holding only the
     * owner, or no entries at all, gives false.
     */
    private boolean hasPlacePosition() {
        boolean isHas = true;
        int index = -1;
        for (int i = 1; i < chatSpeakerList.size(); i ++) {
             String streamId = chatSpeakerList.get(i).getStreamId();
             if (FormatUtil.isEmpty(streamId)) {
                 index = i;
                 break;
             }
        }

        if (index == -1) {
            isHas = false;
        }
        return isHas;
    }

    private void initConfirmClickEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TITLETAG 1, 2 and 3 pick the kind of invite. Any other value makes the click do
                // nothing.
                switch (TITLETAG){
                    case 1:
                        if (hasPlacePosition()) {
                            inviteActive();
                        } else {
                            ToastUtil.show(XQRoomSpecialActivity.this, "麦上有人");
                        }
                        break;
                    case 2:
                        if (hasPlacePosition()) {
                            inviteFamiliar();
                        } else {
                            ToastUtil.show(XQRoomSpecialActivity.this, "麦上有人");
                        }
                        break;
                    case 3:
                        if (hasPlacePosition()) {
                            inviteGroupMember();
                        } else {
                            ToastUtil.show(XQRoomSpecialActivity.this, "麦上有人");
                        }
                        break;
                }
            }
        });
    }



    /**
     * Holds the activity weakly so a pending request does not keep it alive. Responses that arrive
     * after it is gone or destroyed are dropped.
     */
    private static class PomeloDataHandler implements OnDataHandler {

        private WeakReference<XQRoomSpecialActivity> activityRef;

        private PomeloDataHandler(XQRoomSpecialActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            XQRoomSpecialActivity activity = activityRef.get();
            if (activity != null && !activity.isDestroyed()) {
                BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    // Success posts 50004, and failures post the parsed error as 15002.
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }


}
