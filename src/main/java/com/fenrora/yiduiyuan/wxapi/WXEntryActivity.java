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
 * which LoginActivity sends to the server. A share that went through posts the event that its page
 * waits for, by the page's key_share_tag: EVENT_SHARE_INVITE_REWARD ("inviteReward"),
 * EVENT_SHARE_INVITE ("invite"), EVENT_SHARE_WITH_DRAW ("withDraw"), EVENT_INVITE2_SHARE_SUCCESS
 * ("invite_hb"), EVENT_SHARE_SUCCESS_NEXT ("main"); any other tag posts EVENT_SHARE_SUCCESS.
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
            // Each page marks its share in key_share_tag and goes on with the event it waits for
            // once the share went through. "invite_hb_reward" gets the plain event: nothing posts
            // 40020, so that share is never made.
            String tag = Preference.getString(this, "key_share_tag");
            int type;
            switch (tag == null ? "" : tag) {
                case "inviteReward":
                    type = CustomEvent.EVENT_SHARE_INVITE_REWARD;
                    break;
                case "invite":
                    type = CustomEvent.EVENT_SHARE_INVITE;
                    break;
                case "withDraw":
                    type = CustomEvent.EVENT_SHARE_WITH_DRAW;
                    break;
                case "invite_hb":
                    type = CustomEvent.EVENT_INVITE2_SHARE_SUCCESS;
                    break;
                case "main":
                    type = CustomEvent.EVENT_SHARE_SUCCESS_NEXT;
                    break;
                default:
                    type = CustomEvent.EVENT_SHARE_SUCCESS;
                    break;
            }
            EventBus.getDefault().post(new CustomEvent(type));
        }
    }
}
