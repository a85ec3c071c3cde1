package com.fenrora.yiduiyuan.module.part2.activity;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.zego.zegoliveroom.ZegoLiveRoom;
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
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

// This file holds one section of the XQRoomAngelActivity class. This section covers
// invitations, gift sending, microphone and speaker controls, and timing of resume and stop.
// Other sections of the class are in other files.
// Used here, declared in other parts:
//   private void speakerOff(int index, String uid)
//   private void getActiveNear()
//   private void getFamiliar()
//   private void sendInviteFromOutSide(ArrayList<String> list)
//   private static class RecommendHandler extends Handler
public class XQRoomAngelActivity extends BaseActivity implements UserView {
  private static final String TAG = "XQRoomAngelActivity==";
    private static final int REQUEST_GROUP_MEMBERS = 10052;

    private View backView;
    private UserPresenter userPresenter;
    private ZegoLiveRoom zegoLiveRoom;
    private String gid;
    private boolean isOwner;
    private int CURRENT_TYPE;
    private ArrayList<TextView> titleList;
    private int TITLETAG;
    private ArrayList<Familiar.User> familiarUserList;
    private ArrayList<NearBy.User> nearbyUserList;
    private ArrayList<Familiar.User> groupUserList;
    private ArrayList<ChatMessage> onlineList;
    private YDY_ChatInvitePart1Adapter part1Adapter;
    private YDY_GiftAdapter YDYGiftAdapter;
    private boolean allSelected;
    private int invitedPos;
    private RecyclerView online_recycler;
    private View layout_online;
    private ImageView btn_all_invite;
    private View layout_all_invite;
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private YDY_GiftPackageAdapter YDYGiftPackageAdapter;
    private ArrayList<Gift> giftPackageList;
    private RecommendHandler recommendHandler;
    private long stayTime;
    private long resumeTime;
    private ArrayList<Gift> giftList;

