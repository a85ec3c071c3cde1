/*
 * Shows a blessing card, with name and content text over a background image, scaled from a
 * 750x1334 design to fit the screen. It asks the presenter for a share QR code only when the
 * viewed uid is the stored userId. A long press draws the card into a bitmap and sends it to a
 * WeChat chat. It also queues a copy of that bitmap and posts event 20058, which onSaveEvent
 * handles on a background thread by writing a PNG and posting 20059. onEvent then shows the folder
 * path on the main thread. The presenter and the EventBus registration are set up in initView and
 * released in onDestroy.
 */
package com.fenrora.yiduiyuan.module.part2.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分享二维码界面
 */
public class BlessShowActivity extends BaseActivity implements UserView {

    private TextView tv_share_name,tv_share_content;
    private ImageView iv_share_code;

    private UserPresenter userPresenter;

    private String uid;
    private String blessName;
    private String blessContent;
    private View layout_share;
    /**
     * The last card drawn by shareToWX and handed to WeChat; the saving thread gets its own copy,
     * so onDestroy can recycle this one without touching a save in progress.
     */
    private Bitmap bmp;
    // Copies of captured images, waiting for onSaveEvent to write them in order.
    private final ConcurrentLinkedQueue<Bitmap> saveQueue = new ConcurrentLinkedQueue<>();

    @Override
    public int layoutResId() {
        return R.layout.activity_bless_show;
    }

    @Override
    protected void setFitsSystemWindows(boolean fitsSystemWindows) {
        super.setFitsSystemWindows(false);
    }

    /**
     * The extra keys must match the ones read in parseIntent.
     */
    public static void startActivity(Context context,String uid,String blessName,String content){
        Intent intent = new Intent(context,BlessShowActivity.class);
        intent.putExtra("uid",uid);
        intent.putExtra("blessName",blessName);
        intent.putExtra("blessContent",content);
        context.startActivity(intent);
    }

