package com.fenrora.yiduiyuan.module.part2.activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_ChatInvitePart1OldAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.socketResponse.ChatMessage;
import com.fenrora.yiduiyuan.response.socketResponse.Familiar;
import com.fenrora.yiduiyuan.response.socketResponse.NearBy;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class XQRoomSpecialActivity extends BaseActivity implements UserView{
    private int TITLETAG; //在线用户，附近活跃，亲密用户，群成员
    private int invitedPos;
    private int CURRENT_TYPE;

    private ImageView btn_all_invite;
    private RecyclerView online_recycler;
    private UserPresenter userPresenter;
    private ArrayList<Familiar.User> familiarUserList;
    private ArrayList<Familiar.User> groupUserList; //群成员
    private ArrayList<NearBy.User> nearbyUserList;
    private ArrayList<ChatMessage> onlineList;
    private RecommendHandler recommendHandler;
    private ArrayList<TextView> titleList;
    private YDY_ChatInvitePart1OldAdapter part1Adapter;
    private boolean isOwner;
    private String gid;
    private boolean allSelected;
    private View backView, layout_online, layout_all_invite;
    private ZegoLiveRoom zegoLiveRoom;

    private void inviteActive() {
        ArrayList<String> list = new ArrayList<>();
        for (NearBy.User u : nearbyUserList) {
            if (u.isSelected()) {
                list.add(u.getUid());
            }
        }
        Log.d("XQSpecial==", "inviteActive: " + list.toString());
        // The request is sent only when at least one user is selected.
        if (list.size() > 0) {
            sendInviteFromOutSide(list);
        }
    }

    private void inviteFamiliar() {
        ArrayList<String> list = new ArrayList<>();
        for (Familiar.User u : familiarUserList) {
            if (u.isSelected()) {
                list.add(u.getUid());
            }
        }
        if (list.size() > 0) {
            sendInviteFromOutSide(list);
        }
    }

    private void inviteGroupMember() {
        ArrayList<String> list = new ArrayList<>();
        for (Familiar.User u : groupUserList) {
            if (u.isSelected()) {
                list.add(u.getUid());
            }
        }
        if (list.size() > 0) {
            sendInviteFromOutSide(list);
        }
    }


    private void initTitleClickEvent(TextView view, int pos) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs clears the select-all state and hides the list until
                // updateInviteData shows it again.
                btn_all_invite.setImageResource(R.drawable.radius_unchecked_old);
                allSelected = false;
                layout_all_invite.setVisibility(View.GONE);
                online_recycler.setVisibility(View.GONE);
                switch (pos) {
                    case 0:
                        titleList.get(pos).setBackgroundResource(R.drawable.bg_tl_corner_10_old);
                        break;
                    case 1:
                        titleList.get(pos).setBackgroundResource(R.drawable.bg_nm_corner_10_old);
                        break;
                    case 2:
                        if (FormatUtil.isNotEmpty(gid)) {
                            titleList.get(pos).setBackgroundResource(R.drawable.bg_nm_corner_10_old);
                        } else {
                            // With no gid the group tab is not used, so tab 2 takes the right-hand
                            // rounded corner.
                            titleList.get(pos).setBackgroundResource(R.drawable.bg_tr_corner_10_old);
                        }
                        break;
                    case 3:
                        titleList.get(pos).setBackgroundResource(R.drawable.bg_tr_corner_10_old);
                        break;
                }
                // The old tab is cleared only when it differs, so clicking the current tab again
                // keeps its background.
                if (TITLETAG != pos) {
                    titleList.get(TITLETAG).setBackgroundColor(Color.TRANSPARENT);
                }
                // TITLETAG must be set before updateInviteData, which switches on it.
                TITLETAG = pos;
                updateInviteData();
            }
        });
    }

    private void updateInviteData() {
        // Only the owner loads invite lists; for others the list stays hidden.
        if (!isOwner) return;
        switch (TITLETAG) {
            case 0:
                // The online tab uses the list already held. The other tabs fetch their data
                // through the presenter.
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

    private void getGroupMember() {
        userPresenter.getRoomGroupMember(0, 10052);
    }


    private void inviteClickEvent(View view, int pos) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invitedPos = pos;
                backView.setVisibility(View.VISIBLE);
                layout_online.setVisibility(View.VISIBLE);
                // Opening the invite panel always starts on the online tab, which also resets the
                // earlier selection state.
                titleList.get(0).performClick();
            }
        });
    }
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private void micClickEvent(ImageView view, int pos) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMicStatus(view, pos);
            }
        });
    }

    private void changeMicStatus(ImageView view, int pos) {
        boolean micOff = !chatSpeakerList.get(pos).isSpeakerMute();
        chatSpeakerList.get(pos).setSpeakerMute(micOff);
        // Slot 0 is the local user and is toggled through the Zego SDK. Other slots go to the
        // server with the index shifted down by one.
        if (pos != 0) {
            muteMic(pos-1, micOff);
        } else {
            zegoLiveRoom.enableMic(micOff);
            if (micOff) {
                view.setImageResource(R.drawable.mic);
            } else {
                view.setImageResource(R.drawable.mic_mute);
            }
        }
    }

    //禁言
    private void muteMic(int pos, boolean mute) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("index", pos);
            object.put("mute", mute);
            // The reply is only logged; the local mute flag has already been flipped whatever the
            // server answers.
            XQApplication.getClient(this).request("chat.chatHandler.speakerMute", object.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message msg) {
                    Log.d("XQSpecial==", "onData: muteMic" + msg.getBodyJson());
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "onData: muteMic" + e.getMessage() + e.getCause());
        }
    }

    private long resumeTime, stayTime;

    @Override
    protected void onResume() {
        super.onResume();
        if (stayTime > 0) {
            // stayTime is only set in onStop, so this rescheduling runs only after the activity
            // has been stopped once. CURRENT_TYPE is both the message code and the full delay in
            // ms. The delay is the time still left, but never under 60000 ms. For example, with
            // 300000 and a stay of 100000 the delay is 200000; with a stay of 270000 it is 60000.
            if (stayTime < CURRENT_TYPE) {
                if (CURRENT_TYPE - stayTime < 60000L) {
                    if (recommendHandler != null)
                        recommendHandler.sendEmptyMessageDelayed(CURRENT_TYPE, 60000L);
                } else {
                    if (recommendHandler != null)
                        recommendHandler.sendEmptyMessageDelayed(CURRENT_TYPE, CURRENT_TYPE - stayTime);
                }
            } else {
                if (recommendHandler != null)
                    recommendHandler.sendEmptyMessageDelayed(CURRENT_TYPE, 60000L);
            }
        }
        resumeTime = System.currentTimeMillis();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop drops every pending handler message, so onResume must schedule the next one again
        // from this elapsed time.
        stayTime = System.currentTimeMillis() - resumeTime;
        if (recommendHandler != null)
            recommendHandler.removeCallbacksAndMessages(null);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void updateJoin(boolean isJoin) {
        try {
            // Group ids are stored as a JSON array of ints. A missing or unparsable value, or a
            // non-numeric gid, throws; the exception is only logged and nothing is saved.
            String data = Preference.getString(this, "key_gids");
            JSONArray jsonArray = new JSONArray(data);
            int index = -1;
            if (isJoin) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getString turns the stored numbers into text, so they compare with gid as
                    // strings. The index check keeps the id from being added twice.
                    if (jsonArray.getString(i).equals(gid)) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) {
                    jsonArray.put(Integer.parseInt(gid));
                }
                Log.d("XQSpecial==", "updateJoin: " + jsonArray.toString());
                Preference.saveString(this, "key_gids", jsonArray.toString());
            } else {
                // Leaving rebuilds the array without gid. Any entry that is not an int aborts the
                // whole save.
                JSONArray array = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String old = jsonArray.getString(i);
                    if (!old.equals(gid)) {
                        array.put(Integer.parseInt(old));
                    }
                }
                Log.d("XQSpecial==", "updateJoin: " + array.toString());
                Preference.saveString(this, "key_gids", array.toString());
            }
        } catch (Exception e) {
            Log.d("XQSpecial==", "updateJoin: error==" + e.getMessage());
        }
    }

}
