/*
 * Drives a matchmaker back-office screen: it shows the signed-in user's profile and monthly
 * performance, looks up other users by ID, and lets the user spend stored points to buy VIP time
 * for another user. initView binds the views, builds two dialogs and asks the presenter for
 * monthly data; results come back through success, keyed by a mark number. Looking up a user for
 * VIP goes through four steps in order: searchCharge, success mark 10003, which shows
 * chargeDialog, then confirmDialog, then vipCharge. The network reply comes back as an EventBus
 * event handled in onEvent. The point balance is kept in Preference under "key_agent_point" and is
 * read and decremented locally.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.WebActivity;
import com.fenrora.yiduiyuan.module.part1.activity.ChatRoomActivity;
import com.fenrora.yiduiyuan.module.part2.activity.UserDetailPageActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MonthPointResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.SoftInputManager;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.CustomDialog;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements UserView so that UserPresenter can deliver lookup and monthly results to success and
 * errors to failed.
 */
public class HNManagerActivity extends BaseActivity implements UserView {
    private TextView item_title_state;
    private TextView tv_exp1;
    private TextView tv_exp2;
    private TextView tv_exp3;
    private TextView tv_exp4;
    private TextView tv_exp5;
    private TextView tv_exp6;
    private TextView tv_exp7;
    private TextView tv_satisfy;

    private TextView tv_proxy1;
    /**
     * Input for the user-ID lookup that opens the profile dialog; the Enter key or tv_proxy11
     * triggers search.
     */
    private EditText tv_proxy2;


    /**
     * Input for the user-ID lookup that starts a VIP purchase; the Enter key or tv_proxy23
     * triggers searchCharge.
     */
    private EditText tv_proxy22;

    private TextView tv_proxy3;
    private TextView tv_proxy4;

    private TextView tv_proxy7;
    /**
     * Full-width track of the performance progress bar; its measured width is used to size
     * tv_proxy9.
     */
    private View tv_proxy8;
    /**
     * Filled part of the progress bar; success resizes its width to reflect the month's income.
     */
    private View tv_proxy9;


    private UserPresenter userPresenter;
    /**
     * Set from the monthly response; until it arrives, the item_tag222 click does nothing because
     * of its empty check.
     */
    private String ruleUrl;
    /**
     * Set from the monthly response and opened by the R.id.iv_wq click once it is non-empty.
     */
    private String wqUrl;
    private CustomDialog customDialog;

    /**
     * Second VIP step: shows the cost, the balance and the points left before the request is sent.
     */
    private AlertDialog confirmDialog;
    /**
     * First VIP step: shows the looked-up user and the 7 or 30 choice.
     */
    private AlertDialog chargeDialog;

    private View layout_point_left;
    private View layout_point_empty;
    private TextView dialog_id;
    private TextView dialog_point;
    private TextView dialog_point_total;
    private TextView dialog_point_left;
    private TextView dialog_point_charge;

    private ImageView item_icon;
    private TextView item_title;
    private TextView item_title_sub;
    private TextView btn_vip_7;
    private TextView btn_vip_30;
    private Button dialog_confirm;
    private TextView dialog_tip;
    private View dialog_charge_point;
    private View dialog_close;

    /**
     * Selected VIP option, only ever 7 or 30 in this class. It picks both the price (30 or 99
     * points) and the "vip7"/"vip30" charge type. It is read again when the success event arrives
     * to decide how much to deduct.
     */
    private int VipType;
    /**
     * User found by the last searchCharge; its uid becomes the VIP recipient. It stays set after
     * the dialogs close.
     */
    private MainPageResponse chargeResponse;

    @Override
    public void parseIntent() {
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_manager_hn;
    }

