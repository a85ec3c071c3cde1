/*
 * Shows progress toward the gold upgrade as "current/target" pairs, with targets read from
 * Preference in initView and current values from the presenter. initView attaches a UserPresenter,
 * registers with EventBus, loads the thresholds, fills the rule labels from them, and calls
 * goToDD. success renders the GoldConditionResponse, switching to a second task section when the
 * response carries tasks. The confirm button asks the presenter for the supervisor's main page
 * with code 10002, and the matching success branch opens a chat with that user. The share helpers
 * repeat the random-Share WeChat mini-program flow.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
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
import com.fenrora.yiduiyuan.module.part1.activity.ChatRoomActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.GoldConditionResponse;
import com.fenrora.yiduiyuan.response.shortResponse.MainPageResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class LevelUpToGoldActivity extends BaseActivity implements View.OnClickListener, UserView {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, LevelUpToGoldActivity.class));
    }

    private TextView tv_info1;
    private TextView tv_info2;
    private TextView tv_info21;
    private TextView tv_info23;

    /**
     * Only one of the two sections is visible after a response: part2 when tasks are present,
     * part1 otherwise.
     */
    private View layout_part1;
    private View layout_part2;
    private TextView tv_info100;
    private TextView tv_info200;
    private TextView tag4;
    private TextView tag6;
    private TextView tag24;
    private TextView tag28;

    /**
     * Null until the first 20031 reply; onClick relies on that to ignore early taps.
     */
    private GoldConditionResponse response;

    private UserPresenter userPresenter;

    @Override
    public void success(int what, Object obj) {
        // The comparisons use thresholds set in initView before goToDD, so they are in place by
        // the time a reply arrives. Every limit is inclusive: 5 of a target of 5 counts as met.
        if(what == 20031 && obj instanceof GoldConditionResponse){
            response = (GoldConditionResponse) obj;

            boolean isTeam = response.getTeamNum() >= teamNumTg;
            boolean isAll = response.getTotalIncome() >= totalIncomeTg;
            boolean isSave = response.getHostNum() >= hostNumTg;
            boolean isNeed = response.getIncomeNum() >= incomeNumTg;

            if (isTeam) {
                // For example, a team of 3 against a target of 5 renders "3/5" with only the 3
                // coloured, #FF5E87 when unmet or #27D4A0 when met. The target is appended to an
                // empty string so %s receives a String.
                tv_info1.setText(Html.fromHtml(String.format("<font color='#27D4A0'>%s</font>/%s", response.getTeamNum(), ""+teamNumTg)));
            } else {
                tv_info1.setText(Html.fromHtml(String.format("<font color='#FF5E87'>%s</font>/%s", response.getTeamNum(), ""+teamNumTg)));
            }
            if (isAll) {
                tv_info2.setText(Html.fromHtml(String.format("<font color='#27D4A0'>%s</font>/%s", response.getTotalIncome(), ""+totalIncomeTg)));
            } else {
                tv_info2.setText(Html.fromHtml(String.format("<font color='#FF5E87'>%s</font>/%s", response.getTotalIncome(), ""+totalIncomeTg)));
            }

            if (isSave) {
                tv_info21.setText(Html.fromHtml(String.format("<font color='#27D4A0'>%s</font>/%s", response.getHostNum(), ""+hostNumTg)));
            } else {
                tv_info21.setText(Html.fromHtml(String.format("<font color='#FF5E87'>%s</font>/%s", response.getHostNum(), ""+hostNumTg)));
            }

            if (isNeed) {
                tv_info23.setText(Html.fromHtml(String.format("<font color='#27D4A0'>%s</font>/%s", response.getIncomeNum(), ""+incomeNumTg)));
            } else {
                tv_info23.setText(Html.fromHtml(String.format("<font color='#FF5E87'>%s</font>/%s", response.getIncomeNum(), ""+incomeNumTg)));
            }

            // The tasks object is turned into a string and reparsed as a JSONObject. Keys "1" and
            // "2" are read with a default of 0, so a missing key shows as 0 and counts as unmet. A
            // parse error is swallowed, and the two task texts keep whatever they showed before
            // while part2 is already visible.
            if(response.getTasks() != null){
                layout_part1.setVisibility(View.INVISIBLE);
                layout_part2.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(response.getTasks().toString());

                    int cancelBind = jsonObject.optInt("1",0);
                    int giftDiamond = jsonObject.optInt("2",0);

                    // The unbinding target is a fixed 1, so any positive count is met.
                    if(cancelBind > 0){
                        tv_info100.setText(Html.fromHtml(String.format("<font color='#27D4A0'>%s</font>/1", cancelBind)));
                    }else {
                        tv_info100.setText(Html.fromHtml(String.format("<font color='#FF5E87'>%s</font>/1", cancelBind)));
                    }

                    // Diamond progress is met at or above diamondTg; for example, 800 against 1000
                    // shows "800/1000" with 800 in #FF5E87 and the target in #44415B.
                    if(giftDiamond >= diamondTg){
                        tv_info200.setText(Html.fromHtml(String.format("<font color='#27D4A0'>%s</font><font color='#44415B'>/%s</font>", giftDiamond,""+diamondTg)));
                    }else {
                        tv_info200.setText(Html.fromHtml(String.format("<font color='#FF5E87'>%s</font><font color='#44415B'>/%s</font>", giftDiamond,""+diamondTg)));
                    }
                }catch (Exception e){
                }
            }else {
                layout_part1.setVisibility(View.VISIBLE);
                layout_part2.setVisibility(View.INVISIBLE);
            }
        }else if(what == 10002 && obj instanceof MainPageResponse){
            MainPageResponse mainPageResponse = (MainPageResponse) obj;
            ArrayList<String> avatar = mainPageResponse.getAvatar();
            String icon = null;
            if (avatar != null && avatar.size() > 0) {
                icon = avatar.get(0);
            }
            ChatRoomActivity.startActivity(this, mainPageResponse.getUid(), mainPageResponse.getNickName(), icon, mainPageResponse.getGender());
        }
    }

    @Override
    public void failed(String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    protected void setFitsSystemWindows(boolean isFit) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_level_up_gold;
    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        EventBus.getDefault().register(this);


        View headerView = findViewById(R.id.layout_header);
        ImageView header_back = (ImageView) findViewById(R.id.header_back);
        TextView header_title = (TextView) findViewById(R.id.header_title);

        headerView.setBackgroundColor(Color.WHITE);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header_title.setText("升级金牌督导");

        layout_part1 = findViewById(R.id.layout_part1);
        layout_part2 = findViewById(R.id.layout_part2);
        tv_info1 = findViewById(R.id.tv_info1);
        tv_info2 = findViewById(R.id.tv_info2);
        tv_info21 = findViewById(R.id.tv_info21);
        tv_info23 = findViewById(R.id.tv_info23);

        tv_info100 = findViewById(R.id.tv_info100);
        tv_info200 = findViewById(R.id.tv_info200);

        tag4 = findViewById(R.id.tag4);
        tag6 = findViewById(R.id.tag6);
        tag24 = findViewById(R.id.tag24);
        tag28 = findViewById(R.id.tag28);
        TextView tag400 = findViewById(R.id.tag400);
        TextView tag600 = findViewById(R.id.tag600);

        // Thresholds are read once per initView, so later changes to these keys show only after
        // the activity is recreated. incomeTg and unbindTg feed only the rule labels below, not
        // any comparison in success.
        teamNumTg = Preference.getInt(this, "key_tag_num_team");
        totalIncomeTg = Preference.getInt(this, "key_tag_total_income");
        incomeNumTg = Preference.getInt(this, "key_tag_num_income");
        hostNumTg = Preference.getInt(this, "key_tag_num_host");
        incomeTg = Preference.getInt(this, "key_tag_income");
        unbindTg = Preference.getInt(this, "key_tag_unbind");
        diamondTg = Preference.getInt(this, "key_tag_diamond");

        // The labels show the same values that success compares against, so each rule's text
        // matches its check.
        tag4.setText(String.format("1、督导团队>=%s人", teamNumTg));
        tag6.setText(String.format("2、督导团队（包括督导本人）当月总业绩大于%s元", totalIncomeTg));
        tag24.setText(String.format("3、督导团队开播月老红娘数大于等于%s人", hostNumTg));
        tag28.setText(String.format("4、在当月督导团队中，红娘月老个人业绩大于等于%s元的不少于%s人", incomeTg, incomeNumTg));

        tag400.setText(String.format("1、解绑自己团队中的一个当月业绩不低于%s的红娘或月老加入金牌师傅的团队中", unbindTg));
        tag600.setText(String.format("2、谢师礼（提示：7天内累计礼物值大于等于%s爱心）", diamondTg));

        findViewById(R.id.btn_confirm).setOnClickListener(this);

        goToDD();
    }

    /**
     * Targets filled from Preference in initView; success and the labels both read them.
     */
    private int teamNumTg;
    private int totalIncomeTg;
    private int incomeNumTg;
    private int hostNumTg;
    private int incomeTg;
    private int unbindTg;
    private int diamondTg;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        if (event.getType() == 40008) {
            goToDD();
        }
    }

    @Override
    public void onClick(View v) {
        // Only btn_confirm is wired to this listener. With a loaded response, a non-empty
        // supervisor id starts the main-page request whose reply success turns into a chat screen;
        // an empty one shows a toast instead.
        switch (v.getId()) {
            case R.id.btn_confirm:
                // conditions not loaded yet
                if (response == null) {
                    break;
                }
                if(FormatUtil.isNotEmpty(response.getSupervisor())){
                    userPresenter.getMainPage(response.getSupervisor(),10002);
                }else {
                    ToastUtil.show(this,"您没有绑定金牌督导");
                }
                break;
        }
    }

    @Override
    public void parseIntent() {

    }

    private void goToDD() {
        // Shares its name with the other upgrade screen's helper but asks the presenter for the
        // gold conditions through getCSCondition.
        userPresenter.getCSCondition();
    }

    @Override
    protected void onDestroy() {
        // Undoes the presenter attachment and the EventBus registration from initView.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Same parse as the other upgrade screen, but the stream is closed in finally, and an error
     * while closing is ignored. A failure part-way leaves shareList holding only the entries read
     * so far.
     */
    private void parseShare() {
        InputStream ins = null;
        try {
            ins = getResources().openRawResource(R.raw.share);
            int len = ins.available();
            byte[] buffer = new byte[len];
            ins.read(buffer);
            String json = new String(buffer);
            JSONArray jsonArray = new JSONArray(json);
            Gson gson = new Gson();
            shareList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                Object obj = jsonArray.get(i);
                Share share = gson.fromJson(obj.toString(), Share.class);
                shareList.add(share);
            }
        } catch (Exception e) {
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private ArrayList<Share> shareList;

    /**
     * Uses the cached application list when present and otherwise re-parses the raw resource. It
     * picks a random index below the list size and shares once the image callback fires.
     */
    public void shareToMiniWX() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        boolean wxAppInstalled = wxapi.isWXAppInstalled();
        if (!wxAppInstalled) {
            ToastUtil.show(this, "请先安装微信客户端");
        } else {
            if (XQApplication.shareList == null) {
                parseShare();
            } else {
                shareList = XQApplication.shareList;
            }
            final Share share = shareList.get(new Random().nextInt(shareList.size()));
            String url = "https://cdn.example/pic/avatar/" + share.getImg();
            ImageTask imageTask = new ImageTask(url, new ImageTask.ImageLoadListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    share(share, bitmap);
                }
            });
            imageTask.execute();
        }
    }

    private void share(Share share, Bitmap bitmap) {
        // Nothing is sent when the download yields no bitmap.
        if (bitmap != null) {
            WXMiniProgramObject object = new WXMiniProgramObject();
            object.webpageUrl = "http://www.qq.com";
            object.miniprogramType = 0;
            object.userName = "YOUR_MINI_PROGRAM_USERNAME";

            // The mini-program path carries the stored invite code and the chosen share's id as
            // query parameters.
            object.path = "pages/index/index?inviteCode=" + Preference.getString(this, "inviteCode") + "&shareId=" +
                    share.getId();
            WXMediaMessage msg = new WXMediaMessage(object);
            msg.title = share.getContent();

            //缩略图
            Bitmap b = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            // The source is recycled only when scaling produced a distinct 300x240 bitmap, so the
            // thumbnail encoded next is never a recycled object.
            if (b != bitmap) {
                bitmap.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(b);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds becomes the transaction string; the session scene
            // targets a chat.
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            wxapi.sendReq(req);
            // The share tag preference is cleared only after a request has been sent.
            Preference.saveString(this, "key_share_tag", "");
        }
    }
}
