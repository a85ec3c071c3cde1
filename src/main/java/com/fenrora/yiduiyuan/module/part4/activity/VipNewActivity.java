/*
 * Shows a choice between a 7-day and a 30-day VIP plan and hands the chosen plan to the payment
 * screen. initView attaches the presenter, registers with EventBus, wires the two plan tabs and
 * the confirm button, and fills both plan cards with the stored avatar and user name. Tapping a
 * tab swaps the visible card and the intro image, and records the plan in VipType. It then uses
 * stored preferences to show that plan's expiry date or its empty state. Confirm reads VipType to
 * launch payment, event 21002 closes the screen, and onDestroy undoes the registrations made in
 * initView.
 */
package com.fenrora.yiduiyuan.module.part4.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.module.common.PayVipActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipNewActivity extends BaseActivity implements View.OnClickListener, UserView {

    private UserPresenter userPresenter;
    private View btn_vip_7, btn_vip_30;
    private View layout_vip_7, layout_vip_30;
    private ImageView iv_vip_introduce;
    private View layout_vip_7_empty, layout_vip_30_empty;
    private View layout_vip_7_not_empty, layout_vip_30_not_empty;
    private TextView vip30_title, vip30_title_sub;
    private ImageView vip30_icon;
    private TextView vip7_title, vip7_title_sub;
    private ImageView vip7_icon;
    private Button btn_confirm;
    /**
     * Selected plan length in days; the confirm branch acts only on 7 or 30, and initView starts
     * it at 30.
     */
    private int VipType;
    private boolean inited;

    /**
     * Launcher with no extras, which is why parseIntent has nothing to read.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, VipNewActivity.class));
    }

    @Override
    protected void setFitsSystemWindows(boolean bUseThemeStatusBarColor) {
        // The argument is ignored and false is passed to the base class in every case.
        super.setFitsSystemWindows(false);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_vip_new;
    }

    @Override
    public void parseIntent() {

    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        // Must stay paired with the unregister in onDestroy; without this registration onEvent
        // never receives event 21002.
        EventBus.getDefault().register(this);

        ImageView back = (ImageView) findViewById(R.id.header_back);
        TextView title = (TextView) findViewById(R.id.header_title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        title.setText("VIP会员");
        btn_vip_7 = findViewById(R.id.btn_vip_7);
        btn_vip_30 = findViewById(R.id.btn_vip_30);
        layout_vip_7 = findViewById(R.id.layout_vip_7);
        layout_vip_30 = findViewById(R.id.layout_vip_30);
        iv_vip_introduce = (ImageView) findViewById(R.id.iv_vip_introduce);
        layout_vip_7_empty = findViewById(R.id.layout_vip_7_empty);
        layout_vip_30_empty = findViewById(R.id.layout_vip_30_empty);
        layout_vip_7_not_empty = findViewById(R.id.layout_vip_7_not_empty);
        layout_vip_30_not_empty = findViewById(R.id.layout_vip_30_not_empty);
        vip30_icon = (ImageView) findViewById(R.id.vip30_icon);
        vip30_title = (TextView) findViewById(R.id.vip30_title);
        vip30_title_sub = (TextView) findViewById(R.id.vip30_title_sub);
        vip7_icon = (ImageView) findViewById(R.id.vip7_icon);
        vip7_title = (TextView) findViewById(R.id.vip7_title);
        vip7_title_sub = (TextView) findViewById(R.id.vip7_title_sub);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_vip_7.setOnClickListener(this);
        btn_vip_30.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

        // A stored avatar starting with "http" is loaded as a full URL; any other non-empty value
        // is appended to the fixed avatar base URL, e.g. "a.png" becomes base + "a.png".
        String avatar = Preference.getString(this, "avatar");
        if (FormatUtil.isNotEmpty(avatar)) {
            if (avatar.startsWith("http")) {
                ImageUtil.showImg(this, avatar, vip7_icon, true);
                ImageUtil.showImg(this, avatar, vip30_icon, true);
            } else {
                ImageUtil.showImg(this,
                                  "https://cdn.example/user/avatar/v1/" + avatar,
                                  vip7_icon,
                                  true);
                ImageUtil.showImg(this,
                                  "https://cdn.example/user/avatar/v1/" + avatar,
                                  vip30_icon,
                                  true);
            }
        } else {
            //设置用户默认头像
            int gender = Preference.getInt(this, "userGender");
            // Only a stored gender of 2 picks the girl drawable; every other value picks the boy
            // drawable.
            if (gender == 2) {
                //女
                ImageUtil.showImg(this, R.drawable.default_girl, vip7_icon, true);
                ImageUtil.showImg(this, R.drawable.default_girl, vip30_icon, true);
            } else {
                ImageUtil.showImg(this, R.drawable.default_boy, vip7_icon, true);
                ImageUtil.showImg(this, R.drawable.default_boy, vip30_icon, true);
            }
        }
        // Both cards are filled up front, so switching tabs later needs no reload of the name or
        // avatar.
        vip7_title.setText(Preference.getString(this, "userName"));
        vip30_title.setText(Preference.getString(this, "userName"));

        // Confirm pressed before any tab is tapped therefore opens the 30-day payment.
        VipType = 30;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_vip_7:
                btn_vip_7.setBackgroundResource(R.drawable.bg_vip_selected);
                btn_vip_30.setBackgroundResource(R.drawable.bg_vip_unselected);

                layout_vip_7.setVisibility(View.VISIBLE);
                layout_vip_30.setVisibility(View.GONE);
                // Each tab loads its own intro image into the shared iv_vip_introduce, replacing
                // whatever the other tab showed.
                ImageUtil.showImg(this,
                                  "https://cdn.example/pic/bg/xq_VIPdes_m3.png",
                                  iv_vip_introduce,
                                  false);
                VipType = 7;
                // Preferences are re-read on every tap, so a membership stored elsewhere shows up
                // the next time this tab is selected.
                checkVip7();
                break;
            case R.id.btn_vip_30:
                btn_vip_7.setBackgroundResource(R.drawable.bg_vip_unselected);
                btn_vip_30.setBackgroundResource(R.drawable.bg_vip_selected);

                layout_vip_7.setVisibility(View.GONE);
                layout_vip_30.setVisibility(View.VISIBLE);
                ImageUtil.showImg(this,
                                  "https://cdn.example/pic/bg/xq_VIPdes_n3.png",
                                  iv_vip_introduce,
                                  false);
                VipType = 30;
                checkVip30();
                break;
            case R.id.btn_confirm:
                if (VipType == 7) {
                    // Plan code, price string and day count are passed as literals; a price change
                    // means editing these arguments.
                    PayVipActivity.startActivity(this, "vip7", "30.00", 7);
                } else if (VipType == 30) {
                    PayVipActivity.startActivity(this, "vip30", "99.00", 30);
                }
                break;
        }
    }

    @Override
    public void success(int type, Object o) {

    }

    @Override
    public void failed(String message) {
        // Presenter failures only surface as a toast of the given message.
        ToastUtil.show(this, message);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void checkVip7() {
        String vip_tag = Preference.getString(this, "key_vip_tag");
        // Only a stored tag equal to "vip7" counts as active here, so a "vip30" member sees the
        // 7-day card in its empty state.
        if (FormatUtil.isNotEmpty(vip_tag) && "vip7".equals(vip_tag)) {
            //有效期
            layout_vip_7_not_empty.setVisibility(View.VISIBLE);
            layout_vip_7_empty.setVisibility(View.GONE);
            // The stored key_vip_time is formatted by FormatUtil.formatTime2 and followed by "到期"
            // to form the expiry line.
            vip7_title_sub.setText(String.format("%s到期",
                                                 FormatUtil.formatTime2(Preference.getLong(this,
                                                                                           "key_vip_time"))));
        } else {
            layout_vip_7_not_empty.setVisibility(View.GONE);
            layout_vip_7_empty.setVisibility(View.VISIBLE);
        }
    }

    private void checkVip30() {
        String vip_tag = Preference.getString(this, "key_vip_tag");
        // Same rule as checkVip7, matching the tag "vip30" and filling the 30-day card.
        if (FormatUtil.isNotEmpty(vip_tag) && "vip30".equals(vip_tag)) {
            //有效期
            layout_vip_30_not_empty.setVisibility(View.VISIBLE);
            layout_vip_30_empty.setVisibility(View.GONE);
            vip30_title_sub.setText(String.format("%s到期",
                                                  FormatUtil.formatTime2(Preference.getLong(this,
                                                                                            "key_vip_time"))));
        } else {
            layout_vip_30_not_empty.setVisibility(View.GONE);
            layout_vip_30_empty.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        // Event 21002 closes this screen; WalletRewardActivity reloads its reward list on the same
        // event.
        if (event.getType() == 21002) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Both releases happen before super.onDestroy, mirroring the attach and register calls in
        // initView.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
