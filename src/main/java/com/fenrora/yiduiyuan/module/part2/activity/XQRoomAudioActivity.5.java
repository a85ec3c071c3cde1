package com.fenrora.yiduiyuan.module.part2.activity;

import android.util.Log;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;
import java.util.ArrayList;

public class XQRoomAudioActivity extends BaseActivity implements UserView {
    private View layout_apply;
    private ImageView btn_apply;
    private TextView btn_apply_tag;
    private View btn_share_tag;
    private String indexBtn;
    private String roomType;
    private boolean isOwner;
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private UserPresenter userPresenter;

    //礼物操作布局
    private View layout_op0;
    private View layout_op1;
    private View layout_op2;
    private View layout_op3;
    private View layout_op4;
    private View layout_op11;
    private View layout_op22;
    private View layout_op33;
    private View layout_op44;
    //主播头像
    private ImageView anchor_avatar;
    private ImageView anchor_avatar_guest1;
    private ImageView anchor_avatar_guest11;
    private ImageView anchor_avatar_guest2;
    private ImageView anchor_avatar_guest22;
    private ImageView anchor_avatar_guest3;
    private ImageView anchor_avatar_guest33;
    private ImageView anchor_avatar_guest4;
    private ImageView anchor_avatar_guest44;
    //主播头像动画
    private TextView anchor_speaker_off_view1;
    private TextView anchor_speaker_off_view2;
    private TextView anchor_speaker_off_view3;
    private TextView anchor_speaker_off_view4;
    private TextView anchor_speaker_off_view11;
    private TextView anchor_speaker_off_view22;
    private TextView anchor_speaker_off_view33;
    private TextView anchor_speaker_off_view44;
    private ScaleAnimation scaleAnimation1;
    private ScaleAnimation scaleAnimation2;
    private ScaleAnimation scaleAnimation3;
    private ScaleAnimation scaleAnimation4;
    private ScaleAnimation scaleAnimation5;
    private ScaleAnimation scaleAnimation6;
    private ScaleAnimation scaleAnimation7;
    private ScaleAnimation scaleAnimation8;

    private TextView anchor_name_guest1;
    private TextView anchor_name;
    private TextView anchor_name_guest2;
    private TextView anchor_name_guest3;
    private TextView anchor_name_guest4;


    private ArrayList<TextView> titleList;

    //上麦弹窗
    private View layout_online;
    private View backView;
    private int invitedPos;

