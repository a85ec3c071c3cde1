/*
 * Drives a card-collecting event page: it fetches the user's six card counts, the activity status
 * and the rotating time texts through UserPresenter, then draws each count twice, once in a
 * layered set of card views and once in a combined set. A tap on either exchange button starts a
 * highlight spin: a Handler ticks every 200 ms, and after 25 ticks it sends a cardMerge request of
 * type 2 or 4. The merge button sends type 6 directly. CardMergeCallback turns each reply into
 * EventBus event 31002 or 15002, which onEvent handles on the main thread to refresh counts, show
 * the won item and end the spin. The Handlers and the callback reach the activity only through a
 * WeakReference and do nothing once it is destroyed. Sharing picks a random Share entry, downloads
 * its image and sends it to WeChat as a mini-program card.
 */
package com.fenrora.yiduiyuan.module.part2.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Share;
import com.fenrora.yiduiyuan.base.WebActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.CardInfoResponse;
import com.fenrora.yiduiyuan.response.socketResponse.CardMergeResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.RewardDialog;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 集卡页
 */

public class NewYearActivity extends BaseActivity implements View.OnClickListener, UserView {

    private static final String TAG = "NewYearActivity";

    private RewardDialog rewardDialog;

    private UserPresenter userPresenter;

    /**
     * Activity status from the card-info reply. onClick acts on the exchange and merge buttons
     * only when it is 1, and mergeRefresh has text for 1, 2 and 3; any other value only switches
     * layouts.
     */
    private int cardStatus;
    /**
     * True once the combined card exists. It comes from the server reply and is set to true on
     * merge result 1. It decides whether the merge button shares or sends a merge request.
     */
    private boolean merged;
    /**
     * Multiplier from the server. mergeRefresh shows multi - 1 as the number of people invited, so
     * multi 3 reads as two invited with a three-times share.
     */
    private int multi;

    private View layout_card;
    private View layout_card_collected;

    /**
     * Texts shown in turn in tv_time. changeTimeShowed picks the index from timeStyle and
     * isSecond.
     */
    private ArrayList<String> tvList;
    private TextView tv_time;
    private TimeSwitchHandler timeHandler;
    /**
     * isSecond and timeStyle hold the ticker state: timeStyle counts ticks, and its parity chooses
     * between sliding out and sliding in.
     */
    private boolean isSecond;
    private int timeStyle;
    /**
     * Both animators move tv_time by 32 dp: one slides it up out of place, the other brings it
     * back from 32 dp below.
     */
    private ObjectAnimator normalToUpAnimator;
    private ObjectAnimator downToNormalAnimator;

    private View layout_vip;
    private TextView tv_vip;
    private ImageView iv_vip;

    private View layout_tx;
    private TextView tv_tx;
    private ImageView iv_tx;

    private View layout_cs;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    private ObjectAnimator rotateAnimator;

    private TextView tv_year_hc;

    //收集到的卡片，分层
    private int num1;
    /**
     * Together with num1 above, these hold the counts read from keys "1" to "6" of the cardInfos
     * JSON. A missing key reads as 0, and a count above 0 lights that card.
     */
    private int num2;
    private int num3;
    private int num4;
    private int num5;
    private int num6;
    private ImageView iv_card1;
    private ImageView iv_card2;
    private ImageView iv_card3;
    private ImageView iv_card4;
    private ImageView iv_card5;
    private ImageView iv_card6;
    private TextView tv_card1;
    private TextView tv_card2;
    private TextView tv_card3;
    private TextView tv_card4;
    private TextView tv_card5;
    private TextView tv_card6;

    //收集到的卡片，合在一起
    private ImageView iv_card11;
    /**
     * The combined set mirrors the layered set: uiRefresh writes the same image and count to
     * iv_cardN and iv_cardNN for each kind.
     */
    private ImageView iv_card22;
    private ImageView iv_card33;
    private ImageView iv_card44;
    private ImageView iv_card55;
    private ImageView iv_card66;
    private TextView tv_card11;
    private TextView tv_card22;
    private TextView tv_card33;
    private TextView tv_card44;
    private TextView tv_card55;
    private TextView tv_card66;

    //兑换
    private TextView tv_year_dh_type1;
    /**
     * Exchange buttons. uiRefresh gives each one the "useful" background only when the cards its
     * onClick branch checks are all above 0.
     */
    private TextView tv_year_dh_type2;

    //自己选头像框用
    private View iv_head_type1;
    /**
     * Highlight targets for the spins. changeAvatar cycles the three head views and changeVip
     * toggles the two VIP views, and a result event then marks the item actually won.
     */
    private View iv_head_type2;
    private View iv_head_type3;
    private View iv_vip_type7;
    private View iv_vip_type30;

    /**
     * Each Handler re-posts itself every 200 ms until its counter reaches 25. onClick checks that
     * they are non-null before starting a spin.
     */
    private AvatarChangeHandler avatarHandler;
    private VipChangeHandler vipHandler;

    /**
     * Spin step counters, where 0 means idle. A value between 1 and 24 means ticks are still
     * running, and 25 means the request has been sent and the reply is pending.
     */
    private int vipType;
    private int avatarType;

    /**
     * Starts the page without the fromRoom extra, so parseIntent reads false.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, NewYearActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passes fromRoom as an extra, which parseIntent reads back into the field.
     */
    public static void startActivity(Context context, boolean fromRoom) {
        Intent intent = new Intent(context, NewYearActivity.class);
        intent.putExtra("fromRoom", fromRoom);
        context.startActivity(intent);
    }