    @Override
    public void success(int mark, Object obj) {
        // Each mark value routes a result to one flow: 10002 comes from search, 10003 from
        // searchCharge, and 11000 carries the monthly dashboard data.
        switch (mark) {
            case 10002:
                if (obj instanceof MainPageResponse) {
                    MainPageResponse response = (MainPageResponse) obj;
                    response.setShowPlace(1);

                    // The first avatar entry is used when the list is non-empty; otherwise url
                    // stays null and the chat room gets null.
                    String url = null;
                    if (response.getAvatar() != null && response.getAvatar().size() > 0)
                        url = response.getAvatar().get(0);

                    // Copied into a final local so the anonymous click handler below can capture
                    // it.
                    String finalUrl = url;
                    customDialog.setDataAndEvent(response, new CustomDialog.OnClickEvent() {
                        @Override
                        public void onConfirm(Object obj) {
                            if (obj instanceof CustomEvent) {
                                CustomEvent event = (CustomEvent) obj;
                                // Event type 17000 opens a chat room with the found user; 17002
                                // opens a user detail page using the event's content.
                                switch (event.getType()) {
                                    case 17000:
                                        ChatRoomActivity.startActivity(HNManagerActivity.this, response.getUid(), response.getNickName(), finalUrl, response.getGender(), response.getHeadType());
                                        break;
                                    case 17002:
                                        UserDetailPageActivity.startActivity(HNManagerActivity.this, event.getContent());
                                        break;
                                }
                            }
                        }
                    });
                }
                break;
            case 10003:
                if (obj instanceof MainPageResponse) {
                    MainPageResponse response = (MainPageResponse) obj;

                    // Kept so that the dialog_confirm handler and chargeConfirm know whom the VIP
                    // is for.
                    chargeResponse = response;
                    String url = null;
                    if (response.getAvatar() != null && response.getAvatar().size() > 0)
                        url = response.getAvatar().get(0);

                    // Full URLs are used as given; a bare path gets the CDN avatar prefix. With no
                    // avatar, gender 2 shows the girl placeholder and any other value shows the
                    // boy one.
                    if (FormatUtil.isNotEmpty(url)) {
                        if (url.startsWith("http")) {
                            ImageUtil.showImg(this, url, item_icon, true);
                        } else {
                            ImageUtil.showImg(this, "https://a-cdn.example/user/avatar/v1/" + url, item_icon, true);
                        }
                    } else {
                        if (response.getGender() == 2) {
                            ImageUtil.showImg(this, R.drawable.default_girl, item_icon, true);
                        } else {
                            ImageUtil.showImg(this, R.drawable.default_boy, item_icon, true);
                        }
                    }

                    item_title.setText(response.getNickName());
                    item_title_sub.setText(String.format("ID:%s", response.getUid()));
                    // The balance comes from the locally stored point count, not from the
                    // response, so it reflects deductions made in onEvent.
                    dialog_tip.setText(String.format("当前点数：%s", Preference.getInt(this, "key_agent_point")));
                    // Showing this dialog is the only entry to the VIP flow, so a VIP purchase
                    // always begins with a successful 10003 lookup.
                    chargeDialog.show();

                }
                break;
            case 11000:
                if (obj instanceof MonthPointResponse) {
                    MonthPointResponse response = (MonthPointResponse) obj;
                    // The stored day count is shown plus one, so a value of 0 displays as day 1.
                    tv_exp1.setText(Html.fromHtml("成为红娘 <font color='#FF5E87'>" + (response.getDays() + 1) + "</font> 天"));
                    tv_exp2.setText(Html.fromHtml("本月主持相亲 <font color='#FF5E87'>" + response.getMonthCount() + "</font> 场，共 <font color='#FF5E87'>" + response.getMonthTime() + "</font> 分钟"));
                    // Lifetime hosting totals are read from Preference, not from this response.
                    tv_exp3.setText(Html.fromHtml("累计主持相亲 <font color='#FF5E87'>" + Preference.getInt(this, "key_host_count") + "</font> 场，共 <font color='#FF5E87'>" + Preference.getInt(this, "key_host_time") + "</font> 分钟"));
                    tv_exp4.setText(Html.fromHtml("房间累计消费 <font color='#FF5E87'>" + response.getRoomConsume() + "</font> 爱心"));
                    tv_exp6.setText(Html.fromHtml("本月业绩 <font color='#FF5E87'>" + response.getMonthIncome() + "</font> 元"));
                    tv_exp7.setText(Html.fromHtml("本月非诚勿扰积分 <font color='#FF5E87'>" + response.getFifthScore() + "</font> 分"));

                    tv_satisfy.setText(String.format("本月满意度 %s", response.getSatisfy()));

                    // A non-empty punishment text is shown in red as the status; otherwise a green
                    // normal label is shown.
                    if (FormatUtil.isNotEmpty(response.getPunish())) {
                        item_title_state.setText(Html.fromHtml("当前状态：<font color='#FF3B30'>" + response.getPunish() + "</font>"));
                    } else {
                        item_title_state.setText(Html.fromHtml("当前状态：<font color='#27D4A0'>正常</font>"));
                    }

                    ruleUrl = response.getPunishUrl();
                    wqUrl = response.getMaintainRightUrl();

                    tv_proxy1.setText(Html.fromHtml("当前点数：<font color='#FF5E87'>" + Preference.getInt(this, "key_agent_point") + "</font>"));
                    dialog_tip.setText(String.format("当前点数：%s", Preference.getInt(this, "key_agent_point")));

                    // One income value feeds both labels and the progress bar and tier text below.
                    int income = response.getPointAmount();
                    tv_proxy3.setText(Html.fromHtml("本月业绩：<font color='#FF5E87'>" + income + "</font>"));
                    tv_proxy7.setText(String.format("%s", income));

                    // the progress track is split into six equal segments, one per performance tier
                    float temp = tv_proxy8.getMeasuredWidth() / 6f;

                    // tips is the amount still needed to reach the next tier. temp2 is the current
                    // rebate rate and temp1 is the next one; the top tier leaves tips at 0 and
                    // temp1 null.
                    int tips = 0;
                    String temp1 = null;
                    String temp2 = null;

                    tv_proxy9.setVisibility(View.VISIBLE);
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tv_proxy9.getLayoutParams();
                    // The filled bar is fixed at 4dp high whatever the layout sets.
                    params.height = FormatUtil.Dp2Px(this, 4);

                    // Tier boundaries are 5000, 10000, 20000, 50000 and 100000. Each tier fills
                    // one sixth of the track in proportion to how far income has moved through
                    // that tier's range. Example with a 600px track (segment 100): income 7500
                    // gives 2500/5000*100 + 100 = 150px, with tips 2500 and the rate going from 3%
                    // to 5%.
                    if (income < 5000) {
                        temp2 = "0%";
                        tips = 5000 - income;
                        temp1 = "3%";
                        if (income == 0) {
                            // Zero income hides the bar instead of giving it zero width; the width
                            // is set to 1.
                            params.width = 1;
                            tv_proxy9.setVisibility(View.INVISIBLE);
                        } else {
                            params.width = (int) (income * 1f / 5000 * temp);
                        }
                    } else if (income < 10000) {
                        temp2 = "3%";
                        tips = 10000 - income;
                        temp1 = "5%";
                        params.width = (int) ((income - 5000) * 1f / 5000 * temp + temp * 1);
                    } else if (income < 20000) {
                        temp2 = "5%";
                        tips = 20000 - income;
                        temp1 = "8%";
                        params.width = (int) ((income - 10000) * 1f / 10000 * temp + temp * 2);
                    } else if (income < 50000) {
                        temp2 = "8%";
                        tips = 50000 - income;
                        temp1 = "10%";
                        params.width = (int) ((income - 20000) * 1f / 30000 * temp + temp * 3);
                    } else if (income < 100000) {
                        temp2 = "10%";
                        tips = 100000 - income;
                        temp1 = "15%";
                        params.width = (int) ((income - 50000) * 1f / 50000 * temp + temp * 4);
                    } else {
                        temp2 = "15%";
                        // Past 100000 the last segment fills over a further 100000, and Math.min
                        // caps it. Income 150000 gives 50000/100000*100 + 500 = 550px; 200000 or
                        // more fills the whole 600px track.
                        params.width = (int) (Math.min(income - 100000, 100000) * 1f / 100000 * temp + temp * 5);
                    }

                    // The new width takes effect only once the params are set back on the view.
                    tv_proxy9.setLayoutParams(params);

                    // At the top tier there is no next rate to reach, so only the 15% rebate is
                    // shown.
                    if ("15%".equals(temp2)) {
                        tv_proxy4.setText(Html.fromHtml("月底可获得额外返点 <font color='#FF5E87'>15% </font>"));
                    } else {
                        tv_proxy4.setText(Html.fromHtml("月底可获得额外返点 <font color='#FF5E87'>" + temp2 + " </font>，再充 <font color='#FF5E87'>" + tips + " </font>点，月底可额外获得返点：<font color='#FF5E87'>" + temp1 + " </font>"));
                    }
                }
                break;
        }
    }

