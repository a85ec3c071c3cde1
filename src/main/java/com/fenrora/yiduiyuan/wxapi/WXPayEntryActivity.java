package com.fenrora.yiduiyuan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat pay callback. WeChat starts it after a PayReq; a successful payment posts
 * CustomEvent 20004 (the paying screen then asks the server for the order state), a failed or
 * cancelled one posts 20005 with a toast. It shows nothing and finishes at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * The same app id the pay screens register before sending their PayReq.
     */
    private static final String APP_ID = "YOUR_WX_APP_ID";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        if (!handle(getIntent())) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!handle(intent)) {
            finish();
        }
    }

    /**
     * Hands the intent to the SDK, which calls onReq or onResp. Returns false when the intent was
     * not a WeChat callback (or could not be read).
     */
    private boolean handle(Intent intent) {
        try {
            return api.handleIntent(intent, this);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    /**
     * Only pay responses are turned into events: errCode 0 is success, anything else (-2 cancel,
     * -1 error) is reported as fail or cancel.
     */
    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_PAY_SUCCESS));
            } else {
                if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    ToastUtil.show(this, "取消支付");
                } else {
                    ToastUtil.show(this, "支付失败");
                }
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_PAY_FAIL_OR_CANCEL));
            }
        }
        finish();
    }
}