    /**
     * Handles only request code 20010 carrying a CardInfoResponse, and ignores anything else. It
     * stores the reply, reads status, counts, rule link, merged flag and multiplier, then calls
     * mergeRefresh after all three of cardStatus, merged and multi are set, because mergeRefresh
     * reads each of them.
     */
    @Override
    public void success(int requestCode, Object object) {

        if (requestCode == 20010) {

            if (object instanceof CardInfoResponse) {
                CardInfoResponse response = (CardInfoResponse) object;

                // Kept so that mergeRefresh can show getDesc when the status is 2.
                cardInfoResponse = response;

                //活动状态
                cardStatus = response.getStatus();

                //卡片收集情况
                try {
                    // cardInfos is turned into text and re-parsed as a JSONObject. If that throws,
                    // the counts keep their previous values and uiRefresh is skipped, because it
                    // sits inside the try.
                    JSONObject jsonObject = new JSONObject(response.getCardInfos().toString());

                    num1 = jsonObject.optInt("1", 0);
                    num2 = jsonObject.optInt("2", 0);
                    num3 = jsonObject.optInt("3", 0);
                    num4 = jsonObject.optInt("4", 0);
                    num5 = jsonObject.optInt("5", 0);
                    num6 = jsonObject.optInt("6", 0);

                    uiRefresh();

                } catch (Exception e) {
                }

                //活动细则链接
                cardUrl = response.getCardUrl();

                //财神卡是否合成
                merged = response.isMerge();

                //财神卡兑换红包的翻倍数
                multi = response.getMulti();

                //合成按钮显示
                mergeRefresh();

                //轮播时间
                tvList = response.getOpenDesc();
                // A null or empty list leaves tv_time untouched. One entry is set once, with no
                // ticker. Two or more show entry 0 and start the ticker, whose first message
                // arrives 5 s later.
                if (tvList != null && tvList.size() > 0) {

                    if (tvList.size() > 1) {
                        timeHandler = new TimeSwitchHandler(this);
                        tv_time.setText(tvList.get(0));
                        timeHandler.sendEmptyMessageDelayed(0, 5000);
                    } else {
                        tv_time.setText(tvList.get(0));
                    }
                }

                // A positive money value opens the reward dialog. The dialog is created once and
                // reused, and it gets new data only while it is not showing. Its confirm button
                // shares.
                if (response.getMoney() > 0) {
                    if (rewardDialog == null) {
                        rewardDialog = new RewardDialog(NewYearActivity.this, R.style.UserPreferDialogStyle);
                    }

                    if (!rewardDialog.isShowing()) {
                        rewardDialog.setDataAndEvent(response.getTime(), response.getMoney(), new RewardDialog.OnClickEvent() {
                            @Override
                            public void onConfirm(Object data) {
                                shareToMiniWX();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The latest card-info reply. It stays null until the first success, so mergeRefresh status 2
     * shows no desc before then.
     */
    private CardInfoResponse cardInfoResponse;

    /**
     * Presenter errors are shown as a toast. No state is reset here.
     */
    @Override
    public void failed(String error) {
        ToastUtil.show(this, error);
    }

    /**
     * The argument is ignored, and false is always passed up.
     */
    @Override
    protected void setFitsSystemWindows(boolean isFitsSystemWindows) {
        super.setFitsSystemWindows(false);
    }

    /**
     * Clears pending ticker messages and cancels every animator before the presenter and EventBus
     * links are dropped. Pending spin ticks are left queued, but their Handlers check isDestroyed
     * and return without acting.
     */
    @Override
    protected void onDestroy() {
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
        }

        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (scaleXAnimator != null) {
            scaleXAnimator.cancel();
        }
        if (scaleYAnimator != null) {
            scaleYAnimator.cancel();
        }

        if (normalToUpAnimator != null) {
            normalToUpAnimator.cancel();
        }
        if (downToNormalAnimator != null) {
            downToNormalAnimator.cancel();
        }

        // Detached before super.onDestroy, so a late presenter result has no view to reach.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Odd ticks set the next text and slide it in, then wait 5 s. Even ticks slide the text out
     * and come back after the 300 ms animation. With two entries, where entry 0 shows first: tick
     * 1 shows index 1%2=1, tick 3 shows (3+1)%2=0, and tick 5 shows index 1 again.
     */
    private void changeTimeShowed() {
        if (tvList == null || tvList.size() <= 0) {
            return;
        }

        timeStyle++;
        if ((timeStyle % 2) == 0) {
            normalToUpAnimator.start();
            timeHandler.sendEmptyMessageDelayed(0, 300);

        } else {

            if (isSecond) {
                tv_time.setText(tvList.get((timeStyle + 1) % tvList.size()));
                isSecond = false;
            } else {
                tv_time.setText(tvList.get(timeStyle % tvList.size()));
                isSecond = true;
            }

            downToNormalAnimator.start();
            timeHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    /**
     * Each message advances the avatar spin by one step. The WeakReference keeps queued messages
     * from holding the activity, and the isDestroyed check drops ticks that arrive after destroy.
     */
    private static class AvatarChangeHandler extends Handler {

        private WeakReference<NewYearActivity> activityRef;

        private AvatarChangeHandler(NewYearActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }

            activityRef.get().changeAvatar();
        }
    }

    /**
     * Same pattern as AvatarChangeHandler, but each message advances the VIP spin through
     * changeVip.
     */
    private static class VipChangeHandler extends Handler {

        private WeakReference<NewYearActivity> activityRef;

        private VipChangeHandler(NewYearActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }

            activityRef.get().changeVip();
        }

    }

    /**
     * Each message runs one ticker step. It has no super.handleMessage call, unlike the spin
     * Handlers.
     */
    private static class TimeSwitchHandler extends Handler {

        private WeakReference<NewYearActivity> activityRef;

        private TimeSwitchHandler(NewYearActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }

            activityRef.get().changeTimeShowed();
        }
    }

    /**
     * Rule page link from the card-info reply. It is null until success runs, so the rule button
     * does nothing before then.
     */
    private String cardUrl;

    /**
     * Builds every view reference, animator and Handler first and sends the card-info request
     * last, so the fields that success and onEvent touch are already assigned when a reply comes
     * in.
     */
    @Override
    public void initView() {

        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        // Registration must come before any cardMerge, because merge replies, failures and
        // loading-dialog signals all come back as EventBus events. onDestroy unregisters.
        EventBus.getDefault().register(this);

        layout_card = findViewById(R.id.layout_card);
        layout_card_collected = findViewById(R.id.layout_card_collected);

        //分享按钮
        findViewById(R.id.tv_year_cs_invite).setOnClickListener(new View.OnClickListener() {
            // The share button in the merge overlay shares first, then closes the overlay exactly
            // as the iv_year_cs_close case does.
            @Override
            public void onClick(View view) {
                shareToMiniWX();

                layout_cs.setVisibility(View.GONE);

                if (rotateAnimator != null) {
                    rotateAnimator.cancel();
                }
                if (scaleXAnimator != null) {
                    scaleXAnimator.cancel();
                }
                if (scaleYAnimator != null) {
                    scaleYAnimator.cancel();
                }

                layout_card.setVisibility(View.GONE);
                layout_card_collected.setVisibility(View.VISIBLE);

                mergeRefresh();

                // This runs after mergeRefresh, so it replaces whatever text mergeRefresh set,
                // including the invited-count text when multi is 2 or more.
                tv_year_hc.setText("邀请1人瓜分金额*2倍");
            }
        });

        //规则按钮
        findViewById(R.id.iv_year_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Nothing opens while cardUrl is null or empty.
                if (FormatUtil.isNotEmpty(cardUrl)) {
                    WebActivity.startActivity(NewYearActivity.this, cardUrl);
                }
            }
        });

        tv_time = findViewById(R.id.tv_time);

        // Dp2Px turns 32 dp into pixels for the current screen density, so the slide distance
        // matches the text box height in dp on every device.
        normalToUpAnimator = ObjectAnimator.ofFloat(tv_time, "translationY", new float[]{0, 0 - FormatUtil.Dp2Px(this, 32)});
        downToNormalAnimator = ObjectAnimator.ofFloat(tv_time, "translationY", new float[]{FormatUtil.Dp2Px(this, 32), 0});

        normalToUpAnimator.setDuration(300);
        downToNormalAnimator.setDuration(300);

        layout_vip = findViewById(R.id.layout_vip);
        // setOnClickListener makes the view clickable even with a null listener, so the overlay
        // swallows taps instead of passing them to the page beneath.
        layout_vip.setOnClickListener(null);

        tv_vip = findViewById(R.id.tv_vip);
        iv_vip = findViewById(R.id.iv_vip);

        findViewById(R.id.iv_vip_close).setOnClickListener(this);

        layout_tx = findViewById(R.id.layout_tx);
        layout_tx.setOnClickListener(null);

        tv_tx = findViewById(R.id.tv_tx);
        iv_tx = findViewById(R.id.iv_tx);

        View iv_tx_close = findViewById(R.id.iv_tx_close);
        ImageView iv_tx_avatar = findViewById(R.id.iv_tx_avatar);
        iv_tx_close.setOnClickListener(this);

        layout_cs = findViewById(R.id.layout_cs);
        View layout_cs_part = findViewById(R.id.layout_cs_part);
        ImageView iv_year_cs_t = findViewById(R.id.iv_year_cs_t);
        ImageUtil.showImg(this, "https://cdn.app.example/pic/bg/xq_collectCard_shine.png", iv_year_cs_t, false);
        View iv_year_cs_close = findViewById(R.id.iv_year_cs_close);
        layout_cs.setOnClickListener(null);
        iv_year_cs_close.setOnClickListener(this);

        // The overlay body grows from scale 0 to 1 in 300 ms while the shine image spins once
        // every 6 s. A repeat count of 1000 gives 1001 turns, about 100 minutes, unless a close
        // button, the share button or onDestroy cancels it first.
        scaleXAnimator = ObjectAnimator.ofFloat(layout_cs_part, "scaleX", new float[]{0, 1});
        scaleYAnimator = ObjectAnimator.ofFloat(layout_cs_part, "scaleY", new float[]{0, 1});
        rotateAnimator = ObjectAnimator.ofFloat(iv_year_cs_t, "rotation", new float[]{0, 360});

        scaleXAnimator.setDuration(300);
        scaleYAnimator.setDuration(300);
        rotateAnimator.setDuration(6000);

        scaleXAnimator.setInterpolator(new LinearInterpolator());
        scaleYAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setInterpolator(new LinearInterpolator());

        rotateAnimator.setRepeatCount(1000);

        tv_year_hc = findViewById(R.id.tv_year_hc);
        tv_year_hc.setOnClickListener(this);

        iv_card1 = findViewById(R.id.iv_card1);
        iv_card2 = findViewById(R.id.iv_card2);
        iv_card3 = findViewById(R.id.iv_card3);
        iv_card4 = findViewById(R.id.iv_card4);
        iv_card5 = findViewById(R.id.iv_card5);
        iv_card6 = findViewById(R.id.iv_card6);
        tv_card1 = findViewById(R.id.tv_card1);
        tv_card2 = findViewById(R.id.tv_card2);
        tv_card3 = findViewById(R.id.tv_card3);
        tv_card4 = findViewById(R.id.tv_card4);
        tv_card5 = findViewById(R.id.tv_card5);
        tv_card6 = findViewById(R.id.tv_card6);

        iv_card11 = findViewById(R.id.iv_card11);
        iv_card22 = findViewById(R.id.iv_card22);
        iv_card33 = findViewById(R.id.iv_card33);
        iv_card44 = findViewById(R.id.iv_card44);
        iv_card55 = findViewById(R.id.iv_card55);
        iv_card66 = findViewById(R.id.iv_card66);
        tv_card11 = findViewById(R.id.tv_card11);
        tv_card22 = findViewById(R.id.tv_card22);
        tv_card33 = findViewById(R.id.tv_card33);
        tv_card44 = findViewById(R.id.tv_card44);
        tv_card55 = findViewById(R.id.tv_card55);
        tv_card66 = findViewById(R.id.tv_card66);

        // Only the layered set gets the unlit "_u" images here. The combined set gets its images
        // when uiRefresh first runs.
        ImageUtil.showImg(this, R.drawable.ic_year_h_u, iv_card1, false);
        ImageUtil.showImg(this, R.drawable.ic_year_n_u, iv_card2, false);
        ImageUtil.showImg(this, R.drawable.ic_year_s_u, iv_card3, false);
        ImageUtil.showImg(this, R.drawable.ic_year_p_u, iv_card4, false);
        ImageUtil.showImg(this, R.drawable.ic_year_x_u, iv_card5, false);
        ImageUtil.showImg(this, R.drawable.ic_year_q_u, iv_card6, false);

        View back = findViewById(R.id.btn_back);

        iv_head_type1 = findViewById(R.id.iv_head_type1);
        iv_head_type2 = findViewById(R.id.iv_head_type2);
        iv_head_type3 = findViewById(R.id.iv_head_type3);

        iv_vip_type7 = findViewById(R.id.iv_vip_type7);
        iv_vip_type30 = findViewById(R.id.iv_vip_type30);

        tv_year_dh_type1 = findViewById(R.id.tv_year_dh_type1);
        tv_year_dh_type2 = findViewById(R.id.tv_year_dh_type2);
        tv_year_dh_type1.setOnClickListener(this);
        tv_year_dh_type2.setOnClickListener(this);

        back.setOnClickListener(this);

        // Created after all the highlight views are found, because both Handlers call methods that
        // change those views' backgrounds.
        vipHandler = new VipChangeHandler(this);
        avatarHandler = new AvatarChangeHandler(this);


        ImageView iv_bg = findViewById(R.id.iv_bg);
        ImageView iv_part2 = findViewById(R.id.iv_part2);
        ImageView iv_part3 = findViewById(R.id.iv_part3);
        ImageView iv_part4 = findViewById(R.id.iv_part4);
        ImageView iv_part1 = findViewById(R.id.iv_part1);
        ImageView iv_part5 = findViewById(R.id.iv_part5);
        ImageView iv_part6 = findViewById(R.id.iv_part6);
        ImageView iv_part7 = findViewById(R.id.iv_part7);
        ImageView iv_part20 = findViewById(R.id.iv_part20);

        ImageView iv_dh_type3 = findViewById(R.id.iv_dh_type3);
        ImageView iv_cs_hc = findViewById(R.id.iv_cs_hc);
        ImageView iv_tag1 = findViewById(R.id.iv_tag1);

        ImageUtil.showImg(this, R.drawable.bg_year_type1, iv_bg, false);
        ImageUtil.showImg(this, R.drawable.bg_year_type2, iv_part2, false);
        ImageUtil.showImg(this, R.drawable.bg_year_type2, iv_part3, false);
        ImageUtil.showImg(this, R.drawable.bg_year_type2, iv_part4, false);
        ImageUtil.showImg(this, "https://cdn.app.example/pic/bg/xq_collectCard_head.png", iv_part1, false);
        ImageUtil.showImg(this, "https://cdn.app.example/pic/bg/xq_collectCard_bag.png", iv_dh_type3, false);
        ImageUtil.showImg(this, "https://cdn.app.example/pic/bg/xq_collectCard_caishen.png", iv_cs_hc, false);
        ImageUtil.showImg(this, "https://cdn.app.example/pic/bg/xq_collectCard_caishenka.png", iv_tag1, false);

        ImageUtil.showImg(this, R.drawable.ic_year_part5, iv_part5, false);
        ImageUtil.showImg(this, R.drawable.ic_year_part6, iv_part6, false);
        ImageUtil.showImg(this, R.drawable.ic_year_part7, iv_part7, false);
        ImageUtil.showImg(this, R.drawable.ic_year_part20, iv_part20, false);


        //拿头像
        ImageView iv_head1 = findViewById(R.id.iv_head1);
        ImageView iv_head2 = findViewById(R.id.iv_head2);
        ImageView iv_head3 = findViewById(R.id.iv_head3);

        // A saved avatar starting with "http" is used as-is, and any other value is appended to
        // the avatar base path. An empty value leaves the four head views at their layout
        // defaults.
        String avatar = Preference.getString(this, "avatar");

        if (FormatUtil.isNotEmpty(avatar)) {
            if (avatar.startsWith("http")) {
                ImageUtil.showImg(this, avatar, iv_head1, true);
                ImageUtil.showImg(this, avatar, iv_head2, true);
                ImageUtil.showImg(this, avatar, iv_head3, true);
                ImageUtil.showImg(this, avatar, iv_tx_avatar, true);

            } else {


                ImageUtil.showImg(this, "https://cdn.app.example/user/avatar/v1/" + avatar, iv_head1, true);
                ImageUtil.showImg(this, "https://cdn.app.example/user/avatar/v1/" + avatar, iv_head2, true);
                ImageUtil.showImg(this, "https://cdn.app.example/user/avatar/v1/" + avatar, iv_head3, true);
                ImageUtil.showImg(this, "https://cdn.app.example/user/avatar/v1/" + avatar, iv_tx_avatar, true);
            }
        }

        // The reply arrives later through success. It fills the counts and status that the buttons
        // depend on.
        getCardInfo();
    }

    private boolean fromRoom;

    /**
     * Every exchange and merge branch returns silently unless cardStatus is 1, and each one checks
     * its card counts before any request is built.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            // Closing the avatar overlay clears all three highlights, so the next spin starts from
            // a blank row.
            case R.id.iv_tx_close:
                layout_tx.setVisibility(View.GONE);
                //还原头像框选项
                iv_head_type1.setBackgroundResource(R.drawable.bg_year_head_unchoose);
                iv_head_type2.setBackgroundResource(R.drawable.bg_year_head_unchoose);
                iv_head_type3.setBackgroundResource(R.drawable.bg_year_head_unchoose);


                break;

            case R.id.iv_vip_close:
                layout_vip.setVisibility(View.GONE);

                //还原vip选项
                iv_vip_type7.setBackgroundResource(R.drawable.bg_year_head_unchoose);
                iv_vip_type30.setBackgroundResource(R.drawable.bg_year_head_unchoose);
                break;

            // Closing the merge overlay stops the shine animators, switches to the collected-card
            // layout and lets mergeRefresh set the colours. The text set afterwards overrides
            // mergeRefresh's text.
            case R.id.iv_year_cs_close:
                layout_cs.setVisibility(View.GONE);
                if (rotateAnimator != null) {
                    rotateAnimator.cancel();
                }
                if (scaleXAnimator != null) {
                    scaleXAnimator.cancel();
                }
                if (scaleYAnimator != null) {
                    scaleYAnimator.cancel();
                }

                layout_card.setVisibility(View.GONE);
                layout_card_collected.setVisibility(View.VISIBLE);

                mergeRefresh();

                tv_year_hc.setText("邀请1人瓜分金额*2倍");
                break;

            // The avatar exchange needs at least one of cards 1 and 2. Starting a spin resets the
            // counter, clears any queued tick, highlights the first frame and schedules the first
            // step 200 ms later.
            case R.id.tv_year_dh_type1:

                if (cardStatus != 1) {
                    return;
                }

                // A nonzero avatarType means a spin is still running. The counter returns to 0
                // only when a merge reply with result 4, 5 or 6 arrives, or the request fails.
                if (avatarType > 0) {
                    ToastUtil.show(this, "抽奖中，请稍后");
                    return;
                }

                if (num1 <= 0 || num2 <= 0) {
                    ToastUtil.show(this, "您当前碎片不足，请前往直播间上麦相亲或参与砸蛋活动收集碎片");
                    return;
                }

                if (avatarHandler != null) {
                    avatarType = 0;

                    avatarHandler.removeCallbacksAndMessages(null);

                    iv_head_type1.setBackgroundResource(R.drawable.bg_year_head_choose);
                    iv_head_type2.setBackgroundResource(R.drawable.bg_year_head_unchoose);
                    iv_head_type3.setBackgroundResource(R.drawable.bg_year_head_unchoose);
                    avatarHandler.sendEmptyMessageDelayed(0, 200);
                }
                break;

            // The VIP exchange needs at least one each of cards 1 to 4. The spin starts the same
            // way as the avatar one, on the 7-day item.
            case R.id.tv_year_dh_type2:

                if (cardStatus != 1) {
                    return;
                }

                if (vipType > 0) {
                    ToastUtil.show(this, "抽奖中，请稍后");
                    return;
                }

                if (num1 <= 0 || num2 <= 0 || num3 <= 0 || num4 <= 0) {
                    ToastUtil.show(this, "您当前碎片不足，请前往直播间上麦相亲或参与砸蛋活动收集碎片");
                    return;
                }

                if (vipHandler != null) {
                    vipType = 0;

                    vipHandler.removeCallbacksAndMessages(null);

                    iv_vip_type7.setBackgroundResource(R.drawable.bg_year_head_choose);
                    iv_vip_type30.setBackgroundResource(R.drawable.bg_year_head_unchoose);
                    vipHandler.sendEmptyMessageDelayed(0, 200);
                }
                break;

            // Once merged, this button only shares. Otherwise all six counts must be above 0
            // before cardMerge(6) is sent.
            case R.id.tv_year_hc:

                if (cardStatus != 1) {
                    return;
                }

                if (merged) {
                    shareToMiniWX();
                } else {

                    if (num1 <= 0 || num2 <= 0 || num3 <= 0 || num4 <= 0 || num5 <= 0 || num6 <= 0) {
                        ToastUtil.show(this, "您当前碎片不足，请前往直播间上麦相亲或参与砸蛋活动收集碎片");
                        return;
                    }

                    cardMerge(6);
                }

                break;
        }
    }

    /**
     * Each step flips the highlight by parity: even highlights the 7-day item and odd the 30-day
     * item. At step 25, which is odd and lands on the 30-day item, it stops re-posting and sends
     * cardMerge(4). That is about 5 s of spinning, and the reply then sets the highlight that was
     * actually won.
     */
    private void changeVip() {

        vipType++;

        if ((vipType % 2) == 0) {
            iv_vip_type7.setBackgroundResource(R.drawable.bg_year_head_choose);
            iv_vip_type30.setBackgroundResource(R.drawable.bg_year_head_unchoose);
        } else {
            iv_vip_type7.setBackgroundResource(R.drawable.bg_year_head_unchoose);
            iv_vip_type30.setBackgroundResource(R.drawable.bg_year_head_choose);
        }

        if (vipType < 25) {
            vipHandler.sendEmptyMessageDelayed(0, 200);
        } else {
            cardMerge(4);
        }
    }

    /**
     * Each step cycles the highlight by avatarType % 3: 0 is head 1, 1 is head 2 and 2 is head 3.
     * At step 25 the remainder is 1, so head 2 is lit when the spin stops and cardMerge(2) is
     * sent. The reply then highlights the frame actually won.
     */
    private void changeAvatar() {

        avatarType++;

        if ((avatarType % 3) == 0) {
            iv_head_type1.setBackgroundResource(R.drawable.bg_year_head_choose);
            iv_head_type2.setBackgroundResource(R.drawable.bg_year_head_unchoose);
            iv_head_type3.setBackgroundResource(R.drawable.bg_year_head_unchoose);
        } else if ((avatarType % 3) == 1) {
            iv_head_type1.setBackgroundResource(R.drawable.bg_year_head_unchoose);
            iv_head_type2.setBackgroundResource(R.drawable.bg_year_head_choose);
            iv_head_type3.setBackgroundResource(R.drawable.bg_year_head_unchoose);
        } else {
            iv_head_type1.setBackgroundResource(R.drawable.bg_year_head_unchoose);
            iv_head_type2.setBackgroundResource(R.drawable.bg_year_head_unchoose);
            iv_head_type3.setBackgroundResource(R.drawable.bg_year_head_choose);
        }

        if (avatarType < 25) {
            avatarHandler.sendEmptyMessageDelayed(0, 200);
        } else {
            cardMerge(2);
        }
    }

    /**
     * ThreadMode.MAIN delivers events on the UI thread, so the view changes below work even though
     * merge replies are posted from the network callback.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            case 9997:
                //显示加载框
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }

                break;

            // CardMergeCallback posts this only when the error code is 0. The full body is parsed
            // again here as a CardMergeResponse, so counts are refreshed before the result is
            // shown.
            case 31002:
                //合成请求返回成功
                PomeloMessage.Message message = event.getMessage();

                Gson gson = new Gson();
                CardMergeResponse response = gson.fromJson(message.getBodyJson().toString(), CardMergeResponse.class);

                //卡片收集情况
                try {
                    JSONObject jsonObject = new JSONObject(response.getCardInfos().toString());

                    num1 = jsonObject.optInt("1", 0);
                    num2 = jsonObject.optInt("2", 0);
                    num3 = jsonObject.optInt("3", 0);
                    num4 = jsonObject.optInt("4", 0);
                    num5 = jsonObject.optInt("5", 0);
                    num6 = jsonObject.optInt("6", 0);

                    uiRefresh();

                } catch (Exception e) {
                }

                // Result 1 is the merge and opens the animated overlay. Results 2 and 3 are VIP
                // prizes, and 4 to 6 are avatar frames. Any other result only refreshes the
                // counts.
                switch (response.getResult()) {

                    case 1:
                        //合成成功
                        layout_cs.setVisibility(View.VISIBLE);

                        if (scaleXAnimator != null) {
                            scaleXAnimator.start();
                        }
                        if (scaleYAnimator != null) {
                            scaleYAnimator.start();
                        }
                        if (rotateAnimator != null) {
                            rotateAnimator.start();
                        }

                        // mergeRefresh is not called here. The overlay's close or share button
                        // calls it when the overlay is dismissed.
                        merged = true;

                        break;

                    case 2:
                    case 3:
                        //合成成功，兑换vip
                        vipType = 0;

                        layout_vip.setVisibility(View.VISIBLE);
                        // Result 2 is the 30-day card and any other value here, meaning 3, is the
                        // 7-day card. The highlight is set to the item won, replacing wherever the
                        // spin stopped.
                        if (response.getResult() == 2) {
                            tv_vip.setText("恭喜您获得VIP月卡30天");
                            ImageUtil.showImg(this, R.drawable.ic_year_vip30, iv_vip, false);

                            iv_vip_type7.setBackgroundResource(R.drawable.bg_year_head_unchoose);
                            iv_vip_type30.setBackgroundResource(R.drawable.bg_year_head_choose);

                        } else {
                            tv_vip.setText("恭喜您获得VIP周卡7天");
                            ImageUtil.showImg(this, R.drawable.ic_year_vip7, iv_vip, false);

                            iv_vip_type7.setBackgroundResource(R.drawable.bg_year_head_choose);
                            iv_vip_type30.setBackgroundResource(R.drawable.bg_year_head_unchoose);
                        }

                        break;

                    case 4:
                    case 5:
                    case 6:
                        //合成成功，兑换头像框
                        avatarType = 0;

                        layout_tx.setVisibility(View.VISIBLE);
                        // Result 4 maps to the head 3 frame, 5 to head 2, and 6 to head 1. Each
                        // shows its image and highlights its slot.
                        if (response.getResult() == 4) {
                            tv_tx.setText("恭喜您获得春节限定顶级头像框");
                            ImageUtil.showImg(this, R.drawable.ic_year_head_type3, iv_tx, false);

                            iv_head_type1.setBackgroundResource(R.drawable.bg_year_head_unchoose);
                            iv_head_type2.setBackgroundResource(R.drawable.bg_year_head_unchoose);
                            iv_head_type3.setBackgroundResource(R.drawable.bg_year_head_choose);

                        } else if (response.getResult() == 5) {
                            tv_tx.setText("恭喜您获得春节限定豪华头像框");
                            ImageUtil.showImg(this, R.drawable.ic_year_head_type2, iv_tx, false);

                            iv_head_type1.setBackgroundResource(R.drawable.bg_year_head_unchoose);
                            iv_head_type2.setBackgroundResource(R.drawable.bg_year_head_choose);
                            iv_head_type3.setBackgroundResource(R.drawable.bg_year_head_unchoose);

                        } else {
                            tv_tx.setText("恭喜您获得春节限定初级头像框");
                            ImageUtil.showImg(this, R.drawable.ic_year_head_type1, iv_tx, false);

                            iv_head_type1.setBackgroundResource(R.drawable.bg_year_head_choose);
                            iv_head_type2.setBackgroundResource(R.drawable.bg_year_head_unchoose);
                            iv_head_type3.setBackgroundResource(R.drawable.bg_year_head_unchoose);
                        }

                        break;
                }

                break;

            // A failed merge or exchange ends the spin that waited for it, so its button can be
            // tapped again.
            case 15002:
                // Only counters at 25 or more are reset. Those spins had already sent their
                // request, while a spin still ticking below 25 keeps running and will send its
                // own.
                if (avatarType >= 25) {
                    avatarType = 0;
                }
                if (vipType >= 25) {
                    vipType = 0;
                }
                break;

            case 20000:
                //关闭加载框
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                break;

            // The reward dialog is reused as in success, but time and money come from the event.
            // The card info is reloaded so counts and status match the server afterwards.
            case 31006:

                if (rewardDialog == null) {
                    rewardDialog = new RewardDialog(NewYearActivity.this, R.style.UserPreferDialogStyle);
                }

                if (!rewardDialog.isShowing()) {
                    rewardDialog.setDataAndEvent(event.getRewardTime(), event.getRewardMoney(),
                            new RewardDialog.OnClickEvent() {
                                @Override
                                public void onConfirm(Object data) {
                                    shareToMiniWX();
                                }
                            });
                }

                getCardInfo();
                break;

            default:
                break;
        }
    }

    /**
     * For each kind, a count above 0 shows the lit image and the number in both sets. Otherwise
     * the unlit "_u" image shows and both labels are hidden. Example: counts 1 = 2 and 2 = 0 light
     * card 1 with "2" and dim card 2, so exchange button 1 gets the "useless" background.
     */
    private void uiRefresh() {

        if (num1 > 0) {
            ImageUtil.showImg(this, R.drawable.ic_year_h, iv_card1, false);
            ImageUtil.showImg(this, R.drawable.ic_year_h, iv_card11, false);

            tv_card1.setVisibility(View.VISIBLE);
            tv_card1.setText(String.format("%s", num1));
            tv_card11.setVisibility(View.VISIBLE);
            tv_card11.setText(String.format("%s", num1));
        } else {
            ImageUtil.showImg(this, R.drawable.ic_year_h_u, iv_card1, false);
            ImageUtil.showImg(this, R.drawable.ic_year_h_u, iv_card11, false);

            tv_card1.setVisibility(View.GONE);
            tv_card11.setVisibility(View.GONE);
        }
        if (num2 > 0) {
            ImageUtil.showImg(this, R.drawable.ic_year_n, iv_card2, false);
            ImageUtil.showImg(this, R.drawable.ic_year_n, iv_card22, false);

            tv_card2.setVisibility(View.VISIBLE);
            tv_card2.setText(String.format("%s", num2));
            tv_card22.setVisibility(View.VISIBLE);
            tv_card22.setText(String.format("%s", num2));
        } else {
            ImageUtil.showImg(this, R.drawable.ic_year_n_u, iv_card2, false);
            ImageUtil.showImg(this, R.drawable.ic_year_n_u, iv_card22, false);

            tv_card2.setVisibility(View.GONE);
            tv_card22.setVisibility(View.GONE);
        }
        if (num3 > 0) {
            ImageUtil.showImg(this, R.drawable.ic_year_s, iv_card3, false);
            ImageUtil.showImg(this, R.drawable.ic_year_s, iv_card33, false);

            tv_card3.setVisibility(View.VISIBLE);
            tv_card3.setText(String.format("%s", num3));
            tv_card33.setVisibility(View.VISIBLE);
            tv_card33.setText(String.format("%s", num3));
        } else {
            ImageUtil.showImg(this, R.drawable.ic_year_s_u, iv_card3, false);
            ImageUtil.showImg(this, R.drawable.ic_year_s_u, iv_card33, false);

            tv_card3.setVisibility(View.GONE);
            tv_card33.setVisibility(View.GONE);
        }
        if (num4 > 0) {
            ImageUtil.showImg(this, R.drawable.ic_year_p, iv_card4, false);
            ImageUtil.showImg(this, R.drawable.ic_year_p, iv_card44, false);

            tv_card4.setVisibility(View.VISIBLE);
            tv_card4.setText(String.format("%s", num4));
            tv_card44.setVisibility(View.VISIBLE);
            tv_card44.setText(String.format("%s", num4));
        } else {
            ImageUtil.showImg(this, R.drawable.ic_year_p_u, iv_card4, false);
            ImageUtil.showImg(this, R.drawable.ic_year_p_u, iv_card44, false);

            tv_card4.setVisibility(View.GONE);
            tv_card44.setVisibility(View.GONE);
        }
        if (num5 > 0) {
            ImageUtil.showImg(this, R.drawable.ic_year_x, iv_card5, false);
            ImageUtil.showImg(this, R.drawable.ic_year_x, iv_card55, false);

            tv_card5.setVisibility(View.VISIBLE);
            tv_card5.setText(String.format("%s", num5));
            tv_card55.setVisibility(View.VISIBLE);
            tv_card55.setText(String.format("%s", num5));
        } else {
            ImageUtil.showImg(this, R.drawable.ic_year_x_u, iv_card5, false);
            ImageUtil.showImg(this, R.drawable.ic_year_x_u, iv_card55, false);

            tv_card5.setVisibility(View.GONE);
            tv_card55.setVisibility(View.GONE);
        }
        if (num6 > 0) {
            ImageUtil.showImg(this, R.drawable.ic_year_q, iv_card6, false);
            ImageUtil.showImg(this, R.drawable.ic_year_q, iv_card66, false);

            tv_card6.setVisibility(View.VISIBLE);
            tv_card6.setText(String.format("%s", num6));
            tv_card66.setVisibility(View.VISIBLE);
            tv_card66.setText(String.format("%s", num6));
        } else {
            ImageUtil.showImg(this, R.drawable.ic_year_q_u, iv_card6, false);
            ImageUtil.showImg(this, R.drawable.ic_year_q_u, iv_card66, false);

            tv_card6.setVisibility(View.GONE);
            tv_card66.setVisibility(View.GONE);
        }

        // These two tests match the count checks in onClick for tv_year_dh_type1 and
        // tv_year_dh_type2, so a button looks active exactly when its tap passes the count check.
        if (num1 > 0 && num2 > 0) {
            tv_year_dh_type1.setBackgroundResource(R.drawable.bg_year_dh_useful);
        } else {
            tv_year_dh_type1.setBackgroundResource(R.drawable.bg_year_dh_useless);
        }

        if (num1 > 0 && num2 > 0 && num3 > 0 && num4 > 0) {
            tv_year_dh_type2.setBackgroundResource(R.drawable.bg_year_dh_useful);
        } else {
            tv_year_dh_type2.setBackgroundResource(R.drawable.bg_year_dh_useless);
        }
    }

    /**
     * merged selects which of the two card layouts is visible, and cardStatus selects the merge
     * button's text and colours. Status 1 keeps the red active style, while 2 and 3 use the white
     * text and "useless" background.
     */
    private void mergeRefresh() {

        if (merged) {
            layout_card.setVisibility(View.GONE);
            layout_card_collected.setVisibility(View.VISIBLE);

            switch (cardStatus) {

                case 1:
                    if (multi < 2) {
                        tv_year_hc.setText("邀请1人瓜分金额*2倍");
                    } else {
                        // Example: multi 3 fills in 2 people invited and a three-times share. Any
                        // multi below 2 falls back to the fixed one-person text instead.
                        tv_year_hc.setText(String.format("已邀请%s人，瓜分金额*%s倍", multi - 1, multi));
                    }

                    tv_year_hc.setTextColor(Color.parseColor("#F9244C"));
                    tv_year_hc.setBackgroundResource(R.drawable.bg_year_hc);
                    break;

                case 2:

                    // Uses the desc of the latest card-info reply, and keeps the old text while no
                    // reply has arrived.
                    if (cardInfoResponse != null) {
                        tv_year_hc.setText(cardInfoResponse.getDesc());
                    }

                    tv_year_hc.setTextColor(Color.WHITE);
                    tv_year_hc.setBackgroundResource(R.drawable.bg_year_dh_useless);
                    break;

                case 3:
                    tv_year_hc.setText("活动已结束");

                    tv_year_hc.setTextColor(Color.WHITE);
                    tv_year_hc.setBackgroundResource(R.drawable.bg_year_dh_useless);
                    break;
            }
        } else {
            layout_card.setVisibility(View.VISIBLE);
            layout_card_collected.setVisibility(View.GONE);

            switch (cardStatus) {

                case 1:

                    tv_year_hc.setText("合成财神卡");

                    tv_year_hc.setTextColor(Color.parseColor("#F9244C"));
                    tv_year_hc.setBackgroundResource(R.drawable.bg_year_hc);
                    break;

                case 2:
                    tv_year_hc.setText("未合成财神卡");

                    tv_year_hc.setTextColor(Color.WHITE);
                    tv_year_hc.setBackgroundResource(R.drawable.bg_year_dh_useless);
                    break;

                case 3:
                    tv_year_hc.setText("活动已结束");

                    tv_year_hc.setTextColor(Color.WHITE);
                    tv_year_hc.setBackgroundResource(R.drawable.bg_year_dh_useless);
                    break;
            }
        }
    }

    /**
     * The presenter's reply comes back through success, which reads a CardInfoResponse under
     * request code 20010, or through failed.
     */
    private void getCardInfo() {
        userPresenter.getCardInfo();
    }

    //发起合成或兑换请求
    private void cardMerge(int type) {
        // Sends {"type": n}, where 2 comes from the avatar spin, 4 from the VIP spin and 6 from
        // the merge button. If building or sending throws, a 15002 event is posted, so onEvent
        // resets the waiting counter as it does for a server error.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            XQApplication.getClient(this).request("hall.hallHandler.cardMerge", jsonObject.toString(), new CardMergeCallback(this));
        } catch (Exception e) {
            EventBus.getDefault().post(new CustomEvent(15002, "操作失败"));
        }
    }

    /**
     * Turns the raw reply into an event instead of touching views directly. The WeakReference
     * keeps a pending request from holding the activity, and a destroyed activity makes the reply
     * do nothing.
     */
    private static class CardMergeCallback implements OnDataHandler {

        private WeakReference<NewYearActivity> activityRef;

        private CardMergeCallback(NewYearActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {

            if (activityRef.get() == null || activityRef.get().isDestroyed()) {
                return;
            }

            Gson gson = new Gson();
            // Only the error code is needed at this point. On success the whole message is
            // forwarded, and onEvent parses it as a CardMergeResponse.
            BaseResponse response = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);

            if (response.getError() == 0) {
                EventBus.getDefault().post(new CustomEvent(31002, message));
            } else {
                // Failures are posted as event 15002 with the parsed error text. MainActivity
                // shows it, and onEvent here ends the spin.
                EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
            }
        }
    }

    /**
     * Share entries used by shareToMiniWX. They come from XQApplication.shareList when that is
     * set, otherwise from parseShare.
     */
    private ArrayList<Share> shareList;

    /**
     * Shows a toast and stops if the WeChat app is not installed. Otherwise it picks one entry
     * uniformly with nextInt(size), which returns 0 to size-1. It downloads that entry's image on
     * ImageTask and sends the share from the load callback.
     */
    public void shareToMiniWX() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        boolean res = api.isWXAppInstalled();

        if (!res) {
            //未安装微信客户端
            ToastUtil.show(this, "请先安装微信客户端");
        } else {

            // parseShare fills only this activity's field and does not write back to
            // XQApplication.shareList, so each new activity parses the resource again while the
            // app-wide list is null.
            if (XQApplication.shareList == null) {
                parseShare();
            } else {
                shareList = XQApplication.shareList;
            }

            //随机拿一个分享内容
            final Share shareItem = shareList.get((new Random()).nextInt(shareList.size()));
            ImageTask task = new ImageTask("https://cdn.app.example/pic/avatar/" + shareItem.getImg(), new ImageTask.ImageLoadListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    share(shareItem, bitmap);
                }
            });
            task.execute();
        }
    }

    /**
     * Reads the raw share resource into a JSON array and turns each element into a Share with
     * Gson. If an exception occurs before the new list is created, shareList keeps its old value.
     * An error partway through the loop leaves the entries added so far.
     */
    private void parseShare() {
        try {
            InputStream inputStream = getResources().openRawResource(R.raw.share);
            byte[] buffer;
            try {
                // The buffer is sized from available() and filled by a single read call, and the
                // stream is closed in finally even if reading fails.
                int length = inputStream.available();
                buffer = new byte[length];
                inputStream.read(buffer);
            } finally {
                inputStream.close();
            }
            // new String(buffer) uses the platform default charset, which is UTF-8 on Android.
            String shareString = new String(buffer);

            JSONArray jsonArray = new JSONArray(shareString);
            Gson gson = new Gson();
            shareList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Share share = gson.fromJson(jsonArray.get(i).toString(), Share.class);
                shareList.add(share);
            }

        } catch (Exception e) {

        }
    }

