/*
 * Runs a paid "blessing lamp" screen: the user picks one of four tiers, which are paid from a
 * locally stored diamond balance or unlocked by invites, and the choice is sent as a socket
 * request. A successful reply plays an SVGA animation, then a success card, then a shaking sign
 * animation, then a sign slip that can be rendered to a bitmap and shared to WeChat. When the
 * balance is too low, a charge dialog creates a WeChat or Alipay order through UserPresenter, and
 * the payment results come back through success(), mHandler or EventBus events. EventBus links the
 * steps: socket replies post 31003, shareToWX posts 20057, which onSaveEvent handles off the main
 * thread, and the save then posts 20059 for a toast. The shared state is blessType, inviteCount,
 * orderId, goodsCount/goodsPrice and bmp, which bmpLock guards.
 */
package com.fenrora.yiduiyuan.module.part2.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.XQApplication;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.base.Charge;
import com.fenrora.yiduiyuan.base.Share;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.net.ImageTask;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateAliResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderPayedResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BaseResponse;
import com.fenrora.yiduiyuan.response.socketResponse.BlessResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FileUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.ImageUtil;
import com.fenrora.yiduiyuan.util.ParseErrorUtil;
import com.fenrora.yiduiyuan.util.PayResult;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;
import com.fenrora.yiduiyuan.widget.UserPreferDialog;
import com.zvidia.pomelo.protocol.PomeloMessage;
import com.zvidia.pomelo.websocket.OnDataHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class BlessEachPayActivity extends BaseActivity implements View.OnClickListener, UserView {
    private static final String TAG = "BlessEachPayActivity";
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Lamp kind from the launching intent; it selects the header title, the lamp images, the
     * success text and the "type" value that startBless sends.
     */
    private int eachType;
    /**
     * Number of invites so far; tier 3 can be lit only once this is 3 or more, and onEvent
     * refreshes it from the server reply.
     */
    private int inviteCount;
    private boolean lighted;
    private View layout_anim;
    private View iv_type1;
    private View iv_type2;
    private View iv_type3;
    private View iv_type4;
    private TextView tv_bless_pay;
    private TextView tv_invite;
    private BlessResultHandler animHandler;
    private ObjectAnimator blessAnimator;
    /**
     * Selected tier 0 to 3, set by the layout_bless1..4 clicks; as an int field it is 0 until one
     * is tapped, and it decides the diamond cost and the success duration.
     */
    private int blessType;
    private SVGAImageView iv_svga;
    private View layout_bless_success;
    private AlertDialog confirmDialog;
    /**
     * Diamonds and price of the charge package last chosen; they are kept until the order is paid
     * so that success() and postDot can use them.
     */
    private int goodsCount;
    private String goodsPrice;
    private ImageView iv_bless_light;
    private TextView tv_bless_success;
    private View layout_bless_qian;
    private TextView tv_qian_name;
    private TextView tv_qian_content;
    private ImageView iv_share_code;
    private TextView tv_share_name;
    private TextView tv_share_content;
    private UserPresenter userPresenter;
    private SVGAParser parser;
    private ArrayList<Share> shareList;
    private UserPreferDialog userPreferDialog;
    private View layout_share;
    /**
     * Snapshot of the share card made in shareToWX; onSaveEvent writes it to disk and onDestroy
     * recycles it, both holding bmpLock.
     */
    private Bitmap bmp;
    private final Object bmpLock = new Object();
    /**
     * Order id of the last WeChat or Alipay order; the payment-result queries run only when it is
     * non-empty.
     */
    private String orderId;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // orderId is set by aliPay before the pay thread starts, so it is normally
                        // present here.
                        if (FormatUtil.isNotEmpty(orderId)) {
                            userPresenter.getAliPayedResult3(orderId);
                        }
                    } else {
                        ToastUtil.show(BlessEachPayActivity.this, "取消支付");
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * The extra keys must match the ones read back in parseIntent.
     */
    public static void startActivity(Context context, int eachType, int inviteCount, boolean lighted) {
        Intent intent = new Intent(context, BlessEachPayActivity.class);
        intent.putExtra("eachType", eachType);
        intent.putExtra("inviteCount", inviteCount);
        intent.putExtra("lighted", lighted);
        context.startActivity(intent);
    }

    @Override
    protected void setFitsSystemWindows(boolean fitSystemWindows) {
        // Ignores the argument and always passes false to the base class.
        super.setFitsSystemWindows(false);
    }

    @Override
    public int layoutResId() {
        return R.layout.activity_bless_each_pay;
    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);
        // Registration is needed for onEvent and onSaveEvent to receive events; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        animHandler = new BlessResultHandler(this);
        layout_anim = findViewById(R.id.layout_anim);
        View iv_bless_anim = findViewById(R.id.ic_bless_anim);
        // Thirteen keyframes swing the view between +8 and -8 degrees; with the 3000 ms duration,
        // each of the 12 segments lasts 250 ms, giving three full wobbles.
        blessAnimator = ObjectAnimator.ofFloat(iv_bless_anim, "rotation", 0f, 8f, 0f, -8f, 0f, 8f, 0f, -8f, 0f,
                8f, 0f, -8f, 0f);
        blessAnimator.setInterpolator(new LinearInterpolator());
        blessAnimator.setDuration(3000);

        ImageView iv_bless_part1 = (ImageView) findViewById(R.id.iv_bless_part1);
        ImageView iv_bless_part2 = (ImageView) findViewById(R.id.iv_bless_part2);
        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_lightToast_woodBg.png", iv_bless_part1, false);
        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_lightToast_bg.png", iv_bless_part2, false);

        userPresenter.getShareCode();

        iv_bless_light = (ImageView) findViewById(R.id.iv_bless_light);
        ImageView iv_bless_success = (ImageView) findViewById(R.id.iv_bless_success_bg);
        ImageView iv_bless_qian = (ImageView) findViewById(R.id.iv_bless_qian);
        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_lightToast_success1.png", iv_bless_success, false);
        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_sign_signBg.png", iv_bless_qian, false);

        View layout_header = findViewById(R.id.layout_header);
        View iv_back = findViewById(R.id.header_back);
        TextView tv_title = (TextView) findViewById(R.id.header_title);
        layout_header.setBackgroundColor(Color.WHITE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BlessEachPayActivity.this.onBackPressed();
            }
        });
        // eachType 2 and any value other than 0, 1 or 3 fall to the default branch.
        switch (eachType) {
            case 0:
                tv_title.setText("祈福武汉");
                if (lighted) {
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_safe_on1.png", iv_bless_light, false);
                } else {
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_light_isOff.png", iv_bless_light, false);
                }
                break;
            case 1:
                tv_title.setText("祈福中国");
                if (lighted) {
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_cause_on.png", iv_bless_light, false);
                } else {
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_light_isOff.png", iv_bless_light, false);
                }
                break;
            case 3:
                tv_title.setText("招财灯");
                if (lighted) {
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_money_on.png", iv_bless_light, false);
                } else {
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_light_isOff.png", iv_bless_light, false);
                }
                break;
            default:
                tv_title.setText("姻缘灯");
                if (lighted) {
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_marriage_on.png", iv_bless_light, false);
                } else {
                    ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_light_isOff.png", iv_bless_light, false);
                }
                break;
        }

        View layout_bless1 = findViewById(R.id.layout_bless1);
        View layout_bless2 = findViewById(R.id.layout_bless2);
        View layout_bless3 = findViewById(R.id.layout_bless3);
        View layout_bless4 = findViewById(R.id.layout_bless4);
        iv_type1 = findViewById(R.id.iv_type1);
        iv_type2 = findViewById(R.id.iv_type2);
        iv_type3 = findViewById(R.id.iv_type3);
        iv_type4 = findViewById(R.id.iv_type4);
        tv_bless_pay = (TextView) findViewById(R.id.tv_bless_pay);
        tv_invite = (TextView) findViewById(R.id.tv_invite);
        layout_bless1.setOnClickListener(this);
        layout_bless2.setOnClickListener(this);
        layout_bless3.setOnClickListener(this);
        layout_bless4.setOnClickListener(this);
        tv_bless_pay.setOnClickListener(this);
        tv_invite.setText(String.format("已邀请%s人", inviteCount));

        iv_svga = (SVGAImageView) findViewById(R.id.iv_svga);
        layout_bless_success = findViewById(R.id.layout_bless_success);
        TextView tv_bless_num = (TextView) findViewById(R.id.tv_bless_num);
        tv_bless_success = (TextView) findViewById(R.id.tv_bless_success);
        View iv_bless_success_close = findViewById(R.id.iv_bless_success_close);
        View iv_bless_success_qian = findViewById(R.id.iv_bless_success_qian);
        // Setting even a null listener makes the view clickable, so these overlays take taps and
        // keep them from reaching the views below.
        iv_svga.setOnClickListener(null);
        layout_bless_success.setOnClickListener(null);
        iv_bless_success_close.setOnClickListener(this);
        iv_bless_success_qian.setOnClickListener(this);

        // Reads the count from local preferences only; nothing on this screen updates it.
        int signNum = Preference.getInt(this, "key_bless_num");
        tv_bless_num.setText(String.format("%s人已求签", signNum));

        layout_share = findViewById(R.id.layout_share);
        ImageView iv_share_bg = (ImageView) findViewById(R.id.iv_share_bg);
        tv_share_name = (TextView) findViewById(R.id.tv_share_name);
        tv_share_content = (TextView) findViewById(R.id.tv_share_content);
        iv_share_code = (ImageView) findViewById(R.id.iv_share_code);
        ImageUtil.showImg(this, R.drawable.ic_share_bg_qian, iv_share_bg, false);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;

        int targetWidth, targetHeight;
        // Fits a 750x1334 design box into the screen. For 1080x1920, 1920/1080 = 1.7778 is below
        // 1334/750 = 1.7787, so the height stays 1920 and the width becomes (int)(1920/1.7787 +
        // 0.5) = 1079. For 1080x2340, the width stays 1080 and the height becomes 1921.
        if (1.0f * screenHeight / screenWidth * 1f < (1334f / 750f)) {
            targetWidth = (int) ((float) screenHeight / (1334f / 750f) + 0.5f);
            targetHeight = screenHeight;
        } else {
            targetWidth = screenWidth;
            targetHeight = (int) ((float) screenWidth * (1334f / 750f) + 0.5f);
        }
        // Scale factors from design units to pixels; in the 1079x1920 case, widthScal is about
        // 1.4387 and heightScal about 1.4393.
        float widthScal = 1.0f * targetWidth / 750;
        float heightScal = 1.0f * targetHeight / 1334;
        ConstraintLayout.LayoutParams rlp = new ConstraintLayout.LayoutParams(targetWidth, targetHeight);
        ConstraintLayout.LayoutParams imgRlp = (ConstraintLayout.LayoutParams) iv_share_bg.getLayoutParams();
        ConstraintLayout.LayoutParams qrRlp = (ConstraintLayout.LayoutParams) iv_share_code.getLayoutParams();
        ConstraintLayout.LayoutParams nameRlp = (ConstraintLayout.LayoutParams) tv_share_name.getLayoutParams();
        ConstraintLayout.LayoutParams contentRlp = (ConstraintLayout.LayoutParams) tv_share_content.getLayoutParams();
        // Margins and sizes are design-unit values scaled per axis; for example, the QR left
        // margin is (int)(146 * 1.4387) = 210 px.
        qrRlp.leftMargin = (int) (146f * widthScal);
        qrRlp.bottomMargin = (int) (126f * heightScal);
        qrRlp.width = (int) (182f * widthScal);
        qrRlp.height = (int) (182f * heightScal);
        nameRlp.topMargin = (int) (526f * heightScal);
        contentRlp.rightMargin = contentRlp.leftMargin = (int) (240f * widthScal);
        contentRlp.topMargin = (int) (30 * heightScal);
        imgRlp.width = targetWidth;
        imgRlp.height = targetHeight;
        iv_share_bg.setLayoutParams(imgRlp);
        layout_share.setLayoutParams(rlp);
        iv_share_code.setLayoutParams(qrRlp);
        tv_share_name.setLayoutParams(nameRlp);
        tv_share_content.setLayoutParams(contentRlp);
        // Sizes are given in raw pixels so that they scale with the card and not with the system
        // font density.
        tv_share_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48f * widthScal);
        tv_share_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32f * widthScal);

        layout_bless_qian = findViewById(R.id.layout_bless_qian);
        tv_qian_name = (TextView) findViewById(R.id.tv_qian_name);
        tv_qian_content = (TextView) findViewById(R.id.tv_qian_content);
        layout_bless_qian.setOnClickListener(null);
        ImageView iv_bless_qian_save_share = (ImageView) findViewById(R.id.iv_bless_qian_save_share);
        ImageView iv_bless_qian_close = (ImageView) findViewById(R.id.iv_bless_qian_close);
        iv_bless_qian_save_share.setOnClickListener(this);
        iv_bless_qian_close.setOnClickListener(this);

        // Only onFinished acts: when the lighting animation ends, it replaces the animation with
        // the success card.
        iv_svga.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                iv_svga.setVisibility(View.GONE);
                layout_bless_success.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int i, double v) {

            }
        });
    }

    /**
     * Runs from BlessResultHandler 3000 ms after the shake starts, which matches the animator
     * duration. It stops the shake and shows the sign slip that onEvent has already filled.
     */
    private void showResult() {
        blessAnimator.cancel();
        layout_anim.setVisibility(View.GONE);
        layout_bless_qian.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bless_qian_close:
                layout_bless_qian.setVisibility(View.GONE);
                break;
            case R.id.iv_bless_qian_save_share:
                shareToWX();
                break;
            case R.id.iv_bless_success_close:
                layout_bless_success.setVisibility(View.GONE);
                break;
            case R.id.iv_bless_success_qian:
                layout_bless_success.setVisibility(View.GONE);
                layout_anim.setVisibility(View.VISIBLE);
                blessAnimator.start();
                // This delay must stay equal to the animator duration so that the slip appears
                // just as the shake ends.
                animHandler.sendEmptyMessageDelayed(0, 3000);
                break;
            case R.id.layout_bless1:
                blessType = 0;
                iv_type1.setVisibility(View.VISIBLE);
                iv_type2.setVisibility(View.INVISIBLE);
                iv_type3.setVisibility(View.INVISIBLE);
                iv_type4.setVisibility(View.INVISIBLE);
                tv_bless_pay.setText("确认支付");
                break;
            case R.id.layout_bless2:
                blessType = 1;
                iv_type1.setVisibility(View.INVISIBLE);
                iv_type2.setVisibility(View.VISIBLE);
                iv_type3.setVisibility(View.INVISIBLE);
                iv_type4.setVisibility(View.INVISIBLE);
                tv_bless_pay.setText("确认支付");
                break;
            case R.id.layout_bless3:
                blessType = 2;
                iv_type1.setVisibility(View.INVISIBLE);
                iv_type2.setVisibility(View.INVISIBLE);
                iv_type3.setVisibility(View.VISIBLE);
                iv_type4.setVisibility(View.INVISIBLE);
                tv_bless_pay.setText("确认支付");
                break;
            case R.id.layout_bless4:
                blessType = 3;
                iv_type1.setVisibility(View.INVISIBLE);
                iv_type2.setVisibility(View.INVISIBLE);
                iv_type3.setVisibility(View.INVISIBLE);
                iv_type4.setVisibility(View.VISIBLE);
                // Tier 3 is paid with invites: below 3 invites the button offers to invite, and
                // payBless then shares instead of lighting.
                if (inviteCount > 2) {
                    tv_bless_pay.setText("确认支付");
                } else {
                    tv_bless_pay.setText("立即邀请");
                }
                break;
            case R.id.tv_bless_pay:
                payBless();
                break;
            default:
                break;
        }
    }

    private void showConfirmDialog() {
        // Built once and reused; only the message is changed on each call. payBless calls this
        // only for tiers 0 and 1.
        if (confirmDialog == null) {
            confirmDialog = new AlertDialog.Builder(this)
                    .setTitle("确认支付")
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                            startBless();
                        }
                    })
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                        }
                    }).create();
        }
        switch (blessType) {
            case 0:
                confirmDialog.setMessage("1999爱心点亮");
                break;
            case 1:
                confirmDialog.setMessage("999爱心点亮");
                break;
            default:
                break;
        }
        confirmDialog.show();
    }

    private void showChargeDialog() {
        // Only configures the dialog, which payBless creates just before calling this; when the
        // field is null nothing happens.
        if (userPreferDialog != null) {
            userPreferDialog.setDataAndEvent("charge", new UserPreferDialog.OnClickEvent() {
                @Override
                public void onConfirm(Object data) {
                    if (data instanceof Charge) {
                        Log.d(TAG, "onConfirm:Charge== " + data.toString());
                        Charge charge = (Charge) data;
                        // Stored before the order is created because the paid-order callback adds
                        // goodsCount to the balance and reports goodsPrice.
                        goodsCount = charge.getDiamond();
                        goodsPrice = charge.getPrice();
                        Map<String, Object> map = new HashMap<>();
                        map.put("goodsId", charge.getId());
                        map.put("goodsType", "diamond");
                        map.put("source", 1);
                        // Charge type 0 creates a WeChat order, whose result arrives as 10071, and
                        // type 1 creates an Alipay order, which arrives as 10073; any other type
                        // does nothing.
                        switch (charge.getChargeType()) {
                            case 0:
                                userPresenter.createOrder2(map);
                                break;
                            case 1:
                                userPresenter.createAliOrder2(map);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    private void payBless() {
        // A local flag stops every tier before any balance check.
        if (Preference.getBoolean(this, "key_bless_end")) {
            ToastUtil.show(this, "活动已结束");
            return;
        }
        // The balance check uses the locally cached diamond count, not a server value.
        int diamond = Preference.getInt(this, "diamond");
        // Costs are 1999, 999 and 99 diamonds for tiers 0 to 2. For example, a balance of 500 with
        // tier 1 shows the shortage toast and the charge dialog, while tier 2 with the same
        // balance lights at once, with no confirmation.
        switch (blessType) {
            case 0:
                if (diamond < 1999) {
                    ToastUtil.show(this, "爱心不足");
                    if (userPreferDialog == null) {
                        userPreferDialog = new UserPreferDialog(this, R.style.UserPreferDialogStyle);
                    }
                    showChargeDialog();
                } else {
                    showConfirmDialog();
                }
                break;
            case 1:
                if (diamond < 999) {
                    ToastUtil.show(this, "爱心不足");
                    if (userPreferDialog == null) {
                        userPreferDialog = new UserPreferDialog(this, R.style.UserPreferDialogStyle);
                    }
                    showChargeDialog();
                } else {
                    showConfirmDialog();
                }
                break;
            case 2:
                if (diamond < 99) {
                    ToastUtil.show(this, "爱心不足");
                    if (userPreferDialog == null) {
                        userPreferDialog = new UserPreferDialog(this, R.style.UserPreferDialogStyle);
                    }
                    showChargeDialog();
                } else {
                    startBless();
                }
                break;
            case 3:
                if (inviteCount < 3) {
                    shareToMiniWX();
                } else {
                    startBless();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void success(int type, Object obj) {
        switch (type) {
            case 10073://支付宝支付
                if (obj instanceof OrderCreateAliResponse) {
                    aliPay((OrderCreateAliResponse) obj);
                }
                break;
            case 10071://微信支付
                if (obj instanceof OrderCreateResponse) {
                    pay((OrderCreateResponse) obj);
                }
                break;
            case 10072:
                if (obj instanceof OrderPayedResponse) {
                    // Adds the purchased package to the cached balance; for example, 500 plus a
                    // 1999 package gives 2499, which is stored before the charge is reported.
                    int diamond = Preference.getInt(this, "diamond");
                    diamond += goodsCount;
                    Preference.saveInt(this, "diamond", diamond);
                    postDot();
                    ToastUtil.show(this, "充值成功");
                }
                break;
            case 20012:
                // The body is read as Base64 text, decoded to bytes and loaded by Glide as a
                // circle into the share card's QR view; any failure leaves the view unchanged.
                if (obj instanceof ResponseBody) {
                    ResponseBody responseBody = (ResponseBody) obj;
                    try {
                        String imgStr = responseBody.string();
                        byte[] data = Base64.decode(imgStr, Base64.DEFAULT);
                        Glide.with(this).load(data).apply(RequestOptions.circleCropTransform()).into(iv_share_code);
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                break;
        }
    }

    private void postDot() {
        // Builds a charge report with channel, user id, the optional "from" value and the package
        // price saved in showChargeDialog.
        Map<String, Object> map = new HashMap<>();
        map.put("type", "charge");
        map.put("channel", DeviceUtil.getChannel(this));
        map.put("uid", Preference.getString(this, "userId"));
        if (FormatUtil.isNotEmpty(Preference.getString(this, "from"))) {
            map.put("from", Preference.getString(this, "from"));
        }
        map.put("amount", goodsPrice);
        userPresenter.postDot(map);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onSaveEvent(CustomEvent event) {
        if (event.getType() == 20057 && bmp != null) {
            try {
                File dirFileTarget = new File(
                        String.format("%s%s%s%s%s%s%s", Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator, "tencent", File.separator,
                                "MicroMsg", File.separator, "WeiXin")
                );
                if (!dirFileTarget.exists()) {
                    dirFileTarget.mkdirs();
                }

                // The file name is the current time in milliseconds, so each save creates a new
                // PNG.
                File targetFile = new File(dirFileTarget.getAbsolutePath(),
                        String.format("%s.png", System.currentTimeMillis()));
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                // bmp is checked again under the lock because onDestroy may recycle it and set it
                // to null between the first check and the write.
                synchronized (bmpLock) {
                    if (bmp == null) {
                        return;
                    }
                    FileOutputStream fos = new FileOutputStream(targetFile);
                    try {
                        bmp.compress(Bitmap.CompressFormat.PNG,
                                100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                }
                // Posted only after a successful write; onEvent shows the toast for 20059 on the
                // main thread.
                EventBus.getDefault().post(new CustomEvent(20059));
            } catch (Exception e) {
                Log.d(TAG, "onSaveEvent: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void failed(String message) {
        ToastUtil.show(this, message);
    }

    @Override
    protected void onDestroy() {
        // Recycles the bitmap under the same lock that onSaveEvent holds, so a save in progress
        // never compresses a recycled bitmap.
        synchronized (bmpLock) {
            if (bmp != null) {
                bmp.recycle();
                bmp = null;
            }
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // Pending Alipay messages are removed before the handler field is cleared.
        mHandler = null;
        blessAnimator.cancel();
        animHandler.removeCallbacksAndMessages(null);
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Holds the activity weakly so that a delayed message posted in onClick does not keep a
     * destroyed activity alive, and skips showResult once it is destroyed.
     */
    private static class BlessResultHandler extends Handler {
        private WeakReference<BlessEachPayActivity> activityRef;

        private BlessResultHandler(BlessEachPayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                activityRef.get().showResult();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            case 19998:
                // A query is made only when an order has been created and its id saved.
                if (FormatUtil.isNotEmpty(orderId)) {
                    userPresenter.getPayedResult2(orderId);
                }
                break;
            case 9997:
                // Shows or hides the inherited alertDialog for events 9997 and 20000, checking its
                // state first to avoid repeated show or dismiss calls.
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
                break;
            case 20000:
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                break;
            case 31003:
                // Event 31003 means the server accepted the blessing, so the lamp switches to its
                // lit image for the current eachType.
                lighted = true;
                switch (eachType) {
                    case 0:
                        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_safe_on.png", iv_bless_light, false);
                        break;
                    case 1:
                        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_cause_on.png", iv_bless_light, false);
                        break;
                    case 3:
                        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_money_on.png", iv_bless_light, false);
                        break;
                    default:
                        ImageUtil.showImg(this, "https://cdn.example/pic/bg/xq_marriage_on.png", iv_bless_light, false);
                        break;
                }
                int diamond = Preference.getInt(this, "diamond");
                PomeloMessage.Message message = event.getMessage();
                Gson gson = new Gson();
                // The reply body carries the sign name and content, which are copied to both the
                // sign slip and the share card so that a later snapshot matches.
                BlessResponse response = gson.fromJson(message.getBodyJson().toString(), BlessResponse.class);
                tv_qian_name.setText(response.getName());
                tv_qian_content.setText(response.getContent());
                tv_share_name.setText(response.getName());
                tv_share_content.setText(response.getContent());
                // For tier 3, the server returns the new invite count, the button goes back to
                // inviting, and 31004 carries the count; other tiers post 31005.
                if (blessType == 3) {
                    inviteCount = response.getInviteCount();
                    tv_invite.setText(String.format("已邀请%s人", inviteCount));
                    tv_bless_pay.setText("立即邀请");
                    EventBus.getDefault().post(new CustomEvent(31004, inviteCount));
                } else {
                    EventBus.getDefault().post(new CustomEvent(31005));
                }
                // The text is the lamp label plus " x" plus a duration; for example, eachType 1
                // with tier 1 gives "祈福中国 x30天".
                StringBuilder successStr = new StringBuilder();
                switch (eachType) {
                    case 0:
                        successStr.append("祈福武汉 x");
                        break;
                    case 1:
                        successStr.append("祈福中国 x");
                        break;
                    case 2:
                        successStr.append("姻缘灯 x");
                        break;
                    case 3:
                        successStr.append("招财灯 x");
                        break;
                    default:
                        successStr.append("姻缘灯 x");
                        break;
                }
                // The diamonds are deducted locally only here, after the server has confirmed.
                // Tier 3 costs nothing, so the balance is not touched.
                switch (blessType) {
                    case 0:
                        successStr.append("365天");
                        diamond -= 1999;
                        Preference.saveInt(this, "diamond", diamond);
                        break;
                    case 1:
                        successStr.append("30天");
                        diamond -= 999;
                        Preference.saveInt(this, "diamond", diamond);
                        break;
                    case 2:
                        successStr.append("1天");
                        diamond -= 99;
                        Preference.saveInt(this, "diamond", diamond);
                        break;
                    default:
                        successStr.append("1天");
                        break;
                }
                tv_bless_success.setText(successStr.toString());
                // Starts the chain: SVGA animation, then the success card, then the shake, then
                // the sign slip.
                showAnim();
                break;
            case 20059:
                // Rebuilds the same directory path that onSaveEvent writes to and reports it only
                // if it exists.
                String path = String.format("%s%s%s%s%s%s%s",
                        Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator,
                        "tencent", File.separator, "MicroMsg", File.separator, "WeiXin");
                File file = new File(path);
                if (file.exists()) {
                    ToastUtil.show(this, String.format("图片已保存至%s", file.getAbsolutePath()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends a request with "type" and "diamond" values: eachType 0, 1, 2 and 3 map to types 5, 6,
     * 1 and 2, and any other eachType omits "type".
     */
    private void startBless() {
        try {
            JSONObject jsonObject = new JSONObject();
            switch (eachType) {
                case 0:
                    jsonObject.put("type", 5);
                    break;
                case 1:
                    jsonObject.put("type", 6);
                    break;
                case 2:
                    jsonObject.put("type", 1);
                    break;
                case 3:
                    jsonObject.put("type", 2);
                    break;
                default:
                    break;
            }
            // The diamond amount sent matches the local cost for each tier, and tier 3 sends 0.
            switch (blessType) {
                case 0:
                    jsonObject.put("diamond", 1999);
                    break;
                case 1:
                    jsonObject.put("diamond", 999);
                    break;
                case 2:
                    jsonObject.put("diamond", 99);
                    break;
                case 3:
                    jsonObject.put("diamond", 0);
                    break;
                default:
                    break;
            }
            Log.d(TAG, "startBless: " + jsonObject.toString());
            // The reply goes to BlessResponseHandler, which turns it into an EventBus event; any
            // exception while building or sending the request is ignored.
            XQApplication.getClient(this).request("hall.hallHandler.bless", jsonObject.toString(),
                    new BlessResponseHandler(this));
        } catch (Exception e) {

        }
    }

    /**
     * The parser is created once and reused. On a decode error the animation view stays hidden, so
     * the success card that onFinished would show never appears.
     */
    private void showAnim() {
        if (parser == null) {
            parser = new SVGAParser(this);
        }
        parser.decodeFromAssets("bless_light.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NotNull SVGAVideoEntity videoItem) {
                iv_svga.setVisibility(View.VISIBLE);
                SVGADrawable drawable = new SVGADrawable(videoItem);
                iv_svga.setImageDrawable(drawable);
                iv_svga.startAnimation();
            }

            @Override
            public void onError() {
                iv_svga.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Holds the activity weakly and drops the reply when the activity is gone or destroyed.
     */
    private static class BlessResponseHandler implements OnDataHandler {
        private WeakReference<BlessEachPayActivity> activityRef;

        private BlessResponseHandler(BlessEachPayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onData(PomeloMessage.Message message) {
            if (activityRef.get() != null && !activityRef.get().isDestroyed()) {
                Gson gson = new Gson();
                BaseResponse baseResponse = gson.fromJson(message.getBodyJson().toString(), BaseResponse.class);
                // An error code of 0 forwards the raw message as 31003 for onEvent to parse; any
                // other code posts 15002 with the text from ParseErrorUtil.
                if (baseResponse.getError() == 0) {
                    EventBus.getDefault().post(new CustomEvent(31003, message));
                } else {
                    EventBus.getDefault().post(new CustomEvent(15002, ParseErrorUtil.parseError(baseResponse.getError())));
                }
            }
        }
    }

    @Override
    public void parseIntent() {
        eachType = getIntent().getIntExtra("eachType", 0);
        inviteCount = getIntent().getIntExtra("inviteCount", 0);
        lighted = getIntent().getBooleanExtra("lighted", false);
    }

    /**
     * 分享消息给微信，调用函数即可
     */
    public void shareToMiniWX() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        boolean isWXAppInstalled = api.isWXAppInstalled();//判断是否安装微信应用
        if (!isWXAppInstalled) {
            ToastUtil.show(this, "请先安装微信客户端");
        } else {
            // Uses the list cached on the application when there is one, and otherwise parses the
            // bundled raw resource.
            if (XQApplication.shareList == null) {
                parseShare();
            } else {
                shareList = XQApplication.shareList;
            }
            // Picks one share entry at random.
            int position = new Random().nextInt(shareList.size());
            Share item = shareList.get(position);
            // The entry's image is downloaded first, and the mini-program share is sent only after
            // the bitmap arrives.
            ImageTask imageTask = new ImageTask("https://cdn.example/pic/avatar/" + item.getImg(), new ImageTask.ImageLoadListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    share(item, bitmap);
                }
            });
            imageTask.execute();
        }
    }

    /**
     * Reads the whole raw resource into memory and converts each element of the JSON array into a
     * Share with Gson.
     */
    private void parseShare() {
        InputStream is = null;
        try {
            is = getResources().openRawResource(R.raw.share);
            // The buffer is sized from available(), and a single read fills it.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            String s = new String(buffer);

            JSONArray list = new JSONArray(s);
            Gson gson = new Gson();
            shareList = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                Share music = gson.fromJson(list.get(i).toString(), Share.class);
                shareList.add(music);
            }
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void share(Share share, Bitmap bmp) {
        // A failed image load produces no share.
        if (bmp == null) {
            return;
        }
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        // The mini-program path carries the stored invite code and the chosen share's id, so the
        // opened page can link the visit back to this user and entry.
        miniProgramObj.path = "pages/index/index?inviteCode=" + Preference.getString(this, "inviteCode") + "&shareId="
                + share.getId();
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = share.getContent();
        // The image is scaled to a 300x240 thumbnail; the source is recycled only when a new
        // bitmap was returned, because recycling a shared instance would also destroy the
        // thumbnail.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 300, 240, true);
        // createScaledBitmap may hand back the source itself when no scaling is needed
        if (thumbBmp != bmp) {
            bmp.recycle();
        }
        msg.thumbData = FileUtil.parseBmpToBytes(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.sendReq(req);
        // Clears the stored share tag after the request is sent.
        Preference.saveString(this, "key_share_tag", "");
    }

    /**
     * 分享消息给微信，调用函数即可
     */
    public void shareToWX() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        boolean isWXAppInstalled = api.isWXAppInstalled();//判断是否安装微信应用
        if (!isWXAppInstalled) {
            ToastUtil.show(this, "请先安装微信客户端");
        } else {
            // Draws the share card into a bitmap kept in bmp, so that the save handler can also
            // write the same image to disk.
            bmp = Bitmap.createBitmap(layout_share.getWidth(), layout_share.getHeight(), Bitmap.Config.ARGB_8888);
            if (bmp != null) {
                Canvas canvas = new Canvas(bmp);
                layout_share.draw(canvas);
                WXImageObject imgObj = new WXImageObject(bmp);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;

                //构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                //调用api接口发送数据到微信
                api.sendReq(req);
                // Starts the save to disk in onSaveEvent, in parallel with the WeChat share.
                EventBus.getDefault().post(new CustomEvent(20057));
            }
        }
    }

    /**
     * Fills a WeChat PayReq from the server-prepared order fields and records orderId for the
     * later paid-order query.
     */
    private void pay(OrderCreateResponse orderCreateResponse) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
        Log.d(TAG, "pay: " + orderCreateResponse.toString());
        orderId = orderCreateResponse.getOrderId();
        PayReq request = new PayReq();
        request.appId = orderCreateResponse.getAppid();
        request.partnerId = orderCreateResponse.getPartnerid();
        request.prepayId = orderCreateResponse.getPrepayid();
        request.packageValue = orderCreateResponse.getPackagevalue();
        request.nonceStr = orderCreateResponse.getNoncestr();
        request.timeStamp = orderCreateResponse.getTimestamp();
        request.sign = orderCreateResponse.getPaySign();
        api.sendReq(request);
        // Sets the "pay_special" flag after the pay request is sent.
        Preference.saveBoolean(this, "pay_special", true);
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow returns, so it runs on a new thread and passes
     * the result map to mHandler as an SDK_PAY_FLAG message.
     */
    private void aliPay(OrderCreateAliResponse orderCreateResponse) {
        Log.d(TAG, "pay: " + orderCreateResponse.toString());
        orderId = orderCreateResponse.getOrderId();
        final String orderInfo = orderCreateResponse.getOrderInfo();   // 订单信息
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(BlessEachPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
