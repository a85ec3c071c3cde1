/*
 * Runs a cash-reward invite screen that shows the current cash amount, a countdown until the
 * reward lapses, three switchable list tabs, step-specific dialogs and WeChat mini-program shares.
 * Server results arrive through the UserView success callback, keyed by result code. Dialogs and
 * network callbacks report back through EventBus CustomEvents, which onEvent handles on the main
 * thread. The fields curMoney, curStep, curCount, curBrowse and curReward start from the launch
 * intent's MoneyInfoResponse, are updated from later results mostly through parseMoneyAndStep, and
 * are read by the dialogs and the share flow. Three main-thread handlers repeat a one-second
 * countdown, a one-second pulse of the top banner and a three-second auto-scroll of the browse
 * list, and onDestroy cancels their pending messages.
 */
package com.fenrora.yiduiyuan.module.part4.activity;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.adapter.Invite1Adapter;
import com.fenrora.yiduiyuan.adapter.Invite33Adapter;
import com.fenrora.yiduiyuan.adapter.Invite3Adapter;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Share;
import com.fenrora.yiduiyuan.handler.OnItemClickHandler;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.BrowseBean;
import com.fenrora.yiduiyuan.response.shortResponse.MoneyBrowseResult;
import com.fenrora.yiduiyuan.response.shortResponse.MoneyInfoResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MoneyListBean;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.Type0Dialog;
import com.fenrora.yiduiyuan.widget.Type12Dialog;
import com.fenrora.yiduiyuan.widget.Type3Dialog;
import com.fenrora.yiduiyuan.widget.Type4Dialog;
import com.fenrora.yiduiyuan.widget.Type5Dialog;
import com.fenrora.yiduiyuan.widget.TypeExitDialog;
import com.fenrora.yiduiyuan.widget.TypeGetDialog;
import com.fenrora.yiduiyuan.widget.TypeRuleDialog;
import com.fenrora.yiduiyuan.widget.TypeShareDialog;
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
 * *****************************************
 * 注释： 邀请页面
 * *****************************************
 */
public class InviteHB2Activity extends BaseActivity implements UserView {
    private static final String TAG = "InviteHB2Activity";

    private TextView tv_invite_top;
    private TextView tv_money;
    private TextView tv_total;
    private TextView tv_time;
    private TextView tv_scan;
    private RelativeLayout layout_part1;
    private RelativeLayout layout_part2;
    private RelativeLayout layout_part3;
    private RecyclerView recycler1;
    private RecyclerView recycler3;
    private RecyclerView recycler33;

    /**
     * Backs invite1Adapter; it is cleared and refilled from the JSON array delivered with result
     * code 20042.
     */
    private ArrayList<MoneyListBean> mList;
    private Invite1Adapter invite1Adapter;
    private Invite3Adapter invite3Adapter;
    private Invite33Adapter invite33Adapter;

    private View part2;
    private View part3;

    /**
     * Both lists are filled together on result code 20039 with the same BrowseBean instances, so a
     * red-pack flag set on one bean shows in both; browseList backs recycler3 (auto-scrolling) and
     * browse2List backs recycler33.
     */
    private ArrayList<BrowseBean> browseList;
    private ArrayList<BrowseBean> browse2List;

    /**
     * Main-thread countdown ticker holding the activity only through a WeakReference, so a queued
     * message does not keep a finished activity alive; each message triggers one changeCountDown,
     * which queues the next.
     */
    private static class CountDownHandler extends Handler {

        private WeakReference<InviteHB2Activity> activityRef;

        private CountDownHandler(InviteHB2Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            InviteHB2Activity activity = activityRef.get();
            // Skips the update when the activity has been collected or already destroyed, since a
            // delayed message can still arrive after teardown.
            if (activity != null && !activity.isDestroyed()) {
                activity.changeCountDown();
            }
        }
    }