    /**
     * A null bitmap means the image load gave nothing, so nothing is sent. Otherwise it builds a
     * mini-program card whose path carries the saved inviteCode, uses the entry's content as the
     * title, and sends it to a WeChat chat.
     */
    private void share(Share shareItem, Bitmap bitmap) {

        if (bitmap != null) {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
            miniProgramObj.path = "pages/index/index?inviteCode=" + Preference.getString(this, "inviteCode");            //小程序页面路径

            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = shareItem.getContent();                    // 小程序消息title
            // 小程序消息封面图片

            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            // createScaledBitmap can return the source bitmap itself when the size already
            // matches. Recycling it then would destroy the thumbnail, so the source is recycled
            // only when a new bitmap was made.
            if (thumbBmp != bitmap) {
                bitmap.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(thumbBmp);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds gives each request its own transaction string.
            req.transaction = "" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;  // 会话场景

            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            api.sendReq(req);

            // After each send, key_share_tag is stored as an empty string.
            Preference.saveString(this, "key_share_tag", "");
        }
    }

    /**
     * Reads the extra set by the two-argument startActivity. A missing extra gives false.
     */
    @Override
    public void parseIntent() {
        fromRoom = getIntent().getBooleanExtra("fromRoom", false);
    }

    /**
     * BaseActivity inflates this layout, so every findViewById in initView relies on the ids in
     * activity_new_year.
     */
    @Override
    public int layoutResId() {
        return R.layout.activity_new_year;
    }
}
