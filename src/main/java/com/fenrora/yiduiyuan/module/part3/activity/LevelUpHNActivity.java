/*
 * Shows the user's progress toward an upgrade and offers the actions needed to meet it.
 * `initView()` wires the views, attaches the presenter and registers with EventBus, then asks for
 * the condition record. The record is requested again whenever an event of type 40008 arrives.
 * `success()` stores that record and renders pass/fail states and count-versus-target lines. The
 * click handlers read the stored record to open verification pages, post events and return to the
 * main screen, or share a random entry from a bundled JSON list as a WeChat mini-program card.
 * `onDestroy()` releases the presenter and the EventBus registration taken in `initView()`.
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
import com.fenrora.yiduiyuan.MainActivity;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Share;
import com.fenrora.yiduiyuan.base.WebActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.ConditionResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/**
 * 升级红娘主页
 */

public class LevelUpHNActivity extends BaseActivity implements View.OnClickListener,UserView {
    /**
     * The first three buttons open a page for an unmet check, and `success()` hides each one once
     * its check passes.
     */
    private View btn_info1,btn_info2,btn_info3,btn_info21,btn_info22,btn_info23,btn_info24;//认证，答题，行为评估
    private TextView tv_info1,tv_info2,tv_info3,tv_info21,tv_info22,tv_info23,tv_info24;
    /**
     * Requirement captions whose wording and order depend on the stored gender; `tag30` and
     * `tag31` are visible only when gender is 2.
     */
    private TextView tag24,tag26,tag28,tag30;
    private View tag31;

    private TextView tv_info31,tv_info32,tv_info33;

    private UserPresenter userPresenter;
    /**
     * Last record delivered by `success()`; it stays null until the first response, which is why
     * every click that reads it checks for null first.
     */
    private ConditionResponse conditionResponse;

    /**
     * Filled either by `parseShare()` or by taking the application-level list, and only when a
     * share starts.
     */
    private ArrayList<Share> shareList;//可供分享的文字、图片

