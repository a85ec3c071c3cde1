/*
 * Runs the checkout screen for buying points or diamonds, paying through either the WeChat Open
 * SDK or the Alipay SDK. A click on the pay button asks UserPresenter to create an order for the
 * selected option. The presenter answers through success with a numeric code, and the matching
 * branch either launches the payment app or handles a confirmed payment. Alipay's blocking payV2
 * runs on a worker thread, and its result returns through mHandler as an EventBus event that
 * onEvent turns into a delayed status query via PayDelayHandler. orderId and orderChargeType, set
 * when an order is created, decide which status endpoint getPayResult queries.
 */
package com.fenrora.yiduiyuan.module.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenrora.yiduiyuan.R;
import com.fenrora.yiduiyuan.base.BaseActivity;
import com.fenrora.yiduiyuan.module.part3.activity.AliPaySuccessActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserDiamondActivity;
import com.fenrora.yiduiyuan.module.part3.activity.UserPointActivity;
import com.fenrora.yiduiyuan.mvp.presenter.UserPresenter;
import com.fenrora.yiduiyuan.mvp.view.UserView;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateAliResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderCreateResponse;
import com.fenrora.yiduiyuan.response.shortResponse.OrderPayedResponse;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.DeviceUtil;
import com.fenrora.yiduiyuan.util.FormatUtil;
import com.fenrora.yiduiyuan.util.PayResult;
import com.fenrora.yiduiyuan.util.Preference;
import com.fenrora.yiduiyuan.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayActivity extends BaseActivity implements UserView {

    private static final String TAG = "PayActivity===";

    /**
     * Packs the four purchase values under the same keys parseIntent reads back; goodsCount is the
     * amount added to the locally stored balance once a payment is confirmed.
     */
    public static void startActivity(Context context, String goodsId, String goodsType, String goodsPrice, int goodsCount) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("goodsId", goodsId);
        intent.putExtra("goodsType", goodsType);
        intent.putExtra("goodsPrice", goodsPrice);
        intent.putExtra("goodsCount", goodsCount);
        context.startActivity(intent);
    }

    private String goodsId;
    private String goodsType;
    private String goodsPrice;
    private int goodsCount;

    private ImageView img_wx_check;
    private ImageView img_ali_check;
    private View layout_loading;
    private int ChargeType;//0:微信 1:阿里
    /**
     * Empty until pay or aliPay stores the id of a created order; while it is empty, onEvent
     * schedules no status query.
     */
    private String orderId;
    /**
     * Records the option the current order was created with. It can differ from ChargeType if the
     * user taps the other option after paying, and getPayResult reads this one.
     */
    private int orderChargeType;

    private IWXAPI api;
    private UserPresenter userPresenter;
    private PayDelayHandler delayHandler;


    @Override
    public int layoutResId() {
        return R.layout.activity_pay;
    }

    @Override
    public void parseIntent() {
        goodsId = getIntent().getStringExtra("goodsId");
        goodsType = getIntent().getStringExtra("goodsType");
        goodsPrice = getIntent().getStringExtra("goodsPrice");
        // A missing extra reads as -1, which initView treats as invalid data and answers with a
        // toast and finish.
        goodsCount = getIntent().getIntExtra("goodsCount", -1);
    }

    @Override
    public void initView() {
        if (goodsCount == -1) {
            ToastUtil.show(this, "充值数据异常");
            finish();
        }

        // Created before any order exists, so onEvent can schedule on it and onDestroy can clear
        // it.
        delayHandler = new PayDelayHandler(this);

        regToWx();

        View headerLayout = findViewById(R.id.layout_header);
        ImageView rightView = findViewById(R.id.header_back);
        TextView titleView = findViewById(R.id.header_title);

        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Point purchases get a white back icon, a white title and an image background; any other
        // goodsType, including null, gets the plain header colour.
        if ("point".equals(goodsType)) {
            rightView.setImageResource(R.drawable.icon_header_back_white);
            titleView.setTextColor(0xFFFFFFFF);
            headerLayout.setBackgroundResource(R.drawable.bg_header_new);
            titleView.setText("充值点数");
        } else {
            titleView.setText("爱心购买");
            headerLayout.setBackgroundColor(getResources().getColor(R.color.navigation_header));
        }

        img_wx_check = findViewById(R.id.img_wx_check);
        img_ali_check = findViewById(R.id.img_ali_check);

        img_wx_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChargeType = 0;
                changeChargeType();
            }
        });
        img_ali_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChargeType = 1;
                changeChargeType();
            }
        });

        // Alipay is preselected, so a user who never taps an option pays through Alipay.
        ChargeType = 1;
        changeChargeType();

        layout_loading = findViewById(R.id.layout_loading);
        TextView loadTextView = findViewById(R.id.loading_text);
        // onEvent shows this overlay while a status query is pending, and success or failed hides
        // it again.
        loadTextView.setText("查询中……");

        TextView orderTotalView = findViewById(R.id.text_order_total);
        View orderPayView = findViewById(R.id.btn_order_pay);
        // goodsPrice is shown as received, so "30" renders as 合计：30元; nothing here parses it.
        orderTotalView.setText(String.format("合计：%s元", goodsPrice));
        orderPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both options send the same goodsId and goodsType, and only the presenter call
                // differs. The reply is handled in success, where an OrderCreateResponse or
                // OrderCreateAliResponse starts the matching payment.
                Map<String, Object> params = new HashMap<>();
                switch (ChargeType) {
                    case 0:
                        params.put("goodsId", goodsId);
                        params.put("goodsType", goodsType);
                        userPresenter.createOrder(params);
                        break;
                    case 1:
                        params.put("goodsId", goodsId);
                        params.put("goodsType", goodsType);
                        userPresenter.createAliOrder(params);
                        break;
                }
            }
        });

        // Attaching routes the presenter's replies to success and failed; detachView in onDestroy
        // ends that link.
        userPresenter = new UserPresenter();
        userPresenter.attachView(this);

        // Lets onEvent receive the payment outcome events; it is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Swaps the two radio images to mark the current ChargeType; a value other than 0 or 1 leaves
     * both images unchanged.
     */
    private void changeChargeType() {
        switch (ChargeType) {
            case 0:
                img_wx_check.setImageResource(R.drawable.radius_checked);
                img_ali_check.setImageResource(R.drawable.radius_unchecked);
                break;
            case 1:
                img_wx_check.setImageResource(R.drawable.radius_unchecked);
                img_ali_check.setImageResource(R.drawable.radius_checked);
                break;
        }
    }

    /**
     * Ignores the requested value and always passes false to the base class.
     */
    @Override
    protected void setFitsSystemWindows(boolean value) {
        super.setFitsSystemWindows(false);
    }

    @Override
    protected void onDestroy() {
        // Pending delayed queries are dropped first so none fires during teardown. The presenter
        // and EventBus links are then cut before the base class finishes.
        delayHandler.removeCallbacksAndMessages(null);
        userPresenter.detachView();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void success(int code, Object t) {
        // Every reply hides the query overlay first, whatever its code; codes not listed below
        // change nothing else.
        layout_loading.setVisibility(View.GONE);
        switch (code) {
            // An OrderCreateResponse carries the WeChat prepay fields, which are handed to pay.
            case 10061:
                if (t instanceof OrderCreateResponse) {
                    pay((OrderCreateResponse) t);
                }
                break;
            // On confirmation the stored balance is raised locally by goodsCount rather than
            // reloaded. For example, a stored diamond count of 120 plus a goodsCount of 60 saves
            // 180, and then the matching balance screen opens.
            case 10062:
                if (t instanceof OrderPayedResponse) {
                    ToastUtil.show(this, "充值成功");
                    postDot();
                    // Type 19999 is broadcast to other EventBus subscribers after a successful
                    // charge; code 10064 sends the same event.
                    EventBus.getDefault().post(new CustomEvent(19999));
                    if ("point".equals(goodsType)) {
                        Preference.saveInt(this, "key_agent_point", Preference.getInt(this, "key_agent_point") + goodsCount);
                        UserPointActivity.startActivity(this);
                    } else {
                        Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") + goodsCount);
                        UserDiamondActivity.startActivity(this);
                    }
                }
                break;
            case 10063:
                // An OrderCreateAliResponse carries the order string, which is handed to aliPay.
                if (t instanceof OrderCreateAliResponse) {
                    aliPay((OrderCreateAliResponse) t);
                }
                break;
            // Credits the same local balance as code 10062. Instead of a toast and the balance
            // screen, it opens a success screen given the type, count and price.
            case 10064:
                if (t instanceof OrderPayedResponse) {
                    if ("point".equals(goodsType)) {
                        Preference.saveInt(this, "key_agent_point", Preference.getInt(this, "key_agent_point") + goodsCount);
                    } else {
                        Preference.saveInt(this, "diamond", Preference.getInt(this, "diamond") + goodsCount);
                    }
                    postDot();
                    EventBus.getDefault().post(new CustomEvent(19999));
                    AliPaySuccessActivity.startActivity(this, goodsType, goodsCount, goodsPrice);
                }
                break;
        }
    }

    /**
     * Reports the charge with goodsPrice as its amount. "from" is added only when a non-empty
     * value is stored, so otherwise the key is absent rather than empty.
     */
    private void postDot() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "charge");
        params.put("channel", DeviceUtil.getChannel(this));
        params.put("uid", Preference.getString(this, "userId"));
        if (FormatUtil.isNotEmpty(Preference.getString(this, "from"))) {
            params.put("from", Preference.getString(this, "from"));
        }
        params.put("amount", goodsPrice);
        userPresenter.postDot(params);
    }

    /**
     * Any presenter failure shows its message and hides the overlay, which leaves this screen
     * open.
     */
    @Override
    public void failed(String msg) {
        ToastUtil.show(this, msg);
        layout_loading.setVisibility(View.GONE);
    }


    /**
     * Records the order id and marks it as a WeChat order before the hand-off, so a later status
     * query uses the WeChat endpoint. The request fields, signature included, are copied one to
     * one from the server's response and sent through the api created by regToWx.
     */
    private void pay(OrderCreateResponse response) {
        Log.d(TAG, "pay: " + response.toString());
        orderId = response.getOrderId();
        orderChargeType = 0;

        PayReq request = new PayReq();
        request.appId = response.getAppid();
        request.partnerId = response.getPartnerid();
        request.prepayId = response.getPrepayid();
        request.packageValue = response.getPackagevalue();
        request.nonceStr = response.getNoncestr();
        request.timeStamp = response.getTimestamp();
        request.sign = response.getPaySign();
        api.sendReq(request);
    }

    /**
     * Records the id and marks the order as Alipay, then runs payV2 on a new thread because the
     * call blocks until the payment flow ends. The result map is then posted to mHandler on the
     * main looper.
     */
    private void aliPay(OrderCreateAliResponse response) {
        Log.d(TAG, "pay: " + response.toString());
        orderId = response.getOrderId();
        orderChargeType = 1;
        final String orderInfo = response.getOrderInfo();   // 订单信息

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // obtainMessage takes a pooled Message already targeted at mHandler; SDK_PAY_FLAG
                // is the only what value mHandler acts on.
                Message msg = mHandler.obtainMessage();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Must run before pay, which sends its request through the api created here.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * The endpoint follows the option the order was created with, not the one selected now,
     * because orderId is shared by both routes. Without an order id no query is sent.
     */
    private void getPayResult() {
        if (FormatUtil.isNotEmpty(orderId)) {
            switch (orderChargeType) {
                case 0:
                    userPresenter.getPayedResult(orderId);
                    break;
                case 1:
                    userPresenter.getAliPayedResult2(orderId);
                    break;
            }
        }
    }

    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    Log.d(TAG, "handleMessage: " + payResult.toString());
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (FormatUtil.isNotEmpty(resultInfo) && "9000".equals(resultInfo)) {
                        // Success and every other status become events 20004 and 21001, so onEvent
                        // handles the Alipay outcome.
                        EventBus.getDefault().post(new CustomEvent(20004));
                    } else {
                        EventBus.getDefault().post(new CustomEvent(21001));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Delivered on the main thread, so views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEvent event) {
        switch (event.getType()) {
            // With an order id stored, the overlay appears and getPayResult runs 1500 ms later
            // through delayHandler; without one, nothing happens.
            case 20004:
                if (FormatUtil.isNotEmpty(orderId)) {
                    layout_loading.setVisibility(View.VISIBLE);
                    delayHandler.sendEmptyMessageDelayed(0, 1500);
                }
                break;
            // Every non-9000 Alipay status ends here, so failed payments also show the cancel
            // message.
            case 21001:
                ToastUtil.show(this, "取消支付");
                break;
            case 21002:
                finish();
                break;
        }
    }

    /**
     * Static and holding only a weak reference, so a queued delayed message does not keep the
     * activity alive. The no-argument Handler constructor binds it to the looper of the thread
     * that runs initView.
     */
    private static class PayDelayHandler extends Handler {
        private WeakReference<PayActivity> activityRef;

        private PayDelayHandler(PayActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Skips the query if the activity was collected or already destroyed, since
            // getPayResult uses its presenter.
            if (null != activityRef.get()) {
                if (!activityRef.get().isDestroyed()) {
                    activityRef.get().getPayResult();
                }
            }
        }
    }

}