    @Override
    public void failed(String error) {
        // Errors from the presenter are only toasted; no view state is reset.
        ToastUtil.show(this, error);
    }

    @Override
    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        // The argument is ignored and false is always passed to the base class.
        super.setFitsSystemWindows(false);
    }

    private void chargeConfirm() {
        // The empty-balance layout, made visible by the dialog_confirm handler when points would
        // go negative, is the only check against overspending here. Example: balance 80 on the 30
        // option gives 80 - 99 = -19, so this toast is shown and nothing is sent.
        if (layout_point_empty.getVisibility() == View.VISIBLE) {
            ToastUtil.show(this, "点数不足");
            return;
        }

        // Without a looked-up user, confirmDialog stays open and no request is made.
        if (chargeResponse != null) {
            confirmDialog.dismiss();
            // VipType 7 sends chargeType "vip7" and VipType 30 sends "vip30".
            vipCharge(String.format("vip%s", VipType), chargeResponse.getUid());
        }
    }

    @Override
    public void initView() {
        // Registered here and unregistered in onDestroy, so onEvent gets events only while the
        // activity exists.
        EventBus.getDefault().register(this);
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        customDialog = new CustomDialog(this);

        item_title_state = findViewById(R.id.item_title_state);
        findViewById(R.id.iv_wq).setOnClickListener(view -> {
            if (FormatUtil.isNotEmpty(wqUrl)) {
                WebActivity.startActivity(HNManagerActivity.this, wqUrl);
            }
        });

        // Inflated without a parent because the view is handed to an AlertDialog below.
        View chargeCheck = LayoutInflater.from(this).inflate(R.layout.dialog_charge_vip_check, null);
        dialog_id = chargeCheck.findViewById(R.id.dialog_id);
        dialog_point = chargeCheck.findViewById(R.id.dialog_point);
        dialog_point_total = chargeCheck.findViewById(R.id.dialog_point_total);
        dialog_point_left = chargeCheck.findViewById(R.id.dialog_point_left);
        dialog_point_charge = chargeCheck.findViewById(R.id.dialog_point_charge);
        layout_point_left = chargeCheck.findViewById(R.id.layout_point_left);
        layout_point_empty = chargeCheck.findViewById(R.id.layout_point_empty);

        View chargeCancel = chargeCheck.findViewById(R.id.dialog_cancel);
        View chargeConfirm = chargeCheck.findViewById(R.id.dialog_confirm);


        chargeCancel.setOnClickListener(view -> {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
        });

        chargeConfirm.setOnClickListener(view -> chargeConfirm());

        // Built once and reused; later shows refill its views in the dialog_confirm handler.
        confirmDialog = new AlertDialog.Builder(this).setView(chargeCheck).create();

        View chargeVip = LayoutInflater.from(this).inflate(R.layout.dialog_vip_charge, null);
        item_icon = chargeVip.findViewById(R.id.item_icon);
        item_title = chargeVip.findViewById(R.id.item_title);
        item_title_sub = chargeVip.findViewById(R.id.item_title_sub);

        btn_vip_7 = chargeVip.findViewById(R.id.btn_vip_7);
        btn_vip_30 = chargeVip.findViewById(R.id.btn_vip_30);

        dialog_confirm = chargeVip.findViewById(R.id.dialog_confirm);
        dialog_tip = chargeVip.findViewById(R.id.dialog_tip);
        dialog_charge_point = chargeVip.findViewById(R.id.dialog_charge_point);
        dialog_close = chargeVip.findViewById(R.id.dialog_close);

        dialog_close.setOnClickListener(view -> chargeDialog.dismiss());
        dialog_charge_point.setOnClickListener(view -> {
            UserPointActivity.startActivity(HNManagerActivity.this);
        });

        // Starts at 30, so confirming without tapping either button buys the 99-point option.
        VipType = 30;
        btn_vip_7.setOnClickListener(view -> {
            btn_vip_7.setBackgroundResource(R.drawable.bg_vip_selected);
            btn_vip_30.setBackgroundResource(R.drawable.bg_vip_unselected);

            // The 30 and 99 prices on these labels match the deductions in the dialog_confirm
            // handler and in onEvent's 23002 case, so a price change must be made in all three
            // places.
            dialog_confirm.setText(String.format("立即开通(%s点)", 30));
            VipType = 7;
        });

        btn_vip_30.setOnClickListener(view -> {
            btn_vip_7.setBackgroundResource(R.drawable.bg_vip_unselected);
            btn_vip_30.setBackgroundResource(R.drawable.bg_vip_selected);

            dialog_confirm.setText(String.format("立即开通(%s点)", 99));
            VipType = 30;
        });

        // Moves from the choice dialog to the confirmation dialog and works out the remaining
        // balance. Example: balance 150 on option 7 gives 150 - 30 = 120 left; on option 30 it
        // gives 51.
        dialog_confirm.setOnClickListener(view -> {
            chargeDialog.dismiss();
            if (chargeResponse != null) {
                dialog_id.setText(chargeResponse.getUid());
            }

            // Cleared first so the default case, which cannot happen with VipType only 7 or 30,
            // leaves the cost blank and the balance 0.
            dialog_point.setText("");
            int total = Preference.getInt(this, "key_agent_point");
            dialog_point_total.setText(String.format("%s", total));

            switch (VipType) {
                case 7:
                    dialog_point.setText("30");
                    total -= 30;
                    break;
                case 30:
                    dialog_point.setText("99");
                    total -= 99;
                    break;
                default:
                    total = 0;
                    break;
            }

            // Shows VipType itself (7 or 30), not the price.
            dialog_point_charge.setText(String.format("%s", VipType));

            // A negative result only switches which layout is visible; chargeConfirm reads that
            // visibility to block the request.
            if (total < 0) {
                layout_point_empty.setVisibility(View.VISIBLE);
                layout_point_left.setVisibility(View.GONE);
            } else {
                layout_point_left.setVisibility(View.VISIBLE);
                layout_point_empty.setVisibility(View.GONE);

                dialog_point_left.setText(String.format("%s", total));
            }

            confirmDialog.show();
        });

        chargeDialog = new AlertDialog.Builder(this).setView(chargeVip).create();

        ImageView iv_dt = findViewById(R.id.item_tag2);
        ImageView iv_wq = findViewById(R.id.item_tag222);

        ImageUtil.showImg(this, R.drawable.banner_hn_tag1, iv_dt, false);
        ImageUtil.showImg(this, R.drawable.banner_hn_tag2, iv_wq, false);

        View charge_self = findViewById(R.id.tv_charge_self);
        View charge_other = findViewById(R.id.tv_charge_other);

        iv_dt.setOnClickListener(view -> {
            HNInviteActivity.startActivity(HNManagerActivity.this);
        });

        // This local iv_wq is item_tag222 and opens ruleUrl. It is a different view from
        // R.id.iv_wq, which opens wqUrl.
        iv_wq.setOnClickListener(view -> {
            if (FormatUtil.isNotEmpty(ruleUrl)) {
                WebActivity.startActivity(HNManagerActivity.this, ruleUrl);
            }
        });

        // Both charge buttons open the same web page, told apart by the type query value.
        charge_self.setOnClickListener(view -> {
            WebActivity.startActivity(HNManagerActivity.this, "https://stage.example/activity/index.html?type=chargePoint");
        });

        charge_other.setOnClickListener(view -> {
            WebActivity.startActivity(HNManagerActivity.this, "https://stage.example/activity/index.html?type=chargeHeart");
        });

        tv_exp1 = findViewById(R.id.tv_exp1);
        tv_exp2 = findViewById(R.id.tv_exp2);
        tv_exp3 = findViewById(R.id.tv_exp3);
        tv_exp4 = findViewById(R.id.tv_exp4);
        tv_exp5 = findViewById(R.id.tv_exp5);
        tv_exp6 = findViewById(R.id.tv_exp6);
        tv_exp7 = findViewById(R.id.tv_exp7);

        tv_satisfy = findViewById(R.id.tv_satisfy);

        tv_proxy1 = findViewById(R.id.tv_proxy1);
        tv_proxy2 = findViewById(R.id.tv_proxy2);

        // Separate input from tv_proxy2; each has its own search path and request mark.
        tv_proxy22 = findViewById(R.id.tv_proxy22);

        tv_proxy3 = findViewById(R.id.tv_proxy3);
        tv_proxy4 = findViewById(R.id.tv_proxy4);

        View tv_proxy5 = findViewById(R.id.tv_proxy5);
        View tv_proxy6 = findViewById(R.id.tv_proxy6);

        tv_proxy7 = findViewById(R.id.tv_proxy7);
        tv_proxy8 = findViewById(R.id.tv_proxy8);
        tv_proxy9 = findViewById(R.id.tv_proxy9);

        View tv_proxy11 = findViewById(R.id.tv_proxy11);
        View tv_proxy23 = findViewById(R.id.tv_proxy23);

        tv_proxy2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Matching only ACTION_DOWN runs the search once per Enter press; returning true
                // consumes that key-down.
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    search();
                    return true;
                }
                return false;
            }
        });

        tv_proxy22.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    searchCharge();
                    return true;
                }
                return false;
            }
        });

        tv_exp5.setOnClickListener(view -> LevelUpToDDActivity.startActivity(HNManagerActivity.this));
        tv_proxy5.setOnClickListener(view -> UserPointActivity.startActivity(HNManagerActivity.this));
        tv_proxy6.setOnClickListener(view -> PointRecordActivity.startActivity(HNManagerActivity.this));

        tv_proxy11.setOnClickListener(view -> {
            search();
        });

        tv_proxy23.setOnClickListener(view -> {
            searchCharge();
        });

        // The LevelUpToDD entry is shown only to users whose stored role is 1.
        if (Preference.getInt(this, "userRole") == 1) {
            tv_exp5.setVisibility(View.VISIBLE);
        } else {
            tv_exp5.setVisibility(View.GONE);
        }

        View layout_header = findViewById(R.id.layout_header);
        ImageView header_back = findViewById(R.id.header_back);
        TextView header_title = findViewById(R.id.header_title);

        layout_header.setBackgroundResource(R.drawable.bg_header_new);
        header_back.setOnClickListener(view -> onBackPressed());
        header_title.setText("红娘后台");

        // These locals hide the fields of the same names; those fields belong to the VIP dialog,
        // while these show the signed-in user's own header.
        ImageView item_icon = findViewById(R.id.item_icon);
        ImageView item_icon_hn = findViewById(R.id.item_icon_hn);
        TextView item_title = findViewById(R.id.item_title);
        TextView item_title_sub = findViewById(R.id.item_title_sub);

        // Roles 1 to 3 get a badge, and role 1 also depends on gender. Any other role leaves the
        // layout's default image.
        switch (Preference.getInt(this, "userRole")) {
            case 1:
                if (Preference.getInt(this, "userGender") == 2) {
                    item_icon_hn.setImageResource(R.drawable.icon_hn_new);
                } else {
                    item_icon_hn.setImageResource(R.drawable.icon_yl_new);
                }
                break;
            case 2:
                item_icon_hn.setImageResource(R.drawable.icon_dd_new);
                break;
            case 3:
                item_icon_hn.setImageResource(R.drawable.icon_jdd_new);
                break;
        }


        String url = Preference.getString(this, "avatar");
        if (FormatUtil.isNotEmpty(url)) {
            if (url.startsWith("http")) {
                ImageUtil.showImg(this, url, item_icon, true);
            } else {
                ImageUtil.showImg(this, "https://a-cdn.example/user/avatar/v1/" + url, item_icon, true);
            }
        } else {
            if (Preference.getInt(this, "userGender") == 2) {
                ImageUtil.showImg(this, R.drawable.default_girl, item_icon, true);
            } else {
                ImageUtil.showImg(this, R.drawable.default_boy, item_icon, true);
            }
        }

        item_title.setText(Preference.getString(this, "userName"));
        item_title_sub.setText(String.format("ID:%s", Preference.getString(this, "userId")));

        // Called last so that every view success writes to is already bound when the monthly
        // result arrives.
        userPresenter.getMonthPoint();
    }

    private void search() {
        // The keyboard is hidden before validating, so it closes even when the input is rejected.
        SoftInputManager.hideSoftInput(this, tv_proxy2);

        String temp = tv_proxy2.getText().toString();
        if (FormatUtil.isEmpty(temp)) {
            ToastUtil.show(this, "请输入用户ID");
            return;
        }

        // Looking up one's own ID is refused here, but searchCharge has no such check.
        if (temp.equals(Preference.getString(this, "userId"))) {
            ToastUtil.show(this, "不能搜索自己哦");
            return;
        }

        // The field is cleared before the request, so a failed lookup needs the ID typed again.
        tv_proxy2.setText("");
        userPresenter.getMainPage(temp, 10002);
    }

    private void searchCharge() {
        SoftInputManager.hideSoftInput(this, tv_proxy22);
        String temp = tv_proxy22.getText().toString();

        if (FormatUtil.isEmpty(temp)) {
            ToastUtil.show(this, "请输入用户ID");
            return;
        }

        tv_proxy22.setText("");
        userPresenter.getMainPage(temp, 10003);
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached first so that late results no longer reach this view.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * ThreadMode.MAIN delivers on the Android main thread, so the Pomelo callback's posted event
     * can update views here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            case 9997:
                // alertDialog is not declared in this class; these two cases only show or dismiss
                // it, and the checks avoid a repeated show or dismiss.
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
                break;
            case 20000:
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                break;
            // The local balance is lowered by the same 30 or 99 charged, using VipType at the time
            // the event arrives. Only tv_proxy1 is refreshed; the stored value is what later
            // dialogs read.
            case 23002:
                ToastUtil.show(this, "VIP代充成功");
                int left = Preference.getInt(this, "key_agent_point");
                switch (VipType) {
                    case 7:
                        left -= 30;
                        Preference.saveInt(this, "key_agent_point", left);
                        break;
                    case 30:
                        left -= 99;
                        Preference.saveInt(this, "key_agent_point", left);
                        break;
                }
                tv_proxy1.setText(Html.fromHtml("当前点数：<font color='#FF5E87'>" + Preference.getInt(this, "key_agent_point") + "</font>"));
                break;
        }
    }

    /**
     * Sends the VIP purchase over the Pomelo client and reports the outcome as EventBus events,
     * not return values.
     */
    private void vipCharge(String chargeType, String chargeUid) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("chargeType", chargeType);
            jsonObject.put("chargeUid", chargeUid);

            XQApplication.getClient(this).request("hall.hallHandler.vipCharge", jsonObject.toString(), new OnDataHandler() {
                @Override
                public void onData(PomeloMessage.Message message) {
                    // The reply body is turned back into JSON text and read into BaseResponse with
                    // Gson.
                    BaseResponse response = new Gson().fromJson(message.getBodyJson().toString(), BaseResponse.class);
                    // Success needs both error 0 and code 200; anything else posts event 15002
                    // with text from ParseErrorUtil.
                    if (response.getError() == 0 && response.getCode() == 200) {
                        EventBus.getDefault().post(new CustomEvent(23002));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(response.getError())));
                    }
                }
            });
        } catch (Exception e) {
            ToastUtil.show(this, "VIP代充失败");
        }
    }

    /**
     * No extras are added, which fits the empty parseIntent; all data is loaded in initView.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, HNManagerActivity.class);
        context.startActivity(intent);
    }
}
