/*
 * Shows one of the four blessing lamps, chosen by the type passed in, with its title, three lines
 * of text and a lit or unlit picture. startActivity packs type, invite count and lit flag as
 * extras; parseIntent reads them into fields, and initView uses those fields to fill the views and
 * registers with EventBus. A CustomEvent later marks the lamp lit and swaps its picture. Tapping
 * the main area forwards the current values to BlessEachPayActivity.
 */
package com.fenrora.yiduiyuan.module.part2.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.ImageUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 亲友祈福-四种祈福 页面
 */
public class BlessEachActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These extra keys must match the ones read in parseIntent; type 0 to 3 picks the lamp.
     */
    public static void startActivity(Context context, int type, int inviteCount, boolean lighted) {
        Intent intent = new Intent(context, BlessEachActivity.class);
        intent.putExtra("eachType", type);
        intent.putExtra("inviteCount", inviteCount);
        intent.putExtra("lighted", lighted);
        context.startActivity(intent);
    }

    private int eachType;
    private int inviteCount;
    private boolean lighted;
    private ImageView iv_bless_light;
    @Override
    protected void setFitsSystemWindows(boolean immersiveStatusBar) {
        // The argument is ignored and false is always passed up.
        super.setFitsSystemWindows(false);
    }
    @Override
    protected void onDestroy() {
        // Undoes the register call in initView so the bus no longer delivers events to this
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            // As in BlessActivity, 31004 has no break: it stores the invite count from the event's
            // time field and then also marks the lamp lit.
            case 31004:
                inviteCount = (int) event.getTime();//邀请新增用户数刷新
            case 31005:
                // lighted is set here so that a later tap passes the lit state on to the next
                // screen.
                lighted = true;
                // default stands before case 3, but 3 still matches its own case; 2 and any
                // unknown type show the third lamp's picture.
                switch (eachType) {
                    case 0:
                        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_safe_on.png", iv_bless_light, false);
                        break;
                    case 1:
                        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_cause_on.png", iv_bless_light, false);
                        break;
                    default:
                        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_marriage_on.png", iv_bless_light, false);
                        break;
                    case 3:
                        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_money_on.png", iv_bless_light, false);
                        break;
                }
                break;
        }
    }

    @Override
    public void parseIntent() {
        // Missing extras fall back to type 0, zero invites and unlit.
        eachType = getIntent().getIntExtra("eachType", 0);
        inviteCount = getIntent().getIntExtra("inviteCount", 0);
        lighted = getIntent().getBooleanExtra("lighted", false);
    }


    @Override
    public int layoutResId() {
        return R.layout.activity_bless_each;//亲友祈福-四种祈福
    }

    @Override
    public void initView() {
        EventBus.getDefault().register(this);
        TextView tv_bless_type = (TextView) findViewById(R.id.tv_bless_type);//类型
        // The whole bless area is the tap target handled in onClick.
        findViewById(R.id.layout_bless).setOnClickListener(this);
        iv_bless_light = (ImageView) findViewById(R.id.iv_bless_light);//祈福--点亮主图

        ImageView iv_bless_part1 = (ImageView) findViewById(R.id.iv_bless_part1);//中间区背景1
        ImageView iv_bless_part2 = (ImageView) findViewById(R.id.iv_bless_part2);//中间区背景2
        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_lightToast_woodBg.png", iv_bless_part1, false);
        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_lightToast_bg.png", iv_bless_part2, false);
        // 控制中间区文案
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_bless_content1 = (TextView) findViewById(R.id.tv_bless_content1);//中间文字一
        TextView tv_bless_content2 = (TextView) findViewById(R.id.tv_bless_content2);//中间文字二
        TextView tv_bless_content3 = (TextView) findViewById(R.id.tv_bless_content3);//中间文字三

        // 设置头部
        View layout_header = findViewById(R.id.layout_header);
        View header_back = findViewById(R.id.header_back);
        TextView header_title = (TextView) findViewById(R.id.header_title);
        layout_header.setBackgroundColor(Color.WHITE);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Types 0 and 1 hide tv_title while 2 and 3 show it; a type outside 0 to 3 matches no
        // case, leaving the texts and main picture as the layout defines them.
        switch (eachType) {
            case 0://祈福武汉
                //文案控制
                tv_title.setVisibility(View.INVISIBLE);
                header_title.setText("祈福武汉");
                tv_bless_type.setText("祈福武汉");
                tv_bless_content1.setText("愿武汉人民身体安康，");
                tv_bless_content2.setText("愿瘟疫早日消散");
                tv_bless_content3.setText("愿新冠病人早日康复，加油武汉，我们众志成城！");
                // The lit flag from the caller picks between this lamp's on picture and the shared
                // off picture.
                if (lighted) {
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_safe_on1.png", iv_bless_light, false);
                } else {
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_light_isOff.png", iv_bless_light, false);
                }
                break;
            case 1://祈福中国
                tv_title.setVisibility(View.INVISIBLE);
                header_title.setText("祈福中国");
                tv_bless_type.setText("祈福中国");
                tv_bless_content1.setText("愿全国人民身体安康，");
                tv_bless_content2.setText("愿瘟疫早日消散");
                tv_bless_content3.setText("愿新冠病人早日康复，加油中国，我们众志成城，终将战胜！");
                if (lighted) {
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_cause_on.png", iv_bless_light, false);
                } else {
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_light_isOff.png", iv_bless_light, false);
                }
                break;
            case 2://姻缘灯
                header_title.setText("姻缘灯");
                tv_title.setVisibility(View.VISIBLE);
                tv_bless_type.setText("姻缘灯");
                tv_bless_content1.setText("助恋爱甜蜜，有情人终成眷属");
                tv_bless_content2.setText("增进夫妻感情，婚姻幸福美满");
                tv_bless_content3.setText("单身者，恋爱中，已结婚者");
                if (lighted) {
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_marriage_on.png", iv_bless_light, false);
                } else {
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_light_isOff.png", iv_bless_light, false);
                }
                break;
            case 3://招财灯
                header_title.setText("招财灯");
                tv_bless_type.setText("招财灯");
                tv_bless_content1.setText("财神爷赐福，令其求财顺利");
                tv_bless_content2.setText("财库丰盈，2020财源滚滚来");
                tv_bless_content3.setText("职场人士，经济困难人士，所有求财运的朋友");
                tv_title.setVisibility(View.VISIBLE);
                if (lighted) {
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_money_on.png", iv_bless_light, false);
                } else {
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_light_isOff.png", iv_bless_light, false);
                }
                break;
       }

       // Drawn after the switch, so it appears for every type.
       ImageUtil.showImg(this, R.drawable.ic_bless_bg_qian, (ImageView) findViewById(R.id.iv_bless_bg_qian), false);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_bless://祈福-主图区域
                // Passes the current values, including any changes that events made after launch.
                BlessEachPayActivity.startActivity(this, eachType, inviteCount, lighted);//亲友祈福-四种祈福-确认祈福
                break;
        }
    }

}
