package com.fenrora.yiduiyuan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenrora.yiduiyuan.util.CustomEvent;
import com.fenrora.yiduiyuan.util.Preference;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat login and share callback. A granted login posts CustomEvent 10000 with the auth code,
 * which LoginActivity sends to the server; a share that went through posts EVENT_SHARE_SUCCESS
 * (EVENT_SHARE_INVITE_REWARD for the invite reward page's share, EVENT_SHARE_INVITE for the
 * invite page's).
 * It shows nothing and finishes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * The same app id LoginActivity registers before sending its SendAuth request.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            return;
        }
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_LOGIN, ((SendAuth.Resp) baseResp).code));
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // The invite reward page and the invite page mark their shares, and claim a reward
            // once it went through.
            if ("inviteReward".equals(Preference.getString(this, "key_share_tag"))) {
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_SHARE_INVITE_REWARD));
            } else if ("invite".equals(Preference.getString(this, "key_share_tag"))) {
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_SHARE_INVITE));
            } else {
                EventBus.getDefault().post(new CustomEvent(CustomEvent.EVENT_SHARE_SUCCESS));
            }
        }
    }
}
