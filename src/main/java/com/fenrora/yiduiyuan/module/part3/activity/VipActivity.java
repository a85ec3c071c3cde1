/*
 * Shows a two-tab VIP membership screen, one tab for the 7-day plan and one for the 30-day plan,
 * with the user's cached avatar and name, and opens the payment screen for the chosen plan. Tab
 * clicks go through onClick, which swaps the tab backgrounds and the visible layouts, sets VipType
 * and calls checkVip7 or checkVip30. Those checks use the stored VIP tag to show either the expiry
 * date or the not-subscribed layout. VipType is the shared state that the confirm button reads to
 * pick the plan passed to PayVipActivity. The checks run again on each CustomEvent of type 23001
 * received through EventBus and on every resume after the first.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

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

/***
 *  VIPactivity
 */

public class VipActivity extends BaseActivity implements View.OnClickListener, UserView {

    /**
     * Tab requested by the caller, read from the "position" extra; -1 when absent, which leaves
     * the tab chosen from the stored VIP tag.
     */
    private int position;
    private View btn_vip_7;
    private View btn_vip_30;
    /**
     * Selected plan in days, 7 or 30, written by the tab clicks and read by the confirm button;
     * initView always clicks a tab, so it is set before the user can confirm.
     */
    private int VipType;
    private Button btn_confirm;
    private View layout_vip_7;
    private View layout_vip_30;
    private ImageView iv_vip_introduce;
    private View layout_vip_7_empty;
    private View layout_vip_30_empty;
    private View layout_vip_7_not_empty;
    private View layout_vip_30_not_empty;
    private UserPresenter userPresenter;
    private ImageView vip30_icon;
    private TextView vip30_title;
    private TextView vip30_title_sub;
    private ImageView vip7_icon;
    private TextView vip7_title;
    private TextView vip7_title_sub;
    /**
     * False until the first onResume, so only the resumes after it re-run the membership checks.
     */
    private boolean inited;