    @Override
    public void parseIntent() {
        uid = getIntent().getStringExtra("uid");
        blessName = getIntent().getStringExtra("blessName");
        blessContent = getIntent().getStringExtra("blessContent");
    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        EventBus.getDefault().register(this);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        layout_share = findViewById(R.id.layout_share);
        ImageView iv_share_bg = findViewById(R.id.iv_share_bg);
        tv_share_name = findViewById(R.id.tv_share_name);
        tv_share_content = findViewById(R.id.tv_share_content);
        iv_share_code = findViewById(R.id.iv_share_code);

        tv_share_name.setText(blessName);
        tv_share_content.setText(blessContent);

        // The emptiness check comes first, so uid.equals is reached only for a non-empty uid;
        // other viewers get neither the toast nor the QR request.
        if(FormatUtil.isNotEmpty(uid) && uid.equals(Preference.getString(this,"userId"))){
            ToastUtil.show(this,"长按可分享并保存至手机");
            // The reply is handled in success under code 20012 as a ResponseBody.
            userPresenter.getShareCode();
        }

        ImageUtil.showImg(this, R.drawable.ic_share_bg_qian2, iv_share_bg, false);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;

        int imgHeight = screenHeight;
        int imgWidth = screenWidth;

        // Fits the 1334/750 design inside the screen. For example, a 1080x2340 screen gives 2.167,
        // which is above 1.779, so the width stays 1080 and the height becomes
        // (int)(1080*1.7787+0.5)=1921. A relatively wider screen keeps the full height and shrinks
        // the width instead.
        float ratioPhone = (screenHeight * 1.0f / screenWidth * 1.0f);
        float ration = 1334 * 1.0f / 750;
        if (ratioPhone < ration) {
            imgWidth = (int) (imgHeight / ration + 0.5f);
        } else {
            imgHeight = (int) (imgWidth * ration + 0.5f);
        }

        // Factors from design pixels to screen pixels; with a 1080x1921 card both are about 1.44,
        // so the 182-pixel QR becomes 262 pixels.
        float ratioWidthH = (imgHeight * 1.0f / 1334);
        float ratioWidth = (imgWidth * 1.0f / 750);

        // These casts require layout_share to sit in a RelativeLayout and the four children in a
        // ConstraintLayout; another parent type throws ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_share.getLayoutParams();
        ConstraintLayout.LayoutParams bgParams = (ConstraintLayout.LayoutParams) iv_share_bg.getLayoutParams();
        ConstraintLayout.LayoutParams erweimaParams = (ConstraintLayout.LayoutParams) iv_share_code.getLayoutParams();
        ConstraintLayout.LayoutParams nameParams = (ConstraintLayout.LayoutParams) tv_share_name.getLayoutParams();
        ConstraintLayout.LayoutParams contentParams = (ConstraintLayout.LayoutParams) tv_share_content.getLayoutParams();

        erweimaParams.leftMargin = (int) (ratioWidth * 146);
        erweimaParams.bottomMargin = (int) (ratioWidthH * 166);
        erweimaParams.width = (int) (ratioWidth * 182);
        erweimaParams.height = (int) (ratioWidthH * 182);

        nameParams.topMargin = (int) (ratioWidthH * 526);
        contentParams.leftMargin = contentParams.rightMargin = (int) (ratioWidth * 240);
        contentParams.topMargin = (int) (ratioWidthH * 30);

        bgParams.width = imgWidth;
        bgParams.height = imgHeight;
        layoutParams.width = imgWidth;
        layoutParams.height = imgHeight;

        iv_share_bg.setLayoutParams(bgParams);
        layout_share.setLayoutParams(layoutParams);
        iv_share_code.setLayoutParams(erweimaParams);
        tv_share_name.setLayoutParams(nameParams);
        tv_share_content.setLayoutParams(contentParams);

        // Sizes are in raw pixels so the text scales with the card, for example 48*1.44 gives
        // about 69 px.
        tv_share_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratioWidth*48);
        tv_share_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratioWidth*32);

        layout_share.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                shareToWX();
                return false;
            }
        });

    }

    @Override
    public void success(int what, Object object) {
        // The body text is Base64 image data; the decoded bytes go to Glide, which crops them to a
        // circle.
        if (what == 20012 && object instanceof ResponseBody) {
            ResponseBody body = (ResponseBody) object;
            try {
                // string() reads the whole body; a read error or bad Base64 lands in the catch and
                // only shows a toast.
                String str = body.string();
                byte[] decode = Base64.decode(str, Base64.DEFAULT);
                Glide.with(this).load(decode).apply(RequestOptions.circleCropTransform()).into(iv_share_code);
            } catch (Exception e) {
                ToastUtil.show(this, "二维码加载失败");
            }

        }
    }

    @Override
    public void failed(String error) {
        ToastUtil.show(this, error);
    }

    @Override
    protected void onDestroy() {
        // Frees the last card drawn, if any long press happened.
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        // Detaching and unregistering stop presenter replies and events from reaching a destroyed
        // activity.
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void shareToWX() {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Returns before drawing anything, so no bitmap is made and nothing is saved.
        if (!wxapi.isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
            return;
        }

        // The bitmap matches the card size set in initView; the draw call then renders the whole
        // view tree into it, including the QR code if it has loaded.
        bmp = Bitmap.createBitmap(layout_share.getWidth(), layout_share.getHeight(), Bitmap.Config.ARGB_8888);
        if (bmp != null) {
            Canvas canvas = new Canvas(bmp);
            layout_share.draw(canvas);

            WXImageObject wxImageObject = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = wxImageObject;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.message = msg;
            // WXSceneSession sends the image to a chat.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxapi.sendReq(req);

            //保存到本地
            Bitmap saveCopy = bmp.copy(Bitmap.Config.ARGB_8888, false);
            // A failed copy skips saving but the share has already been sent. The copy is queued
            // before the event is posted because the async handler polls the queue as soon as it
            // runs.
            if (saveCopy != null) {
                saveQueue.offer(saveCopy);
                EventBus.getDefault().post(new CustomEvent(20058));
            }
        }
    }

    /**
     * Receives every CustomEvent, including the 20058 this class posts, but acts only on 20059.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent customEvent){
        if(customEvent.getType() == 20059){
            // Must build the same folder path as onSaveEvent, since it only reports that folder.
            String path = String.format("%s%s%s%s%s%s%s", Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator,
                    "tencent", File.separator, "MicroMsg", File.separator, "WeiXin");
            File file = new File(path);
            if (file.exists()) {
                ToastUtil.show(this,String.format("图片已保存至%s", file.getAbsolutePath()));
            }
        }
    }


    /**
     * Runs on a background thread, so the PNG is written off the main thread. It only acts once
     * shareToWX has queued a copy of bmp.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onSaveEvent(CustomEvent customEvent) {
        Bitmap saveBmp;
        // Each 20058 event takes at most one queued copy. For example, two quick long presses
        // queue two copies and post two events, and each handler run writes one of them.
        if (customEvent.getType() == 20058 && (saveBmp = saveQueue.poll()) != null) {
            try {
                String path = String.format("%s%s%s%s%s%s%s", Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator,
                        "tencent", File.separator, "MicroMsg", File.separator, "WeiXin");
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The name comes from the current time in milliseconds.
                File pngFile = new File(file.getAbsolutePath(), String.format("%s.png", System.currentTimeMillis()));
                if (pngFile.exists()) {
                    pngFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(pngFile);
                // The flag stays false if compress or flush throws; the stream is still closed and
                // the partial file deleted, and the exception reaches the outer catch.
                boolean done = false;
                try {
                    saveBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    done = true;
                } finally {
                    fos.close();
                    if (!done) {
                        pngFile.delete();
                    }
                }

                // Posted only after a full write; any exception is printed instead, and then no
                // path toast appears.
                EventBus.getDefault().post(new CustomEvent(20059));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
