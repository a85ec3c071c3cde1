package com.fenrora.yiduiyuan.module.part2.activity;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart1NewAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.Familiar;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class XQRoomActivity extends BaseActivity implements UserView {
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private ArrayList<ChatMessage> femaleList, maleList;
    private ArrayList<Familiar.User> familiarFemaleUserList, familiarMaleUserList, femailGroupUserList, mailGroupUserList;
    private ImageView btn_all_invite;
    private View layout_all_invite, layout_online;
    private RecyclerView online_recycler;
    private ArrayList<TextView> titleList;
    private UserPresenter userPresenter;
    private View backView;
    private int CURRENT_TYPE, INVITEGENDER, TITLETAG;
    private String roomType, gid;
    private boolean isOwner, allSelected;
    private YDY_ChatInvitePart1NewAdapter part1Adapter;
    private ZegoLiveRoom zegoLiveRoom;
    // 页面停留时间
    private long stayTime;
    private long resumeTime;
    private RecommendHandler2 recommendHandler;

    /**
     * This handler holds the activity only weakly, so a pending socket request does not keep a
     * finished activity alive. The response itself is not otherwise used.
     */
    private static class ActivityLivenessCheckHandler implements OnDataHandler {
        private WeakReference<XQRoomActivity> activityReference;

        private ActivityLivenessCheckHandler(XQRoomActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityReference.get() != null) {
                activityReference.get().isDestroyed();
            }
        }
    }

    private void inviteGroup() {
        ArrayList<String> uids = new ArrayList<>();
        // Gender 1 reads the female group list; any other value reads the male list. Nothing is
        // sent when no user is selected.
        if (INVITEGENDER == 1) {
            for (Familiar.User user : femailGroupUserList) {
                if (user.isSelected()) {
                    uids.add(user.getUid());
                }
            }
        } else {
            for (Familiar.User user : mailGroupUserList) {
                if (user.isSelected()) {
                    uids.add(user.getUid());
                }
            }
        }
        if (uids.size() > 0) {
            sendInviteFromOutSide(uids);
        }
    }

    private void inviteFamiliar() {
        ArrayList<String> uids = new ArrayList<>();
        // This uses the same gender rule as inviteGroup, applied to the familiar lists.
        if (INVITEGENDER == 1) {
            for (Familiar.User user : familiarFemaleUserList) {
                if (user.isSelected()) {
                    uids.add(user.getUid());
                }
            }
        } else {
            for (Familiar.User user : familiarMaleUserList) {
                if (user.isSelected()) {
                    uids.add(user.getUid());
                }
            }
        }
        if (uids.size() > 0) {
            sendInviteFromOutSide(uids);
        }
    }

    private void initTitleClickEvent(TextView textView, final int index) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tab switch resets select-all and hides the list until updateInviteData shows
                // the content for the new tab.
                btn_all_invite.setImageResource(R.drawable.radius_unchecked);
                allSelected = false;
                layout_all_invite.setVisibility(View.GONE);
                online_recycler.setVisibility(View.GONE);
                for (int i = 0; i < titleList.size(); i ++) {
                    titleList.get(i).setTextColor(getResources().getColor(R.color.color_new_main_black));
                }
                switch (index) {
                    case 0:
                        titleList.get(index).setBackgroundResource(R.drawable.bg_tl_corner_10);
                        break;
                    case 1:
                        titleList.get(index).setBackgroundResource(R.drawable.bg_nm_corner_10);
                        break;
                    case 2:
                        // Tab 2 takes the top-right corner when gid is empty, because it is then
                        // the last tab. With a group it is a middle tab.
                        if (FormatUtil.isNotEmpty(gid)) {
                            titleList.get(index).setBackgroundResource(R.drawable.bg_nm_corner_10);
                        } else {
                            titleList.get(index).setBackgroundResource(R.drawable.bg_tr_corner_10);
                        }
                        break;
                    case 3:
                        titleList.get(index).setBackgroundResource(R.drawable.bg_tr_corner_10);
                        break;
                }

                titleList.get(index).setTextColor(getResources().getColor(R.color.color_new_main_white));
                // The new tab's background is set before the old one is cleared. Skipping the
                // clear when the same tab is clicked again keeps the background that was just set.
                if (TITLETAG != index) {
                    titleList.get(TITLETAG).setBackgroundColor(0);
                }
                TITLETAG = index;
                updateInviteData();
            }
        });
    }

    /**
     * 刷新邀请数据
     */
    private void updateInviteData() {
        // Only the room owner can invite, so non-owners get no list and no request.
        if (!isOwner) {
            return;
        }
        switch (TITLETAG) {
            case 0:
                if (INVITEGENDER == 1) {
                    ArrayList<ChatMessage> newmale = new ArrayList<>();
                    ArrayList<ChatMessage> oldmale = new ArrayList<>();
                    for (ChatMessage message : femaleList) {
                        // Messages created within the last key_new_time minutes (5 gives a 300000
                        // ms window) move to the front with showGood set. Both groups keep their
                        // original order.
                        if (message.getCreateTime() + Preference.getInt(this, "key_new_time") * 60 * 1000 > System.currentTimeMillis()) {
                            message.setShowGood(true);
                            newmale.add(message);
                        } else {
                            oldmale.add(message);
                        }
                    }
                    femaleList.clear();
                    femaleList.addAll(newmale);
                    femaleList.addAll(oldmale);
                    part1Adapter = new YDY_ChatInvitePart1NewAdapter(XQRoomActivity.this, femaleList, new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int i) {
                            if (INVITEGENDER == 1) {
                                // The seat for the invited gender is INVITEGENDER + 1, so gender 1
                                // checks seat 2 and gender 0 checks seat 1. A non-empty stream id
                                // means someone is on that seat, and no invite is sent.
                                if (FormatUtil.isNotEmpty(chatSpeakerList.get(INVITEGENDER + 1).getStreamId())) {
                                    ToastUtil.show(XQRoomActivity.this, "麦上有人");
                                } else {
                                    // The position can be stale if the list changed after the
                                    // adapter was built, so out-of-range clicks are ignored.
                                    if (i < femaleList.size()) {
                                        // Room type "2" sends a single-uid batch invite. Other
                                        // rooms send a direct invite with the gender code and the
                                        // user's apply flag.
                                        if ("2".equals(roomType)) {
                                            ArrayList<String> uids = new ArrayList<>();
                                            uids.add(femaleList.get(i).getUid());
                                            sendInviteFromOutSide(uids);
                                        } else {
                                            sendInvite(1, i, femaleList.get(i).getUid(), femaleList.get(i).isSpeakerApply());
                                        }
                                    }
                                }
                            } else {
                                if (FormatUtil.isNotEmpty(chatSpeakerList.get(INVITEGENDER + 1).getStreamId())) {
                                    ToastUtil.show(XQRoomActivity.this, "麦上有人");
                                } else {
                                    if (i < maleList.size()) {
                                        if ("2".equals(roomType)) {
                                            ArrayList<String> uids = new ArrayList<>();
                                            uids.add(maleList.get(i).getUid());
                                            sendInviteFromOutSide(uids);
                                        } else {
                                            sendInvite(0, i, maleList.get(i).getUid(), maleList.get(i).isSpeakerApply());
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    ArrayList<ChatMessage> newFemale = new ArrayList<>();
                    ArrayList<ChatMessage> oldFemale = new ArrayList<>();
                    for (ChatMessage message : maleList) {
                        if (message.getCreateTime() + Preference.getInt(this, "key_new_time") * 60 * 1000 > System.currentTimeMillis()) {
                            message.setShowGood(true);
                            newFemale.add(message);
                        } else {
                            oldFemale.add(message);
                        }
                    }
                    maleList.clear();
                    maleList.addAll(newFemale);
                    maleList.addAll(oldFemale);
                    part1Adapter = new YDY_ChatInvitePart1NewAdapter(XQRoomActivity.this, maleList, new OnItemClickHandler() {
                        @Override
                        public void onItemClick(int i) {
                            if (INVITEGENDER == 1) {
                                if (FormatUtil.isNotEmpty(chatSpeakerList.get(INVITEGENDER + 1).getStreamId())) {
                                    ToastUtil.show(XQRoomActivity.this, "麦上有人");
                                } else {
                                    if ("2".equals(roomType)) {
                                        ArrayList<String> uids = new ArrayList<>();
                                        uids.add(femaleList.get(i).getUid());
                                        sendInviteFromOutSide(uids);
                                    } else {
                                        sendInvite(1, i, femaleList.get(i).getUid(), femaleList.get(i).isSpeakerApply());
                                    }
                                }
                            } else {
                                if (FormatUtil.isNotEmpty(chatSpeakerList.get(INVITEGENDER + 1).getStreamId())) {
                                    ToastUtil.show(XQRoomActivity.this, "麦上有人");
                                } else {
                                    if ("2".equals(roomType)) {
                                        ArrayList<String> uids = new ArrayList<>();
                                        uids.add(maleList.get(i).getUid());
                                        sendInviteFromOutSide(uids);
                                    } else {
                                        sendInvite(0, i, maleList.get(i).getUid(), maleList.get(i).isSpeakerApply());
                                    }
                                }
                            }
                        }
                    });
                }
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

    private void inviteClickEvent(View view, final int gender) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gender must be set before performClick, because the click runs the tab
                // listener at once and that listener reads INVITEGENDER.
                INVITEGENDER = gender;
                backView.setVisibility(View.VISIBLE);
                layout_online.setVisibility(View.VISIBLE);
                titleList.get(0).performClick();
            }
        });
    }

    private void micClickEvent(final ImageView imageView, final int index) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMicStatus(imageView, index);
            }
        });
    }

    private void changeMicStatus(ImageView imageView, int index) {
        ChatSpeaker speaker = chatSpeakerList.get(index);
        boolean mute = !speaker.isSpeakerMute();
        speaker.setSpeakerMute(mute);
        chatSpeakerList.set(index, speaker);
        // Index 0 is the local mic, driven through the Zego engine, and its icon follows the new
        // flag. Indexes 1 and 2 map to server seats 0 and 1. The stored flag is flipped before any
        // request is made, so a failed request does not revert it.
        switch (index) {
            case 0:
                zegoLiveRoom.enableMic(mute);
                if (mute) {
                    imageView.setImageResource(R.drawable.mic_new);
                } else {
                    imageView.setImageResource(R.drawable.mic_mute_new);
                }
                break;
            case 1:
                muteMic(0, mute);
                break;
            case 2:
                muteMic(1, mute);
                break;
        }
    }

    private void muteMic(int index, boolean mute) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("index", index);
            jsonObject.put("mute", mute);
            // Exceptions are only logged, and the request is sent without any retry.
            XQApplication.getClient(this).request("chat.chatHandler.speakerMute", jsonObject.toString(), new ActivityLivenessCheckHandler(this));
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "onData: " + "muteMic" + e.getMessage() + e.getCause());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The trace is sent on every resume, not only the first one, and carries the stored user
        // gender as text.
        if (userPresenter != null) {
            userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1015100000000",
                    "直播间页面", "页面加载",
                    String.format("%s", Preference.getInt(this, "userGender")), null));
        }
        if (stayTime > 0) {
            //重新进入时，开启延时
            if (stayTime < CURRENT_TYPE) {
                //停留时间未到，用剩余时间作为延时时间
                if (CURRENT_TYPE - stayTime < 60 * 1000) {
                    //剩余时间不足60s，延时1分钟
                    if (recommendHandler != null) {
                        recommendHandler.sendEmptyMessageDelayed(CURRENT_TYPE, 60 * 1000);
                    }
                } else {
                    //剩余时间多于60s，延时剩余时间
                    if (recommendHandler != null) {
                        recommendHandler.sendEmptyMessageDelayed(CURRENT_TYPE, CURRENT_TYPE - stayTime);
                    }
                }
            } else {
                //停留时间已超出，延时1分钟
                if (recommendHandler != null) {
                    recommendHandler.sendEmptyMessageDelayed(CURRENT_TYPE, 60 * 1000);
                }
            }
        }
        resumeTime = System.currentTimeMillis();
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stayTime covers only the last resume-to-stop span and is not added to earlier visits.
        // Clearing the handler drops every pending message, so onResume must always schedule the
        // next one again.
        stayTime = System.currentTimeMillis() - resumeTime;
        if (recommendHandler != null) {
            recommendHandler.removeCallbacksAndMessages(null);
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void updateJoin(boolean isEnter) {
        try {
            // key_gids holds a JSON array of numeric ids. getString turns 123 into "123", so it
            // compares equal to a gid of "123".
            String json = Preference.getString(this, "key_gids");
            JSONArray array = new JSONArray(json);
            if (isEnter) {
                int X = -1;
                for (int i = 0; i < array.length(); i++) {
                    if (array.getString(i).equals(gid)) {
                        X = i;
                        break;
                    }
                }
                // The gid is appended only when absent, so entering twice does not duplicate it.
                if (X == -1) {
                    array.put(Integer.parseInt(gid));
                }
                Log.d("XQRoomActivity===", "updateJoin: " + array.toString());
                Preference.saveString(this, "key_gids", array.toString());
            } else {
                // Leaving rebuilds the array without every entry equal to gid.
                JSONArray newArray = new JSONArray();
                for (int i = 0; i < array.length(); i++) {
                    String gid1 = array.getString(i);
                    if (!gid1.equals(gid)) {
                        newArray.put(Integer.parseInt(gid1));
                    }
                }
                Log.d("XQRoomActivity===", "updateJoin: " + newArray.toString());
                Preference.saveString(this, "key_gids", newArray.toString());
            }
        } catch (Exception e) {
        }
    }
}
