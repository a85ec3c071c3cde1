package com.fenrora.yiduiyuan.module.part2.activity;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Seats are indexed 0 for the owner and 1 to 6 for the guests, and every seat handler indexes
 * chatSpeakerList directly, so the list must always hold seven entries or get() throws.
 */
public class XQRoomAngelActivity extends BaseActivity implements UserView {

    private RecyclerView layout_gift_recycler;
    private RecyclerView layout_gift_recycler_package;
    private View layout_apply;
    private TextView btn_apply_tag;
    private ImageView btn_apply;
    private View btn_share_tag;

    private TextView btn_gift_and_package;
    private TextView btn_gift_all;
    private TextView layout_gift_diamond_left;

    private String roomType;
    private ArrayList<Gift> giftList;
    private ArrayList<Gift> giftPackageList;

    private String indexBtn;

    private UserPresenter userPresenter;

    private ArrayList<ChatSpeaker> chatSpeakerList;

    private String receiverId;

    /**
     * Seat targeted by the next gift; showGiftChoose and the diamond buttons overwrite it, and it
     * starts at the owner seat.
     */
    private int GIFTUSERINDEX = 0;

    /**
     * Sends only the first selected gift in the normal list, to receiverId; if nothing is
     * selected, nothing is sent.
     */
    private void sendGift() {
        for (Gift gift : giftList) {
            if (gift.isSelected()) {
                sendGift(gift, receiverId, false);
                break;
            }
        }
    }

    /**
     * Same as sendGift() but over the package list, and passes true so the send is marked as
     * coming from the package.
     */
    private void sendPackageGift() {
        for (Gift gift : giftPackageList) {
            if (gift.isSelected()) {
                sendGift(gift, receiverId, true);
                break;
            }
        }
    }

    /**
     * Each seat has three tappable views (gift icon, video view, part area) that all open the
     * chooser for the same seat index.
     */
    private void initShowGiftChooseClickEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.anchor_gift:
                    case R.id.anchor_gift_input:
                    case R.id.anchor_view_part1:

                        showGiftChoose(0);
                        break;
                    case R.id.anchor_gift_guest1:
                    case R.id.anchor_view_guest1:
                    case R.id.anchor_view_part2:
                        showGiftChoose(1);
                        break;
                    case R.id.anchor_gift_guest2:
                    case R.id.anchor_view_guest2:
                    case R.id.anchor_view_part3:
                        showGiftChoose(2);
                        break;
                    case R.id.anchor_gift_guest3:
                    case R.id.anchor_view_guest3:
                    case R.id.anchor_view_part4:
                        showGiftChoose(3);
                        break;
                    case R.id.anchor_gift_guest4:
                    case R.id.anchor_view_guest4:
                    case R.id.anchor_view_part5:
                        showGiftChoose(4);
                        break;
                    case R.id.anchor_gift_guest5:
                    case R.id.anchor_view_guest5:
                    case R.id.anchor_view_part6:
                        showGiftChoose(5);
                        break;
                    case R.id.anchor_gift_guest6:
                    case R.id.anchor_view_guest6:
                    case R.id.anchor_view_part7:
                        showGiftChoose(6);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * index must be a valid seat in chatSpeakerList.
     */
    private void showGiftChoose(int index) {
        // Always reopens on the normal gift tab, hiding the package list, whatever tab was shown
        // last.
        layout_gift_recycler.setVisibility(View.VISIBLE);
        layout_gift_recycler_package.setVisibility(View.GONE);
        btn_gift_and_package.setTextColor(getResources().getColor(R.color.color_new_main_white));
        btn_gift_all.setTextColor(getResources().getColor(R.color.color_new_main));

        GIFTUSERINDEX = index;
        onGiftChoose(0);
        final String uid = chatSpeakerList.get(index).getUid();
        // An empty seat has no uid, so the profile request falls back to receiverId rather than
        // sending an empty id.
        String receiver = FormatUtil.isEmpty(uid) ? receiverId : uid;
        updateDiamond();
        // Request code 10004 is used here and 10005 for name taps, so the two responses can be
        // told apart.
        userPresenter.getMainPage(receiver, 10004);
    }

    /**
     * Reads the locally saved balance, not a fresh server value.
     */
    private void updateDiamond() {
        int diamond = Preference.getInt(this, "diamond");
        StringBuilder builder = new StringBuilder();
        // Only values strictly above 10000 switch to 万 units, so exactly 10000 still shows as
        // "10000".
        if (diamond > 10000) {
            // Two decimals, rounded half up; for example 15000 becomes 1.5 and shows as "1.50万".
            builder.append(new BigDecimal(diamond / 10000.0F).setScale(2, BigDecimal.ROUND_HALF_UP));
            builder.append("万");
        } else {
            builder.append(diamond);
        }
        layout_gift_diamond_left.setText(builder.toString());
    }

