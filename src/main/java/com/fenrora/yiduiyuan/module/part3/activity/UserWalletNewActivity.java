/*
 * Shows the user's wallet screen: totals and a reward countdown from the presenter, plus a
 * carousel and a three-column grid of banner entries that open other screens or start presenter
 * requests. initView builds both banner lists from JSON cached in Preference, wires all listeners
 * and asks the presenter for the money record; results come back through success, keyed by request
 * code. EventBus events can later replace either banner list in place, refresh the record or show
 * the back view again. A main-thread handler re-renders the remaining time once a second while a
 * record is loaded. Share details saved by success are read back from Preference when a WeChat
 * mini-program share is sent.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.stx.xhb.xbanner.XBanner;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.adapter.YDY_WalletBannerAdapter;
import com.fenrora.yiduiyuan.base.BannerInfo;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.WebActivity;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.module.part2.activity.ActivityAllActivity;
import com.fenrora.yiduiyuan.module.part2.activity.BlessActivity;
import com.fenrora.yiduiyuan.module.part2.activity.InviteActivity;
import com.fenrora.yiduiyuan.module.part2.activity.NewYearActivity;
import com.fenrora.yiduiyuan.module.part2.activity.VipActiveActivity;
import com.fenrora.yiduiyuan.module.part4.WalletFragment;
import com.fenrora.yiduiyuan.module.part4.activity.InviteHB2Activity;
import com.fenrora.yiduiyuan.module.part4.activity.InviteHBActivity;
import com.fenrora.yiduiyuan.module.part4.activity.WalletRewardActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.MoneyInfoResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MoneyRecordResponse;
import com.fenrora.yiduiyuan.response.shortResponse.ShareDetailResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.ShareNewDialog;
import com.fenrora.yiduiyuan.widget.TypeEnterDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the presenter's view, so every request it starts ends in success or failed; failed does
 * nothing, so a failed load leaves the screen as it was.
 */
public class UserWalletNewActivity extends BaseActivity implements View.OnClickListener, UserView {
    private static final String TAG = "UserWalletActivity";
    private UserPresenter userPresenter;

    private TextView tv_money;
    private TextView tv_money1;
    private TextView tv_money2;
    private TextView tv_time;

    /**
     * Latest record from request 20003; the countdown handler reads it on every tick, and it stays
     * null until the first record arrives, which keeps the handler from rescheduling itself.
     */
    private MoneyRecordResponse moneyRecordResponse;
    private View btn_confirm, empty_image;
    private View layout_part1;
    private View backView;
    private XBanner xbanner;
    /**
     * bannerList feeds the carousel and bannerList2 the grid; both objects are kept for the
     * activity's lifetime and only refilled in place, so the click handlers, which index into them
     * by position, stay in step with what is shown.
     */
    private ArrayList<BannerInfo> bannerList, bannerList2;
    private YDY_WalletBannerAdapter adapter;

