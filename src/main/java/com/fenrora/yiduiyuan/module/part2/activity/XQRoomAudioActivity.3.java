package com.fenrora.yiduiyuan.module.part2.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_GiftAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_GiftPackageAdapter;
import com.fenrora.yiduiyuan.adapter.YDY_QLSetAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.ChatSpeaker;
import com.fenrora.yiduiyuan.base.Gift;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.shortResponse.XQRoomActive;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DataUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.CustomDialog;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class XQRoomAudioActivity extends BaseActivity implements UserView {
    private ArrayList<Gift> giftList;
    private ArrayList<Gift> allGiftList;
    private ArrayList<Gift> giftPackageList;
    private Gift diamondGift;
    private Gift bdGift;


    private ArrayList<ChatSpeaker> chatSpeakerList;


    private ImageView btn_jd_left;
    private ImageView btn_jd_right;
    private ImageView image_jd_left;
    private ImageView image_jd_right;
    private AlertDialog jdDialog;
    private YDY_GiftAdapter YDYGiftAdapter;
    private YDY_GiftPackageAdapter YDYGiftPackageAdapter;
    private CustomDialog customVipDialog;

    private String danUrl;//彩蛋活动 剩下的地址

    private RecyclerView layout_gift_recycler;
    private RecyclerView layout_gift_recycler_package;
    private TextView anchor_speaker_off_view1;
    private TextView anchor_speaker_off_view2;
    private TextView anchor_speaker_off_view3;
    private TextView anchor_speaker_off_view4;
    private TextView anchor_speaker_off_view11;
    private TextView anchor_speaker_off_view22;
    private TextView anchor_speaker_off_view33;
    private TextView anchor_speaker_off_view44;
    private View layout_op1;
    private View layout_op2;
    private View layout_op3;
    private View layout_op4;
    private View layout_op11;
    private View layout_op22;
    private View layout_op33;
    private View layout_op44;

    private boolean isOwner;
    private EditText input_message;
    private String gid;
    private String receiverId;
    private String roomType;

    private ArrayList<XQRoomActive> acList;
    private ArrayList<MainPageResponse.LoverApplys> mLoverApplysList;
    private YDY_QLSetAdapter qlSetAdapter;
    private AlertDialog qlSetDialog;
    private AlertDialog qlRuleDialog;
    private int EggAmount;


    @Override
    public void failed(String msg) {
        ToastUtil.show(this, msg);
    }

    private void parseDialogUserInfo(Object object) {
        if (object instanceof MainPageResponse) {
            MainPageResponse userResponse = (MainPageResponse) object;
            userResponse.setOwner(isOwner);
            // Slot 0 of chatSpeakerList is skipped, so only a uid found in slots 1 to 8 marks the
            // user as on a speaker. Null entries and empty uids never match.
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                ChatSpeaker speaker = chatSpeakerList.get(i);
                if (speaker != null && FormatUtil.isNotEmpty(speaker.getUid()) && speaker.getUid().equals(userResponse.getUid())) {
                    userResponse.setOnSpeaker(true);
                    break;
                }
            }
            userResponse.setRoomType(roomType);
            customVipDialog.setDataAndEvent(userResponse, new CustomDialog.OnClickEvent() {
                @Override
                public void onConfirm(Object object) {
                    if (object instanceof CustomEvent) {
                        CustomEvent event = (CustomEvent) object;
                        switch (event.getType()) {
                            case 17000:
                                input_message.setText(String.format("@%s ", event.getContent()));
                                // The "@name " text replaces the whole input, and the cursor is
                                // moved to its end so typing continues after the mention.
                                input_message.setSelection(input_message.getText().toString().length());
                                break;
                            case 17001:
                                // receiverId is assigned before showGiftChoose(4) runs, so the
                                // chooser sees this user as the receiver.
                                receiverId = event.getContent();
                                showGiftChoose(4);
                                break;
                            case 17002:
                                boolean isOnSpeaker = false;
                                // This uses the same index-1 start as the check above. The result
                                // is passed on to the detail page as its isOnSpeaker flag.
                                for (int i = 1; i < chatSpeakerList.size(); i++) {
                                    if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getUid()) && chatSpeakerList.get(i).getUid().equals(event.getContent())) {
                                        isOnSpeaker = true;
                                        break;
                                    }
                                }
                                UserDetailPageActivity.startActivity(XQRoomAudioActivity.this, event.getContent(), isOnSpeaker);
                                break;
                            case 17004:
                                UserFansActivity.startActivity(XQRoomAudioActivity.this, event.getContent());
                                break;
                            case 50002:
                                final ArrayList<MainPageResponse.LoverApplys> mLoverApplys = event.getLoverApplys();
                                // A non-empty list replaces the stored applies and opens
                                // qlSetDialog. A null or empty list opens qlRuleDialog instead.
                                // Either dialog being null means nothing is shown.
                                if (mLoverApplys != null && mLoverApplys.size() > 0) {
                                    mLoverApplysList.clear();
                                    mLoverApplysList.addAll(mLoverApplys);
                                    qlSetAdapter.setData(mLoverApplysList);
                                    if (qlSetDialog != null && mLoverApplysList.size() > 0) {
                                        qlSetDialog.show();
                                    }
                                } else {
                                    if (qlRuleDialog != null) {
                                        qlRuleDialog.show();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * This handler is static and holds the activity only weakly, so a pending server reply does
     * not keep a closed activity alive.
     */
    private static class PomeloResponseHandler implements OnDataHandler {
        private WeakReference<XQRoomAudioActivity> activityRef;

        private PomeloResponseHandler(XQRoomAudioActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message pomeloMessage) {
            // A reply that arrives after the activity was collected or destroyed is dropped.
            // Otherwise the result is handed on only through EventBus posts.
            if (activityRef.get() == null || activityRef.get().isDestroyed()) return;
            String content = pomeloMessage.getBodyJson().toString();
            BaseResponse baseResponse = new Gson().fromJson(content, BaseResponse.class);
            if (baseResponse.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50004));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
            }
        }
    }

    /**
     * Gifts come from the raw gift resource while XQApplication.giftList is null, otherwise from
     * that shared list. In both cases id 100 goes to diamondGift and id 99 to bdGift, and neither
     * enters any list. allGiftList keeps every other gift, while giftList keeps only those with
     * show == 1.
     */
    private void parseGift() {
        try {
            if (XQApplication.giftList == null) {
                InputStream inputStream = getResources().openRawResource(R.raw.gift);
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                String giftContent = new String(buffer);
                JSONArray giftArr = new JSONArray(giftContent);
                Gson gson = new Gson();
                giftList = new ArrayList<>();
                allGiftList = new ArrayList<>();
                for (int i = 0; i < giftArr.length(); i++) {
                    Gift item = gson.fromJson(giftArr.get(i).toString(), Gift.class);
                    if (item.getId() == 100) {
                        diamondGift = item;
                    } else if (item.getId() == 99) {
                        bdGift = item;
                    } else {
                        allGiftList.add(item);
                        if (item.getShow() == 1) {
                            giftList.add(item);
                        }
                    }
                }
            } else {
                giftList = new ArrayList<>();
                allGiftList = new ArrayList<>();
                for (Gift item : XQApplication.giftList) {
                    if (item.getId() == 100) {
                        diamondGift = item;
                    } else if (item.getId() == 99) {
                        bdGift = item;
                    } else {
                        allGiftList.add(item);
                        if (item.getShow() == 1) {
                            giftList.add(item);
                        }
                    }
                }
            }
            // giftList is replaced by the list DataUtil returns, and that returned list is what
            // the adapter below receives.
            giftList = DataUtil.parseGiftData(this, giftList);

            YDYGiftAdapter = new YDY_GiftAdapter(this, giftList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    onGiftChoose(position);
                }
            });
            layout_gift_recycler.setAdapter(YDYGiftAdapter);

            // The package list is rebuilt empty on every call, so a missing or empty "key_bags"
            // preference leaves the package tab with no items.
            giftPackageList = new ArrayList<>();
            //将key_bags中数据取出来取对应allGiftList相应字段
            if (FormatUtil.isNotEmpty(Preference.getString(this, "key_bags"))) {
                JSONObject bagsObj = new JSONObject(Preference.getString(this, "key_bags"));
                Log.d("XQRoomAudioActivity==", "parseGift: " + bagsObj.toString());
                for (int i = 0; i < allGiftList.size(); i++) {
                    // "key_bags" is a JSON object keyed by gift id as text. optInt gives 0 for a
                    // missing key, so 0 means the gift is not in the bag. For example, {"12":3}
                    // with gift 12 in allGiftList yields one item with id 12, diamond 3, and gift
                    // 12's name and img. Keys for ids 99, 100, or gifts not in allGiftList are
                    // never read.
                    int parseGiftId = bagsObj.optInt(String.format("%s", allGiftList.get(i).getId()));
                    Log.d("XQRoomAudioActivity==", "parseGiftId: "+parseGiftId+"  and  "+allGiftList.get(i).getId());
                    if (parseGiftId != 0) {
                        Gift item = new Gift();
                        item.setId(allGiftList.get(i).getId());
                        item.setDiamond(parseGiftId);
                        item.setName(allGiftList.get(i).getName());
                        item.setImg(allGiftList.get(i).getImg());
                        giftPackageList.add(item);
                    }
                }
            }

            YDYGiftPackageAdapter = new YDY_GiftPackageAdapter(this, giftPackageList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    onGiftPackageChoose(position);
                }
            });
            layout_gift_recycler_package.setAdapter(YDYGiftPackageAdapter);
        } catch (Exception e) {
        }
    }


    @Override
    protected void setStatusBarDarkTheme(boolean dark) {
        // The argument is ignored, and false is always passed up.
        super.setStatusBarDarkTheme(false);
    }

    /**
     * The list always holds exactly 9 non-null placeholders, so indexes 0 to 8 can be read without
     * range or null checks on the entries themselves.
     */
    private void resetChatSpeakerList() {
        chatSpeakerList = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            ChatSpeaker chatSpeaker = new ChatSpeaker();
            chatSpeakerList.add(chatSpeaker);
        }
    }

    /**
     * 加入组
     */
    private void groupJoin() {
        try {
            JSONObject param = new JSONObject();
            param.put("gid", gid);
            XQApplication.getClient(this).request("hall.hallHandler.groupJoin", param.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    BaseResponse backData = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    // Success here needs both error == 0 and code == 200. Anything else is posted
                    // as an error event with the parsed message.
                    if (backData.getError() == 0 && backData.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(20054));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(backData.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAudioActivity==", "groupJoin: error");
        }

    }

    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    private void resetJdView() {
        // The egg dialog opens only inside the egg activity's time window. Outside it, only the
        // toast is shown.
        if (!checkEggActive()) {
            ToastUtil.show(this, "活动已结束");
            return;
        }
        btn_jd_left.setBackgroundResource(R.drawable.bg_jd_btn_left);
        btn_jd_right.setBackgroundResource(R.drawable.bg_jd_btn_right);
        image_jd_left.setImageResource(R.drawable.icon_jd_left_qq);
        image_jd_right.setImageResource(R.drawable.icon_jd_right_qq);
        jdDialog.show();
        // The size is applied after show(), so the dialog window fills the screen.
        if (jdDialog.getWindow() != null) {
            jdDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void hitEgg() {
        try {
            JSONObject param = new JSONObject();
            param.put("amount", EggAmount);
            XQApplication.getClient(this).request("hall.hallHandler.hitEgg", param.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAudioActivity==", "onData:applySpecialRoom== " + message.getBodyJson());
                    BaseResponse backData = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    // Unlike groupJoin, only error == 0 is checked. The whole message, not the
                    // parsed response, is forwarded in the success event.
                    if (backData.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(40003, message));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15005, ParseErrorUtil.parseError(backData.getError())));
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * acList is rebuilt from the stored activity JSON. An entry counts as running only when
     * startTime < now < endTime, with both bounds exclusive. If parsing fails, acList keeps
     * whatever was added before the failure.
     */
    private void checkActive() {
        String string = Preference.getString(this, "key_active_content");
        acList = new ArrayList<>();
        try {
            JSONArray jsonObject = new JSONArray(string);
            Gson gson = new Gson();
            for (int i = 0; i < jsonObject.length(); i++) {
                JSONObject optJSONObject = jsonObject.optJSONObject(i);
                if (optJSONObject != null) {
                    XQRoomActive xQRoomActive = gson.fromJson(optJSONObject.toString(), XQRoomActive.class);
                    switch (xQRoomActive.getType()) {
                        // Each "eggNewYear" entry overwrites danUrl, so with several such entries
                        // the last one decides. An expired one sets it to null.
                        case "eggNewYear": {
                            if (xQRoomActive.getEndTime() > System.currentTimeMillis() && System.currentTimeMillis() > xQRoomActive.getStartTime()) {
                                danUrl = xQRoomActive.getUrl();
                                acList.add(xQRoomActive);
                            } else {
                                danUrl = null;
                            }
                            break;
                        }
                        default: {
                            // Other types are listed only when running, with jumpType 1 and a
                            // non-empty jumpUrl.
                            if ((xQRoomActive.getEndTime() > System.currentTimeMillis() && System.currentTimeMillis() > xQRoomActive.getStartTime()) && xQRoomActive.getJumpType() == 1 && FormatUtil.isNotEmpty(xQRoomActive.getJumpUrl())) {
                                acList.add(xQRoomActive);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the first "eggNewYear" entry is checked, because the loop returns on the first match.
     * This can differ from checkActive, where the last entry wins. optLong reads a missing endTime
     * as 0, which makes the activity inactive. A missing or unparsable preference gives false.
     */
    private boolean checkEggActive() {
        String string = Preference.getString(this, "key_active_content");
        try {
            JSONArray jsonObject = new JSONArray(string);
            for (int i = 0; i < jsonObject.length(); i++) {
                JSONObject optJSONObject = jsonObject.optJSONObject(i);
                if (optJSONObject != null && "eggNewYear".equals(optJSONObject.optString("type"))) {
                    return (optJSONObject.optLong("endTime") > System.currentTimeMillis() && System.currentTimeMillis() > optJSONObject.optLong("startTime"));
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * This works like checkEggActive, matching the type string exactly as written here. Only the
     * first matching entry counts.
     */
    private boolean checkChristmasActive() {
        String string = Preference.getString(this, "key_active_content");
        try {
            JSONArray jsonObject = new JSONArray(string);
            for (int i = 0; i < jsonObject.length(); i++) {
                JSONObject optJSONObject = jsonObject.optJSONObject(i);
                if (optJSONObject != null && "chrismas".equals(optJSONObject.optString("type"))) {
                    return (optJSONObject.optLong("endTime") > System.currentTimeMillis() && System.currentTimeMillis() > optJSONObject.optLong("startTime"));
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * A click hides the clicked layout, then stops and hides the off view paired with it. A view
     * whose id is not one of the eight only gets hidden.
     */
    private void hideOpLayout(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
                switch (view.getId()) {
                    case R.id_2.layout_op1:
                        anchor_speaker_off_view1.clearAnimation();
                        anchor_speaker_off_view1.setVisibility(View.GONE);
                        break;
                    case R.id_2.layout_op2:
                        anchor_speaker_off_view2.clearAnimation();
                        anchor_speaker_off_view2.setVisibility(View.GONE);
                        break;
                    case R.id_2.layout_op3:
                        anchor_speaker_off_view3.clearAnimation();
                        anchor_speaker_off_view3.setVisibility(View.GONE);
                        break;
                    case R.id_2.layout_op4:
                        anchor_speaker_off_view4.clearAnimation();
                        anchor_speaker_off_view4.setVisibility(View.GONE);
                        break;
                    case R.id_2.layout_op11:
                        anchor_speaker_off_view11.clearAnimation();
                        anchor_speaker_off_view11.setVisibility(View.GONE);
                        break;
                    case R.id_2.layout_op22:
                        anchor_speaker_off_view22.clearAnimation();
                        anchor_speaker_off_view22.setVisibility(View.GONE);
                        break;
                    case R.id_2.layout_op33:
                        anchor_speaker_off_view33.clearAnimation();
                        anchor_speaker_off_view33.setVisibility(View.GONE);
                        break;
                    case R.id_2.layout_op44:
                        anchor_speaker_off_view44.clearAnimation();
                        anchor_speaker_off_view44.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }
}
