package com.fenrora.yiduiyuan.module.part2.activity;

import android.app.NotificationManager;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import com.fenrora.yiduiyuan.response.shortResponse.SpeakerHeartResponse;
import com.fenrora.yiduiyuan.response.shortResponse.XQRoomActive;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DataUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.CustomDialog;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class XQRoomAngelActivity extends BaseActivity implements UserView {

    private ArrayList<Gift> allGiftList;
    private YDY_GiftPackageAdapter YDYGiftPackageAdapter;
    private RecyclerView layout_gift_recycler;
    private EditText input_message;
    private YDY_GiftAdapter YDYGiftAdapter;
    private RecyclerView layout_gift_recycler_package;
    private AlertDialog angelSetDialog;
    private ImageView iv_angel_a1;
    private ImageView iv_angel_a2;
    private TextView tv_angel_a1;
    private TextView tv_angel_a2;
    private ImageView btn_jd_left;
    private ImageView btn_jd_right;
    private ImageView image_jd_left;
    private ImageView image_jd_right;
    private AlertDialog jdDialog;
    /**
     * Holds the activity weakly so a queued message does not keep it alive. Messages that arrive
     * after destroy are dropped.
     */
    private static class DismissCardHandler extends Handler {

        private WeakReference<XQRoomAngelActivity> activityRef;

        private DismissCardHandler(XQRoomAngelActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            activityRef.get().dismissCard();
        }
    }


    /**
     * The argument is ignored; false is always passed on.
     */
    @Override
    protected void setStatusBarDarkTheme(boolean isDark) {
        super.setStatusBarDarkTheme(false);
    }

    private ArrayList<Gift> giftList;
    private ArrayList<Gift> giftPackageList;
    private Gift diamondGift;
    private Gift bdGift;
    /**
     * Same weak hold as DismissCardHandler. Code 200 posts event 50004, and any other code posts
     * 15002 with the parsed error.
     */
    private static class ResponseDataHandler implements OnDataHandler {

        private WeakReference<XQRoomAngelActivity> activityRef;

        private ResponseDataHandler(XQRoomAngelActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            String bodyJson = message.getBodyJson().toString();
            Gson gson = new Gson();
            BaseResponse resp = gson.fromJson(bodyJson, BaseResponse.class);
            if (resp.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(50004));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(resp.getError())));
            }
        }
    }
    /**
     * Builds the gift lists from the cached XQApplication.giftList, or from the raw resource when
     * the cache is null. Any exception ends the method silently, so adapters set after the failing
     * step stay unset.
     */
    private void parseGift() {
        try {
            if (XQApplication.giftList == null) {
                InputStream inputStream = getResources().openRawResource(R.raw.gift);
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                String str = new String(buffer);
                JSONArray jsonArray = new JSONArray(str);
                Gson gson = new Gson();
                giftList = new ArrayList<>();
                allGiftList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Gift gift = gson.fromJson(jsonArray.get(i).toString(), Gift.class);
                    // Ids 100 and 99 are held apart in their own fields and never enter either
                    // list. allGiftList keeps all other gifts, and giftList only those with show
                    // == 1.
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

            // The adapter is built on the list returned here, not on the one filled above.
            giftList = DataUtil.parseGiftData(XQRoomAngelActivity.this, giftList);
            YDYGiftAdapter = new YDY_GiftAdapter(XQRoomAngelActivity.this, giftList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    onGiftChoose(position);
                }
            });
            layout_gift_recycler.setAdapter(YDYGiftAdapter);

            giftPackageList = new ArrayList<>();
            if (FormatUtil.isNotEmpty(Preference.getString(XQRoomAngelActivity.this, "key_bags"))) {
                 JSONObject jsonObject = new JSONObject(Preference.getString(XQRoomAngelActivity.this, "key_bags"));
                Log.d("XQRoomAngelActivity==", "parseGift: " + jsonObject.toString());
                // The bag is matched against allGiftList, so gifts hidden from giftList can still
                // appear in it, while ids 99 and 100 never do.
                for (int i = 0; i < allGiftList.size(); i++) {
                    int id=allGiftList.get(i).getId();
                    // The bag JSON is keyed by gift id as a string. optInt gives 0 for a missing
                    // or non-numeric key, so 0 means no entry. For {"5":3}, gift 5 gets a bag
                    // entry with 3 stored in its diamond field.
                    int parseGiftId = jsonObject.optInt(String.format("%s", id));
                    Log.d("XQRoomAngelActivity==", "parseGiftId: " + parseGiftId + "  and  " + allGiftList.get(i).getId());
                    if(parseGiftId!=0){
                        Gift gift = new Gift();
                        gift.setId(allGiftList.get(i).getId());
                        gift.setDiamond(parseGiftId);
                        gift.setName(allGiftList.get(i).getName());
                        gift.setImg(allGiftList.get(i).getImg());
                        giftPackageList.add(gift);
                    }
                }
            }
            YDYGiftPackageAdapter = new YDY_GiftPackageAdapter(XQRoomAngelActivity.this, giftPackageList, new OnItemClickHandler() {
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
    public void failed(String errMsg) {
        ToastUtil.show(this, errMsg);
    }

    private AlertDialog qlSetDialog;
    private CustomDialog customVipDialog;
    private YDY_QLSetAdapter qlSetAdapter;
    private ArrayList<MainPageResponse.LoverApplys> mLoverApplysList;
    private AlertDialog qlRuleDialog;

    private boolean isOwner;
    private ArrayList<SpeakerHeartResponse> heartList;
    private String receiverId;
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private String roomType;
    private void parseDialogUserInfo(Object obj){
        if (obj instanceof MainPageResponse) {
            MainPageResponse response = (MainPageResponse) obj;
            response.setOwner(isOwner);
            // Slot 0 is never scanned, so a user held only in slot 0 is not marked as on a speaker
            // seat. Only slots 1 to 6 of the seven count.
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                ChatSpeaker speaker = chatSpeakerList.get(i);
                if (speaker != null && FormatUtil.isNotEmpty(speaker.getUid()) && speaker.getUid().equals(response.getUid())) {
                    response.setOnSpeaker(true);
                    break;
                }
            }
            response.setRoomType(roomType);
            customVipDialog.setDataAndEvent(response, new CustomDialog.OnClickEvent() {
                @Override
                public void onConfirm(Object data) {
                    if (data instanceof CustomEvent) {
                        CustomEvent customEvent = (CustomEvent) data;
                        switch (customEvent.getType()) {
                            case 17000:
                                // Inserts "@name " with a trailing space and puts the cursor at
                                // the end.
                                input_message.setText(String.format("@%s ", customEvent.getContent()));
                                input_message.setSelection(input_message.getText().toString().length());
                                break;
                            case 17004:
                                UserFansActivity.startActivity(XQRoomAngelActivity.this, customEvent.getContent());
                                break;
                            case 17001:
                                // receiverId is already set when the gift chooser opens.
                                receiverId = customEvent.getContent();
                                showGiftChoose(4);
                                break;
                            case 17002:
                                boolean isOnSpeaker = false;
                                for (int i = 1; i < chatSpeakerList.size(); i++) {
                                    ChatSpeaker chatSpeaker = chatSpeakerList.get(i);
                                    if (FormatUtil.isNotEmpty(chatSpeaker.getUid())) {
                                        if ((chatSpeaker.getUid().equals(customEvent.getContent()))) {
                                            isOnSpeaker = true;
                                            break;
                                        }
                                    }
                                }
                                UserDetailPageActivity.startActivity(XQRoomAngelActivity.this, customEvent.getContent(), isOnSpeaker);
                                break;
                            // A non-empty list replaces the contents of the same list object the
                            // adapter holds. A null or empty list shows the rule dialog instead.
                            case 50002:
                                 ArrayList<MainPageResponse.LoverApplys> applysList = customEvent.getLoverApplys();
                                if (applysList != null && applysList.size() > 0) {
                                    mLoverApplysList.clear();
                                    mLoverApplysList.addAll(applysList);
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
                        }
                    }
                }
            });
        }
    }

    /**
     * Seven fresh empty slots: index 0 plus the six that the speaker scans check.
     */
    private void resetChatSpeakerList() {
        chatSpeakerList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            ChatSpeaker speaker = new ChatSpeaker();
            chatSpeakerList.add(speaker);
        }

    }

    private void groupJoin() {
        try {
            JSONObject params = new JSONObject();
            params.put("gid", gid);
            XQApplication.getClient(this).request("hall.hallHandler.groupJoin", params.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    String bodyJson = message.getBodyJson().toString();
                    Gson gson = new Gson();
                    BaseResponse resp = gson.fromJson(bodyJson, BaseResponse.class);
                    // Success here needs both error 0 and code 200. hitEgg checks only the error,
                    // and angelBind checks only the code.
                    if (resp.getError() == 0 && resp.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(20054));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(resp.getError())));
                    }
                }
            });
        } catch (Exception e) {
            Log.d("XQRoomAngelActivity==", "groupJoin: error");
        }
    }
    private String gid;

    private void removeNotification() {
        // cancelAll removes every notification this app has shown, not only those of this room.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }


    /**
     * Nothing is reset or shown unless the egg activity is in its time window.
     */
    private void resetJdView() {
        if (!checkEggActive()) {
            ToastUtil.show(XQRoomAngelActivity.this, "活动已结束");
            return;
        }
        btn_jd_left.setBackgroundResource(R.drawable.bg_jd_btn_left);
        btn_jd_right.setBackgroundResource(R.drawable.bg_jd_btn_right);
        image_jd_left.setImageResource(R.drawable.icon_jd_left_qq);
        image_jd_right.setImageResource(R.drawable.icon_jd_right_qq);
        jdDialog.show();
        // The full-screen size is set after show() so the size applied while showing does not
        // replace it.
        if (jdDialog.getWindow() != null) {
            jdDialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    private int EggAmount;
    private void hitEgg() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("amount", EggAmount);
            XQApplication.getClient(this).request("hall.hallHandler.hitEgg", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAngelActivity==", "onData:applySpecialRoom== " + message.getBodyJson());
                    String bodyJson = message.getBodyJson().toString();
                    Gson gson = new Gson();
                    BaseResponse resp = gson.fromJson(bodyJson, BaseResponse.class);
                    if (resp.getError() == 0) {
                        // On success the whole message goes out with the event, so the subscriber
                        // reads the result from it. Failures use 15005, not 15002.
                        EventBus.getDefault().post(new CustomEvent(40003, message));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15005, ParseErrorUtil.parseError(resp.getError())));
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    /**
     * Crowning needs a single top guest by total amount. That guest must hold a speaker slot, and
     * no one but that guest and their topUid may be on the slots.
     */
    private void checkAngelCondition() {
        //判断是否可以加冕
        if (heartList.size() == 0) {
            ToastUtil.show(XQRoomAngelActivity.this, "无加冕对象");
            return;
        } else {
            SpeakerHeartResponse[] speakerHeartResponses = new SpeakerHeartResponse[heartList.size()];
            for (int i = 0; i < heartList.size(); i++) {
                speakerHeartResponses[i] = heartList.get(i);
            }
            // Sorts so the highest total comes first. For totals 5, 9 and 7 the order becomes 9,
            // 7, 5.
            Arrays.sort(speakerHeartResponses, new Comparator<SpeakerHeartResponse>() {
                @Override
                public int compare(SpeakerHeartResponse o1, SpeakerHeartResponse o2) {
                    if (o1.getTotalAmount() < o2.getTotalAmount()) {
                        return 1;
                    }
                    return -1;
                }
            });
            //当前排名第一的人json
            if (speakerHeartResponses.length > 1) {
                //当有两人或以上爱心值一样时，获取不到本场获得爱心最高嘉宾
                if (speakerHeartResponses[0].getTotalAmount() == speakerHeartResponses[1].getTotalAmount()) {
                    ToastUtil.show(XQRoomAngelActivity.this, "无本场获得爱心最高嘉宾");
                    return;
                }
            }
            // A single entry becomes the top guest without any tie check.
            SpeakerHeartResponse angelInfo = speakerHeartResponses[0];
            Log.d("XQRoomAngelActivity==", "checkAngelCondition: 111111    " + angelInfo.getTopUid());
            //判断第一名是否在麦上
            boolean topIsOnSpeaker = false;
            ChatSpeaker angelSpeaker = null;
            // After the break, angelSpeaker still holds the slot that matched. The second portrait
            // in the dialog is taken from that slot's stream fields.
            for (int i = 1; i < chatSpeakerList.size(); i++) {
                angelSpeaker = chatSpeakerList.get(i);
                if (FormatUtil.isNotEmpty(angelSpeaker.getUid()) && angelSpeaker.getUid().equals(angelInfo.getUid())) {
                    topIsOnSpeaker = true;
                    break;
                }
            }
            if (!topIsOnSpeaker) {
                ToastUtil.show(XQRoomAngelActivity.this, "Ta不在麦上，不能加冕");
                return;
            }
            //判断麦上是否还有其他人除了第一名和他的cp
            Log.d("XQRoomAngelActivity==", "checkAngelCondition: " + angelInfo.getUid());
            // This flag stays true only while no slot holds a third user. It turns false as soon
            // as one is found.
            boolean otherIsOnSpeaker = true;
            ChatSpeaker otherSpeaker;

            for (int i = 1; i < chatSpeakerList.size(); i++) {
                otherSpeaker = chatSpeakerList.get(i);
                Log.d("XQRoomAngelActivity==", "checkAngelCondition: " + otherSpeaker.getUid());
                //七人麦,无人 || 除自己和本场获得爱心最高嘉宾,其他人都不在麦上
                if (FormatUtil.isNotEmpty(otherSpeaker.getUid()) && !otherSpeaker.getUid().equals(angelInfo.getUid()) && !otherSpeaker.getUid().equals(angelInfo.getTopUid())) {
                    otherIsOnSpeaker = false;
                    break;
                }
            }
            if (!otherIsOnSpeaker) {
                ToastUtil.show(XQRoomAngelActivity.this, "麦上还有其他用户，不能加冕");
                return;
            }
            //可以加冕
            if (angelSetDialog == null) {
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_angel_set, null);
                View dialog_angel_close = view.findViewById(R.ViewIds.dialog_angel_close);
                View tv_angel_confirm = view.findViewById(R.ViewIds.tv_angel_confirm);
                dialog_angel_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (angelSetDialog != null) {
                            angelSetDialog.dismiss();
                        }
                    }
                });
                tv_angel_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        angelBind();
                        if (angelSetDialog != null) {
                            angelSetDialog.dismiss();
                        }
                    }
                });
                iv_angel_a1 = view.findViewById(R.ViewIds.iv_angel_a1);
                iv_angel_a2 = view.findViewById(R.ViewIds.iv_angel_a2);
                tv_angel_a1 = view.findViewById(R.ViewIds.tv_angel_a1);
                tv_angel_a2 = view.findViewById(R.ViewIds.tv_angel_a2);
                angelSetDialog = new AlertDialog.Builder(this, R.style.UserPreferDialogStyle)
                        .setView(view)
                        .create();
            }
            // An avatar starting with "http" is used as given, and any other value gets a base
            // path in front. With no avatar, gender 2 shows the girl drawable and every other
            // value shows the boy drawable.
            if (FormatUtil.isNotEmpty(angelInfo.getAvatar())) {
                if (angelInfo.getAvatar().startsWith("http")) {
                    ImageUtil.showImg(this, angelInfo.getAvatar(), iv_angel_a1, true);
                } else {
                    ImageUtil.showImg(this, "https://a-cdn.example/user/avatar/v1/" + angelInfo.getAvatar(), iv_angel_a1, true);
                }
            } else {
                if (angelInfo.getGender() == 2) {
                    ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.default_girl, iv_angel_a1, true);
                } else {
                    ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.default_boy, iv_angel_a1, true);
                }
            }
            tv_angel_a1.setText(angelInfo.getNickName());
            // By this point the top guest was found on a slot, so this holds that guest's seat.
            if (angelSpeaker != null) {
                if (FormatUtil.isNotEmpty(angelSpeaker.getStreamAvatar())) {
                    if (angelSpeaker.getStreamAvatar().startsWith("http")) {
                        ImageUtil.showImg(this, angelSpeaker.getStreamAvatar(), iv_angel_a2, true);
                    } else {
                        ImageUtil.showImg(this, "https://a-cdn.example/user/avatar/v1/" + angelSpeaker.getStreamAvatar(), iv_angel_a2, true);
                    }
                } else {
                    if (angelSpeaker.getGender() == 2) {
                        ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.default_girl, iv_angel_a2, true);
                    } else {
                        ImageUtil.showImg(XQRoomAngelActivity.this, R.drawable.default_boy, iv_angel_a2, true);
                    }
                }
                tv_angel_a2.setText(angelSpeaker.getStreamName());
            }

            angelSetDialog.show();
        }

    }

    private void angelBind() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The request is sent with an empty JSON object.
            XQApplication.getClient(this).request("chat.chatHandler.angelBind", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    Log.d("XQRoomAngelActivity==", "onData:loverMatch== " + message.getBodyJson());
                    JSONObject jsonObject = message.getBodyJson();
                    Gson gson = new Gson();
                    BaseResponse response = gson.fromJson(jsonObject.toString(), BaseResponse.class);
                    if (response.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(50006));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    private String danUrl;
    private ArrayList<XQRoomActive> acList;
    /**
     * Rebuilds acList from the stored activity JSON. If the string does not parse, acList stays
     * empty and danUrl is left as it was.
     */
    private void checkActive() {
        String string = Preference.getString(this, "key_active_content");
        acList=new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(string);
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    XQRoomActive active = gson.fromJson(jsonObject.toString(), XQRoomActive.class);
                    switch (active.getType()) {
                        case "eggNewYear":
                            // Both ends of the window are exclusive and compared in epoch
                            // milliseconds. A later eggNewYear entry overwrites danUrl, and an
                            // expired one clears it.
                            if (active.getEndTime() > System.currentTimeMillis() && System.currentTimeMillis() > active.getStartTime()) {
                                danUrl = active.getUrl();
                                acList.add(active);
                            } else {
                                danUrl=null;
                            }
                            break;
                        default:
                            if (active.getEndTime() > System.currentTimeMillis() && System.currentTimeMillis() > active.getStartTime()) {
                                // Activities of other types are listed only with jumpType 1 and a
                                // non-empty jumpUrl.
                                if(active.getJumpType()==1&&FormatUtil.isNotEmpty(active.getJumpUrl()))
                                acList.add(active);
                            }
                            break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only the first eggNewYear entry decides the result. With no such entry, or unparsable JSON,
     * the result is false.
     */
    private boolean checkEggActive() {
        String string = Preference.getString(this, "key_active_content");
        try {
            JSONArray jsonArray = new JSONArray(string);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    if ("eggNewYear".equals(jsonObject.optString("type"))) {
                        if (jsonObject.optLong("endTime") > System.currentTimeMillis() && System.currentTimeMillis() > jsonObject.optLong("startTime")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    private boolean checkChristmasActive() {
        String string = Preference.getString(this, "key_active_content");
        try {
            JSONArray jsonArray = new JSONArray(string);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    // The type is compared as the literal "chrismas". The first entry of that type
                    // decides the result.
                    if ("chrismas".equals(jsonObject.optString("type"))) {
                        return jsonObject.optLong("endTime") > System.currentTimeMillis() && System.currentTimeMillis() > jsonObject.optLong("startTime");
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

}
