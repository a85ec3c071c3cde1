package com.fenrora.yiduiyuan.module.part2.activity;

import android.app.NotificationManager;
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
import com.fenrora.yiduiyuan.response.shortResponse.XQRoomActive;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.OnlineInfoResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DataUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.CustomDialog;
import com.fenrora.yiduiyuan.widget.WrapLinearLayout;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class XQRoomActivity extends BaseActivity implements UserView {

    //虚拟礼物
    private YDY_GiftAdapter YDYGiftAdapter;
    private ArrayList<Gift> giftList;
    private Gift diamondGift;
    private Gift bdGift;
    //包裹
    private YDY_GiftPackageAdapter YDYGiftPackageAdapter;
    private ArrayList<Gift> giftPackageList;
    private WrapLinearLayout wrapLayout;
    //砸蛋
    private AlertDialog jdDialog;
    private ImageView image_jd_left, image_jd_right;

    private YDY_QLSetAdapter qlSetAdapter;

    private String roomType;

    private ArrayList<Gift> allGiftList;

    private String receiverId;

    private String gid;

    private int EggAmount = 0;
    //dialog相关
    private ArrayList<ChatSpeaker> chatSpeakerList;
    private CustomDialog customVipDialog;
    private AlertDialog qlSetDialog;
    private AlertDialog qlRuleDialog;
    private ArrayList<MainPageResponse.LoverApplys> mLoverApplysList;
    private boolean isOwner;

    //用户详情
    private TextView guest_info_title;
    private TextView guest_info_declare;
    private View backView;
    private View layout_guest_info;
    private ImageView guest_info_image;
    private TextView dialog_info_tag1;
    private TextView dialog_info_tag2;
    private TextView dialog_info_tag3;


    //礼物dialog相关
    private View layout_gift;
    private ImageView layout_gift_icon;
    private ImageView layout_gift_icon_sub;
    private TextView layout_gift_title;
    private TextView layout_gift_title_sub;
    private RecyclerView layout_gift_recycler;
    private RecyclerView layout_gift_recycler_package;

    private EditText input_message;
    private String danUrl;
    private ArrayList<XQRoomActive> acList;

    /**
     * 用户详情
     */
    private void parseUserInfo(Object data) {
        if (data instanceof MainPageResponse) {
            MainPageResponse userInfo = (MainPageResponse) data;
            if (userInfo.getAvatar() != null && userInfo.getAvatar().size() > 0) {
                String url = userInfo.getAvatar().get(0);
                // An avatar not starting with "http" is treated as a path and prefixed with the
                // avatar base address.
                if (url.startsWith("http")) {
                    ImageUtil.showImg(this, url, guest_info_image, true);
                } else {
                    String head = "https://cdn.example/user/avatar/v1/" + url;
                    ImageUtil.showImg(this, head, guest_info_image, true);
                }
            } else {
                // Gender 2 gets the girl default; every other value, including unset, gets the boy
                // default.
                if (userInfo.getGender() == 2) {
                    ImageUtil.showImg(this, R.drawable.default_girl, guest_info_image, false);
                } else {
                    ImageUtil.showImg(this, R.drawable.default_boy, guest_info_image, false);
                }
            }
            guest_info_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDetailPageActivity.startActivity(XQRoomActivity.this, userInfo.getUid());
                }
            });
            guest_info_title.setText(userInfo.getNickName());
            guest_info_declare.setText(FormatUtil.isNotEmpty(userInfo.getDeclaration()) ? userInfo.getDeclaration()
                    : "暂无");

            if (FormatUtil.isNotEmpty(userInfo.getAge())) {
                dialog_info_tag1.setVisibility(View.VISIBLE);
                dialog_info_tag1.setText(userInfo.getAge() + "岁");
            } else {
                dialog_info_tag1.setVisibility(View.GONE);
            }

            if (FormatUtil.isNotEmpty(userInfo.getHeight())) {
                dialog_info_tag2.setVisibility(View.VISIBLE);
                dialog_info_tag2.setText(userInfo.getHeight());
            } else {
                dialog_info_tag2.setVisibility(View.GONE);
            }

            if (FormatUtil.isNotEmpty(userInfo.getLocation())) {
                dialog_info_tag3.setVisibility(View.VISIBLE);
                dialog_info_tag3.setText(userInfo.getLocation());
            } else {
                dialog_info_tag3.setVisibility(View.GONE);
            }
            // Condition tags appear in a fixed order (location, age, height, education, income),
            // each only when non-empty.
            ArrayList<String> data3 = new ArrayList<>();
            if (FormatUtil.isNotEmpty(userInfo.getCdLocation())) {
                data3.add(String.format("所在地：%s", userInfo.getCdLocation()));
            }

            if (FormatUtil.isNotEmpty(userInfo.getCdAge())) {
                data3.add(String.format("年龄：%s", userInfo.getCdAge()));
            }
            if (FormatUtil.isNotEmpty(userInfo.getCdHeight())) {
                data3.add(String.format("身高：%s", userInfo.getCdHeight()));
            }
            if (FormatUtil.isNotEmpty(userInfo.getCdEducation())) {
                data3.add(String.format("最低学历：%s", userInfo.getCdEducation()));
            }
            if (FormatUtil.isNotEmpty(userInfo.getCdIncome())) {
                data3.add(String.format("最低收入：%s", userInfo.getCdIncome()));
            }
            // Old tags are removed first so that opening the panel again does not stack them.
            wrapLayout.removeAllViews();
            for (String item : data3) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_guest_info_tag, null);
                ((TextView) view.findViewById(R.id.guest_item)).setText(item);
                wrapLayout.addView(view);
            }
            // The dim back view is shown together with the panel.
            backView.setVisibility(View.VISIBLE);
            layout_guest_info.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 礼物dialog
     */

    private void parseGiftUserInfo(Object data) {
        if (data instanceof MainPageResponse) {
            MainPageResponse userInfo = (MainPageResponse) data;
            // No fallback image here, so with an empty avatar list the icon keeps whatever it last
            // showed.
            if (userInfo.getAvatar() != null && userInfo.getAvatar().size() > 0) {
                String url = userInfo.getAvatar().get(0);
                if (url.startsWith("http")) {
                    ImageUtil.showImg(this, url, layout_gift_icon, true);
                } else {
                    String head = "https://cdn.example/user/avatar/v1/" + url;
                    ImageUtil.showImg(this, head, layout_gift_icon, true);
                }
            }
            layout_gift_title.setText(userInfo.getNickName());
            layout_gift_title_sub.setText(String.format("ID:%s",
                    userInfo.getUid()));
            if (userInfo.getGender() == 2) {
                ImageUtil.showImg(this, R.drawable.girl, layout_gift_icon_sub, false);
            } else {
                ImageUtil.showImg(this, R.drawable.boy, layout_gift_icon_sub, false);
            }
            receiverId = userInfo.getUid();
            backView.setVisibility(View.VISIBLE);
            layout_gift.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 用户信息弹窗
     */
    private void parseDialogUserInfo(Object data) {
        if (data instanceof MainPageResponse) {
            MainPageResponse userInfo = (MainPageResponse) data;
            // Owner, on-speaker and room type are copied onto the response so the dialog receives
            // them with the user data.
            userInfo.setOwner(isOwner);
            boolean isOnSpeaker = false;
            // A speaker counts as on mic only with a non-empty stream id and a matching uid.
            // Entries without a stream are ignored.
            for (int i = 0; i < chatSpeakerList.size(); i++) {
                ChatSpeaker speaker = chatSpeakerList.get(i);
                if (FormatUtil.isNotEmpty(speaker.getStreamId()) &&
                        FormatUtil.isNotEmpty(speaker.getUid())
                        && speaker.getUid().equals(userInfo.getUid())) {
                    isOnSpeaker = true;
                    break;
                }
            }
            userInfo.setOnSpeaker(isOnSpeaker);
            userInfo.setRoomType(roomType);
            customVipDialog.setDataAndEvent(userInfo, new CustomDialog.OnClickEvent() {
                @Override
                public void onConfirm(Object result) {
                    if (result instanceof CustomEvent) {
                        CustomEvent customEvent = (CustomEvent) result;
                        switch (customEvent.getType()) {
                            case 17001:
                                // This receiver id is overwritten again whenever parseGiftUserInfo
                                // runs.
                                XQRoomActivity.this.receiverId = customEvent.getContent();
                                showGiftChoose(4);
                                break;
                            case 17000:
                                // Prefills "@name " and moves the cursor to the end so typing
                                // continues after the mention.
                                input_message.setText(String.format("@%s ", customEvent.getContent()));
                                input_message.setSelection(input_message.getText().toString().length());
                                break;
                            // On-speaker state is worked out again at click time for the tapped
                            // uid, since the speaker list can change while the dialog is open.
                            case 17002:
                                boolean isOnSpeaker2 = false;
                                for (int i = 0; i < chatSpeakerList.size(); i++) {
                                    ChatSpeaker speaker = chatSpeakerList.get(i);
                                    if (FormatUtil.isNotEmpty(speaker.getStreamId()) &&
                                            FormatUtil.isNotEmpty(speaker.getUid())
                                            && speaker.getUid().equals(customEvent.getContent())) {
                                        isOnSpeaker2 = true;
                                        break;
                                    }
                                }
                                UserDetailPageActivity.startActivity(XQRoomActivity.this, customEvent.getContent(), isOnSpeaker2);
                                break;
                            case 17004:
                                UserFansActivity.startActivity(XQRoomActivity.this, customEvent.getContent());
                                break;

                            case 50002:
                                ArrayList<MainPageResponse.LoverApplys> lists = customEvent.getLoverApplys();
                                if (lists != null && lists.size() > 0) {
                                    // The adapter is notified once after clearing and again after
                                    // refilling, so the old rows are dropped before the new list
                                    // is shown.
                                    mLoverApplysList.clear();
                                    qlSetAdapter.notifyDataSetChanged();
                                    mLoverApplysList.addAll(lists);
                                    qlSetAdapter.notifyDataSetChanged();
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


    @Override
    public void failed(String error) {
        ToastUtil.show(this, error);
    }

    /**
     * 解析礼物
     */
    private void parseGift() {
        try {
            // The raw gift resource is parsed only when the application holds no cached list.
            // Otherwise the cached gifts are split the same way.
            if (XQApplication.giftList == null) {
                InputStream inputStream = getResources().openRawResource(R.raw.gift);
                byte[] data = new byte[inputStream.available()];
                inputStream.read(data);
                String jsonStr = new String(data);
                JSONArray array = new JSONArray(jsonStr);
                Gson gson = new Gson();

                giftList = new ArrayList<>();
                allGiftList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    Gift gift = gson.fromJson(array.get(i).toString(), Gift.class);
                    // Ids 100 and 99 are held apart in diamondGift and bdGift, so they never reach
                    // allGiftList or giftList. The same split is repeated for the cached list
                    // below.
                    if (gift.getId() == 100) {
                        diamondGift = gift;
                    } else if (gift.getId() == 99) {
                        bdGift = gift;
                    } else {
                        allGiftList.add(gift);
                        // allGiftList keeps every other gift, shown or not, because the package
                        // lookup below matches bag ids against it. Only show == 1 gifts go to the
                        // shop list.
                        if (gift.getShow() == 1) {
                            giftList.add(gift);
                        }
                    }
                }
            } else {
                allGiftList = new ArrayList<>();
                giftList = new ArrayList<>();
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
            // giftList is replaced by the DataUtil result before the adapter is built.
            // onGiftChoose indexes that same list, so both must keep referring to one object.
            giftList= DataUtil.parseGiftData(this,giftList);
            YDYGiftAdapter = new YDY_GiftAdapter(this, giftList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    onGiftChoose(position);
                }
            });


            giftPackageList = new ArrayList<>();
            // key_bags is a JSON object keyed by gift id as a string, e.g. {"5":3} gives one
            // package entry with id 5, whose diamond field holds the count 3.
            if (FormatUtil.isNotEmpty(Preference.getString(this, "key_bags"))) {
                JSONObject giftObject = new JSONObject(Preference.getString(this, "key_bags"));
                Log.d("XQRoomActivity===", "parseGift: "+giftObject.toString());
                for (int i = 0; i < allGiftList.size(); i++) {
                    int amount = giftObject.optInt(String.format("%s", allGiftList.get(i).getId()));
                    Log.d("XQRoomActivity===", "parseGiftId: "+amount+"  and  "+allGiftList.get(i).getId());
                    // optInt yields 0 for a missing key, so gifts absent from the bag and gifts
                    // with a zero count are both left out. Any non-zero count, negative included,
                    // is kept.
                    if (amount != 0) {
                        Gift data = new Gift();
                        data.setId(allGiftList.get(i).getId());
                        data.setDiamond(amount);
                        data.setName(allGiftList.get(i).getName());
                        data.setImg(allGiftList.get(i).getImg());
                        giftPackageList.add(data);
                    }
                }
            }
            YDYGiftPackageAdapter = new YDY_GiftPackageAdapter(this, giftPackageList, new OnItemClickHandler() {
                @Override
                public void onItemClick(int position) {
                    onGiftPackageChoose(position);
                }
            });

            layout_gift_recycler.setAdapter(YDYGiftAdapter);
            layout_gift_recycler_package.setAdapter(YDYGiftPackageAdapter);
        } catch (Exception e) {
            Log.d("XQRoomActivity===", "parseGift: " + e.getMessage());
        }
    }

    /**
     * 礼物选择回调
     */
    private void onGiftChoose(int position) {
        // Exactly the tapped item ends up selected. An out-of-range position clears every
        // selection.
        for (int i = 0; i < giftList.size(); i++) {
            if (i == position) {
                giftList.get(position).setSelected(true);
            } else {
                giftList.get(i).setSelected(false);
            }
        }
        if (YDYGiftAdapter != null) {
            YDYGiftAdapter.notifyDataSetChanged();
        }
    }

    private void onGiftPackageChoose(int position) {
        for (int i = 0; i < giftPackageList.size(); i++) {
            if (i == position) {
                giftPackageList.get(position).setSelected(true);
            } else {
                giftPackageList.get(i).setSelected(false);
            }
        }
        if (YDYGiftPackageAdapter != null) {
            YDYGiftPackageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setStatusBarDarkTheme(boolean dark) {
        // The argument is ignored; the parent always receives false.
        super.setStatusBarDarkTheme(false);
    }

    /**
     * 加入聊天房间
     */
    private void groupJoin() {
        try {
            JSONObject object = new JSONObject();
            object.put("gid", gid);
            XQApplication.getClient(this).request("hall.hallHandler.groupJoin", object.toString(), new GroupJoinHandler(this));
        } catch (Exception e) {
            // A failed join is only logged; no event is posted.
            Log.d("XQRoomActivity===", "groupJoin: error");
        }
    }


    /**
     * Socket callbacks hold the activity weakly so a pending request does not keep a closed room
     * alive. Results leave through EventBus rather than touching the activity.
     */
    private static class GroupJoinHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityRef;

        private GroupJoinHandler(XQRoomActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            // A reply arriving after the activity is gone or destroyed is dropped.
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            BaseResponse msg = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            // Joining needs both error 0 and code 200. Any other reply is posted as 15002 with the
            // parsed error text.
            if (msg.getError() == 0 && msg.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(20054));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(msg.getError())));
            }
        }
    }

    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // This cancels every notification the app has posted, not only room ones.
            notificationManager.cancelAll();
        }
    }

    private void resetJdView() {
        // Outside the egg window this shows a toast and returns without touching the dialog.
        if (!checkEggActive()) {
            ToastUtil.show(this, "活动已结束");
            return;
        }
        try {
            // Both halves are reset to the intact images before every showing.
            ImageUtil.showImg(this, R.drawable.icon_jd_left_qq, image_jd_left, false);
            ImageUtil.showImg(this, R.drawable.icon_jd_right_qq, image_jd_right, false);
            jdDialog.show();
            if (jdDialog.getWindow() != null) {
                // The window is sized after show(), when the dialog's window has been set up.
                jdDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        } catch (Exception e) {
        }
    }

    //读取当前有效的活动
    private void checkActive() {
        String ac = Preference.getString(this, "key_active_content");
        // acList is rebuilt on every call. A parse failure leaves it with whatever entries were
        // added before the failure.
        acList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(ac);
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    XQRoomActive active = gson.fromJson(object.toString(), XQRoomActive.class);
                    switch (active.getType()) {
                        case "eggNewYear":
                            // Both bounds are strict and in epoch milliseconds. An entry starting
                            // or ending exactly now is inactive.
                            if (active.getEndTime() > System.currentTimeMillis() && System.currentTimeMillis() > active.getStartTime()) {
                                danUrl = active.getUrl();
                                acList.add(active);
                            } else {
                                // Each eggNewYear entry overwrites danUrl, so the last such entry
                                // decides it.
                                danUrl = null;
                            }
                            break;
                        default:
                            if (active.getEndTime() > System.currentTimeMillis() && System.currentTimeMillis() > active.getStartTime()) {
                                // Other activity types are kept only with jump type 1 and a
                                // non-empty jump URL.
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

    //砸蛋
    private boolean checkEggActive() {
        String ac = Preference.getString(this, "key_active_content");
        try {
            JSONArray array = new JSONArray(ac);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    String type = object.optString("type");
                    if ("eggNewYear".equals(type)) {
                        // Only the first eggNewYear entry is consulted here. Missing times read as
                        // 0, which makes the activity inactive.
                        return object.optLong("endTime") > System.currentTimeMillis()
                                && System.currentTimeMillis() > object.optLong("startTime");
                    }
                }
            }
        } catch (Exception e) {
        }
        // An empty or unparseable preference, or no matching entry, counts as inactive.
        return false;
    }

    //圣诞狂欢
    private boolean checkChristmasActive() {
        String ac = Preference.getString(this, "key_active_content");
        try {
            JSONArray array = new JSONArray(ac);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    String type = object.optString("type");
                    // The type is matched exactly as spelled here, so the stored value must use
                    // the same spelling.
                    if ("chrismas".equals(type)) {
                        return object.optLong("endTime") > System.currentTimeMillis()
                                && System.currentTimeMillis() > object.optLong("startTime");
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * 砸蛋
     */
    private void hitEgg() {
        try {
            JSONObject object = new JSONObject();
            // EggAmount starts at 0 and is sent unchanged.
            object.put("amount", EggAmount);
            XQApplication.getClient(this).request("hall.hallHandler.hitEgg", object.toString(), new ResultErrorHandler40003(this));
        } catch (Exception e) {
        }
    }

    private static class ResultErrorHandler40003 implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityRef;

        private ResultErrorHandler40003(XQRoomActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            BaseResponse msg = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            // Only the error field is checked here. On success the whole message goes out with
            // 40003; failures use 15005.
            if (msg.getError() == 0) {
                EventBus.getDefault().post(new CustomEvent(40003, message));
            } else {
                EventBus.getDefault().post(new CustomEvent(15005, ParseErrorUtil.parseError(msg.getError())));
            }
        }
    }

    private static class CodeCheckHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityRef;

        private CodeCheckHandler(XQRoomActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            BaseResponse msg = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
            // Only the code field is checked here, unlike the join handler.
            if (msg.getCode() == 200) {
                EventBus.getDefault().post(new CustomEvent(16001));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(msg.getError())));
            }
        }
    }

    private static class OnlineInfoHandler implements OnDataHandler {

        private WeakReference<XQRoomActivity> activityRef;

        private OnlineInfoHandler(XQRoomActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }
            OnlineInfoResponse response = new Gson().fromJson(message.getBodyJson().toString(), OnlineInfoResponse.class);
            if (response.getError() == 0) {
                // The raw message, not the parsed response, is posted with 16013.
                EventBus.getDefault().post(new CustomEvent(16013, message));
            } else {
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }

        }
    }
}
