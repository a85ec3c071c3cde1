package com.fenrora.yiduiyuan.module.part2.activity;

import android.app.NotificationManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class XQRoomSpecialActivity extends BaseActivity implements UserView {
    private Gift bdGift;
    private Gift diamondGift;
    private ArrayList<Gift> giftList;
    private ArrayList<Gift> giftPackageList;
    private ArrayList<Gift> allGiftList;
    private boolean isOwner;
    private String gid;
    private String roomType;
    private CustomDialog customVipDialog;
    private ArrayList<MainPageResponse.LoverApplys> mLoverApplysList;
    private AlertDialog qlSetDialog;
    private AlertDialog jdDialog;
    private AlertDialog qlRuleDialog;
    private YDY_QLSetAdapter qlSetAdapter;
    private ImageView btn_jd_left, btn_jd_right;
    private ImageView image_jd_left, image_jd_right;
    private EditText input_message;
    private RecyclerView layout_gift_recycler;
    private RecyclerView layout_gift_recycler_package;

    private int EggAmount;
    private ArrayList<ChatSpeaker> chatSpeakerList;

    private String receiverId;

    private ArrayList<XQRoomActive> acList;
    private String danUrl;


    /**
     * Static and holding only a weak reference, so a pending socket reply cannot keep a finished
     * activity alive. Replies that arrive after the activity is gone or destroyed are dropped
     * without posting any event.
     */
    private static class PomeloDataHandler implements OnDataHandler {

        private WeakReference<XQRoomSpecialActivity> activityRef;

        private PomeloDataHandler(XQRoomSpecialActivity act) {
            activityRef = new WeakReference<>(act);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                // Only code 200 counts as success here and posts 50004. Any other code posts 15002
                // with the parsed error.
                if (baseResponse.getCode() == 200) {
                    EventBus.getDefault().post(new CustomEvent(50004));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    private void parseDialogUserInfo(Object o) {
        if (o instanceof MainPageResponse) {
            MainPageResponse user = (MainPageResponse) o;
            user.setOwner(isOwner);

            // The scan starts at index 1, so slot 0 of chatSpeakerList is never matched. Empty
            // slots, or slots without a uid, are skipped.
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                ChatSpeaker chatUser = chatSpeakerList.get(i);
                if (chatUser != null && FormatUtil.isNotEmpty(chatUser.getUid())) {
                    if (chatUser.getUid().equals(user.getUid())) {
                        user.setOnSpeaker(true);
                        break;
                    }
                }
            }
            user.setRoomType(roomType);
            customVipDialog.setDataAndEvent(user, new CustomDialog.OnClickEvent() {
                @Override
                public void onConfirm(Object o) {
                    if (o instanceof CustomEvent) {
                        CustomEvent event = (CustomEvent) o;
                        switch (event.getType()) {
                            case 17000:
                                // Inserts "@name " and moves the cursor to the end of the text so
                                // typing continues after the mention.
                                input_message.setText(String.format("@%s ", event.getContent()));
                                input_message.setSelection(input_message.getText().toString().length());
                                break;
                            case 17001:
                                // receiverId must be set before the gift picker opens, because it
                                // is the recipient for whatever gift is chosen next.
                                receiverId = event.getContent();
                                showGiftChoose(4);
                                break;
                            case 17002:
                                boolean isInfoMation = false;
                                // Same scan as above, again skipping slot 0. The result tells the
                                // detail page whether the user currently holds a seat.
                                for (int i = 1; i < chatSpeakerList.size(); i++) {
                                    if (FormatUtil.isNotEmpty(chatSpeakerList.get(i).getUid())) {
                                        if (chatSpeakerList.get(i).getUid().equals(event.getContent())) {
                                            isInfoMation = true;
                                            break;
                                        }
                                    }
                                }
                                UserDetailPageActivity.startActivity(XQRoomSpecialActivity.this, event.getContent(), isInfoMation);
                                break;
                            case 17004:
                                UserFansActivity.startActivity(XQRoomSpecialActivity.this, event.getContent());
                                break;
                            case 50002:
                                ArrayList<MainPageResponse.LoverApplys> list = event.getLoverApplys();
                                // A non-empty list replaces the adapter contents and opens the set
                                // dialog. A null or empty list opens the rule dialog instead.
                                if (list != null && list.size() > 0) {
                                    mLoverApplysList.clear();
                                    mLoverApplysList.addAll(list);
                                    qlSetAdapter.setData(mLoverApplysList);
                                    if (qlSetDialog != null && mLoverApplysList.size() > 0)
                                        qlSetDialog.show();
                                } else {
                                    if (qlRuleDialog != null)
                                        qlRuleDialog.show();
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

    @Override
    public void failed(String error) {
        ToastUtil.show(this, error);
    }


    private YDY_GiftAdapter YDYGiftAdapter;
    private YDY_GiftPackageAdapter YDYGiftPackageAdapter;

    /**
     * Ids 100 and 99 are split out into diamondGift and bdGift and never appear in any list. Every
     * other gift goes into allGiftList, and only those with show == 1 also go into giftList. The
     * app-wide cache is used when present. Otherwise the raw resource is parsed.
     */
    private void parseGift() {
        try {
            if (XQApplication.giftList == null) {
                InputStream is = getResources().openRawResource(R.raw.gift);
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                String data = new String(buffer);
                JSONArray jsonArray = new JSONArray(data);
                Gson gson = new Gson();
                giftList = new ArrayList<>();
                allGiftList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Gift gift = gson.fromJson(jsonArray.get(i).toString(), Gift.class);
                    if (gift.getId() == 100) {
                        diamondGift = gift;
                    } else if (gift.getId() == 99) {
                        bdGift = gift;
                    } else {
                        allGiftList.add(gift);
                        if (gift.getShow() == 1) {
                            giftList.add(gift);
                        }
                    }
                }
            } else {
                giftList = new ArrayList<>();
                allGiftList = new ArrayList<>();
                for (Gift gift : XQApplication.giftList) {
                    if (gift.getId() == 100) {
                        diamondGift = gift;
                    } else if (gift.getId() == 99) {
                        bdGift = gift;
                    } else {
                        allGiftList.add(gift);
                        if (gift.getShow() == 1) {
                            giftList.add(gift);
                        }
                    }
                }
            }

            giftList = DataUtil.parseGiftData(this, giftList);
            YDYGiftAdapter = new YDY_GiftAdapter(this, giftList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int i) {
                    onGiftChoose(i);
                }
            });

            layout_gift_recycler.setAdapter(YDYGiftAdapter);

            giftPackageList = new ArrayList<>();

            // key_bags is a JSON object keyed by the gift id as a string. For example, {"12":3}
            // gives a package entry for gift 12 with 3 stored in its diamond field. A missing key
            // yields 0 and is skipped. Entries follow allGiftList order, so ids 99 and 100 never
            // show up here.
            if (FormatUtil.isNotEmpty(Preference.getString(this, "key_bags"))) {
                JSONObject giftIDJSON = new JSONObject(Preference.getString(this, "key_bags"));
                Log.d("XQSpecial==", "parseGift: " + giftIDJSON.toString());
                for (int i = 0; i < allGiftList.size(); i++) {
                    int id = giftIDJSON.optInt(String.format("%s", allGiftList.get(i).getId()));
                    Log.d("XQSpecial==", "parseGiftId: " + id + "  and  " + allGiftList.get(i).getId());
                    if (id != 0) {
                        // This is a new Gift that copies only the id, name and image, so the
                        // shared gift objects are not modified.
                        Gift gift = new Gift();
                        gift.setId(allGiftList.get(i).getId());
                        gift.setDiamond(id);
                        gift.setName(allGiftList.get(i).getName());
                        gift.setImg(allGiftList.get(i).getImg());
                        giftPackageList.add(gift);
                    }
                }
            }

            YDYGiftPackageAdapter = new YDY_GiftPackageAdapter(this, giftPackageList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int i) {
                    onGiftPackageChoose(i);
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

    private void resetChatSpeakerList() {
        // Builds a new list of five empty speakers. Code that reads a slot by index relies on this
        // size.
        chatSpeakerList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            ChatSpeaker chatUser = new ChatSpeaker();
            chatSpeakerList.add(chatUser);
        }
    }

    private void groupJoin() {
        try {
            JSONObject sendJSON = new JSONObject();
            sendJSON.put("gid", gid);
            XQApplication.getClient(this).request("hall.hallHandler.groupJoin", sendJSON.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    // Success requires both error == 0 and code 200. This reply posts events
                    // whether or not the activity is still alive.
                    if (baseResponse.getError() == 0 && baseResponse.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(20054));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQSpecial==", "groupJoin: error");
        }
    }

    /**
     * Cancels every notification this app has posted, not only those tied to this room.
     */
    private void removeNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }


    private void resetJdView() {
        // The event window is checked again each time the dialog would open, because the event may
        // have ended since the room loaded.
        if (!checkEggActive()) {
            ToastUtil.show(this, "活动已结束");
            return;
        }
        btn_jd_left.setBackgroundResource(R.drawable.bg_jd_btn_left);
        btn_jd_right.setBackgroundResource(R.drawable.bg_jd_btn_right);

        image_jd_left.setImageResource(R.drawable.icon_jd_left_qq);
        image_jd_right.setImageResource(R.drawable.icon_jd_right_qq);
        jdDialog.show();
        // The size is set after show(), so the full-screen layout is applied to the window that
        // show() has set up.
        if (jdDialog.getWindow() != null) {
            jdDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
    }

    private void hitEgg() {
        try {
            JSONObject hitEggJSON = new JSONObject();
            hitEggJSON.put("amount", EggAmount);
            XQApplication.getClient(this).request("hall.hallHandler.hitEgg", hitEggJSON.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQSpecial==", "onData:applySpecialRoom== " + message.getBodyJson());
                    BaseResponse baseResponse = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    // Only the error field decides success here; code is not checked. On success
                    // the raw message is posted with 40003. Failures use 15005 rather than 15002.
                    if (baseResponse.getError() == 0) {
                        EventBus.getDefault().post(new CustomEvent(40003, message));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15005, ParseErrorUtil.parseError(baseResponse.getError())));
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Rebuilds acList on every call. The time window is exclusive at both ends, for example
     * startTime 1000, endTime 2000 and now 1000 gives false. If the stored text does not parse,
     * acList stays empty. If an entry fails midway, only the entries before it are kept.
     */
    private void checkActive() {
        String activeStr = Preference.getString(this, "key_active_content");
        acList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(activeStr);
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    XQRoomActive active = gson.fromJson(jsonObject.toString(), XQRoomActive.class);
                    switch (active.getType()) {
                        // With several eggNewYear entries, the last one decides danUrl: an active
                        // entry sets it and an inactive one clears it.
                        case "eggNewYear":
                            if (active.getEndTime() > System.currentTimeMillis()
                                    && System.currentTimeMillis() > active.getStartTime()) {
                                danUrl = active.getUrl();
                                acList.add(active);
                            } else {
                                danUrl = null;
                            }
                            break;
                        default:
                            if (active.getEndTime() > System.currentTimeMillis()
                                    && System.currentTimeMillis() > active.getStartTime()) {
                                // Other event types are listed only when jumpType is 1 and jumpUrl
                                // is non-empty.
                                if (active.getJumpType() == 1 && FormatUtil.isNotEmpty(active.getJumpUrl())) {
                                    acList.add(active);
                                }
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Unlike checkActive, the first eggNewYear entry alone decides the result. Missing times read
     * as 0, so an entry without endTime is never active. Unparseable data gives false.
     */
    private boolean checkEggActive() {
        String activeStr = Preference.getString(this, "key_active_content");
        try {
            JSONArray jsonArray = new JSONArray(activeStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    String acType = jsonObject.optString("type");
                    if ("eggNewYear".equals(acType)) {
                        return jsonObject.optLong("endTime") > System.currentTimeMillis()
                                && System.currentTimeMillis() > jsonObject.optLong("startTime");
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    private boolean checkChristmasActive() {
        String activeStr = Preference.getString(this, "key_active_content");
        try {
            JSONArray jsonArray = new JSONArray(activeStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    String acType = jsonObject.optString("type");
                    // The stored type must equal "chrismas" exactly as spelled here, or this
                    // always returns false.
                    if ("chrismas".equals(acType)) {
                        return jsonObject.optLong("endTime") > System.currentTimeMillis()
                                && System.currentTimeMillis() > jsonObject.optLong("startTime");
                    }
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

}
