/*
 * Shows the conditions for a level-up and routes the user toward whichever ones are unmet. goToDD
 * asks the presenter for condition data, which comes back through success() with code 11003. Each
 * of the four values is written out, colored by whether it meets its threshold, and paired with a
 * button that is hidden once met. Buttons either post an event and open MainActivity, share an
 * invite into a WeChat mini program, open the exam web page, or open LevelUpContactActivity. Event
 * 40008 reloads the conditions.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
 * 升级督导
 * */
public class LevelUpActivity extends BaseActivity implements View.OnClickListener, UserView{

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, LevelUpActivity.class));
    }

    private UserPresenter userPresenter;

    private TextView tv_info1;
    private TextView tv_info2;
    private TextView tv_info3;
    private TextView tv_info4;
    private View btn_info1;
    private View btn_info2;
    private View btn_info3;
    private View btn_info4;
    /**
     * This holds the latest condition data. It stays null until the first successful load, and
     * btn_info4 checks for that.
     */
    private ConditionResponse response;

    @Override
    public int layoutResId() {
        return R.layout.activity_level_up;
    }

    @Override
    public void parseIntent() {
    }

    @Override
    public void success(int code, Object data) {
        // Results with other codes or payload types are ignored.
        if (code == 11003){
            if (data instanceof ConditionResponse){
                response = (ConditionResponse) data;
                // Formatting with "%s" turns each numeric value into text for setText.
                tv_info1.setText(String.format("%s", response.getIncome()));
                tv_info2.setText(String.format("%s", response.getHostTime()));
                tv_info3.setText(String.format("%s", response.getInviteCount()));
                // An exam result above 0 displays "通过", and 0 or below displays "未通过".
                tv_info4.setText(String.format("%s", response.getExamResult() > 0 ? "通过" : "未通过"));

                // The thresholds are income at least 2000, host time at least 30, invite count at
                // least 10, and exam result above 0. A met condition gets color_chat_apply and its
                // button is hidden, while an unmet one gets color_hn_red and its button is shown.
                // For example, income 1999 shows red with btn_info1 visible, while 2000 hides
                // btn_info1.
                if (response.getIncome() >= 2000) {
                    tv_info1.setTextColor(getResources().getColor(R.color.color_chat_apply));
                    btn_info1.setVisibility(View.GONE);
                } else {
                    tv_info1.setTextColor(getResources().getColor(R.color.color_hn_red));
                    btn_info1.setVisibility(View.VISIBLE);
                }
                if (response.getHostTime() >= 30) {
                    tv_info2.setTextColor(getResources().getColor(R.color.color_chat_apply));
                    btn_info2.setVisibility(View.GONE);
                } else {
                    tv_info2.setTextColor(getResources().getColor(R.color.color_hn_red));
                    btn_info2.setVisibility(View.VISIBLE);
                }
                if (response.getInviteCount() >= 10) {
                    tv_info3.setTextColor(getResources().getColor(R.color.color_chat_apply));
                    btn_info3.setVisibility(View.GONE);
                } else {
                    tv_info3.setTextColor(getResources().getColor(R.color.color_hn_red));
                    btn_info3.setVisibility(View.VISIBLE);
                }
                if (response.getExamResult() > 0) {
                    tv_info4.setTextColor(getResources().getColor(R.color.color_chat_apply));
                    btn_info4.setVisibility(View.GONE);
                } else {
                    tv_info4.setTextColor(getResources().getColor(R.color.color_hn_red));
                    btn_info4.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void failed(String errorMsg) {
        ToastUtil.show(this, errorMsg);
    }

    @Override
    protected void setFitsSystemWindows(boolean isTransParent) {
        super.setFitsSystemWindows(false);
    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        EventBus.getDefault().register(this);

        View layoutHeader = findViewById(R.id.layout_header);
        ImageView header_back = (ImageView) findViewById(R.id.header_back);
        TextView tv_header_title = (TextView) findViewById(R.id.header_title);
        // The header background is set to opaque white, 0xFFFFFFFF.
        layoutHeader.setBackgroundColor(0xFFFFFFFF);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tv_header_title.setText("升级督导");

        tv_info1 = (TextView) findViewById(R.id.tv_info1);
        tv_info2 = (TextView) findViewById(R.id.tv_info2);
        tv_info3 = (TextView) findViewById(R.id.tv_info3);
        tv_info4 = (TextView) findViewById(R.id.tv_info4);
        btn_info1 = findViewById(R.id.btn_info1);
        btn_info2 = findViewById(R.id.btn_info2);
        btn_info3 = findViewById(R.id.btn_info3);
        btn_info4 = findViewById(R.id.btn_info4);
        // All four condition buttons and btn_confirm share this activity's onClick, which switches
        // on the view id.
        btn_info1.setOnClickListener(this);
        btn_info2.setOnClickListener(this);
        btn_info3.setOnClickListener(this);
        btn_info4.setOnClickListener(this);

        findViewById(R.id.btn_confirm).setOnClickListener(this);

        // This is the first load of the conditions. Event 40008 triggers the same call again.
        goToDD();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        // Only event type 40008 is acted on, and every other type is ignored.
        switch (event.getType()) {
            case 40008:
                goToDD();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // btn_info1 and btn_info2 fall through to the same action. Each posts event 40006 on
            // the bus before starting MainActivity.
            case R.id.btn_info1:
            case R.id.btn_info2:
                EventBus.getDefault().post(new CustomEvent(40006));
                MainActivity.startActivity(this);
                break;
            case R.id.btn_info3:
                shareToMiniWX();
                break;
            case R.id.btn_info4:
                // This checks for null before the first load completes and skips an empty exam
                // URL, so tapping then does nothing.
                if (response != null && FormatUtil.isNotEmpty(response.getExamUrl())){
                    WebActivity.startActivity(this, response.getExamUrl());
                }
                break;
            case R.id.btn_confirm:
                LevelUpContactActivity.startActivity(this);
                break;
        }
    }

    //加载升级条件
    private void goToDD() {
        // The request returns asynchronously through success() or failed(), not through a return
        // value.
        userPresenter.getCondition();
    }

    @Override
    protected void onDestroy() {
        // Detaching and unregistering here balances the attach and register calls in initView.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private ArrayList<Share> shareList;

    /**
     * Parses the raw share resource as a JSON array into Share objects. Exceptions are caught and
     * dropped, and the stream is closed in finally.
     */
    private void parseShare() {
        InputStream is = null;
        try {
            is = getResources().openRawResource(R.raw.share);
            int size = is.available();

            // Read the entire resource into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            String text = new String(buffer);
            JSONArray json = new JSONArray(text);
            Gson gson = new Gson();
            shareList = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                Share share = gson.fromJson(json.get(i).toString(), Share.class);
                shareList.add(share);
            }
        } catch (Exception ex) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public void shareToMiniWX() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        boolean isSurpport = api.isWXAppInstalled();
        if (!isSurpport) {
            ToastUtil.show(this, "请先安装微信客户端");
            return;
        }
        // The app-wide list is used when present. Otherwise the resource is parsed into this
        // activity's own field.
        if (XQApplication.shareList == null) {
            parseShare();
        } else {
            shareList = XQApplication.shareList;
        }
        // The entry is chosen uniformly from index 0 to size-1, and an empty list makes nextInt
        // throw IllegalArgumentException.
        final Share randomShare = shareList.get(new Random().nextInt(shareList.size()));
        new ImageTask("https://cdn.example/pic/avatar/" + randomShare.getImg(), new ImageTask.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {
                share(randomShare, bitmap);
            }
        }).execute();
    }

    private void share(Share share, Bitmap bitmap) {
        if (bitmap != null) {
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            miniProgram.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
            miniProgram.miniprogramType = 0;  // 正式版:0，测试版:1，体验版:2
            miniProgram.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
            // The shareId here is the chosen entry's id, not a fixed value.
            String stringBuffer = "pages/index/index?inviteCode=" + Preference.getString(this, "inviteCode") + "&shareId=" + share.getId();
            miniProgram.path = stringBuffer;            //小程序页面路径
            WXMediaMessage msg = new WXMediaMessage(miniProgram);
            msg.title = share.getContent();
            // The cover is scaled to 300x240. The source is recycled unless scaling returned that
            // same bitmap, because only b is used afterward.
            Bitmap b = Bitmap.createScaledBitmap(bitmap, 300, 240, true);  // 小程序消息封面图片
            if (b != bitmap) {
                bitmap.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(b);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // WXSceneSession sends the message to a chat session.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            api.sendReq(req);
            // key_share_tag is cleared after the request is sent.
            Preference.saveString(this, "key_share_tag", "");
        }
    }
}