    /**
     * Only created when launch data exists, because changeCountDown reads moneyInfoResponse
     * without a null check.
     */
    private CountDownHandler countDownHandler;
    /**
     * Launch data read from the intent; later results never replace it, so the end time used by
     * the countdown and the step dialogs stays the launch value.
     */
    private MoneyInfoResponse moneyInfoResponse;
    private TextView tv_money_add;
    /**
     * Last amount passed to parseMoneyAndStep, capped at 10000; increases on codes 20038 and 20040
     * are measured against it, and it is handed to most dialogs.
     */
    private int curMoney;
    /**
     * Step number from 1 to 6 that picks the banner text and the dialog in showStepDialog; it
     * stays 0 without launch data, in which case tapping the banner opens nothing.
     */
    private int curStep;
    /**
     * Number of browses done, shown as "n/3" in tv_scan and passed to the red-pack dialog.
     */
    private int curBrowse;
    private int curCount;
    /**
     * A value above zero means the withdrawal has succeeded; it comes from launch data or is set
     * to 1 on event 40019, and it makes showStepDialog show a toast instead of a dialog.
     */
    private int curReward;
    /**
     * Each message re-runs setAnim, which queues another message after 1000 ms, so the banner
     * keeps pulsing until onDestroy clears and nulls this handler.
     */
    private Handler handler1 = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setAnim();
        }
    };

    /**
     * Share entries to pick from: the application-wide list when it exists, otherwise the list
     * parsed from the raw share resource.
     */
    private ArrayList<Share> shareList;
    private Type5Dialog type5Dialog;
    private Type12Dialog type12Dialog;
    private Type3Dialog type3Dialog;
    private Type4Dialog type4Dialog;
    private TypeGetDialog typeGetDialog;
    private TypeExitDialog typeExitDialog;

    private Type0Dialog type0Dialog;
    private int redPos;
    /**
     * The same id is used both for the install check in shareToMiniWX and for sending the request
     * in share.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String userName = "YOUR_MINI_PROGRAM_ID";

    /**
     * Created and attached in initView and detached in onDestroy; its results come back through
     * success and failed.
     */
    private UserPresenter userPresenter;
    private TypeRuleDialog typeRuleDialog;
    /**
     * Refilled on result code 20041 and handed to the rule dialog.
     */
    private ArrayList<BrowseBean> rewardList;

    /**
     * The response travels as a Serializable extra under "data", the same key parseIntent reads,
     * so the two keys must stay in step.
     */
    public static void startActivity(Context context, MoneyInfoResponse moneyInfoResponse) {
        Intent starter = new Intent(context, InviteHB2Activity.class);
        starter.putExtra("data", moneyInfoResponse);
        context.startActivity(starter);
    }

    /**
     * Dispatches presenter results by code; a code that is not handled, or an object of an
     * unexpected type, is ignored without any message.
     */
    @Override
    public void success(int code, Object obj) {
        switch (code) {
            case 20038:
                if (obj instanceof MoneyInfoResponse) {
                    final MoneyInfoResponse response = (MoneyInfoResponse) obj;
                    // Only a positive increase opens the share dialog; when the new amount is not
                    // higher, neither the dialog nor any state change happens here, unlike code
                    // 20040.
                    if (response.getMoney() - curMoney > 0) {
                        new TypeShareDialog(InviteHB2Activity.this,
                                R.style.UserPreferDialogStyle)
                                .setDataAndEvent(response.getMoney() - curMoney, new TypeShareDialog.OnClickEvent() {
                                    // Type 1 plays the "+amount" animation and applies the new
                                    // state when it ends, type 0 applies the state at once, and
                                    // any other type leaves the state untouched.
                                    @Override
                                    public void onConfirm(int type) {
                                        switch (type) {
                                            case 1:
                                                // The label shows the increase, computed against
                                                // curMoney at the moment of the click; for example,
                                                // 500 before and 800 now shows "+" followed by the
                                                // formatted 300.
                                                tv_money_add.setText(String.format("+%s", FormatUtil.formatMoney
                                                        (response.getMoney() - curMoney, "",
                                                                false)));
                                                // Moves the label from its place up by 45 dp over
                                                // the same 1000 ms as the fade.
                                                ObjectAnimator anim = ObjectAnimator.ofFloat(tv_money_add,
                                                        "translationY", 0, 0 - FormatUtil.Dp2Px
                                                                (InviteHB2Activity.this, 45));
                                                // The 12 alpha values are spaced evenly over 1000
                                                // ms, so each of the 11 steps lasts about 91 ms; the
                                                // label fades in for about 909 ms and then drops to
                                                // transparent in the last step.
                                                ObjectAnimator animat = ObjectAnimator.ofFloat
                                                        (tv_money_add,
                                                                "alpha", 0.0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f, 0.0f);
                                                anim.setDuration(1000);
                                                animat.setDuration(1000);
                                                // Only the movement animator has a listener; because
                                                // both animators run for 1000 ms, its end also marks
                                                // the end of the fade.
                                                anim.addListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                        tv_money_add.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator
                                                                                       animation) {
                                                        tv_money_add.setVisibility(View
                                                                .GONE);
                                                        // The new money, step (taken from shareId) and share
                                                        // count take effect only after the animation ends,
                                                        // so the old figures stay on screen while the label
                                                        // floats up.
                                                        parseMoneyAndStep(response.getMoney(),
                                                                response.getShareId(),
                                                                response.getShareCount());
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator
                                                                                          animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator
                                                                                          animation) {

                                                    }
                                                });
                                                anim.start();
                                                animat.start();
                                                break;
                                            case 0:
                                                // Confirmation without animation applies the same
                                                // three values immediately.
                                                parseMoneyAndStep(response.getMoney(), response
                                                        .getShareId(), response
                                                        .getShareCount());
                                                break;
                                        }

                                    }
                                });

                    }
                }
                break;
            case 20039:
                if (obj instanceof JsonArray) {
                    try {
                        // Clearing first makes each result replace the lists rather than append to
                        // them.
                        browseList.clear();
                        browse2List.clear();
                        JSONArray array = new JSONArray(obj.toString());
                        Gson gson = new Gson();
                        Random random = new Random();
                        for (int i = 0; i < array.length(); i++) {
                            BrowseBean browseBean = gson.fromJson(array.optJSONObject(i).toString
                                    (), BrowseBean.class);
                            // nextInt(9) returns 0 to 8, and only 5 to 8 pass, so each item
                            // becomes a red pack with a chance of 4 in 9.
                            if (random.nextInt(9) > 4) {
                                browseBean.setRedPack(true);
                            }
                            browseList.add(browseBean);
                            browse2List.add(browseBean);
                        }
                        // The adapters get the data only after the whole array has parsed; a parse
                        // error is swallowed and leaves the adapters showing whatever they held
                        // before.
                        invite3Adapter.setData(browseList);
                        invite33Adapter.setData(browse2List);

                        //开始滚动
                        if (browseList.size() > 0 && autoHandler != null) {
                            // Auto-scroll starts 3 seconds later, and only while recycler3 is the
                            // visible list; once the scan button has switched to recycler33, new
                            // results do not restart it.
                            if (recycler3.getVisibility() == View.VISIBLE) {
                                autoHandler.sendEmptyMessageDelayed(0, 3000);
                            }
                        }

                    } catch (Exception ex) {

                    }
                }
                break;
            case 20040:
                if (obj instanceof MoneyBrowseResult) {
                    final MoneyBrowseResult result = (MoneyBrowseResult) obj;
                    // An increase goes through the same share dialog as code 20038, but only the
                    // money changes; the step and share count are carried over from the current
                    // state.
                    if (result.getMoney() - curMoney > 0) {
                        new TypeShareDialog(InviteHB2Activity.this,
                                R.style.UserPreferDialogStyle)
                                .setDataAndEvent(result.getMoney() - curMoney, new TypeShareDialog.OnClickEvent() {
                                    @Override
                                    public void onConfirm(int type) {
                                        switch (type) {
                                            case 1:
                                                tv_money_add.setText(String.format("+%s", FormatUtil.formatMoney
                                                        (result.getMoney() - curMoney, "",
                                                                false)));
                                                ObjectAnimator anim = ObjectAnimator.ofFloat(tv_money_add,
                                                        "translationY", 0, 0 - FormatUtil.Dp2Px
                                                                (InviteHB2Activity.this, 45));
                                                ObjectAnimator animat = ObjectAnimator.ofFloat
                                                        (tv_money_add,
                                                                "alpha", 0.0f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1f, 0.0f);
                                                anim.setDuration(1000);
                                                animat.setDuration(1000);
                                                anim.addListener(new Animator.AnimatorListener() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                        tv_money_add.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator
                                                                                       animation) {
                                                        tv_money_add.setVisibility(View.GONE);
                                                        // Keeps curStep and curCount, so this result can
                                                        // never change which banner text or step dialog is
                                                        // shown.
                                                        parseMoneyAndStep(result.getMoney(),
                                                                curStep, curCount);
                                                    }

                                                    @Override
                                                    public void onAnimationCancel(Animator
                                                                                          animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animator
                                                                                          animation) {

                                                    }
                                                });
                                                anim.start();
                                                animat.start();
                                                break;
                                            case 0:
                                                parseMoneyAndStep(result.getMoney(), curStep,
                                                        curCount);
                                                break;
                                        }

                                    }
                                });
                    } else {
                        // Without an increase the returned amount is still applied, which can also
                        // lower the displayed value.
                        parseMoneyAndStep(result.getMoney(), curStep, curCount);
                    }


                    // The browse count and its "n/3" text are updated at once, before the user
                    // confirms any dialog.
                    curBrowse = result.getBrowseCount();
                    tv_scan.setText(String.format("浏览晒单记录找红包（%s/3）", curBrowse));
                }
                break;
            case 20041:
                if (obj instanceof JsonArray) {
                    try {
                        rewardList.clear();
                        JSONArray array = new JSONArray(obj.toString());
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            BrowseBean browseBean = gson.fromJson(array.optJSONObject(i).toString
                                    (), BrowseBean.class);
                            rewardList.add(browseBean);
                        }
                        // The rule dialog is built once and reused; each result replaces its data
                        // through setDataAndEvent.
                        if (typeRuleDialog == null) {
                            typeRuleDialog = new TypeRuleDialog(InviteHB2Activity.this,
                                    R.style.UserPreferDialogStyle);
                        }
                        typeRuleDialog.setDataAndEvent(rewardList);
                    } catch (Exception ex) {

                    }
                }
                break;
            case 20042:
                if (obj instanceof JsonArray) {
                    try {
                        mList.clear();
                        Log.d(TAG, "success: " + obj.toString());
                        JSONArray array = new JSONArray(obj.toString());
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            MoneyListBean listBean = gson.fromJson(array.optJSONObject(i)
                                    .toString(), MoneyListBean.class);
                            mList.add(listBean);
                        }
                        // On a parse error the catch is silent; mList may already be cleared or
                        // partly refilled while the adapter has not been given the new data.
                        invite1Adapter.setData(mList);
                    } catch (Exception ex) {

                    }
                }
                break;
        }
    }

    @Override
    public void failed(String msg) {
        // Every presenter failure is shown as a toast with the presenter's message, whatever
        // request it came from.
        ToastUtil.show(this, msg);
    }


    @Override
    public void parseIntent() {
        // initView reads moneyInfoResponse, so the launch data is only used if this has already
        // filled the field.
        moneyInfoResponse = (MoneyInfoResponse) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void setFitsSystemWindows(boolean isIntercept) {
        // Ignores the argument and always passes false to the base class.
        super.setFitsSystemWindows(false);
    }

    /**
     * Scales the banner text to 110% at the halfway point and back to 100% over 1000 ms, then
     * schedules the next pulse through handler1.
     */
    private void setAnim() {
        Keyframe scaleXKeyframe0 = Keyframe.ofFloat(0, 1.0f);
        Keyframe scaleXKeyframe1 = Keyframe.ofFloat(0.5f, 1.1f);
        Keyframe scaleXKeyframe2 = Keyframe.ofFloat(1.0f, 1.0f);
        PropertyValuesHolder scaleXName = PropertyValuesHolder.ofKeyframe("ScaleX",
                scaleXKeyframe0,
                scaleXKeyframe1, scaleXKeyframe2);

        Keyframe scaleYKeyframe0 = Keyframe.ofFloat(0, 1.0f);
        Keyframe scaleYKeyframe1 = Keyframe.ofFloat(0.5f, 1.1f);
        Keyframe scaleYKeyframe2 = Keyframe.ofFloat(1.0f, 1.0f);
        PropertyValuesHolder scaleYName = PropertyValuesHolder.ofKeyframe("ScaleY",
                scaleYKeyframe0,
                scaleYKeyframe1, scaleYKeyframe2);

        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(tv_invite_top, scaleXName,
                scaleYName);
        oa.setDuration(1000);
        oa.start();
        if (handler1 != null) {
            // The 1000 ms delay matches the animation length, so pulses run back to back; the null
            // check ends the loop once onDestroy has nulled handler1.
            handler1.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Tabs 0, 1 and 2 show recycler1, part2 or part3 respectively and move the indicator under the
     * chosen tab; any other value changes nothing.
     */
    private void changeTab(int count) {
        // Each tab layout must have a TextView as child 0 and its indicator view as child 1, or
        // the cast and the visibility changes below fail.
        TextView textView1 = (TextView) layout_part1.getChildAt(0);
        View bottom1 = layout_part1.getChildAt(1);

        TextView textView2 = (TextView) layout_part2.getChildAt(0);
        View bottom2 = layout_part2.getChildAt(1);

        TextView textView3 = (TextView) layout_part3.getChildAt(0);
        View bottom3 = layout_part3.getChildAt(1);

        switch (count) {
            case 0:
                // Only the first tab refreshes its data from the server on every selection; the
                // other tabs just switch visibility.
                if (userPresenter != null) {
                    userPresenter.getShareMoneyRecord();
                }

                // INVISIBLE rather than GONE keeps the tab heights steady while the indicators
                // change.
                bottom1.setVisibility(View.VISIBLE);
                bottom2.setVisibility(View.INVISIBLE);
                bottom3.setVisibility(View.INVISIBLE);

                recycler1.setVisibility(View.VISIBLE);
                part2.setVisibility(View.GONE);
                part3.setVisibility(View.GONE);
                break;
            case 1:
                bottom1.setVisibility(View.INVISIBLE);
                bottom2.setVisibility(View.VISIBLE);
                bottom3.setVisibility(View.INVISIBLE);

                recycler1.setVisibility(View.GONE);
                part2.setVisibility(View.VISIBLE);
                part3.setVisibility(View.GONE);
                break;
            case 2:
                bottom1.setVisibility(View.INVISIBLE);
                bottom2.setVisibility(View.INVISIBLE);
                bottom3.setVisibility(View.VISIBLE);

                recycler1.setVisibility(View.GONE);
                part2.setVisibility(View.GONE);
                part3.setVisibility(View.VISIBLE);
                break;

        }
    }

    private NestedScrollView parentLayout;

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        // Registering here lets onEvent receive dialog and network events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        tv_money_add = (TextView) findViewById(R.id.tv_money_add);

        View scan = findViewById(R.id.btn_scan);
        parentLayout = (NestedScrollView) findViewById(R.id.parentLayout);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If recycler33 is already showing, the button only scrolls the page to 480 dp;
                // otherwise it swaps the auto-scrolling recycler3 for recycler33 and stops the
                // auto-scroll first.
                if (recycler33.getVisibility() == View.VISIBLE) {
                    parentLayout.smoothScrollTo(0, FormatUtil.Dp2Px(InviteHB2Activity.this, 480));
                } else {
                    recycler3.setVisibility(View.GONE);
                    recycler33.setVisibility(View.VISIBLE);
                    if (autoHandler != null) {
                        autoHandler.removeCallbacksAndMessages(null);
                    }
                    // The 100 ms delay runs the scroll after the visibility change has had a
                    // chance to lay out.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            parentLayout.smoothScrollTo(0, FormatUtil.Dp2Px(InviteHB2Activity
                                    .this, 480));
                        }
                    }, 100);
                }

            }
        });

        layout_part1 = (RelativeLayout) findViewById(R.id.layout_part1);
        layout_part2 = (RelativeLayout) findViewById(R.id.layout_part2);
        layout_part3 = (RelativeLayout) findViewById(R.id.layout_part3);

        View share = findViewById(R.id.btn_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 makes share store an empty "key_share_tag".
                shareToMiniWX(1);
            }
        });

        recycler1 = (RecyclerView) findViewById(R.id.recycler1);
        recycler3 = (RecyclerView) findViewById(R.id.recycler3);
        recycler33 = (RecyclerView) findViewById(R.id.recycler33);

        part2 = findViewById(R.id.part2);
        part3 = findViewById(R.id.part3);

        mList = new ArrayList<>();
        invite1Adapter = new Invite1Adapter(this, mList);

        browseList = new ArrayList<>();
        browse2List = new ArrayList<>();
        rewardList = new ArrayList<>();
        // Item taps open the red-pack dialog with the current browse count.
        invite3Adapter = new Invite3Adapter(this, browseList, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                redPos = position;
                // The modulo maps an adapter position that may exceed the list length back into
                // range; for example, position 7 with 5 items picks item 2.
                BrowseBean browseBean = browseList.get(position % browseList.size());
                // Only red-pack items react; taps on other items only record redPos.
                if (browseBean.isRedPack()) {
                    if (type0Dialog == null) {
                        type0Dialog = new Type0Dialog(InviteHB2Activity.this,
                                R.style.UserPreferDialogStyle);
                    }
                    type0Dialog.setDataAndEvent(browseBean, curBrowse);
                }
            }
        });

        invite33Adapter = new Invite33Adapter(this, browse2List, new OnItemClickHandler() {
            @Override
            public void onItemClick(int position) {
                redPos = position;
                BrowseBean browseBean = browse2List.get(position % browse2List.size());
                if (browseBean.isRedPack()) {
                    if (type0Dialog == null) {
                        type0Dialog = new Type0Dialog(InviteHB2Activity.this,
                                R.style.UserPreferDialogStyle);
                    }
                    type0Dialog.setDataAndEvent(browseBean, curBrowse);
                }
            }
        });

        recycler1.setLayoutManager(new LinearLayoutManager(this));
        recycler3.setLayoutManager(new LinearLayoutManager(this));
        recycler33.setLayoutManager(new LinearLayoutManager(this));

        recycler1.setAdapter(invite1Adapter);
        recycler3.setAdapter(invite3Adapter);
        recycler33.setAdapter(invite33Adapter);

        // With nested scrolling off, the lists move together with the outer NestedScrollView
        // instead of scrolling on their own.
        recycler1.setNestedScrollingEnabled(false);
        recycler3.setNestedScrollingEnabled(false);
        recycler33.setNestedScrollingEnabled(false);

        layout_part1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTab(0);
            }
        });
        layout_part2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTab(1);
            }
        });
        layout_part3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTab(2);
            }
        });

        View getMoney = findViewById(R.id.btn_get);
        View rule = findViewById(R.id.layout_rule_and_record);

        getMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (typeGetDialog == null) {
                    typeGetDialog = new TypeGetDialog(InviteHB2Activity.this,
                            R.style.UserPreferDialogStyle);
                }
                // Takes the current money, step, browse list and reward flag at the moment of the
                // tap, so the dialog shows whatever the latest results set.
                typeGetDialog.setDataAndEvent(curMoney, curStep, browseList, curReward);
            }
        });
        rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userPresenter != null) {
                    // The rule dialog opens from the result of this request on code 20041, not
                    // directly from the tap.
                    userPresenter.getMoneyReward();
                }
            }
        });

        tv_invite_top = (TextView) findViewById(R.id.tv_invite_top);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_scan = (TextView) findViewById(R.id.tv_scan);
        // Without launch data the page skips the totals, the countdown and the initial money and
        // step, and curReward stays 0.
        if (moneyInfoResponse != null) {
            curBrowse = moneyInfoResponse.getBrowseCount();
            // The total is divided by 100 before it is formatted into the text.
            tv_total.setText(String.format("今日已送出现金 ¥%s", moneyInfoResponse.getTotalMoney() / 100));
            tv_scan.setText(String.format("浏览晒单记录找红包（%s/3）", curBrowse));
            tv_time.setText(String.format("%s后现金将失效", FormatUtil.formatLeftTime
                    (moneyInfoResponse.getEndTime())));
            countDownHandler = new CountDownHandler(this);
            // Starts the one-second countdown chain; changeCountDown keeps it going.
            countDownHandler.sendEmptyMessageDelayed(0, 1000);
            // The launch shareId doubles as the step number that drives the banner and
            // showStepDialog.
            parseMoneyAndStep(moneyInfoResponse.getMoney(), moneyInfoResponse.getShareId(),
                    moneyInfoResponse.getShareCount());
            curReward = moneyInfoResponse.getReward();
        }

        // The browse list is requested whether or not launch data exists; its result arrives on
        // code 20039.
        userPresenter.getMoneyBrowse();
        View back = findViewById(R.id.header_back);
        TextView tv_title = (TextView) findViewById(R.id.header_title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header back button goes through onBackPressed, so it also shows the exit
                // dialog instead of closing.
                onBackPressed();
            }
        });
        tv_title.setText("天天领现金");

        tv_invite_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStepDialog();
            }
        });
        // Starts the banner pulse loop that handler1 then keeps going.
        setAnim();
    }

    /**
     * Sends an empty request and reports the outcome only through EventBus events, so the result
     * reaches onEvent on the main thread whatever thread calls onData.
     */
    private void shareReward() {
        try {
            JSONObject jsonObject = new JSONObject();
            XQApplication.getClient(this)
                    .request("hall.hallHandler.shareReward", jsonObject.toString(),
                            new OnDataHandler() {
                                @Override
                                public void onData(PomeloMessage.Message data) {
                                    Gson gson = new Gson();
                                    BaseResponse response = gson.fromJson(data.getBodyJson()
                                            .toString(), BaseResponse.class);
                                    // Error 0 posts 40019, which onEvent turns into curReward = 1
                                    // and a success toast; any other error posts 15002 with the
                                    // message from ParseErrorUtil.
                                    if (response.getError() == 0) {
                                        EventBus.getDefault().post(new CustomEvent(40019));
                                    } else {
                                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                                    }
                                }
                            });
        } catch (Exception ex) {
            // Only exceptions thrown while sending the request land here; they post 15002 with a
            // fixed failure message.
            EventBus.getDefault().post(new CustomEvent(15002, "提现失败，请稍后重试"));
        }
    }


    /**
     * Records the count, money and step, then sets the banner for steps 1 to 6; for example, money
     * 12000 stores curMoney 10000, while tv_money still shows the formatted 12000 passed in.
     */
    private void parseMoneyAndStep(int money, int step, int count) {
        this.curCount = count;
        this.curMoney = money;
        if (this.curMoney > 10000) {
            this.curMoney = 10000;
        }
        this.curStep = step;
        tv_money.setText(FormatUtil.formatMoney(money, "", false));
        // Steps outside 1 to 6 leave the banner text as it was.
        switch (step) {
            case 1:
                tv_invite_top.setText("邀请好友助力，领更多现金");
                break;
            case 2:
                tv_invite_top.setText("分享给好友，再领一次现金");
                break;
            case 3:
                tv_invite_top.setText("邀请1名好友，有机会立即提现");
                break;
            case 4:
                tv_invite_top.setText("送你一份赚钱秘籍");
                break;
            case 5:
                tv_invite_top.setText("分享两个群聊，再领一次现金");
                break;
            case 6:
                tv_invite_top.setText("邀请好友注册有机会立即提现");
                break;

        }
    }

    /**
     * Opens the dialog for the current step, building each dialog type once and reusing it.
     */
    private void showStepDialog() {
        if (curReward > 0) {
            ToastUtil.show(this, "您已经成功提现");
            return;
        }
        switch (curStep) {
            case 1:
            case 2:
                if (type12Dialog == null) {
                    type12Dialog = new Type12Dialog(InviteHB2Activity.this,
                            R.style.UserPreferDialogStyle);
                }
                type12Dialog.setDataAndEvent(curMoney, curStep);
                break;
            case 3:
                if (type3Dialog == null) {
                    type3Dialog = new Type3Dialog(InviteHB2Activity.this,
                            R.style.UserPreferDialogStyle);
                }
                // Steps 3 and 6 share one Type3Dialog but call different setters, both with the
                // launch end time.
                type3Dialog.setDataAndEvent(moneyInfoResponse.getEndTime());
                break;
            case 4:
                if (type4Dialog == null) {
                    type4Dialog = new Type4Dialog(InviteHB2Activity.this,
                            R.style.UserPreferDialogStyle);
                }
                type4Dialog.setDataAndEvent(curMoney);
                break;
            case 5:
                if (type5Dialog == null) {
                    type5Dialog = new Type5Dialog(InviteHB2Activity.this,
                            R.style.UserPreferDialogStyle);
                }
                type5Dialog.setDataAndEvent(curMoney, curCount);
                break;
            case 6:
                if (type3Dialog == null) {
                    type3Dialog = new Type3Dialog(InviteHB2Activity.this,
                            R.style.UserPreferDialogStyle);
                }
                type3Dialog.setDataAndEvent2(moneyInfoResponse.getEndTime());
                break;
        }
    }

    /**
     * Reschedules itself every second while the formatted remaining time is non-empty; the first
     * empty result shows the expiry toast and ends the chain, so the time text keeps its last
     * value.
     */
    private void changeCountDown() {
        String timeStr = FormatUtil.formatLeftTime(moneyInfoResponse.getEndTime());
        if (FormatUtil.isNotEmpty(timeStr)) {
            tv_time.setText(String.format("%s后现金将失效", timeStr));
            countDownHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            ToastUtil.show(this, "现金奖励已失效");
        }
    }


    @Override
    public int layoutResId() {
        return R.layout.activity_invite_hb2;
    }

    /**
     * Does not call the base implementation; back only shows the exit dialog, and the page closes
     * on event 40017.
     */
    @Override
    public void onBackPressed() {
        if (typeExitDialog == null) {
            typeExitDialog = new TypeExitDialog(InviteHB2Activity.this,
                    R.style.UserPreferDialogStyle);
        }
        // Skipping the call while the dialog is already showing avoids setting it up twice on
        // repeated back presses.
        if (!typeExitDialog.isShowing()) {
            typeExitDialog.setDataAndEvent(curMoney);
        }
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN, so events from background callbacks can
     * touch views here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent customEvent) {
        switch (customEvent.getType()) {
            case 40013:// 触发微信分享
                // Share types decide the saved "key_share_tag": 0 stores "invite_hb", 3 stores
                // "invite_hb_reward", and 1 stores an empty string.
                shareToMiniWX(0);
                break;
            case 40014:
                if (userPresenter != null) {
                    userPresenter.getMoneyMore();
                }
                break;
            case 40015:// 触发微信分享
                shareToMiniWX(1);
                break;
            case 40016:// 退出Dialog
                if (typeExitDialog == null) {
                    typeExitDialog = new TypeExitDialog(InviteHB2Activity.this,
                            R.style.UserPreferDialogStyle);
                }
                // Unlike onBackPressed, this event sets up the exit dialog even when it is already
                // showing.
                typeExitDialog.setDataAndEvent(curMoney);
                break;
            case 40017:// 退出页面
                finish();
                break;
            case 40018:
                showStepDialog();
                break;
            case 40019:
                // Marks the withdrawal as done, so later banner taps and event 40018 only show the
                // "already withdrawn" toast.
                curReward = 1;
                ToastUtil.show(this, "提现成功");
                break;
            case 40020:// 触发微信分享
                shareToMiniWX(3);
                break;
            case 40021:
                if (userPresenter != null) {
                    userPresenter.getMoneyBrowseResult();
                }
                break;
            case 40022:
                // Its outcome comes back later as event 40019 or 15002.
                shareReward();

                break;
        }
    }

    /**
     * Removes queued messages from all three handlers; handler1 and autoHandler are also nulled so
     * their null checks stop any further rescheduling.
     */
    @Override
    protected void onDestroy() {
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        if (countDownHandler != null) {
            countDownHandler.removeCallbacksAndMessages(null);
        }
        if (handler1 != null) {
            handler1.removeCallbacksAndMessages(null);
            handler1 = null;
        }
        if (autoHandler != null) {
            autoHandler.removeCallbacksAndMessages(null);
            autoHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Reads the raw share resource into one buffer sized by available(), decodes it with the
     * default charset and parses each array element with Gson; any error is only printed.
     */
    private void parseShare() {
        InputStream inputStream = null;
        try {
            inputStream = getResources().openRawResource(R.raw.share);
            byte[] buff = new byte[inputStream.available()];
            inputStream.read(buff);
            String ab = new String(buff);
            JSONArray array = new JSONArray(ab);
            Gson gson = new Gson();
            // The list is created only after the JSON has parsed, so a failure before that point
            // leaves shareList as it was.
            shareList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Share share = gson.fromJson(array.get(i).toString(), Share.class);
                shareList.add(share);
            }
        } catch (Exception e) {
            e.printStackTrace();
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
     * Checks that WeChat is installed, picks a random share entry, loads its cover image in the
     * background and then calls share with the loaded bitmap and the type.
     */
    public void shareToMiniWX(final int type) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
            return;
        }
        if (XQApplication.shareList == null) {
            // The parsed list is kept in this activity only; the application-wide list is not
            // filled.
            parseShare();
        } else {
            shareList = XQApplication.shareList;
        }
        // Picks one entry uniformly at random from the list for each share.
        Share share1 = shareList.get(new Random().nextInt(shareList.size()));
        final Share shareItem = share1;
        // The image URL is built from the chosen entry's image name, and the entry is kept in a
        // final local so the listener can use it.
        new ImageTask("https://cdn.example/pic/avatar/" + share1.getImg(), new ImageTask
                .ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                share(shareItem, bitmap,type);
            }
        }).execute();
    }

    /**
     * Builds and sends a mini-program message to a chat session, then stores the share tag for the
     * type; nothing is sent or stored when the bitmap is null.
     */
    private void share(Share share, Bitmap bitmap,int type) {
        if (bitmap != null) {
            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = userName;     // 小程序原始id
            // The page path carries the inviteCode stored in preferences and a fixed shareId of
            // 3000.
            miniProgramObj.path = "pages/index/index?inviteCode=" + Preference.getString(this, "inviteCode") + "&shareId=3000";            //小程序页面路径
            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            // 小程序消息title

            msg.title = share.getContent();

            // The cover is scaled to 300 by 240 pixels before being turned into thumbnail bytes.
            Bitmap res = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            // createScaledBitmap can return the same bitmap when no scaling is needed, so the
            // source is recycled only when a new one was made.
            if (res != bitmap) {
                bitmap.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(res);  // 小程序消息封面图片

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;  // 分享到会话
            IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
            api.sendReq(req);
            // The tag is saved right after sendReq; since type 1 falls into the default case, it
            // clears any earlier tag.
            switch (type) {
                case 0:
                    Preference.saveString(this, "key_share_tag", "invite_hb");
                    break;
                case 3:
                    Preference.saveString(this, "key_share_tag", "invite_hb_reward");
                    break;
                default:
                    Preference.saveString(this, "key_share_tag", "");

                    break;
            }
        }
    }


    /***********************************************************************************************
     * 循环滚动的列表
     **********************************************************************************************/
    private int eachHeight;
    /**
     * Auto-scrolls recycler3 by one row every 3 seconds, using the first visible row's measured
     * height plus 8 dp, worked out once and kept in eachHeight; for example, a 72 px row at a
     * density of 2 gives 72 + 16 = 88 px per step.
     */
    private Handler autoHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RecyclerView.LayoutManager manager = recycler3.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                int position = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                Log.d(TAG, "handleMessage: " + position + "1");
                // The row height is measured only on the first run, so later rows of a different
                // height still scroll by the first value.
                if (eachHeight == 0) {
                    View view = ((LinearLayoutManager) manager).findViewByPosition(position);
                    int viewMeasuredHeight = view.getMeasuredHeight();
                    eachHeight = viewMeasuredHeight + FormatUtil.Dp2Px(InviteHB2Activity.this, 8);
                }
                recycler3.smoothScrollBy(0, eachHeight, new LinearInterpolator());
                // The next step is queued only while the handler has not been nulled by onDestroy,
                // and the scan button stops the loop by removing its messages.
                if (autoHandler != null) {
                    autoHandler.sendEmptyMessageDelayed(0, 3000);
                }
            }

        }
    };
}