    /**
     * isUpSpeaker true means a mic slot was just used and must be counted before the label is
     * refreshed.
     */
    private void checkApplyTag(boolean isUpSpeaker) {
        // Room type "2" never shows the apply button, and this method leaves it untouched.
        if (!"2".equals(roomType)) {
            layout_apply.setVisibility(View.VISIBLE);
            // Gender 2 always gets the button without a counter tag and without any local
            // bookkeeping.
            if (Preference.getInt(XQRoomAngelActivity.this, "userGender") == 2) {
                {
                    if (FormatUtil.isNotEmpty(indexBtn)) {
                        ImageUtil.showImg(XQRoomAngelActivity.this, "https://a-cdn.example/pic/bg/" + indexBtn, btn_apply, false);
                    } else {
                        ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.icon_room_apply, btn_apply, false);
                    }
                }

                btn_apply_tag.setVisibility(View.INVISIBLE);
                btn_share_tag.setVisibility(View.GONE);

            } else {
                // Only gender 1 spends slots. Any other gender falls through to the tag display
                // below without changing the counters.
                if (isUpSpeaker && Preference.getInt(XQRoomAngelActivity.this, "userGender") == 1) {
                    // The first three uses are free and only raise speakerFree; after that each
                    // use takes 15 from the saved diamond balance.
                    if ((3 - Preference.getInt(XQRoomAngelActivity.this, "speakerFree")) > 0) {
                        Preference.saveInt(XQRoomAngelActivity.this, "speakerFree",
                                Preference.getInt(XQRoomAngelActivity.this, "speakerFree") + 1);
                    } else {
                        Preference.saveInt(XQRoomAngelActivity.this, "diamond",
                                Preference.getInt(XQRoomAngelActivity.this, "diamond") - 15);
                    }
                }
                // The counters are read after the bookkeeping above, so the tag already reflects
                // the slot just used.
                btn_apply_tag.setVisibility(View.VISIBLE);
                int aiXinTag = Preference.getInt(XQRoomAngelActivity.this, "diamond");
                // With speakerFree at 1, this is 2 and the tag reads "免费上麦2次".
                int speaker = 3 - Preference.getInt(XQRoomAngelActivity.this, "speakerFree");//剩余
                int shareCount = Preference.getInt(XQRoomAngelActivity.this, "key_speaker_share_count");//总共
                // With key_speaker_share_count 5 and speakerShare 2, this is 3 and the tag reads
                // "今日免费3/5次".
                int shareSpeaker = shareCount - Preference.getInt(XQRoomAngelActivity.this, "speakerShare");//剩余
                Log.d("XQRoomAngelActivity==", "checkApplyTag: " + shareSpeaker);
                // Free slots are shown first, then share slots, and the 15 cost label only when
                // both are used up.
                if (speaker > 0) {
                    {
                        if (FormatUtil.isNotEmpty(indexBtn)) {
                            ImageUtil.showImg(XQRoomAngelActivity.this, "https://a-cdn.example/pic/bg/" + indexBtn, btn_apply, false);
                        } else {
                            ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.icon_room_apply, btn_apply, false);
                        }
                    }
                    btn_apply_tag.setText(String.format("免费上麦%s次", speaker));
                    btn_share_tag.setVisibility(View.GONE);
                } else if (shareSpeaker > 0) {
                    {
                        if (FormatUtil.isNotEmpty(indexBtn)) {
                            ImageUtil.showImg(XQRoomAngelActivity.this, "https://a-cdn.example/pic/bg/" + indexBtn, btn_apply, false);
                        } else {
                            ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.icon_room_apply, btn_apply, false);
                        }
                    }
                    btn_apply_tag.setText(String.format("今日免费%s/%s次", shareSpeaker, shareCount));
                    btn_share_tag.setVisibility(View.GONE);
                } else {
                    {
                        if (FormatUtil.isNotEmpty(indexBtn)) {
                            ImageUtil.showImg(XQRoomAngelActivity.this, "https://a-cdn.example/pic/bg/" + indexBtn, btn_apply, false);
                        } else {
                            ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.icon_room_apply, btn_apply, false);
                        }
                    }
                    btn_apply_tag.setText("爱心x15");
                    btn_share_tag.setVisibility(View.GONE);
                }
            }
        }
    }

    private Gift diamondGift;

    /**
     * Each rank avatar maps to a fixed seat, with the owner at 0, and passes that seat's stream
     * id.
     */
    private void initTopAvatarEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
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
                    case R.id.avatar_rank_guest51:
                        updateSpeakerRanks(chatSpeakerList.get(5).getStreamId(), 5, true);
                        break;
                    case R.id.avatar_rank_guest61:
                        updateSpeakerRanks(chatSpeakerList.get(6).getStreamId(), 6, true);
                        break;
                    case R.id.avatar_rank_owner1:
                        updateSpeakerRanks(chatSpeakerList.get(0).getStreamId(), 0, true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * A seat with an empty uid ignores the tap and no profile request is made.
     */
    private void initAvatarClickEvent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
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
                    case R.id.anchor_name_guest5:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(5).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(5).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest6:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(6).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(6).getUid(), 10005);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 房主,嘉宾
     */
    private ImageView avatar_rank_guest61, avatar_rank_guest51, avatar_rank_guest41, avatar_rank_guest31, avatar_rank_guest21, avatar_rank_guest11, avatar_rank_owner1;
    private TextView anchor_name_guest6, anchor_name_guest5, anchor_name_guest4, anchor_name_guest3, anchor_name_guest2, anchor_name_guest1, anchor_name;
    private TextureView anchor_view_guest6, anchor_view_guest5, anchor_view_guest4, anchor_view_guest3, anchor_view_guest2, anchor_view_guest1;

    // Sends the diamond gift to the speaker whose diamond button was tapped (owner by default).
    private void initDiamondClickEvent(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads the id of the captured view, which is the same view the listener is
                // attached to. Any id not listed here targets the owner seat.
                switch (view.getId()) {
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
                    case R.id.anchor_diamond_guest5:
                        GIFTUSERINDEX = 5;
                        break;
                    case R.id.anchor_diamond_guest6:
                        GIFTUSERINDEX = 6;
                        break;
                    default:
                        GIFTUSERINDEX = 0;
                        break;
                }
                // Nothing is sent until diamondGift has been set. The seat's uid is passed as is,
                // with no receiverId fallback.
                if (diamondGift != null) {
                    sendGift(diamondGift, chatSpeakerList.get(GIFTUSERINDEX).getUid(), false);
                }
            }
        });
    }

}
