/*
 * Builds a shareable poster screen from the stored avatar, user name, poster background and
 * caption, plus a share code fetched through UserPresenter, whose Base64 reply arrives in success
 * and fills three image views. The confirm button renders one of two poster layouts into bmp and
 * posts event 20057. onSaveEvent then writes it as a PNG on a background thread and posts 20059,
 * which onEvent turns into a main-thread toast. shareToMiniWX separately sends a WeChat
 * mini-program card built from a random Share entry. initView must run first, since it creates the
 * presenter and registers with EventBus.
 */
package com.fenrora.yiduiyuan.module.part3.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class HBActivity extends BaseActivity implements View.OnClickListener, UserView {
    private static final String TAG = "NewYearActivity";
    /**
     * Screen size in pixels, filled by shareToWX on its first call; both zero means not yet read.
     */
    private int widthPixels;
    private int heightPixels;
    /**
     * Set in parseIntent from the launch extra; when true, layout_share2 is rendered as the poster
     * instead of layout_share1.
     */
    private boolean fromDialog;
    private View layout_share1;
    private View layout_share2;
    private View layout_share3;
    private ImageView iv_share_code;
    private ImageView iv_11;
    private ImageView iv_12;
    private ImageView iv_22;
    private UserPresenter userPresenter;
    /**
     * Poster bitmap rendered by shareToWX on the main thread and read by onSaveEvent on an
     * EventBus background thread; each render replaces it.
     */
    private Bitmap bmp;

    /**
     * Passes fromDialog as an extra that parseIntent reads back, defaulting to false when absent.
     */
    public static void startActivity(Context context, boolean fromDialog) {
        Intent intent = new Intent(context, HBActivity.class);
        intent.putExtra("fromDialog", fromDialog);
        context.startActivity(intent);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_hb;
    }

    @Override
    public void success(int flag, Object object) {
        if (flag == 20012) {
            if (object instanceof ResponseBody) {
                ResponseBody body = (ResponseBody) object;
                try {
                    byte[] data = Base64.decode(body.string(), Base64.DEFAULT);
                    Glide.with(this).load(data).into(iv_share_code);
                    Glide.with(this).load(data).into(iv_12);
                    Glide.with(this).load(data).into(iv_22);
                } catch (Exception ignored) {
                }

            }
        }
    }

    @Override
    public void failed(String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    protected void setFitsSystemWindows(boolean flag) {
        super.setFitsSystemWindows(false);
    }

    @Override
    protected void onDestroy() {
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        EventBus.getDefault().register(this);
        View layout_header = findViewById(R.id.layout_header);
        ImageView header_back = (ImageView) findViewById(R.id.header_back);
        TextView header_title = (TextView) findViewById(R.id.header_title);

        layout_header.setBackgroundResource(R.drawable.bg_btn_new_type2_rect);
        header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        header_title.setText("生成海报");

        ImageView item_icon = findViewById(R.id.item_icon);
        ImageView item_icon2 = findViewById(R.id.item_icon2);
        TextView item_title = findViewById(R.id.item_title);
        String avatar = Preference.getString(this, "avatar");
        // A stored avatar starting with http is used as a full URL; anything else is treated as a
        // file name appended to the avatar CDN path.
        if (avatar != null && avatar.startsWith("http")) {
            ImageUtil.showImg(this, avatar, item_icon, true);
            ImageUtil.showImg(this, avatar, item_icon2, true);
        } else {
            ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + avatar, item_icon, true);
            ImageUtil.showImg(this, "https://cdn.example/user/avatar/v1/" + avatar, item_icon2, true);
        }
        item_title.setText(Preference.getString(this, "userName"));
        layout_share1 = findViewById(R.id.layout_share1);
        layout_share2 = findViewById(R.id.layout_share2);
        layout_share3 = findViewById(R.id.layout_share3);
        iv_share_code = findViewById(R.id.iv_share_code);
        iv_11 = findViewById(R.id.iv_11);
        iv_12 = findViewById(R.id.iv_12);
        iv_22 = findViewById(R.id.iv_22);
        TextView tv_t51 = findViewById(R.id.tv_t51);
        // The background file name and the caption text are read from preference keys; the name is
        // appended to the poster background path.
        String bg = Preference.getString(this, "key_tag_share_poster_bg");
        tv_t51.setText(Preference.getString(this, "key_tag_share_content1"));
        ImageUtil.showImg(this, "https://cdn.example/pic/bg/" + bg, iv_11, false);

        userPresenter.getShareCode();

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWX();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            case 20000:
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                break;
            case 9997:
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
                break;
            case 20059:
                // Rebuilds the folder path onSaveEvent writes to, such as
                // /storage/emulated/0/tencent/MicroMsg/WeiXin; the toast appears only if that
                // folder exists.
                String path = String.format("%s%s%s%s%s%s%s", Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator, "tencent", File.separator, "MicroMsg", File.separator, "WeiXin");
                File file = new File(path);
                if (file.exists()) {
                    ToastUtil.show(this, String.format("图片已保存至%s", file.getAbsolutePath()));
                }
                break;
        }
    }

    @Override
    public void parseIntent() {
        fromDialog = getIntent().getBooleanExtra("fromDialog", false);
    }

    /**
     * Needs WeChat installed; otherwise only a toast is shown. The share list comes from the
     * application-wide cache when set, else from the raw share resource. One entry is picked
     * uniformly at random, e.g. any index 0 to 4 of a five-entry list. Its image is downloaded by
     * ImageTask, and the callback passes the bitmap to share.
     */
    public void shareToMiniWX() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(this, "请先安装微信客户端");
        } else {
            if (XQApplication.shareList == null) {
                parseShare();
            } else {
                shareList = XQApplication.shareList;
            }
            final Share share = shareList.get(new Random().nextInt(shareList.size()));

            ImageTask task = new ImageTask("https://cdn.example/pic/avatar/" + share.getImg(), new ImageTask.ImageLoadListener() {
                @Override
                public void onImageLoaded(Bitmap bmp) {
                    share(share, bmp);
                }
            });
            task.execute();
        }
    }

    /**
     * Entries the random pick in shareToMiniWX draws from; set from XQApplication.shareList or by
     * parseShare.
     */
    private ArrayList<Share> shareList;

    /**
     * Reads the raw share resource as one JSON array and converts each element to a Share with
     * Gson, in resource order. Failures are swallowed; if conversion fails partway, shareList
     * keeps the entries converted so far.
     */
    private void parseShare() {
        try (InputStream is = getResources().openRawResource(R.raw.share)) {
            byte[] buf = new byte[is.available()];
            is.read(buf);
            String json = new String(buf);
            JSONArray array = new JSONArray(json);
            Gson gson = new Gson();
            shareList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Share share = gson.fromJson(array.get(i).toString(), Share.class);
                shareList.add(share);
            }
        } catch (Exception ignored) {
        }
    }

    private void share(Share share, Bitmap bmp) {
        // Does nothing when the download produced no bitmap. The card's page path carries the
        // stored invite code and the Share id, e.g. inviteCode AB12 and id 7 give
        // pages/index/index?inviteCode=AB12&shareId=7.
        if (bmp != null) {
            //初始化 WXMiniProgramObject 和 WXMediaMessage 对象
            WXMiniProgramObject wxMiniObj = new WXMiniProgramObject();
            //兼容低版本的网页链接
            wxMiniObj.webpageUrl = "http://www.qq.com";
            wxMiniObj.miniprogramType = 0;//正式版:0，测试版:1，体验版:2
            wxMiniObj.userName = "YOUR_MINIPROGRAM_ID";     //小程序原始id
            wxMiniObj.path = "pages/index/index?inviteCode=" + Preference.getString(HBActivity.this, "inviteCode") + "&shareId=" + share.getId();           //小程序页面路径；
            WXMediaMessage msg = new WXMediaMessage(wxMiniObj);
            msg.title = share.getContent();//小程序消息title
            // The thumbnail is scaled to a fixed 300 by 240. The source is recycled only when
            // scaling made a new bitmap, since createScaledBitmap can return the same instance
            // when the size already matches.
            Bitmap sendDload = Bitmap.createScaledBitmap(bmp, 300, 240, true);
            if (sendDload != bmp) {
                bmp.recycle();
            }
            msg.thumbData = FileUtil.parseBmpToBytes(sendDload);  //小程序消息封面图片

            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction string.
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            // Targets a chat session rather than the timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            //调用api接口，发送数据到微信
            IWXAPI wxapi = WXAPIFactory.createWXAPI(HBActivity.this, "YOUR_WECHAT_APP_ID");
            wxapi.sendReq(req);
            // Cleared once the request has been handed to the SDK.
            Preference.saveString(HBActivity.this, "key_share_tag", "");
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onSaveEvent(CustomEvent event) {
        switch (event.getType()) {
            case 20057:
                if (bmp != null) {
                    try {
                        String path = String.format("%s%s%s%s%s%s%s", Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator, "tencent", File.separator, "MicroMsg", File.separator, "WeiXin");
                        File dir = new File(path);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File file = new File(dir.getAbsolutePath(), String.format("%s.png", System.currentTimeMillis()));
                        if (file.exists()) {
                            file.delete();
                        }
                        try (FileOutputStream fOut = new FileOutputStream(file)) {
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                            fOut.flush();
                            fOut.close();
                        }
                        EventBus.getDefault().post(new CustomEvent(20059));
                    } catch (Exception e) {
                        Log.d(TAG, "onSaveEvent: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    public void shareToWX() {
        // Screen metrics are read only while both fields are still zero, and only if the window
        // manager, display, window and its attributes are all available.
        if (widthPixels == 0 && heightPixels == 0) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metric = new DisplayMetrics();
            if (wm != null && wm.getDefaultDisplay() != null && getWindow() != null
                    && getWindow().getAttributes() != null) {
                wm.getDefaultDisplay().getMetrics(metric);
                widthPixels = metric.widthPixels;  // 屏幕宽度（像素）
                heightPixels = metric.heightPixels;  // 屏幕高度（像素）
            }
        }
        // The chosen layout must already have been measured, because a zero measured width or
        // height makes createBitmap throw. The view is drawn onto a canvas backed by a new
        // ARGB_8888 bitmap, replacing any earlier bmp.
        if (fromDialog) {
            bmp = Bitmap.createBitmap(layout_share2.getMeasuredWidth(), layout_share2.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            layout_share2.draw(canvas);
        } else {
            bmp = Bitmap.createBitmap(layout_share1.getMeasuredWidth(), layout_share1.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            layout_share1.draw(canvas);
        }
        if (bmp != null) {
            Log.d(TAG, "shareToWX: " + bmp.getByteCount());
            // Hands the file write to onSaveEvent, which EventBus runs off the main thread.
            EventBus.getDefault().post(new CustomEvent(20057));
        }
    }

    /**
     * Measures the view with unspecified constraints, which gives its natural size, lays it out at
     * the origin, and returns its drawing cache.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

}