  /**
   * Deducts from the locally cached diamond balance or bag count only after the server replies
   * 200. The amount is always 1 and the currency is always diamond. giftItem is added only for
   * gifts taken from the package.
   */
  private void sendGift(Gift gift, String receiverId, boolean fromPackage) {
    try {
      JSONObject jsonObject = new JSONObject();


      if (fromPackage) {
        jsonObject.put("giftItem",1);
      }
      jsonObject.put("receiverId",receiverId);

      jsonObject.put("giftId", gift.getId());
      jsonObject.put("giftAmount",1);//送礼数量 目前都是1
      jsonObject.put("giftCurType","diamond");

        Log.d(TAG, "sendGift: " + jsonObject.toString());


        XQApplication.getClient(this).request("hall.hallHandler.sendGift", jsonObject.toString(), new OnDataHandler() {
        @Override
        public void onData(final PomeloMessage.Message message) {
            Log.d(TAG, "onData:sendGift " + message.getBodyJson());
            BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(),BaseResponse.class);
            if (baseResponse.getCode() == 200) {

                // This branch runs for package gifts too. It touches neither key_bags nor giftList
                // and posts no event.
                if (gift.getId() == 100) {
                    // gift 100 only costs one diamond
                    int diamond = Preference.getInt(XQRoomAngelActivity.this,"diamond");
                    Preference.saveInt(XQRoomAngelActivity.this,"diamond",diamond-1);
                } else {
                    if (!fromPackage) {
                        for (Gift giftItem:giftList) {
                            if (giftItem.getId() == gift.getId()) {
                                int diamond = Preference.getInt(XQRoomAngelActivity.this,"diamond");
                                if (FormatUtil.isNotEmpty(giftItem.getDiscountEnd()) && FormatUtil.isNotEmpty(giftItem.getDiscountStart())) {
                                    long discountEnd = Long.parseLong(giftItem.getDiscountEnd());
                                    long discountStart = Long.parseLong(giftItem.getDiscountStart());
                                    // Both bounds are inclusive and compared as epoch
                                    // milliseconds. The discount price applies only when both
                                    // bounds are set and the current time lies between them.
                                    if (discountStart <= System.currentTimeMillis() && System.currentTimeMillis() <= discountEnd) {
                                        Preference.saveInt(XQRoomAngelActivity.this,"diamond",diamond-giftItem.getDiscountDiamond());
                                    } else {
                                        Preference.saveInt(XQRoomAngelActivity.this,"diamond",diamond-giftItem.getDiamond());
                                    }
                                } else {
                                    Preference.saveInt(XQRoomAngelActivity.this,"diamond",diamond-giftItem.getDiamond());
                                }
                                break;
                            }
                        }
                        // This is posted even when the gift is not found in giftList. In that case
                        // no diamonds are deducted.
                        EventBus.getDefault().post(new CustomEvent(16004, message));
                    } else {
                          try {
                              // key_bags maps a gift id string to its remaining count, stored as a
                              // string. optInt still reads "3" as 3.
                              JSONObject jsonObject = new JSONObject(Preference.getString(XQRoomAngelActivity.this,"key_bags"));
                              for (Gift giftItem : giftPackageList) {
                                  if (giftItem.getId() == gift.getId()) {
                                      int num = jsonObject.optInt(String.format("%s", giftItem.getId()));
                                      // When the last unit is sent the key is removed rather than
                                      // left at zero, so an id is present only while the count is
                                      // at least one.
                                      if (num != 1) {
                                          jsonObject.put(String.format("%s", giftItem.getId()), String.format("%s", num - 1));
                                      } else {
                                          jsonObject.remove(String.format("%s", giftItem.getId()));
                                      }
                                      break;
                                  }
                              }
                              Preference.saveString(XQRoomAngelActivity.this, "key_bags", jsonObject.toString());
                          } catch (Exception e) {
                          }
                        EventBus.getDefault().post(new CustomEvent(16022, message));
                    }
                }
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
            }
        }
    });
    }catch (Exception ex){
        Log.d(TAG, "sendGift: " + ex.getMessage() + ex.getCause());
  }

  }

    /**
     * Keeps a single selection. A position outside the list leaves every gift unselected.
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

    private void initSpeakerOffClickEvent(View backView, int index) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.anchor_speaker_off_view1:
                    // Seat views are numbered from 1 and speakerOff takes a 0-based guest index,
                    // while chatSpeakerList keeps slot 0 for the seat handled in changeMicStatus.
                    // So view N maps to index N-1 and list entry N.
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
                case R.id.anchor_speaker_off_view5:
                    speakerOff(4, chatSpeakerList.get(5).getUid());
                    break;
                case R.id.anchor_speaker_off_view6:
                    speakerOff(5, chatSpeakerList.get(6).getUid());
                    break;
                default:
                    break;
                }

            }
        });
    }

    private boolean hasPlacePosition() {
        int emptyPosition = -1;
        // Index 0 is skipped. Only guest seats 1 onward count, and a seat is free when it has no
        // stream id.
        for (int i = 1; i < chatSpeakerList.size(); i++) {
            if (FormatUtil.isEmpty(chatSpeakerList.get(i).getStreamId())) {
                emptyPosition = i;
                break;
            }
        }

        return emptyPosition != -1;
    }

    private void initConfirmClickEvent(View backView) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab 0 (online) has no confirm action here. Tabs 1 to 3 invite only while at
                // least one guest seat is free.
                switch (TITLETAG) {
                    case 1:
                        if (hasPlacePosition()) {
                            inviteActive();
                        } else {
                            ToastUtil.show(XQRoomAngelActivity.this,"麦上有人");
                        }
                        break;
                    case 2:
                        if (hasPlacePosition()) {
                            inviteFamiliar();
                        } else {
                            ToastUtil.show(XQRoomAngelActivity.this,"麦上有人");
                        }
                        break;
                    case 3:
                        if (hasPlacePosition()) {
                            inviteGroupMember();
                        } else {
                            ToastUtil.show(XQRoomAngelActivity.this,"麦上有人");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void inviteActive() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < nearbyUserList.size(); i++) {
            if (nearbyUserList.get(i).isSelected()) {
                ids.add(nearbyUserList.get(i).getUid());
            }
        }

        Log.d(TAG, "inviteActive: " + ids.toString());

        // Nothing is sent when no user is selected.
        if (ids.size() > 0) {
            sendInviteFromOutSide(ids);
        }
    }

    private void inviteFamiliar() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < familiarUserList.size(); i++) {
            if (familiarUserList.get(i).isSelected()) {
                ids.add(familiarUserList.get(i).getUid());
            }
        }

        if (ids.size() > 0) {
            sendInviteFromOutSide(ids);
        }
    }

    private void inviteGroupMember() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < groupUserList.size(); i++) {
            if (groupUserList.get(i).isSelected()) {
                ids.add(groupUserList.get(i).getUid());
            }
        }

        if (ids.size() > 0) {
            sendInviteFromOutSide(ids);
        }
    }

    private void initTitleClickEvent(TextView backView, final int position) {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs resets select-all and hides both lists, so a selection never
                // carries over to a different list.
                btn_all_invite.setImageResource(R.drawable.radius_unchecked);
                allSelected = false;
                layout_all_invite.setVisibility(View.GONE);
                online_recycler.setVisibility(View.GONE);

                for (int i = 0; i < titleList.size(); i++) {
                    titleList.get(i).setTextColor(getResources().getColor(R.color.color_new_main_black));
                }

                switch (position) {
                    case 0:
                        titleList.get(position).setBackgroundResource(R.drawable.bg_tl_corner_10);
                        break;
                    case 1:
                        titleList.get(position).setBackgroundResource(R.drawable.bg_nm_corner_10);
                        break;
                    case 2:
                        // Corner shapes follow tab placement. Tab 2 is the rightmost tab when gid
                        // is empty, so it takes the top-right corner.
                        if (FormatUtil.isNotEmpty(gid)) {
                            titleList.get(position).setBackgroundResource(R.drawable.bg_nm_corner_10);
                        } else {
                            titleList.get(position).setBackgroundResource(R.drawable.bg_tr_corner_10);
                        }
                        break;
                    case 3:
                        titleList.get(position).setBackgroundResource(R.drawable.bg_tr_corner_10);
                        break;
                }
                titleList.get(position).setTextColor(getResources().getColor(R.color.color_new_main_white));

                // The new tab's background is set before the old one is cleared. When the same tab
                // is clicked again, clearing is skipped so its highlight is not wiped.
                if (!(TITLETAG == position)) {
                    titleList.get(TITLETAG).setBackgroundColor(Color.TRANSPARENT);
                }
                TITLETAG = position;
                updateInviteData();
            }
        });
    }

    private void updateInviteData() {
        // Only the owner loads invite lists. Tab 0 shows the cached online list at once; the other
        // tabs fetch data.
        if (!isOwner) {

            return;
        }

        switch (TITLETAG) {
            case 0:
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
            default:
                break;
        }
    }

    private void getGroupMember() {
        // The request code tags the reply so the view can tell which result this is.
        userPresenter.getRoomGroupMember(0, REQUEST_GROUP_MEMBERS);
    }

    private void inviteClickEvent(View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembers which seat the invite is for before the panel opens.
                invitedPos = position;
                backView.setVisibility(View.VISIBLE);
                layout_online.setVisibility(View.VISIBLE);
                // Reopening the panel always starts on the first tab, with its state reset by the
                // tab click handler.
                titleList.get(0).performClick();
            }
        });
    }

    private void micClickEvent(ImageView ivMic, final int position) {
        ivMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMicStatus(ivMic, position);
            }
        });
    }

    private void changeMicStatus(ImageView ivMic, int position) {
        // The flag is flipped before the request is sent. If the request fails it is only logged,
        // and the flag stays flipped.
        boolean isMute = !chatSpeakerList.get(position).isSpeakerMute();
        chatSpeakerList.get(position).setSpeakerMute(isMute);
        // Guest seats are muted by a server request using the same offset by one; their icon is
        // not changed here. Seat 0 toggles the local microphone and icon directly.
        if (position != 0) {
            muteMic(position - 1, isMute);
        } else {
            zegoLiveRoom.enableMic(!isMute);
            if (!isMute) {
                ivMic.setImageResource(R.drawable.mic_new);
            } else {
                ivMic.setImageResource(R.drawable.mic_mute_new);
            }
        }
    }

    private void muteMic(int index, boolean isMute) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("index",index);
            jsonObject.put("mute", isMute);

            XQApplication.getClient(this).request("chat.chatHandler.speakerMute", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d(TAG, "onData: muteMic" + message.getBodyJson());
                }
            });
        }catch (Exception ex){
            Log.d(TAG, "onData: muteMic" + ex.getMessage() + ex.getCause());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (stayTime > 0) {
            // stayTime is the length in milliseconds of the last resume-to-stop span, so on the
            // first resume it is 0 and nothing is scheduled here. CURRENT_TYPE serves both as the
            // message code and as a millisecond threshold. For example, with CURRENT_TYPE 300000
            // and stayTime 120000 the delay is 180000; with stayTime 270000 only 30000 remains, so
            // the delay is raised to a full minute.
            if (stayTime < CURRENT_TYPE) {
                if (CURRENT_TYPE - stayTime < 60*1000) {
                    recommendHandler.sendEmptyMessageDelayed(CURRENT_TYPE,60*1000);
                } else {
                    recommendHandler.sendEmptyMessageDelayed(CURRENT_TYPE,CURRENT_TYPE-stayTime);
                }
            } else {
                // The user already stayed past the threshold, so the next message comes one minute
                // after returning.
                recommendHandler.sendEmptyMessageDelayed(CURRENT_TYPE,60*1000);
            }
        }
        resumeTime = System.currentTimeMillis();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This measures only the latest visible span; it does not add to earlier spans.
        stayTime = System.currentTimeMillis() - resumeTime;
        // Dropping every pending message keeps a scheduled message from firing while the screen is
        // not visible. onResume schedules it again from stayTime.
        recommendHandler.removeCallbacksAndMessages(null);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void updateJoin(boolean join) {
        try {
            String key_gids = Preference.getString(this, "key_gids");
            JSONArray jsonArray = new JSONArray(key_gids);
            // key_gids holds numeric ids. A JSON number is read back as a string by getString so
            // it can be compared with gid. If gid is not numeric, or key_gids is not a valid JSON
            // array, the exception is logged and nothing is saved.
            if (join) {
                //1 检查是否已加入
                int index = -1;
                for (int i = 0; i < jsonArray.length(); i++) {
                    String s = jsonArray.getString(i);
                    if (s.equals(gid)) {
                        index = i;
                        break;
                    }

                }
                //2 已加入不操作，未加入更新
                if (index == -1) {
                    // Stored as a number so entries keep one type.
                    jsonArray.put(Integer.parseInt(gid));
                }

                Log.d(TAG, "updateJoin: " + jsonArray.toString());
                //更新偏好设置
                Preference.saveString(this, "key_gids", jsonArray.toString());
            } else {
                // keep every gid except the current one
                JSONArray updateKeys = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String s = jsonArray.getString(i);
                    if (!s.equals(gid)) {
                        // Every kept entry is parsed again, so one non-numeric entry aborts the
                        // whole update and nothing is saved.
                        updateKeys.put(Integer.parseInt(s));
                    }
                }

                Log.d(TAG, "updateJoin: " + updateKeys.toString());
                //更新偏好设置
                Preference.saveString(this, "key_gids", updateKeys.toString());
            }

        } catch (Exception ex) {
            Log.d(TAG, "updateJoin: error==" + ex.getMessage());
        }
    }

    /**
     * Holds the activity weakly so a pending reply does not keep it alive. Replies that arrive
     * after it is gone or destroyed are dropped.
     */
    private static class ResponseDataHandler implements OnDataHandler {
        private WeakReference<XQRoomAngelActivity> activityRef;
        private ResponseDataHandler(XQRoomAngelActivity activity){
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void onData(final PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed())return;
            BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(),
                    BaseResponse.class);
            if (baseResponse.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50004));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
            }
        }
    }
}