    /**
     * Sends no position extra, so parseIntent yields -1 and the tab follows the stored VIP tag.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, VipActivity.class));
    }

    //Be accessed by position (0: 7-day tab, 1: 30-day tab)
    public static void startActivity(Context context, int position) {
        Intent intent = new Intent(context, VipActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * Ignores the requested value and always passes false to the base class.
     */
    @Override
    protected void setFitsSystemWindows(boolean fits) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public void initView() {
        // The presenter attach and the EventBus registration are paired with detachView and
        // unregister in onDestroy.
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        EventBus.getDefault().register(this);
        //header
        ImageView headerBack = findViewById(R.id.header_back);
        TextView headerTitle = findViewById(R.id.header_title);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        headerTitle.setText("VIP会员");
        btn_vip_7 = findViewById(R.id.btn_vip_7);
        btn_vip_30 = findViewById(R.id.btn_vip_30);
        layout_vip_7 = findViewById(R.id.layout_vip_7);
        layout_vip_30 = findViewById(R.id.layout_vip_30);
        iv_vip_introduce = findViewById(R.id.iv_vip_introduce);
        layout_vip_7_empty = findViewById(R.id.layout_vip_7_empty);
        layout_vip_30_empty = findViewById(R.id.layout_vip_30_empty);
        layout_vip_7_not_empty = findViewById(R.id.layout_vip_7_not_empty);
        layout_vip_30_not_empty = findViewById(R.id.layout_vip_30_not_empty);
        vip30_icon = findViewById(R.id.vip30_icon);
        vip30_title = findViewById(R.id.vip30_title);
        vip30_title_sub = findViewById(R.id.vip30_title_sub);
        vip7_icon = findViewById(R.id.vip7_icon);
        vip7_title = findViewById(R.id.vip7_title);
        vip7_title_sub = findViewById(R.id.vip7_title_sub);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_vip_7.setOnClickListener(this);
        btn_vip_30.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        // A stored avatar that starts with "http" is loaded as is; any other non-empty value is
        // treated as a file name and appended to the CDN avatar path. An empty avatar falls back
        // to a default drawable, the girl image when userGender is 2 and the boy image otherwise.
        String avatar = Preference.getString(this, "avatar");
        if (FormatUtil.isNotEmpty(avatar)) {
            if (avatar.startsWith("http")) {
                ImageUtil.showImg(this, avatar, vip7_icon, true);
                ImageUtil.showImg(this, avatar, vip30_icon, true);
            } else {
                ImageUtil.showImg(this, "https://a-cdn.cdn-host.example/user/avatar/v1/" + avatar, vip7_icon, true);
                ImageUtil.showImg(this, "https://a-cdn.cdn-host.example/user/avatar/v1/" + avatar, vip30_icon, true);
            }
        } else {
            if (Preference.getInt(this, "userGender") == 2) {
                ImageUtil.showImg(this, R.drawable.default_girl, vip7_icon, true);
                ImageUtil.showImg(this, R.drawable.default_girl, vip30_icon, true);
            } else {
                ImageUtil.showImg(this, R.drawable.default_boy, vip7_icon, true);
                ImageUtil.showImg(this, R.drawable.default_boy, vip30_icon, true);
            }

        }
        vip7_title.setText(Preference.getString(this, "userName"));
        vip30_title.setText(Preference.getString(this, "userName"));
        // performClick runs onClick at once, so the stored tag preselects its own tab and sets
        // VipType before the renewal label is applied; an empty or unknown tag selects the 30-day
        // tab.
        String vipTag = Preference.getString(this, "key_vip_tag");
        if (FormatUtil.isNotEmpty(vipTag)) {
            switch (vipTag) {
                case "vip30":
                    VipType = 30;
                    btn_vip_30.performClick();
                    btn_confirm.setText("立即续费");
                    break;
                case "vip7":
                    VipType = 7;
                    btn_vip_7.performClick();
                    btn_confirm.setText("立即续费");
                    break;
                default:
                    btn_vip_30.performClick();
            }
        } else {
            btn_vip_30.performClick();
        }
        // Runs after the tag-based choice, so position 0 or 1 overrides it, and any other value,
        // such as -1, keeps it. Example: a stored tag of vip30 with position 0 ends on the 7-day
        // tab.
        switch (position) {
            case 0:
                btn_vip_7.performClick();
                break;
            case 1:
                btn_vip_30.performClick();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The two tab cases mirror each other: each highlights its own button, shows only its own
        // plan layout, loads its own introduction image and refreshes its membership state.
        switch (v.getId()) {
            case R.id.btn_vip_7:
                btn_vip_7.setBackgroundResource(R.drawable.bg_vip_selected);
                btn_vip_30.setBackgroundResource(R.drawable.bg_vip_unselected);
                layout_vip_7.setVisibility(View.VISIBLE);
                layout_vip_30.setVisibility(View.GONE);
                ImageUtil.showImg(this, "https://a-cdn.cdn-host.example/pic/bg/xq_VIPdes_m3.png", iv_vip_introduce, false);
                VipType = 7;
                checkVip7();
                break;
            case R.id.btn_vip_30:
                btn_vip_7.setBackgroundResource(R.drawable.bg_vip_unselected);
                btn_vip_30.setBackgroundResource(R.drawable.bg_vip_selected);
                layout_vip_7.setVisibility(View.GONE);
                layout_vip_30.setVisibility(View.VISIBLE);
                ImageUtil.showImg(this, "https://a-cdn.cdn-host.example/pic/bg/xq_VIPdes_n3.png", iv_vip_introduce, false);
                VipType = 30;
                checkVip30();
                break;
            // Hands PayVipActivity the plan tag, a price string and the day count: 7 gives "vip7",
            // "30.00", 7 and 30 gives "vip30", "99.00", 30; any other VipType launches nothing.
            case R.id.btn_confirm:
                switch (VipType) {
                    case 7:
                        PayVipActivity.startActivity(this, "vip7", "30.00", 7);
                        break;
                    case 30:
                        PayVipActivity.startActivity(this, "vip30", "99.00", 30);
                        break;
                }
                break;
        }
    }


    @Override
    public void success(int where, Object data) {

    }

    /**
     * Presenter failures are shown to the user as a toast with the given message.
     */
    @Override
    public void failed(String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only sets the flag; later resumes, for example on return from the
        // payment screen, re-read the stored tag and expiry.
        if (inited){
            checkVip30();
            checkVip7();
        }else{
            inited=true;
        }
    }

    /**
     * Shows the expiry layout only when the stored tag is exactly "vip7", with the subtitle built
     * from key_vip_time by formatTime2 plus the expiry suffix; otherwise it shows the empty layout
     * and the activation label. Both checks write the same confirm button label, so the label
     * comes from whichever check runs last.
     */
    private void checkVip7() {
        String vip_tag = Preference.getString(this, "key_vip_tag");
        if (FormatUtil.isNotEmpty(vip_tag) && "vip7".equals(vip_tag)) {
            layout_vip_7_not_empty.setVisibility(View.VISIBLE);
            layout_vip_7_empty.setVisibility(View.GONE);
            vip7_title_sub.setText(String.format("%s到期", FormatUtil.formatTime2(Preference.getLong(this, "key_vip_time"))));
            btn_confirm.setText("立即续费");
        } else {
            layout_vip_7_not_empty.setVisibility(View.GONE);
            layout_vip_7_empty.setVisibility(View.VISIBLE);
            btn_confirm.setText("立即开通");

        }
    }

    /**
     * Same logic as checkVip7, but for the "vip30" tag and the 30-day views.
     */
    private void checkVip30() {
        String vip_tag = Preference.getString(this, "key_vip_tag");
        if (FormatUtil.isNotEmpty(vip_tag) && "vip30".equals(vip_tag)) {
            layout_vip_30_not_empty.setVisibility(View.VISIBLE);
            layout_vip_30_empty.setVisibility(View.GONE);
            vip30_title_sub.setText(String.format("%s到期", FormatUtil.formatTime2(Preference.getLong(this, "key_vip_time"))));
            btn_confirm.setText("立即续费");
        } else {
            layout_vip_30_not_empty.setVisibility(View.GONE);
            layout_vip_30_empty.setVisibility(View.VISIBLE);
            btn_confirm.setText("立即开通");
        }
    }

    /**
     * Delivered on the main thread because the checks it triggers change views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        if (event.getType() == 23001) {//刷新开通会员的状态
            checkVip7();
            checkVip30();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches and unregisters before the base teardown so no presenter callback or event
        // reaches a destroyed activity.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void parseIntent() {
        // -1 marks "no tab requested", which the position switch in initView ignores.
        position = getIntent().getIntExtra("position", -1);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_vip;
    }
}
