/*
 * Lists time-limited rewards fetched through UserPresenter, keeps their countdown text ticking,
 * and claims or promotes each one on tap. getVipRewardList answers through success with type
 * 20002, which rebuilds mList from a JSON array, toggles the first-time banner and restarts the
 * one-second countdownHandler loop. Item taps branch on reward type. Entries whose isReward flag
 * is set, and type 99 or 100 entries past endTime, are claimed over the Pomelo client. Other
 * entries open VipNewActivity or share a WeChat mini-program card. A successful claim adds the
 * returned money to the stored balance and posts event 40002, whose handler toasts and reloads the
 * list; onDestroy stops the loop and undoes the registrations.
 */
package com.fenrora.yiduiyuan.module.part4.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.YDY_RewardListAdapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Share;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.RewardList;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.WrapContentLinearLayoutManager;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class WalletRewardActivity extends BaseActivity implements UserView {

    private static final String TAG = "WalletRewardActivity";
    private UserPresenter userPresenter;
    /**
     * Banner shown only when the list holds exactly one entry and that entry has type 1.
     */
    private View layout_first;
    /**
     * Shared by the adapter, the click handler and countdownHandler; entries are updated in place
     * rather than replaced.
     */
    private ArrayList<RewardList> mList;
    /**
     * Filled by shareToMiniWX, either from the application-wide XQApplication.shareList or by
     * parsing the raw share resource.
     */
    private ArrayList<Share> shareList;
    private YDY_RewardListAdapter adapter;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, WalletRewardActivity.class));
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_wallet_reward;
    }

    @Override
    public void parseIntent() {

    }

    @Override
    public void success(int type, Object o) {
        if (type == 20002 && o instanceof String) {
            // Pending ticks are dropped before rebuilding, so each reload leaves one countdown
            // chain instead of adding another one beside the old.
            countDownHandler.removeCallbacksAndMessages(null);
            String data = (String) o;
            // Clearing first makes every response replace the list rather than append to it.
            mList.clear();
            adapter.notifyDataSetChanged();
            // Any JSON or Gson failure jumps to the empty catch, leaving the banner untouched and
            // the countdown loop stopped.
            try {
                JSONArray mjsonArray = new JSONArray(data);
                Gson gson = new Gson();
                for (int i = 0; i < mjsonArray.length(); i++) {
                    RewardList rewardList = gson.fromJson(mjsonArray.get(i).toString(),
                                                          RewardList.class);
                    // Countdown text is set from endTime right away; the handler later refreshes
                    // only rows whose text is non-empty, so the value set here decides whether a
                    // row keeps ticking.
                    rewardList.setCountDownTime(FormatUtil.formatLeftTime(rewardList.getEndTime()));
                    mList.add(rewardList);
                }
                adapter.notifyDataSetChanged();

                // Example: a single entry of type 1 shows the banner; two entries, or one of type
                // 2, hide it.
                if (mList.size() == 1 && mList.get(0).getType() == 1) {
                    layout_first.setVisibility(View.VISIBLE);
                } else {
                    layout_first.setVisibility(View.GONE);
                }

                // Immediate first tick; each tick then schedules the next one.
                countDownHandler.sendEmptyMessage(0);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void failed(String message) {
        ToastUtil.show(this, message);
    }

    @Override
    protected void setFitsSystemWindows(boolean bUseThemeStatusBarColor) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        EventBus.getDefault().register(this);
        View layout_header = findViewById(R.id.layout_header);
        View header_back = findViewById(R.id.header_back);
        TextView header_title = (TextView) findViewById(R.id.header_title);
        // Forces an opaque white header on this screen.
        layout_header.setBackgroundColor(0xffffffff);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        header_title.setText("限时领取");

        layout_first = findViewById(R.id.layout_first);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mList = new ArrayList<>();
        adapter = new YDY_RewardListAdapter(this, mList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                RewardList rewardList = mList.get(position);
                // Types 1 to 4 claim when isReward is set and otherwise act only while their
                // countdown text is non-empty. Types 99 and 100 claim only after the current time
                // passes endTime, and any other type does nothing.
                switch (rewardList.getType()) {
                    case 1:
                        //vip
                        if (rewardList.isReward()) {
                            //已领取，去领取奖励
                            sendMessage("first");
                        } else {
                            // An empty countdown text blocks opening the VIP screen, so an
                            // unclaimed entry without a countdown does nothing on tap.
                            if (FormatUtil.isNotEmpty(rewardList.getCountDownTime())) {
                                VipNewActivity.startActivity(WalletRewardActivity.this);
                            }
                        }
                        break;
                    case 2:
                    case 3:
                    case 4:
                        if (rewardList.isReward()) {
                            //已领取，去领取奖励
                            sendMessage("invite");
                        } else {
                            //分享微信
                            if (FormatUtil.isNotEmpty(rewardList.getCountDownTime())) {
                                // The share title is built from the stored user name; the card
                                // itself comes from shareToWx.
                                shareToWx(String.format("%s送你30元红包，限5人领取，3小时后失效！",
                                                        Preference.getString(WalletRewardActivity.this,
                                                                             "userName")));
                            }
                        }
                        break;
                    case 99:
                        if (System.currentTimeMillis() > rewardList.getEndTime()) {
                            // Type 99 is claimed by its createTime through sendMessage3.
                            sendMessage3(rewardList.getCreateTime());
                        } else {
                            ToastUtil.show(WalletRewardActivity.this, "时间未到");
                        }
                        break;
                    case 100:
                        if (System.currentTimeMillis() > rewardList.getEndTime()) {
                            // Type 100 is claimed by its date string through sendMessage2.
                            sendMessage2(rewardList.getDate());
                        } else {
                            ToastUtil.show(WalletRewardActivity.this, "时间未到");
                        }
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // First load; the result arrives asynchronously in success with type 20002.
        userPresenter.getVipRewardList();
    }

    /**
     * Runs on the main looper so it may touch the adapter. Each message refreshes the countdown of
     * unclaimed rows that still have text, skipping type 100, whose text stays as set in success.
     * It then posts itself again one second later. The loop ends only when success or onDestroy
     * removes its messages.
     */
    private Handler countDownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            for (int i = 0; i < mList.size(); i++) {
                RewardList rewardList = mList.get(i);
                if (!rewardList.isReward() && FormatUtil.isNotEmpty(rewardList.getCountDownTime())) {
                    //未领取
                    if (rewardList.getType() != 100) {
                        rewardList.setCountDownTime(FormatUtil.formatLeftTime(rewardList.getEndTime()));
                        mList.set(i, rewardList);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            countDownHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        // 21002 reloads the list, the same event that closes VipNewActivity. 40002, posted by the
        // claim callbacks, toasts success and reloads. 9997 and 20000 show and hide alertDialog,
        // each after checking isShowing.
        switch (event.getType()) {
            case 21002:
                userPresenter.getVipRewardList();
                break;
            case 40002:
                ToastUtil.show(this, "奖励领取成功");
                userPresenter.getVipRewardList();
                break;
            case 9997:
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
                break;
            case 20000:
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Ticks are stopped first so no queued message touches the adapter after teardown.
        countDownHandler.removeCallbacksAndMessages(null);
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Claims a VIP or invite reward by sending the given type ("first" or "invite") to the
     * vipInviteReward route. Results go back through EventBus, whose MAIN-mode subscriber handles
     * them on the main thread whichever thread onData runs on.
     */
    private void sendMessage(String type) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", type);
            XQApplication
                    .getClient(this)
                    .request("hall.hallHandler.vipInviteReward", obj.toString(), new OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message msg) {
                            Log.d(TAG, "onData: " + msg.getBodyJson().toString());
                            BaseResponse response = new Gson().fromJson(msg.getBodyJson().toString(), BaseResponse.class);
                            // Only error 0 credits the balance; any other code is turned into a
                            // message by ParseErrorUtil and posted as event 15002.
                            if (response.getError() == 0) {
                                try {
                                    int money = Preference.getInt(WalletRewardActivity.this,
                                                                  "money");
                                    JSONObject jsonObject = new JSONObject(msg.getBodyJson().toString());
                                    JSONObject reward = jsonObject.optJSONObject("reward");
                                    if (reward != null) {
                                        // Example: stored money 120 and reward.money 30 saves 150.
                                        // A missing reward object leaves the balance unchanged,
                                        // and optInt yields 0 when "money" is absent.
                                        int m = reward.optInt("money");
                                        Preference.saveInt(WalletRewardActivity.this,
                                                           "money",
                                                           money + m);
                                    }
                                } catch (Exception e) {

                                }
                                // Posted even if the balance update above failed, because that
                                // catch is empty, so the list reloads either way.
                                EventBus.getDefault().post(new CustomEvent(40002));
                            } else {
                                EventBus.getDefault().post(new CustomEvent(15002,
                                                                           ParseErrorUtil
                                                                                   .parseError(response.getError())));
                            }
                        }
                    });
        } catch (Exception e) {
            // Failures while building or sending the request are only logged; no event is posted
            // and the screen does not change.
            Log.d(TAG, "sendMessage: error" + e.getMessage());
        }
    }

    /**
     * Same request and response handling as sendMessage, but it sends a date to the
     * onlineRewardGet route.
     */
    private void sendMessage2(String date) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("date", date);
            XQApplication
                    .getClient(this)
                    .request("hall.hallHandler.onlineRewardGet", obj.toString(), new OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message msg) {
                            Log.d(TAG, "onData: " + msg.getBodyJson().toString());
                            BaseResponse response = new Gson().fromJson(msg.getBodyJson().toString(), BaseResponse.class);
                            if (response.getError() == 0) {
                                try {
                                    int money = Preference.getInt(WalletRewardActivity.this,
                                                                  "money");
                                    JSONObject jsonObject = new JSONObject(msg.getBodyJson().toString());
                                    JSONObject reward = jsonObject.optJSONObject("reward");
                                    if (reward != null) {
                                        int m = reward.optInt("money");
                                        Preference.saveInt(WalletRewardActivity.this,
                                                           "money",
                                                           money + m);
                                    }
                                } catch (Exception e) {

                                }

                                EventBus.getDefault().post(new CustomEvent(40002));
                            } else {
                                EventBus.getDefault().post(new CustomEvent(15002,
                                                                           ParseErrorUtil
                                                                                   .parseError(response.getError())));
                            }

                        }
                    });
        } catch (Exception e) {
            Log.d(TAG, "sendMessage: error" + e.getMessage());
        }
    }

    /**
     * Same request and response handling as sendMessage, but it sends the stored userId and the
     * entry's createTime to the vipReward route.
     */
    private void sendMessage3(long createTime) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", Preference.getString(this, "userId"));
            obj.put("createTime", createTime);
            XQApplication
                    .getClient(this)
                    .request("hall.hallHandler.vipReward", obj.toString(), new OnDataHandler() {
                        @Override
                        public void onData(PomeloMessage.Message msg) {
                            Log.d(TAG, "onData: " + msg.getBodyJson().toString());
                            BaseResponse response = new Gson().fromJson(msg.getBodyJson().toString(), BaseResponse.class);
                            if (response.getError() == 0) {
                                try {
                                    int money = Preference.getInt(WalletRewardActivity.this,
                                                                  "money");
                                    JSONObject jsonObject = new JSONObject(msg.getBodyJson().toString());
                                    JSONObject reward = jsonObject.optJSONObject("reward");
                                    if (reward != null) {
                                        int m = reward.optInt("money");
                                        Preference.saveInt(WalletRewardActivity.this,
                                                           "money",
                                                           money + m);
                                    }
                                } catch (Exception e) {

                                }

                                EventBus.getDefault().post(new CustomEvent(40002));
                            } else {
                                EventBus.getDefault().post(new CustomEvent(15002,
                                                                           ParseErrorUtil
                                                                                   .parseError(response.getError())));
                            }

                        }
                    });
        } catch (Exception e) {
            Log.d(TAG, "sendMessage: error" + e.getMessage());
        }
    }

    /**
     * Requires the WeChat client to be installed. It picks a random Share entry and loads its
     * image with ImageTask, then builds the message in share once the bitmap arrives.
     */
    public void shareToMiniWX() {
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        boolean isPaySupported = iwxapi.isWXAppInstalled();
        if (!isPaySupported) {
            ToastUtil.show(this, "请先安装微信客户端");
        } else {
            // The application-wide list takes precedence; the raw resource is parsed only when
            // that list is null.
            if (XQApplication.shareList == null) {
                parseShare();
            } else {
                shareList = XQApplication.shareList;
            }
            Random random = new Random();
            // Random.nextInt throws IllegalArgumentException for a size of zero, so this needs at
            // least one Share entry.
            int index = random.nextInt(shareList.size());
            final Share share = shareList.get(index);
            String img = "https://cdn.example/pic/avatar/" + share.getImg();
            new ImageTask(img, new ImageTask.ImageLoadListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    share(share, bitmap);
                }
            }).execute();
        }
    }

    /**
     * Reads the raw share resource as a JSON array and turns each element into a Share with Gson.
     */
    private void parseShare() {
        InputStream inputStream = null;
        try {
            inputStream = this.getResources().openRawResource(R.raw.share);
            // The buffer is sized from available() and filled by a single read before being
            // decoded into a String.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            String shareStr = new String(buffer);
            JSONArray mjsonArray = new JSONArray(shareStr);
            Gson gson = new Gson();
            // shareList is replaced only after the text parses as a JSON array; an earlier failure
            // leaves the previous value in place.
            shareList = new ArrayList<>();
            for (int i = 0; i < mjsonArray.length(); i++) {
                Share item = gson.fromJson(mjsonArray.get(i).toString(), Share.class);
                shareList.add(item);
            }
        } catch (Exception e) {

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * A null bitmap sends nothing. Otherwise the path carries the stored invite code and the share
     * id; e.g. code "AB12" and id 5 give "pages/index/index?inviteCode=AB12&shareId=5".
     */
    private void share(Share share, Bitmap bitmap) {
        if (bitmap != null) {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE; // 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始id
            miniProgramObj.path = "pages/index/index" +
                    "?inviteCode=" + Preference.getString(this, "inviteCode") +
                    "&shareId=" + share.getId(); // 小程序页面路径
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = share.getContent(); // 小程序消息title
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 300, 240, true); // 小程序消息封面图片
            // createScaledBitmap can return the same bitmap when the sizes already match, so the
            // original is recycled only when a new thumbnail was made.
            if (thumb != bitmap) {
                bitmap.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction tag.
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            req.scene = 0;
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            api.sendReq(req);
            // key_share_tag is cleared once the request has been handed to the SDK.
            Preference.saveString(this, "key_share_tag", "");
        }
    }

    /**
     * Same message building as share, but it uses the bundled vip_invite drawable and a path
     * carrying only the invite code; nothing is sent if decoding returns null.
     */
    private void shareToWx(String title) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vip_invite);
        if (bitmap != null) {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE; // 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始id
            miniProgramObj.path = "pages/index/index?inviteCode=" + Preference.getString(this, "inviteCode"); // 小程序页面路径
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = title; // 小程序消息title
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 300, 240, true); // 小程序消息封面图片
            if (thumb != bitmap) {
                bitmap.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            req.scene = 0;
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            api.sendReq(req);
        }
    }
}
