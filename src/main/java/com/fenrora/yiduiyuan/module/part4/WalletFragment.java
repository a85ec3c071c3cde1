/*
 * Shows the home wallet screen: total income, VIP reward amounts with a ticking time-left label, a
 * banner carousel, and buttons that open the wallet, reward and withdraw screens. onCreateView
 * builds the views, attaches a UserPresenter and registers with EventBus. Events 40002 or 40005
 * ask the presenter for the wallet record, and the result comes back through success with type
 * 20003. success fills the labels, restarts the once-a-second countdown in countDownHandler and
 * posts event 40004 with the VIP reward. Event 40009 replaces the banner data, event 40001 shows
 * backView again, and onDestroy stops the countdown, detaches the presenter and unregisters.
 */
package com.fenrora.yiduiyuan.module.part4;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.stx.xhb.xbanner.XBanner;
import com.fenrora.yiduiyuan.MainActivity;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BannerInfo;
import com.fenrora.yiduiyuan.base.WebActivity;
import com.fenrora.yiduiyuan.module.part2.activity.ActivityAllActivity;
import com.fenrora.yiduiyuan.module.part2.activity.InviteActivity;
import com.fenrora.yiduiyuan.module.part2.activity.NewYearActivity;
import com.fenrora.yiduiyuan.module.part2.activity.VipActiveActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserWalletActivity;
import com.fenrora.yiduiyuan.module.part3.activity.WithDrawActivity;
import com.fenrora.yiduiyuan.module.part4.activity.WalletRewardActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.MoneyRecordResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页的钱包
 *
 */

public class WalletFragment extends Fragment implements View.OnClickListener, UserView{

    private static final String TAG = "WalletFragment";
    private TextView tv_money, tv_money1, tv_money2, tv_time;
    private View btn_confirm, layout_part1, empty_image;
    private MainActivity activity;
    private View backView;
    private XBanner xbanner;
    private ArrayList<BannerInfo> bannerList;
    private UserPresenter userPresenter;
    /**
     * Latest wallet record from success. The countdown reads its end time on every tick, so the
     * label follows whichever record arrived last.
     */
    private MoneyRecordResponse moneyRecordResponse;

    /**
     * Each message redraws tv_time from the stored end time and posts the next message 1000 ms
     * later. The loop therefore keeps running until its messages are removed in success or
     * onDestroy.
     */
    private Handler countDownHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (moneyRecordResponse != null){
                tv_time.setText(String.format("剩余时间：%s", FormatUtil.formatLeftTime(moneyRecordResponse.getVipRewardEndTime())));
                countDownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    } ;
    @Override
    public void success(int type, Object object) {
        Log.d(TAG, "success: " + object.toString());
        switch (type) {
            case 20003:
                if (object instanceof MoneyRecordResponse) {
                    moneyRecordResponse = (MoneyRecordResponse) object;
                    tv_money.setText(FormatUtil.formatMoney(moneyRecordResponse.getTotalIncome(), "", false));
                    tv_money1.setText(String.format("%s元", moneyRecordResponse.getVipRewardTotal()));
                    // Drops any pending tick before a new loop may be started at
                    // sendEmptyMessage(0). Without this, a second wallet result would add a second
                    // loop, and the label would update twice per second.
                    countDownHandler.removeCallbacksAndMessages(null);
                    // A record whose reward, reward total and end time are all zero counts as
                    // empty. In that case the details are hidden, the empty image is shown, and no
                    // countdown is restarted.
                    if (moneyRecordResponse.getVipReward() == 0 && moneyRecordResponse.getVipRewardTotal() == 0 && moneyRecordResponse.getVipRewardEndTime() == 0) {
                        tv_money2.setText(String.format("%s元", 0));
                        layout_part1.setVisibility(View.GONE);
                        empty_image.setVisibility(View.VISIBLE);
                    } else {
                        tv_money2.setText(String.format("%s元", moneyRecordResponse.getVipReward()));
                        // The time-left label is shown only for a nonzero reward. The tick loop
                        // below is still started in either case.
                        if (moneyRecordResponse.getVipReward() != 0) {
                            tv_time.setVisibility(View.VISIBLE);
                            tv_time.setText(String.format("剩余时间：%s", FormatUtil.formatLeftTime(moneyRecordResponse.getVipRewardEndTime())));
                        } else {
                            tv_time.setVisibility(View.GONE);
                        }
                        countDownHandler.sendEmptyMessage(0);
                        layout_part1.setVisibility(View.VISIBLE);
                        empty_image.setVisibility(View.GONE);
                    }

                    // Posted after both branches, so subscribers get the reward value, including
                    // 0, on every wallet result.
                    EventBus.getDefault().post(new CustomEvent(40004, moneyRecordResponse.getVipReward()));

                }

                break;
        }
    }

