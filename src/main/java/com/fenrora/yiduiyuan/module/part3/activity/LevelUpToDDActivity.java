/*
 * Shows how far the user is toward an upgrade and lets them act on unmet conditions. initView
 * attaches a UserPresenter, registers for EventBus events and calls goToDD, and the presenter
 * answers through success or failed. success keeps the ConditionResponse, colours four values as
 * met or unmet, and shows a button for each unmet yes/no condition; those buttons open the URLs
 * stored in that same response. A CustomEvent of type 40008 repeats the request so the screen
 * refreshes. A separate path picks a random Share entry, downloads its image, and sends it as a
 * WeChat mini-program card.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.fenrora.yiduiyuan.base.WebActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.ConditionResponse;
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

public class LevelUpToDDActivity extends BaseActivity implements View.OnClickListener, UserView {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, LevelUpToDDActivity.class));
    }

    private TextView tv_info1;
    private TextView tv_info2;
    private TextView tv_info21;
    private TextView tv_info23;
    private View btn_info1;
    private View btn_info2;
    /**
     * Null until the first matching success call, which is why onClick checks it before reading
     * any URL.
     */
    private ConditionResponse response;

    private UserPresenter userPresenter;

    @Override
    public void success(int what, Object obj) {
        // Only request code 11003 carrying a ConditionResponse is handled; any other code or
        // payload type is ignored without feedback.
        if(what == 11003 && obj instanceof ConditionResponse){
            response = (ConditionResponse) obj;
            tv_info1.setText(String.format("%s", response.isRealName() ? "已认证" : "未认证"));
            // An exam result above zero counts as passed; zero or a negative value shows the unmet
            // text and keeps btn_info2 visible.
            tv_info2.setText(String.format("%s", response.getExamResult() > 0 ? "通过" : "未通过"));
            tv_info21.setText(String.format("%s", response.getIncome()));
            tv_info23.setText(String.format("%s", response.getFifthScore()));

            // Each yes/no row gets color_chat_apply when met and color_hn_red when not, and its
            // action button is shown only while the condition is unmet.
            if(response.isRealName()){
                tv_info1.setTextColor(getResources().getColor(R.color.color_chat_apply));
                btn_info1.setVisibility(View.GONE);
            }else {
                tv_info1.setTextColor(getResources().getColor(R.color.color_hn_red));
                btn_info1.setVisibility(View.VISIBLE);
            }

            if(response.getExamResult() > 0){
                tv_info2.setTextColor(getResources().getColor(R.color.color_chat_apply));
                btn_info2.setVisibility(View.GONE);
            }else {
                tv_info2.setTextColor(getResources().getColor(R.color.color_hn_red));
                btn_info2.setVisibility(View.VISIBLE);
            }

            // The income limit is inclusive: 2000 takes the met colour, while 1999 takes
            // color_hn_red.
            if(response.getIncome() >= 2000){
                tv_info21.setTextColor(getResources().getColor(R.color.color_chat_apply));
            }else {
                tv_info21.setTextColor(getResources().getColor(R.color.color_hn_red));
            }

            // Also inclusive: a fifth score of 6 counts as met, 5 does not.
            if(response.getFifthScore() >= 6){
                tv_info23.setTextColor(getResources().getColor(R.color.color_chat_apply));
            }else {
                tv_info23.setTextColor(getResources().getColor(R.color.color_hn_red));
            }


        }
    }

    @Override
    public void failed(String msg) {
        ToastUtil.show(this,msg);
    }

    @Override
    protected void setFitsSystemWindows(boolean isFit) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_level_up_dd;
    }

    @Override
    public void initView() {
        // The presenter is attached before goToDD at the end of this method, so the reply has a
        // view to return to.
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        // Paired with the unregister in onDestroy.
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
        header_title.setText("升级督导");

        tv_info1 = findViewById(R.id.tv_info1);
        tv_info2 = findViewById(R.id.tv_info2);
        tv_info21 = findViewById(R.id.tv_info21);
        tv_info23 = findViewById(R.id.tv_info23);

        btn_info1 = findViewById(R.id.btn_info1);
        btn_info2 = findViewById(R.id.btn_info2);

        btn_info1.setOnClickListener(this);
        btn_info2.setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);

        goToDD();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        if (event.getType() == 40008) {
            goToDD();
        }
    }

    @Override
    public void onClick(View v) {
        // The two info buttons do nothing until a response has arrived with a non-empty URL.
        // btn_confirm opens LevelUpContactActivity whether or not the conditions are met.
        switch (v.getId()){
            case R.id.btn_info1:
                if(response != null && FormatUtil.isNotEmpty(response.getRealNameUrl())){
                    WebActivity.startActivity(this,response.getRealNameUrl());
                }
                break;
            case R.id.btn_info2:
                if(response != null && FormatUtil.isNotEmpty(response.getExamUrl())){
                    WebActivity.startActivity(this,response.getExamUrl());
                }
                break;
            case R.id.btn_info3:
                shareToMiniWX();
                break;
            case R.id.btn_confirm:
                LevelUpContactActivity.startActivity(this);
                break;
        }
    }

    @Override
    public void parseIntent() {

    }

    private void goToDD() {
        userPresenter.getCondition();
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in initView before the base class tears the activity
        // down.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reads the whole raw share resource into a buffer sized by available(), parses it as a JSON
     * array, and converts each element to a Share with Gson. Any exception is swallowed, and
     * shareList then stays as it was or holds only the entries parsed before the failure.
     */
    private void parseShare() {
        try (InputStream ins = getResources().openRawResource(R.raw.share)) {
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
        }
    }

    /**
     * Holds either the application-wide list or this activity's own parse of the raw resource.
     */
    private ArrayList<Share> shareList;

    /**
     * Checks for the WeChat client first. It reuses XQApplication.shareList when that is set and
     * otherwise parses the raw resource again on each call. nextInt(size) picks an index from 0 to
     * size-1, so a 5-entry list yields 0 to 4. The image loads asynchronously, and share runs from
     * its callback.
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
        // A failed download, with a null bitmap, sends nothing.
        if (bitmap != null) {
            WXMiniProgramObject object = new WXMiniProgramObject();
            object.webpageUrl = "http://www.qq.com";
            object.miniprogramType = 0;
            object.userName = "YOUR_MINI_PROGRAM_USERNAME";

            // For example, invite code "ab12" and share id 7 give the path
            // "pages/index/index?inviteCode=ab12&shareId=7".
            object.path = "pages/index/index?inviteCode=" + Preference.getString(this, "inviteCode") + "&shareId=" +
                    share.getId();
            WXMediaMessage msg = new WXMediaMessage(object);
            msg.title = share.getContent();

            //缩略图
            Bitmap b = Bitmap.createScaledBitmap(bitmap, 300, 240, true);
            // createScaledBitmap can return the source itself when the size already matches. The
            // source is recycled only when a new bitmap came back, because recycling the shared
            // object would destroy the thumbnail.
            if (b != bitmap) {
                bitmap.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(b);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A millisecond timestamp gives each request its own transaction string;
            // WXSceneSession sends the card to a chat.
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            wxapi.sendReq(req);
            Preference.saveString(this, "key_share_tag", "");
        }
    }
}