    /**
     * Refreshes the apply-to-speak button and its tag for the current user; when needCost is true
     * it first records the cost of one apply in Preference.
     */
    private void checkApplyTag(boolean needCost) {
        // Room type "2" leaves layout_apply as it was, neither shown nor hidden here.
        if (!"2".equals(roomType)) {
            layout_apply.setVisibility(View.VISIBLE);
            // A userGender of 2 never changes speakerFree or diamond and shows no tag, whatever
            // needCost is.
            if (Preference.getInt(this,"userGender")==2){
                if(FormatUtil.isNotEmpty(indexBtn))
                    ImageUtil.showImg(this, "https://a-cdn.example/pic/bg/" + indexBtn, btn_apply, false);
                else
                    ImageUtil.showImg(XQRoomAudioActivity.this, R.drawable.icon_room_apply, btn_apply, false);
                // INVISIBLE rather than GONE, so the tag still takes its space and the button does
                // not shift.
                btn_apply_tag.setVisibility(View.INVISIBLE);
                btn_share_tag.setVisibility(View.GONE);
            }else{
                // The charge is recorded before the counts below are read, so the label already
                // reflects this apply.
                if (needCost&&Preference.getInt(this,"userGender")==1){
                    // speakerFree counts free uses already taken, out of 3. For example, 1 stored
                    // means free is 2 here, and the value is saved as 2.
                    if(3-Preference.getInt(this,"speakerFree")>0){
                        Preference.saveInt(this,"speakerFree",Preference.getInt(this,"speakerFree")+1);
                    }else{
                        // Once the three free uses are spent, each charged apply takes 15 from the
                        // stored diamond value, matching the "爱心x15" label.
                        Preference.saveInt(this,"diamond",Preference.getInt(this,"diamond")-15);
                    }
                }
                btn_apply_tag.setVisibility(View.VISIBLE);
                int diamond =  Preference.getInt(this,"diamond");
                // Free uses left, for example 3 - 1 = 2, which shows "免费上麦2次".
                int free =  3-Preference.getInt(this,"speakerFree");
                int total =  Preference.getInt(this,"speakerShare");
                int test = Preference.getInt(this,"key_speaker_share_count");
                // Shared uses left today, for example key_speaker_share_count 5 and speakerShare 3
                // give 2, which shows "今日免费2/5次".
                int share =  test-total;
                Log.d("XQRoomAudioActivity==", "checkApplyTag: " + share);
                // Order of precedence: free uses first, then shared uses, and only then the paid
                // label.
                if (free>0){
                    if(FormatUtil.isNotEmpty(indexBtn))
                        ImageUtil.showImg(this, "https://a-cdn.example/pic/bg/" + indexBtn, btn_apply, false);
                    else
                        ImageUtil.showImg(XQRoomAudioActivity.this, R.drawable.icon_room_apply, btn_apply, false);
                    btn_apply_tag.setText(String.format("免费上麦%s次",free));
                    btn_share_tag.setVisibility(View.GONE);
                }else{
                    if (share > 0) {
                        if(FormatUtil.isNotEmpty(indexBtn))
                            ImageUtil.showImg(this, "https://a-cdn.example/pic/bg/" + indexBtn, btn_apply, false);
                        else
                            ImageUtil.showImg(XQRoomAudioActivity.this, R.drawable.icon_room_apply, btn_apply, false);
                        btn_apply_tag.setText(String.format("今日免费%s/%s次", share, test));
                        btn_share_tag.setVisibility(View.GONE);
                    } else{
                        if(FormatUtil.isNotEmpty(indexBtn))
                            ImageUtil.showImg(this, "https://a-cdn.example/pic/bg/" + indexBtn, btn_apply, false);
                        else
                            ImageUtil.showImg(XQRoomAudioActivity.this, R.drawable.icon_room_apply, btn_apply, false);
                        btn_apply_tag.setText("爱心x15");
                        btn_share_tag.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Each rank avatar maps by id to a fixed slot 0 to 6 in chatSpeakerList, so the list must hold
     * at least as many entries as the clicked slot needs, or get throws IndexOutOfBoundsException.
     */
    private void initTopAvatarEvent(View target) {
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.avatar_rank_owner1:
                        updateSpeakerRanks(chatSpeakerList.get(0).getStreamId(),0,true);
                        break;
                    case R.id.avatar_rank_guest11:
                        updateSpeakerRanks(chatSpeakerList.get(1).getStreamId(),1,true);
                        break;
                    case R.id.avatar_rank_guest21:
                        updateSpeakerRanks(chatSpeakerList.get(2).getStreamId(),2,true);
                        break;
                    case R.id.avatar_rank_guest31:
                        updateSpeakerRanks(chatSpeakerList.get(3).getStreamId(),3,true);
                        break;
                    case R.id.avatar_rank_guest41:
                        updateSpeakerRanks(chatSpeakerList.get(4).getStreamId(),4,true);
                        break;
                    case R.id.avatar_rank_guest51:
                        updateSpeakerRanks(chatSpeakerList.get(5).getStreamId(),5,true);
                        break;
                    case R.id.avatar_rank_guest61:
                        updateSpeakerRanks(chatSpeakerList.get(6).getStreamId(),6,true);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Opens the main page of the speaker shown under the clicked name. Slots whose uid is empty
     * are ignored. The list must reach index 8 for the 44 name.
     */
    private void initNameClickEvent(TextView target) {
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mapping is not in id order: the single-digit names use slots 0 to 4, while
                // 11, 22, 33 and 44 use slots 5, 6, 7 and 8.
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
                    case R.id.anchor_name_guest11:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(5).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(5).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest2:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(2).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(2).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest22:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(6).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(6).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest3:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(3).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(3).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest33:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(7).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(7).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest4:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(4).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(4).getUid(), 10005);
                        }
                        break;
                    case R.id.anchor_name_guest44:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(8).getUid())) {
                            userPresenter.getMainPage(chatSpeakerList.get(8).getUid(), 10005);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Resets every gift op layout through its own click listener. A layout with no listener set
     * keeps its visibility.
     */
    private void clearOtherGift() {
        layout_op0.performClick();
        layout_op1.performClick();
        layout_op2.performClick();
        layout_op3.performClick();
        layout_op4.performClick();

        layout_op11.performClick();
        layout_op22.performClick();
        layout_op33.performClick();
        layout_op44.performClick();
    }


    /**
     * An occupied slot (non-empty uid) opens its gift op layout. An empty slot lets only the owner
     * open the invite panel, with invitedPos set to that slot. Slots follow the same mapping as
     * the name clicks: 11, 22, 33 and 44 are 5 to 8.
     */
    private void initAvatarClickEvent(View target) {
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.anchor_avatar:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(0).getUid())) {
                            // Called before the slot's layout is made visible, so the reset cannot
                            // hide the layout that is about to be shown.
                            clearOtherGift();
                            layout_op0.setVisibility(View.VISIBLE);
                        }
                        break;
                    case R.id.anchor_avatar_guest1:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(1).getUid())) {
                            clearOtherGift();
                            // Only the owner gets the speaker-off view and its scale animation.
                            // Other users see just the op layout.
                            if(isOwner){
                                anchor_speaker_off_view1.setVisibility(View.VISIBLE);
                                anchor_speaker_off_view1.startAnimation(scaleAnimation1);
                            }
                            layout_op1.setVisibility(View.VISIBLE);

                        } else {
                            //上麦
                            if (isOwner) {
                                // Stores the empty slot the owner tapped, so the invite panel
                                // knows which position is being filled.
                                invitedPos=1;
                                backView.setVisibility(View.VISIBLE);
                                layout_online.setVisibility(View.VISIBLE);
                                // Selects the first title through its click listener. titleList
                                // must be non-empty here.
                                titleList.get(0).performClick();
                            }
                        }
                        break;
                    // The 11 avatar uses slot 5 with scaleAnimation5. The 22, 33 and 44 avatars
                    // likewise pair with 6, 7 and 8.
                    case R.id.anchor_avatar_guest11:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(5).getUid())) {
                            clearOtherGift();
                            if(isOwner){
                                anchor_speaker_off_view11.setVisibility(View.VISIBLE);
                                anchor_speaker_off_view11.startAnimation(scaleAnimation5);
                            }
                            layout_op11.setVisibility(View.VISIBLE);
                        } else {
                            //上麦
                            if (isOwner) {
                                invitedPos=5;
                                backView.setVisibility(View.VISIBLE);
                                layout_online.setVisibility(View.VISIBLE);
                                titleList.get(0).performClick();
                            }
                        }
                        break;
                    case R.id.anchor_avatar_guest2:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(2).getUid())) {
                            clearOtherGift();
                            if(isOwner){
                                anchor_speaker_off_view2.setVisibility(View.VISIBLE);
                                anchor_speaker_off_view2.startAnimation(scaleAnimation2);
                            }
                            layout_op2.setVisibility(View.VISIBLE);
                        } else {
                            //上麦
                            if (isOwner) {
                                invitedPos=2;
                                backView.setVisibility(View.VISIBLE);
                                layout_online.setVisibility(View.VISIBLE);
                                titleList.get(0).performClick();
                            }
                        }
                        break;
                    case R.id.anchor_avatar_guest22:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(6).getUid())) {
                            clearOtherGift();
                            if(isOwner){
                                anchor_speaker_off_view22.setVisibility(View.VISIBLE);
                                anchor_speaker_off_view22.startAnimation(scaleAnimation6);
                            }
                            layout_op22.setVisibility(View.VISIBLE);
                        } else {
                            //上麦
                            if (isOwner) {
                                invitedPos=6;
                                backView.setVisibility(View.VISIBLE);
                                layout_online.setVisibility(View.VISIBLE);
                                titleList.get(0).performClick();
                            }
                        }
                        break;
                    case R.id.anchor_avatar_guest3:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(3).getUid())) {
                            clearOtherGift();
                            if(isOwner){
                                anchor_speaker_off_view3.setVisibility(View.VISIBLE);
                                anchor_speaker_off_view3.startAnimation(scaleAnimation3);
                            }
                            layout_op3.setVisibility(View.VISIBLE);
                        } else {
                            //上麦
                            if (isOwner) {
                                invitedPos=3;
                                backView.setVisibility(View.VISIBLE);
                                layout_online.setVisibility(View.VISIBLE);
                                titleList.get(0).performClick();
                            }
                        }
                        break;
                    case R.id.anchor_avatar_guest33:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(7).getUid())) {
                            clearOtherGift();
                            if(isOwner){
                                anchor_speaker_off_view33.setVisibility(View.VISIBLE);
                                anchor_speaker_off_view33.startAnimation(scaleAnimation7);
                            }
                            layout_op33.setVisibility(View.VISIBLE);
                        } else {
                            //上麦
                            if (isOwner) {
                                invitedPos=7;
                                backView.setVisibility(View.VISIBLE);
                                layout_online.setVisibility(View.VISIBLE);
                                titleList.get(0).performClick();
                            }
                        }
                        break;
                    case R.id.anchor_avatar_guest4:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(4).getUid())) {
                            clearOtherGift();
                            if(isOwner){
                                anchor_speaker_off_view4.setVisibility(View.VISIBLE);
                                anchor_speaker_off_view4.startAnimation(scaleAnimation4);
                            }
                            layout_op4.setVisibility(View.VISIBLE);
                        } else {
                            //上麦
                            if (isOwner) {
                                invitedPos=4;
                                backView.setVisibility(View.VISIBLE);
                                layout_online.setVisibility(View.VISIBLE);
                                titleList.get(0).performClick();
                            }
                        }
                        break;
                    case R.id.anchor_avatar_guest44:
                        if (FormatUtil.isNotEmpty(chatSpeakerList.get(8).getUid())) {
                            clearOtherGift();
                            if(isOwner){
                                anchor_speaker_off_view44.setVisibility(View.VISIBLE);
                                anchor_speaker_off_view44.startAnimation(scaleAnimation8);
                            }
                            layout_op44.setVisibility(View.VISIBLE);
                        } else {
                            //上麦
                            if (isOwner) {
                                invitedPos=8;
                                backView.setVisibility(View.VISIBLE);
                                layout_online.setVisibility(View.VISIBLE);
                                titleList.get(0).performClick();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

}