    private TypeEnterDialog typeEnterDialog;
    private ShareNewDialog shareNewDialog;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, UserWalletNewActivity.class));
    }


    @Override
    protected void setFitsSystemWindows(boolean fitSystemWindows) {
        // Passes false whatever the caller asks for, so this screen never applies system-window
        // fitting.
        super.setFitsSystemWindows(false);
    }

    @Override
    public int layoutResId() {
        return R.layout.fragment_part_wallet;
    }

    @Override
    public void parseIntent() {

    }

    @Override
    public void failed(String message) {
    }

    @Override
    public void success(int requestCode, Object result) {
        // Assumes result is non-null; a null result would throw here before any case is checked.
        Log.d(TAG, "success: " + result.toString());
        switch (requestCode) {
            case 20003:
                if (result instanceof MoneyRecordResponse) {
                    moneyRecordResponse = (MoneyRecordResponse) result;
                    // Total income goes through FormatUtil.formatMoney, while the two reward
                    // figures are shown raw with the yuan suffix.
                    tv_money.setText(FormatUtil.formatMoney(moneyRecordResponse.getTotalIncome(), "", false));
                    tv_money1.setText(String.format("%s元", moneyRecordResponse.getVipRewardTotal()));
                    // Clears any pending tick before deciding whether to restart; without this,
                    // each refresh from events 40002 or 40005 would start another once-a-second
                    // chain, and the text would update several times per second.
                    countDownHandler.removeCallbacksAndMessages(null);
                    // Only all three values being zero counts as empty: for example reward 0,
                    // total 5 and end time 0 still takes the else branch and shows the reward
                    // section.
                    if (moneyRecordResponse.getVipReward() == 0 && moneyRecordResponse.getVipRewardTotal() == 0 && moneyRecordResponse.getVipRewardEndTime() == 0) {
                        tv_money2.setText(String.format("%s元", 0));
                        layout_part1.setVisibility(View.GONE);
                        btn_confirm.setVisibility(View.GONE);
                        empty_image.setVisibility(View.VISIBLE);
                    } else {
                        // The countdown restarts here even when the reward is zero, so ticks keep
                        // running while tv_time is hidden.
                        tv_money2.setText(String.format("%s元", moneyRecordResponse.getVipReward()));
                        if (moneyRecordResponse.getVipReward() != 0) {
                            tv_time.setVisibility(View.VISIBLE);
                            tv_time.setText(String.format("剩余时间：%s", FormatUtil.formatLeftTime(moneyRecordResponse.getVipRewardEndTime())));
                        } else {
                            tv_time.setVisibility(View.GONE);
                        }
                        countDownHandler.sendEmptyMessage(0);
                        layout_part1.setVisibility(View.VISIBLE);
                        btn_confirm.setVisibility(View.VISIBLE);
                        empty_image.setVisibility(View.GONE);
                    }
                    // Broadcasts the current reward to other subscribers; this class's own onEvent
                    // has no case for 40004 and ignores it.
                    EventBus.getDefault().post(new CustomEvent(40004, moneyRecordResponse.getVipReward()));
                }
                break;
            case 20034:
                if (result instanceof ShareDetailResponse) {
                    ShareDetailResponse shareWXMiniResponse = (ShareDetailResponse) result;
                    // These saved values form the shared state for sharing: shareToMiniWXShare and
                    // shareShare read the content, image and id keys back later, so they must be
                    // stored before the dialog's share option can run.
                    Preference.saveString(UserWalletNewActivity.this, "key_tag_share_bg", shareWXMiniResponse.getBgImg());
                    Preference.saveString(UserWalletNewActivity.this, "key_tag_share_content1", shareWXMiniResponse.getContent1());
                    Preference.saveString(UserWalletNewActivity.this, "key_tag_share_content2", shareWXMiniResponse.getContent2());
                    Preference.saveString(UserWalletNewActivity.this, "key_tag_share_content3", shareWXMiniResponse.getContent3());
                    Preference.saveString(UserWalletNewActivity.this, "key_tag_share_poster_bg", shareWXMiniResponse.getPosterBgImg());
                    Preference.saveString(UserWalletNewActivity.this, "key_tag_share_content", shareWXMiniResponse.getShareContent());
                    Preference.saveString(UserWalletNewActivity.this, "key_tag_share_img", shareWXMiniResponse.getShareImg());
                    Preference.saveString(UserWalletNewActivity.this, "key_tag_share_id", shareWXMiniResponse.getShareId());

                    // The dialog is created once and reused; each response only installs a fresh
                    // callback on it.
                    if (shareNewDialog == null) {
                        shareNewDialog = new ShareNewDialog(UserWalletNewActivity.this, R.style.UserPreferDialogStyle);
                    }
                    shareNewDialog.setDataAndEvent(new ShareNewDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(int mFlag) {
                            // Flag 0 only records a tracking event; flag 1 starts the mini-program
                            // share, which records its own tracking event once the image has
                            // loaded.
                            switch (mFlag) {
                                case 0:
                                    userPresenter.traceAll(DeviceUtil.getTrackMap(UserWalletNewActivity.this, "1024100000000", "分享上麦", "钱包", null, null));
                                    break;
                                case 1:
                                    shareToMiniWXShare();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
                break;
            case 20037:
                if (result instanceof MoneyInfoResponse) {
                    MoneyInfoResponse moneyInfoResponse = (MoneyInfoResponse) result;
                    // A new user goes through the confirm dialog before reaching the first invite
                    // screen; anyone else is sent straight to the second one with the same
                    // response.
                    if (moneyInfoResponse.isNew()) {
                        if (typeEnterDialog == null) {
                            typeEnterDialog = new TypeEnterDialog(UserWalletNewActivity.this, R.style.UserPreferDialogStyle);
                        }
                        typeEnterDialog.setDataAndEvent(new TypeEnterDialog.OnClickEvent() {
                            @Override
                            public void onConfirm() {
                                InviteHBActivity.startActivity(UserWalletNewActivity.this, moneyInfoResponse);
                            }
                        });
                    } else {
                        InviteHB2Activity.startActivity(UserWalletNewActivity.this, moneyInfoResponse);
                    }
                }
                break;
        }
    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        EventBus.getDefault().register(this);
        backView = findViewById(R.id.backView);
        // A null listener still marks the view clickable, so it absorbs taps without acting on
        // them.
        backView.setOnClickListener(null);

        xbanner = findViewById(R.id.xbanner);
        bannerList = new ArrayList<>();
        bannerList2 = new ArrayList<>();

        String wallet_json_1 = Preference.getString(UserWalletNewActivity.this, "key_tag_wallet1");
        String wallet_json_2 = Preference.getString(UserWalletNewActivity.this, "key_tag_wallet2");
        Gson gson = new Gson();
        try {
            // Both arrays are parsed before either loop runs, so if either cached string is not
            // valid JSON the catch is reached with both lists still empty and setBannerData is
            // never called.
            JSONArray jsonArray1 = new JSONArray(wallet_json_1);
            JSONArray jsonArray2 = new JSONArray(wallet_json_2);
            for (int i = 0; i < jsonArray1.length(); i++) {
                // optJSONObject returns null for entries that are not objects, so those are
                // skipped: an array of three whose second entry is a plain string yields two
                // banners.
                JSONObject jsonObject = jsonArray1.optJSONObject(i);
                if (jsonObject != null) {
                    BannerInfo bannerInfo = gson.fromJson(jsonObject.toString(), BannerInfo.class);
                    bannerList.add(bannerInfo);
                }
            }
            for (int i = 0; i < jsonArray2.length(); i++) {
                JSONObject jsonObject = jsonArray2.optJSONObject(i);
                if (jsonObject != null) {
                    BannerInfo bannerInfo = gson.fromJson(jsonObject.toString(), BannerInfo.class);
                    bannerList2.add(bannerInfo);
                }
            }
            xbanner.setBannerData(bannerList);
        } catch (Exception ex) {
        }

        xbanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                // Every carousel item is a BannerInfo image loaded from its path with corners of
                // 10 dp.
                if (model instanceof BannerInfo) {
                    ImageUtil.showImg(UserWalletNewActivity.this, ((BannerInfo) model).getPath(), (ImageView) view, false, FormatUtil.Dp2Px(UserWalletNewActivity.this, 10));
                }
            }
        });
        xbanner.setOnItemClickListener(new XBanner.OnItemClickListener() {

            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                // Indexes bannerList by position, which matches the carousel because the same list
                // was handed to setBannerData.
                BannerInfo bannerInfo1 = bannerList.get(position);
                Log.d(TAG, "onItemClick: " + bannerInfo1.getImg());
                // A type-2 entry with a URL opens the web page; every other entry is routed by
                // substrings of its path, and the first match wins, so a path containing both
                // vipActivity and activityAll opens only VipActiveActivity.
                if (bannerInfo1.getType() == 2 && FormatUtil.isNotEmpty(bannerInfo1.getUrl())) {
                    WebActivity.startActivity(UserWalletNewActivity.this, bannerInfo1.getUrl());
                } else {
                    String bannerType = bannerList.get(position).getPath();
                    if (FormatUtil.isNotEmpty(bannerType)) {
                        if (bannerType.contains("shituReward")) {
                            InviteActivity.startActivity(UserWalletNewActivity.this);
                        } else if (bannerType.contains("vipActivity")) {
                            VipActiveActivity.startActivity(UserWalletNewActivity.this);
                        } else if (bannerType.contains("activityAll")) {
                            ActivityAllActivity.startActivity(UserWalletNewActivity.this);
                        } else if (bannerType.contains("collectCard")) {
                            NewYearActivity.startActivity(UserWalletNewActivity.this);
                        } else if (bannerType.contains("xq_banner_blessing")) {
                            BlessActivity.startActivity(UserWalletNewActivity.this);
                        } else if (bannerType.contains("ipShare")) {
                            // Starts request 20034; the share dialog is set up only when success
                            // receives the ShareDetailResponse.
                            userPresenter.getShareDetail();
                        } else if (bannerType.contains("wallet_invite")) {
                            InviteNewActivity.startActivity(UserWalletNewActivity.this);
                        } else if (bannerType.contains("shareCash") && userPresenter != null) {
                            // Starts request 20037, whose MoneyInfoResponse decides which invite
                            // screen opens.
                            userPresenter.getMoneyInfo();
                        }
                    }
                }
            }
        });

        tv_money = findViewById(R.id.tv_money);
        tv_money1 = findViewById(R.id.tv_money1);
        tv_money2 = findViewById(R.id.tv_money2);
        tv_time = findViewById(R.id.tv_time);
        layout_part1 = findViewById(R.id.layout_part1);
        btn_confirm = findViewById(R.id.btn_confirm);
        empty_image = findViewById(R.id.empty_image);

        findViewById(R.id.mine_wallet_layout).setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        findViewById(R.id.btn_confirm2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WithDrawActivity.startActivity(UserWalletNewActivity.this);
            }
        });

        // 为 RecyclerView 设置内容
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // Three columns, so seven grid entries lay out as three rows, the last holding one item.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        adapter = new YDY_WalletBannerAdapter(this, bannerList2, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                // Uses the same routing as the carousel listener, but against bannerList2, the
                // list the grid adapter was built from.
                BannerInfo bannerInfo1 = bannerList2.get(position);
                Log.d(TAG, "onItemClick: " + bannerInfo1.getImg() + " " + bannerInfo1.getUrl() + " " + bannerInfo1.getType() + " " + bannerInfo1.getContent());
                if (bannerInfo1.getType() == 2 && FormatUtil.isNotEmpty(bannerInfo1.getUrl())) {
                    WebActivity.startActivity(UserWalletNewActivity.this, bannerInfo1.getUrl());
                } else {
                    String bannerType = bannerList2.get(position).getPath();
                    if (FormatUtil.isNotEmpty(bannerType)) {
                        if (bannerType.contains("shituReward")) {
                            InviteActivity.startActivity(UserWalletNewActivity.this);
                        } else if (bannerType.contains("vipActivity")) {
                            VipActiveActivity.startActivity(UserWalletNewActivity.this);
                        } else if (bannerType.contains("activityAll")) {
                            ActivityAllActivity.startActivity(UserWalletNewActivity.this);
                        } else if (bannerType.contains("collectCard")) {
                            NewYearActivity.startActivity(UserWalletNewActivity.this);
                        } else if (bannerType.contains("xq_banner_blessing")) {
                            BlessActivity.startActivity(UserWalletNewActivity.this);
                        } else if (bannerType.contains("ipShare")) {
                            userPresenter.getShareDetail();
                        } else if (bannerType.contains("wallet_invite")) {
                            InviteNewActivity.startActivity(UserWalletNewActivity.this);
                        } else if (bannerType.contains("shareCash") && userPresenter != null) {
                            userPresenter.getMoneyInfo();
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The first money-record load happens once all views are bound, because success writes
        // straight into them.
        userPresenter.getWalletMoneyRecord(1);
    }

    public static WalletFragment NewInstance(Bundle bundle) {
        WalletFragment fragment = new WalletFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoplay is skipped for an empty carousel; the size check uses the list as it is at the
        // time of the call, so banners arriving later through event 40009 start no autoplay until
        // the next resume.
        if (bannerList.size() > 0) {
            xbanner.startAutoPlay();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bannerList.size() > 0) {
            xbanner.stopAutoPlay();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening the reward screen hides the back view; event 40001 is what makes it visible
            // again.
            case R.id.btn_confirm:
                WalletRewardActivity.startActivity(UserWalletNewActivity.this);
                backView.setVisibility(View.GONE);
                break;
            case R.id.mine_wallet_layout:
                UserWalletActivity.startActivity(UserWalletNewActivity.this);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            case 40001:
                backView.setVisibility(View.VISIBLE);
                break;
            case 40002:
            case 40005:
                // Both event types reload the record with the same argument as the first load,
                // which also restarts the countdown in success.
                userPresenter.getWalletMoneyRecord(1);
                break;
            case 40009:
                // Clears and refills the existing list rather than replacing it, so the click
                // listener's bannerList.get(position) keeps reading the data the carousel shows; a
                // null or empty event list leaves the carousel empty.
                bannerList.clear();
                if (event.getBannerInfos() != null && event.getBannerInfos().size() > 0) {
                    bannerList.addAll(event.getBannerInfos());
                }
                xbanner.setBannerData(bannerList);
                break;
            case 40012:
                bannerList2.clear();
                if (event.getBannerInfos() != null && event.getBannerInfos().size() > 0) {
                    bannerList2.addAll(event.getBannerInfos());
                }
                // Same in-place refill for the grid; the adapter gets the same list object back.
                adapter.setData(bannerList2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pending ticks are removed first so none fires after the views are gone; the presenter is
        // detached and the EventBus subscription dropped before the base class tears down.
        countDownHandler.removeCallbacksAndMessages(null);
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Created with the activity, before initView runs, so success can use it; each message redraws
     * the time left until the stored end time and posts the next one a second later, forming one
     * chain that success and onDestroy cut by removing pending messages.
     */
    private Handler countDownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no record loaded the chain stops, since nothing is rescheduled.
            if (moneyRecordResponse != null) {
                tv_time.setText(String.format("剩余时间：%s", FormatUtil.formatLeftTime(moneyRecordResponse.getVipRewardEndTime())));
                countDownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * 分享微信小程序
     */
    public void shareToMiniWXShare() {
        // Without the WeChat client installed the user only gets a toast and nothing is sent.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        boolean isInstalledQQ = msgApi.isWXAppInstalled();
        if (!isInstalledQQ) {
            ToastUtil.show(this, "请先安装微信客户端");
        } else {
            String mShareContent = Preference.getString(this, "key_tag_share_content");
            String mShareImage = Preference.getString(this, "key_tag_share_img");
            // Reads the content and image name saved by success for request 20034, and fetches the
            // thumbnail source from the CDN path before building the message.
            String url = "https://cdn.example/pic/bg/" + mShareImage;
            new ImageTask(url, new ImageTask.ImageLoadListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    // 这里处理加载的图片
                    shareShare(mShareContent, bitmap);
                }
            }).execute();
        }
    }

    private void shareShare(String mShareContent, Bitmap bitmap) {
        // A null bitmap skips the whole share, including the tracking call and the saved share
        // tag.
        if (bitmap != null) {
            //小程序跳转类
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com";//兼容低版本的网页链接
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
            String shareId = Preference.getString(UserWalletNewActivity.this, "key_tag_share_id");

            // With inviteCode abc and shareId 7 saved, the page path becomes
            // pages/index/index?inviteCode=abc&shareId=7.
            miniProgramObj.path = "pages/index/index?inviteCode=" + Preference.getString(this, "inviteCode") + "&shareId=" + shareId;

            // Unlike flag 0 in the dialog, this tracking event carries the share id.
            userPresenter.traceAll(DeviceUtil.getTrackMap(this, "1024100000000", "分享上麦", "钱包", null, shareId));

            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = mShareContent;// 小程序消息title
            Bitmap bmp = bitmap;
            // Scales the loaded image to a 300 by 240 thumbnail before it is turned into the
            // message's thumbnail bytes.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 300, 240, true);
            // The original is recycled only when scaling produced a separate object; if the source
            // is already 300 by 240 the same bitmap can come back, and recycling it would destroy
            // the thumbnail.
            if (thumbBmp != bmp) {
                bmp.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(thumbBmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A time-based string gives each request its own transaction value.
            req.transaction = "" + System.currentTimeMillis();
            req.message = msg;
            // Sends to a single chat session rather than to the timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").sendReq(req);

            // Records where this share started; the value is written after sendReq returns.
            Preference.saveString(this, "key_share_tag", "main");
        }
    }

}
