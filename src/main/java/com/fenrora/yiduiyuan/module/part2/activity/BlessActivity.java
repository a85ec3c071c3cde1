/*
 * Shows the relatives-blessing screen with four lamps, each a picture plus a light button, and
 * keeps their lit state in sync. initView wires the views, registers with EventBus and asks
 * UserPresenter for bless info. success then stores the bless count and end flag in Preference,
 * keeps the invite count and the two help URLs, and draws each lamp from a JSON map. Tapping a
 * light button records eachType and opens BlessEachActivity for that lamp, and a later CustomEvent
 * lights the lamp named by the last recorded eachType. onDestroy undoes the presenter attach and
 * the EventBus registration made in initView.
 */
package com.fenrora.yiduiyuan.module.part2.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.WebActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.BlessInfoResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 亲友祈福 页面
 */
public class BlessActivity extends BaseActivity implements View.OnClickListener,UserView{

    /**
     * Static launcher with no extras, which is why parseIntent has nothing to read.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, BlessActivity.class);
        context.startActivity(intent);
    }

    private ImageView iv_yy, iv_light_yy, iv_zc, iv_light_zc, iv_pa, iv_light_pa, iv_sy, iv_light_sy;
    /**
     * Index of the lamp last tapped, 0 to 3 in onClick order; onEvent uses it to choose which lamp
     * to light, and it stays 0 until the first tap.
     */
    private int eachType;
    /**
     * Taken from the server response and replaced by 31004 events; it is passed on to
     * BlessEachActivity with each tap.
     */
    private int inviteCount;
    private boolean lighted1, lighted2, lighted3, lighted4; //四个是否已经点亮
    private String lightUrl;//点亮说明URL
    private String prayUrl;//祈福规则URL

    private UserPresenter userPresenter;