    /**
     * Starts the screen with no extras, matching `parseIntent()`, which reads none.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, LevelUpHNActivity.class));
    }


    @Override
    public int layoutResId(){
        return R.layout.activity_level_up_hn;
    }

    @Override
    protected void setFitsSystemWindows(boolean boo){
        // Ignores the argument and always passes false to the base class.
        super.setFitsSystemWindows(false);
    }

    @Override
    public void parseIntent() {
    }

    @Override
    public void initView() {
        // The presenter must be attached before `goToDD()` runs at the end of this method, because
        // its results come back through this view's `success()` and `failed()`.
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        // This registration is what lets `onEvent()` receive refresh events; `onDestroy()` undoes
        // it.
        EventBus.getDefault().register(this);

        View layoutHeader = findViewById(R.id.layout_header);
        ImageView back = findViewById(R.id.header_back);
        TextView headerTitle = findViewById(R.id.header_title);
        layoutHeader.setBackgroundColor(Color.WHITE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The same stored gender check as in `success()` picks one of two titles.
        if(Preference.getInt(this,"userGender")==2){
            headerTitle.setText("升级红娘");
        }else{
            headerTitle.setText("升级月老");
        }

        ImageUtil.showImg(this,R.drawable.bg_level_up_hn1, (ImageView) findViewById(R.id.tag1),false);
        ImageUtil.showImg(this,R.drawable.bg_level_up_hn2, (ImageView) findViewById(R.id.tag21),false);

        tv_info31 = findViewById(R.id.tv_info31);
        tv_info32 = findViewById(R.id.tv_info32);
        tv_info33 = findViewById(R.id.tv_info33);

        tag24=findViewById(R.id.tag24);
        tag26=findViewById(R.id.tag26);
        tag28=findViewById(R.id.tag28);
        tag30=findViewById(R.id.tag30);
        tag31=findViewById(R.id.tag31);

        tv_info1 = findViewById(R.id.tv_info1);
        tv_info2 = findViewById(R.id.tv_info2);
        tv_info3 = findViewById(R.id.tv_info3);
        tv_info21 = findViewById(R.id.tv_info21);
        tv_info22 = findViewById(R.id.tv_info22);
        tv_info23 = findViewById(R.id.tv_info23);
        tv_info24 = findViewById(R.id.tv_info24);

        btn_info1 = findViewById(R.id.btn_info1);
        btn_info2 = findViewById(R.id.btn_info2);
        btn_info3 = findViewById(R.id.btn_info3);
        btn_info21 = findViewById(R.id.btn_info21);
        btn_info22 = findViewById(R.id.btn_info22);
        btn_info23 = findViewById(R.id.btn_info23);
        btn_info24 = findViewById(R.id.btn_info24);

        btn_info1.setOnClickListener(this);
        btn_info2.setOnClickListener(this);
        btn_info3.setOnClickListener(this);
        btn_info21.setOnClickListener(this);
        btn_info22.setOnClickListener(this);
        btn_info23.setOnClickListener(this);
        btn_info24.setOnClickListener(this);

        findViewById(R.id.btn_confirm).setOnClickListener(this);


        // First request for the condition record; the answer arrives later through `success()` or
        // `failed()`.
        goToDD();
    }

    /**
     * Delivered on the main thread; only type 40008 acts, re-requesting the record so the screen
     * redraws with fresh values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent data){
        if(data.getType()==40008){
            goToDD();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_confirm://联系客服
                LevelUpContactActivity.startActivity(this);
                break;

            // Each of the first three buttons does nothing until the record has loaded and holds a
            // non-empty URL for that check.
            case R.id.btn_info1://实名认证
                if(conditionResponse!=null && FormatUtil.isNotEmpty(conditionResponse.getRealNameUrl())){
                    WebActivity.startActivity(this,conditionResponse.getRealNameUrl());
                }
                break;

            case R.id.btn_info2://语言考核
                if(conditionResponse!=null && FormatUtil.isNotEmpty(conditionResponse.getTalkExamUrl())){
                    WebActivity.startActivity(this,conditionResponse.getTalkExamUrl());
                }
                break;

            case R.id.btn_info3://行为准则
                if(conditionResponse!=null && FormatUtil.isNotEmpty(conditionResponse.getBehaveExamUrl())){
                    WebActivity.startActivity(this,conditionResponse.getBehaveExamUrl());
                }
                break;

            // The event is posted before `MainActivity` is started, so subscribers already
            // registered receive it ahead of the navigation.
            case R.id.btn_info21:
                EventBus.getDefault().post(new CustomEvent(40006));
                MainActivity.startActivity(this);
                break;

            case R.id.btn_info22://邀请微信好友
                shareToMiniWX();
                break;

            case R.id.btn_info23:
                EventBus.getDefault().post(new CustomEvent(40007));
                MainActivity.startActivity(this);
                break;

            case R.id.btn_info24:
                break;
        }
    }

    private void goToDD(){
        // Single entry point for the request, shared by `initView()` and `onEvent()`.
        userPresenter.getHNCondition();
    }


    @Override
    public void success(int type, Object data) {
        // Only result type 20006 carrying a `ConditionResponse` is handled; any other result is
        // ignored and the screen keeps its previous state.
        if(type==20006 && data instanceof ConditionResponse){
            conditionResponse = (ConditionResponse) data;
            // Each of the three checks sets a status word and colour, and shows the matching
            // button only when the check has not passed.
            if(conditionResponse.isRealName()){//实名认证
                tv_info1.setText("已认证");
                tv_info1.setTextColor(getResources().getColor(R.color.color_chat_apply));
                btn_info1.setVisibility(View.GONE);
            }else{
                tv_info1.setText("未认证");
                tv_info1.setTextColor(getResources().getColor(R.color.color_hn_red));
                btn_info1.setVisibility(View.VISIBLE);
            }
            // A value above zero counts as passed; zero or a negative value shows the failed
            // state.
            if(conditionResponse.getTalkExam()>0){//通话考核
                tv_info2.setText("合格");
                tv_info2.setTextColor(getResources().getColor(R.color.color_chat_apply));
                btn_info2.setVisibility(View.GONE);
            }else{
                tv_info2.setText("不合格");
                tv_info2.setTextColor(getResources().getColor(R.color.color_hn_red));
                btn_info2.setVisibility(View.VISIBLE);
            }
            if(conditionResponse.getBehaveExam()>0){//行为准则
                tv_info3.setText("合格");
                tv_info3.setTextColor(getResources().getColor(R.color.color_chat_apply));
                btn_info3.setVisibility(View.GONE);
            }else{
                tv_info3.setText("不合格");
                tv_info3.setTextColor(getResources().getColor(R.color.color_hn_red));
                btn_info3.setVisibility(View.VISIBLE);
            }

            int speakerTime = conditionResponse.getSpeakerTime();
            int inviteCount = conditionResponse.getInviteCount();
            int fifthScore = conditionResponse.getFifthScore();
            boolean lockLover = conditionResponse.isLockLover();
            int speakerTimeTg = conditionResponse.getSpeakerTimeTg();
            int inviteCountTg = conditionResponse.getInviteCountTg();
            int fifthScoreTg = conditionResponse.getFifthScoreTg();

            // These three buttons are hidden on every response, and neither branch below makes
            // them visible again.
            btn_info21.setVisibility(View.GONE);
            btn_info22.setVisibility(View.GONE);
            btn_info23.setVisibility(View.GONE);

            // With gender 2 the rows show time, invites and score against numeric targets;
            // otherwise they show invites, score and lock status. So `tv_info21`–`tv_info23` carry
            // different metrics in each branch.
            if(Preference.getInt(this,"userGender")==2){//女
                tag24.setText(String.format("1、相亲时间大于%s小时",speakerTimeTg));
                tag26.setText(String.format("2、邀请人数大于等于%s人",inviteCountTg));
                tag28.setText(String.format("3、本月非诚勿扰积分等于或者大于%s分",fifthScoreTg));

                // A value equal to the target counts as met. For example, `speakerTime` 5 with
                // target 8 gives 5 < 8, so it renders as the label, then 5 in the shortfall
                // colour, then "/8".
                if(speakerTime >= speakerTimeTg){
                    // The markup builds three coloured spans: the label, the current value and
                    // "/target". `Html.fromHtml` turns them into styled text.
                    tv_info21.setText(Html.fromHtml(String.format("<font color='#8844415B'>%s</font><font color='#27D4A0'>%s</font><font color='#44415B'>/%s</font>","当前相亲时长：",speakerTime ,speakerTimeTg)));
                }else{
                    tv_info21.setText(Html.fromHtml(String.format("<font color='#8844415B'>%s</font><font color='#FF5E87'>%s</font><font color='#44415B'>/%s</font>","当前相亲时长：",speakerTime ,speakerTimeTg)));
                }


                if(inviteCount >= inviteCountTg){
                    tv_info22.setText(Html.fromHtml(String.format("<font color='#8844415B'>%s</font><font color='#27D4A0'>%s</font><font color='#44415B'>/%s</font>","当前邀请：",inviteCount,inviteCountTg)));
                }else{
                    tv_info22.setText(Html.fromHtml(String.format("<font color='#8844415B'>%s</font><font color='#FF5E87'>%s</font><font color='#44415B'>/%s</font>","当前邀请：",inviteCount,inviteCountTg)));
                }
                if(fifthScore >= fifthScoreTg){
                    tv_info23.setText(Html.fromHtml(String.format("<font color='#8844415B'>%s</font><font color='#27D4A0'>%s</font><font color='#44415B'>/%s</font>","本月积分：",fifthScore,fifthScoreTg)));
                }else{
                    tv_info23.setText(Html.fromHtml(String.format("<font color='#8844415B'>%s</font><font color='#FF5E87'>%s</font><font color='#44415B'>/%s</font>","本月积分：",fifthScore,fifthScoreTg)));
                }

                // Shown only for this gender; the other branch uses `INVISIBLE` rather than
                // `GONE`, so the layout keeps their space.
                tag30.setVisibility(View.VISIBLE);
                tag31.setVisibility(View.VISIBLE);

            }else{
                tag24.setText(String.format("1、邀请人数大于等于%s人",inviteCountTg));
                tag26.setText(String.format("2、本月非诚勿扰积分等于或者大于%s分",fifthScoreTg));
                tag28.setText(String.format("3、%s","锁定情侣"));

                if(inviteCount >= inviteCountTg){
                    tv_info21.setText(Html.fromHtml(String.format("<font color='#8844415B'>%s</font><font color='#27D4A0'>%s</font><font color='#44415B'>/%s</font>","当前邀请：",inviteCount,inviteCountTg)));
                }else{
                    tv_info21.setText(Html.fromHtml(String.format("<font color='#8844415B'>%s</font><font color='#FF5E87'>%s</font><font color='#44415B'>/%s</font>","当前邀请：",inviteCount,inviteCountTg)));
                }
                if(fifthScore >= fifthScoreTg){
                    tv_info22.setText(Html.fromHtml(String.format("<font color='#8844415B'>%s</font><font color='#27D4A0'>%s</font><font color='#44415B'>/%s</font>","本月积分：",fifthScore,fifthScoreTg)));
                }else{
                    tv_info22.setText(Html.fromHtml(String.format("<font color='#8844415B'>%s</font><font color='#FF5E87'>%s</font><font color='#44415B'>/%s</font>","本月积分：",fifthScore,fifthScoreTg)));
                }
                // Lock status has no target, so only the status word is shown, without a slash
                // part.
                if(lockLover){
                    tv_info23.setText(Html.fromHtml(String.format("<font color='#8844415B'>%s</font><font color='#27D4A0'>%s</font>","当前状态：","已绑定")));
                }else{
                    tv_info23.setText(Html.fromHtml(String.format("<font color='#8844415B'>%s</font><font color='#FF5E87'>%s</font>","当前状态：","未绑定")));
                }

                tag30.setVisibility(View.INVISIBLE);
                tag31.setVisibility(View.INVISIBLE);

            }
        }

    }

    @Override
    public void failed(String message) {
        ToastUtil.show(this,message);
    }

    @Override
    protected void onDestroy() {
        // Detaching and unregistering before `super.onDestroy()` stops late presenter results or
        // events from reaching a destroyed screen.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //----------------------------------------------分享到小程序------------------------------------------------


    private void parseShare(){
        // Reads the raw `share` resource into one string, parses it as a JSON array and converts
        // each element into a `Share` with Gson. Any exception is swallowed: if it happens inside
        // the loop, `shareList` keeps the elements added so far.
        String file;
        try(InputStream is = getResources().openRawResource(R.raw.share)){
            // The buffer is sized from `available()` and filled with a single read.
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            // Decoded with the platform default charset, which is UTF-8 on Android.
            file = new String(buffer);

            JSONArray jsonArray = new JSONArray(file);
            Gson gson = new Gson();
            shareList = new ArrayList<>();

            for(int i=0;i<jsonArray.length();i++){
                Share bean = gson.fromJson(jsonArray.get(i).toString(), Share.class);
                shareList.add(bean);
            }
        }catch (Exception e){}
    }
    public void shareToMiniWX() {
        // Stops with a toast when the WeChat client is not installed, before any list parsing or
        // image loading.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        if(!api.isWXAppInstalled()){
            ToastUtil.show(this,"请先安装微信客户端");
            return;
        }
        // Reuses the application-level list when it exists; otherwise this activity parses the raw
        // resource into its own field.
        if(XQApplication.shareList==null){
            parseShare();
        }else{
            shareList =XQApplication.shareList ;
        }
        // `nextInt(size)` returns an index in [0, size), so each entry is equally likely; a list
        // of 4 yields an index from 0 to 3.
        final Share share = shareList.get(new Random().nextInt(shareList.size()));
        // The image is loaded asynchronously, and the message is sent only from the listener once
        // loading ends.
        ImageTask imgTask = new ImageTask("https://cdn.example/pic/avatar/" + share.getImg(), new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                share(share, bitmap);
            }
        });
        imgTask.execute();
    }
    private void share(Share share, Bitmap bmp) {
        // With no bitmap nothing is sent and `key_share_tag` is left as it was.
        if (bmp == null) {
            return;
        }
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.qq.com";
        miniProgramObj.miniprogramType = 0;
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";
        // The path carries the stored invite code and the share id as query parameters. For
        // example, invite code "A1" and id 7 give "pages/index/index?inviteCode=A1&shareId=7".
        miniProgramObj.path = "pages/index/index?inviteCode=" + Preference.getString(this,"inviteCode") + "&shareId=" + share.getId();//拉起小程序页面的可带参路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = share.getContent();//小程序消息title
        // Scales to 300×240 regardless of the source aspect ratio. `createScaledBitmap` can return
        // the same instance when the size already matches, so the source is recycled only when a
        // new bitmap was produced.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 300, 240, true);
        if (thumbBmp != bmp) {
            bmp.recycle();
        }
        msg.thumbData = FileUtil.parseBmpToBytes(thumbBmp);//小程序消息封面图

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction tag for this request.
        req.transaction = "" + System.currentTimeMillis();
        req.message = msg;
        // Sends to a chat session rather than to Moments or favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;//发送到会话
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.sendReq(req);
        // After the request is handed to WeChat, the stored `key_share_tag` is reset to an empty
        // string.
        Preference.saveString(this, "key_share_tag","");
    }

}