    @Override
    public void failed(String error) {

    }

    /**
     * Factory that passes the given bundle through as the fragment's arguments.
     */
    public static WalletFragment NewInstance(Bundle bundle) {
        WalletFragment fragment = new WalletFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // The cast means the host must be a MainActivity. The stored activity is later used as the
        // context for loading images and starting screens.
        this.activity = (MainActivity) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_part_wallet, container, false);
        // onCreateView can run again for the same fragment. Detaching the old presenter first
        // leaves only one presenter attached to this view.
        if (userPresenter != null) {
            userPresenter.detachView();
        }
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        // EventBus throws if the same subscriber registers twice, so registration happens only
        // once even when the view is rebuilt.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        backView = rootView.findViewById(R.id.backView);
        // Setting even a null listener makes the view clickable, so touches on backView are
        // consumed instead of reaching the views beneath it.
        backView.setOnClickListener(null);
        xbanner = rootView.findViewById(R.id.xbanner);
        // Starts empty. onResume and onStop start or stop auto-play only once event 40009 has
        // filled it.
        bannerList = new ArrayList<>();
        xbanner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                if (model instanceof BannerInfo) {
                    BannerInfo bannerInfo = (BannerInfo) model;
                    // Loads each banner's path into its ImageView, passing 10 dp converted to
                    // pixels.
                    ImageUtil.showImg(activity, bannerInfo.getPath(), (ImageView) view, false, FormatUtil.Dp2Px(activity, 10));
                }

            }
        });
        xbanner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                // Looks up the clicked banner by position in bannerList, the same list handed to
                // setBannerData. A type 2 banner with a non-empty URL opens in WebActivity.
                // Otherwise the first keyword found in the path picks the screen, and a path with
                // no match does nothing.
                BannerInfo bannerInfo = bannerList.get(position);
                if (bannerInfo.getType() == 2 && FormatUtil.isNotEmpty(bannerInfo.getUrl())) {
                    WebActivity.startActivity(activity, bannerInfo.getUrl());
                } else {
                    String path = bannerList.get(position).getPath();
                    if (FormatUtil.isNotEmpty(path)) {
                        if (path.contains("shituReward")) {
                            InviteActivity.startActivity(activity);
                        } else if (path.contains("vipActivity")) {
                            VipActiveActivity.startActivity(activity);
                        } else if (path.contains("activityAll")) {
                            ActivityAllActivity.startActivity(activity);
                        } else if (path.contains("collectCard")) {
                            NewYearActivity.startActivity(activity);
                        }
                    }
                }


            }
        });

        tv_money = rootView.findViewById(R.id.tv_money);
        tv_money1 = rootView.findViewById(R.id.tv_money1);
        tv_money2 = rootView.findViewById(R.id.tv_money2);
        tv_time = rootView.findViewById(R.id.tv_time);
        layout_part1 = rootView.findViewById(R.id.layout_part1);
        btn_confirm = rootView.findViewById(R.id.btn_confirm);
        empty_image = rootView.findViewById(R.id.empty_image);


        rootView.findViewById(R.id.mine_wallet_layout).setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        rootView.findViewById(R.id.btn_confirm2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithDrawActivity.startActivity(activity);
            }
        });
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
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
        // btn_confirm opens the reward screen and hides backView. Event 40001 makes it visible
        // again.
        int id = v.getId();
        if (id == R.id.mine_wallet_layout) {
            UserWalletActivity.startActivity(activity);
        } else if (id == R.id.btn_confirm) {
            WalletRewardActivity.startActivity(activity);
            backView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    /**
     * Delivered on the main thread, so the handlers can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            case 40001:
                backView.setVisibility(View.VISIBLE);
                break;
            case 40002:
            case 40005:
                userPresenter.getWalletMoneyRecord(1);
                break;

            case 40009:
                // Replaces the banner contents. A null or empty event list leaves bannerList
                // empty, and the carousel is given that empty list.
                bannerList.clear();
                if (event.getBannerInfos() != null && event.getBannerInfos().size() > 0) {
                    bannerList.addAll(event.getBannerInfos());
                }
                xbanner.setBannerData(bannerList);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Removing queued ticks first stops the countdown from posting itself again after the
        // fragment is gone.
        countDownHandler.removeCallbacksAndMessages(null);
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