    @Override
    protected void setFitsSystemWindows(boolean immersiveStatusBar) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public void success(int code, Object data) {
        if (code == 20011&&data instanceof BlessInfoResponse) {
            BlessInfoResponse response = (BlessInfoResponse) data;
            // The end flag is stored in Preference rather than a field, and onClick reads it back
            // from there on each tap.
            Preference.saveInt(this, "key_bless_num", response.getBlessNum());//祈福数
            Preference.saveBoolean(this, "key_bless_end", response.isEnd());//活动已结束
            inviteCount = response.getInviteCount();//邀请新增用户数
            lightUrl = response.getLightUrl();//点亮说明URL
            prayUrl = response.getPrayUrl();//祈福规则URL

            try {
                // The bless map is reparsed from its string form; keys 5, 6, 1 and 2 drive lamps
                // one to four in that order, and a missing key counts as unlit. If the text cannot
                // be parsed, the exception is caught before any flag changes, so the lamps keep
                // what they showed before.
                JSONObject json = new JSONObject(response.getBless().toString());
                lighted1 = json.optBoolean("5", false);//祈福武汉
                lighted2 = json.optBoolean("6", false);//祈福中国
                lighted3 = json.optBoolean("1", false);//姻缘灯
                lighted4 = json.optBoolean("2", false);//招财灯
                //四个是否点亮
                if (lighted1) {
                    ImageUtil.showImg(this, R.drawable.ic_bless_lighted, iv_light_yy, false);
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_safe_on1.png", iv_yy, false);
                } else {
                    ImageUtil.showImg(this, R.drawable.ic_bless_light, iv_light_yy, false);
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_light_isOff.png", iv_yy, false);
                }
                if (lighted2) {
                    ImageUtil.showImg(this, R.drawable.ic_bless_lighted, iv_light_zc, false);
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_cause_on.png", iv_zc, false);
                } else {
                    ImageUtil.showImg(this, R.drawable.ic_bless_light, iv_light_zc, false);
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_light_isOff.png", iv_zc, false);
                }
                if (lighted3) {
                    ImageUtil.showImg(this, R.drawable.ic_bless_lighted, iv_light_pa, false);
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_marriage_on.png", iv_pa, false);
                } else {
                    ImageUtil.showImg(this, R.drawable.ic_bless_light, iv_light_pa, false);
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_light_isOff.png", iv_pa, false);
                }
                if (lighted4) {
                    ImageUtil.showImg(this, R.drawable.ic_bless_lighted, iv_light_sy, false);
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_money_on.png", iv_sy, false);
                } else {
                    ImageUtil.showImg(this, R.drawable.ic_bless_light, iv_light_sy, false);
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_light_isOff.png", iv_sy, false);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void failed(String error) {
        ToastUtil.show(this, error);
    }

    @Override
    protected void onDestroy() {
        // Undoes attachView and register from initView before the activity goes away.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            // 31004 has no break, so after storing the new invite count, carried in the event's
            // time field and cast to int, it also runs the 31005 branch and lights the current
            // lamp.
            case 31004:
                inviteCount = (int) event.getTime();//邀请新增用户数刷新
            case 31005:
                // Lights the lamp named by eachType, the one last opened from onClick. default
                // stands before case 3, but Java still routes 3 to its own case, so 2 and any
                // other value light the third lamp.
                switch (eachType) {
                    case 0://祈福武汉
                        lighted1 = true;
                        ImageUtil.showImg(this, R.drawable.ic_bless_lighted, iv_light_yy, false);
                        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_safe_on.png", iv_yy, false);
                        break;
                    case 1://祈福中国
                        lighted2 = true;
                        ImageUtil.showImg(this, R.drawable.ic_bless_lighted, iv_light_zc, false);
                        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_cause_on.png", iv_zc, false);
                        break;
                    default://姻缘灯
                        lighted3 = true;
                        ImageUtil.showImg(this, R.drawable.ic_bless_lighted, iv_light_pa, false);
                        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_marriage_on.png", iv_pa, false);
                        break;
                    case 3://招财灯
                        lighted4 = true;
                        ImageUtil.showImg(this, R.drawable.ic_bless_lighted, iv_light_sy, false);
                        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_money_on.png", iv_sy, false);
                        break;
                }
                break;
        }
    }

     @Override
    public void parseIntent() {
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_bless;//活动-亲友祈福
    }

    @Override
    public void initView() {

        // The presenter is attached and the bus registered before getBlessInfo, so the reply and
        // any event find this view ready.
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        EventBus.getDefault().register(this);
        //返回
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //点亮说明、祈福规则
        ImageView iv_bless_sm = (ImageView) findViewById(R.id.iv_bless_sm);//点亮说明
        ImageView iv_bless_rule = (ImageView) findViewById(R.id.iv_bless_rule);//祈福规则
        iv_bless_sm.setOnClickListener(this);
        iv_bless_rule.setOnClickListener(this);
        //中间背景
        ImageView iv_bless_part1 = (ImageView) findViewById(R.id.iv_bless_part1);
        ImageView iv_bless_part2 = (ImageView) findViewById(R.id.iv_bless_part2);
        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_blessing_head1.png", iv_bless_part1, false);
        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_blessing_wood.png", iv_bless_part2, false);
        //四个点击 状态改变view
        iv_yy = (ImageView) findViewById(R.id.iv_yy);//状态图片
        iv_light_yy = (ImageView) findViewById(R.id.iv_light_yy);//点灯按钮
        iv_zc = (ImageView) findViewById(R.id.iv_zc);//状态图片
        iv_light_zc = (ImageView) findViewById(R.id.iv_light_zc);//点灯按钮
        iv_pa = (ImageView) findViewById(R.id.iv_pa);//状态图片
        iv_light_pa = (ImageView) findViewById(R.id.iv_light_pa);//点灯按钮
        iv_sy = (ImageView) findViewById(R.id.iv_sy);//状态图片
        iv_light_sy = (ImageView) findViewById(R.id.iv_light_sy);//点灯按钮
        //四个点击事件
        iv_light_yy.setOnClickListener(this);
        iv_light_zc.setOnClickListener(this);
        iv_light_pa.setOnClickListener(this);
        iv_light_sy.setOnClickListener(this);
        //网络获取祈福信息数据
        userPresenter.getBlessInfo();
    }


    @Override
    public void onClick(View v) {
        // Read once per tap from what success last saved; when it is set, the four light buttons
        // only show a toast and open nothing.
        boolean blessEnd = Preference.getBoolean(this, "key_bless_end");
        switch (v.getId()) {
            case R.id.iv_light_yy://点灯-祈福武汉
                if (blessEnd) {
                    ToastUtil.show(this, "活动已结束");
                    return;
                }
                // eachType is written before launching so an event sent back later lights this
                // lamp; the lit flag tells the next screen which picture to show.
                eachType = 0;
                BlessEachActivity.startActivity(this, eachType, inviteCount, lighted1);
                break;
            case R.id.iv_light_zc://点灯-祈福中国
                if (blessEnd) {
                    ToastUtil.show(this, "活动已结束");
                    return;
                }
                eachType = 1;
                BlessEachActivity.startActivity(this, eachType, inviteCount, lighted2);
                break;
            case R.id.iv_light_pa://点灯-姻缘灯
                if (blessEnd) {
                    ToastUtil.show(this, "活动已结束");
                    return;
                }
                eachType = 2;
                BlessEachActivity.startActivity(this, eachType, inviteCount, lighted3);
                break;
            case R.id.iv_light_sy://点灯-招财灯
                if (blessEnd) {
                    ToastUtil.show(this, "活动已结束");
                    return;
                }
                eachType = 3;
                BlessEachActivity.startActivity(this, eachType, inviteCount, lighted4);
                break;
            case R.id.iv_bless_sm://点亮说明
                // The help page opens only when FormatUtil.isNotEmpty accepts the URL that success
                // stored.
                if (FormatUtil.isNotEmpty(lightUrl)) WebActivity.startActivity(this, lightUrl);
                break;
            case R.id.iv_bless_rule://祈福规则
                if (FormatUtil.isNotEmpty(prayUrl)) WebActivity.startActivity(this, prayUrl);
                break;
        }
    }

}
