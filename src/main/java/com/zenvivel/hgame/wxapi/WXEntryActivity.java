/*
 * Acts only as the receiver of WeChat's callback intents: each arrival is handed to the WeChat
 * API, which calls back into onResp, and the activity then closes itself at once. Results travel
 * onward by starting a waiting page, calling a plugin handler, or reporting to HGameSDKAndroid.
 */
package com.zenvivel.hgame.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvivel.hgame.Config;
import com.zenvivel.hgame.ShareDialogActivity;
import com.zenvivel.hgame.login.ThirdBindActivity;
import com.zenvivel.hgame.sdk.HGameActivity;
import com.zenvivel.hgame.sdk.plugin.ext.login.WxSSOLoginHandler;
import com.zenvivel.hgame.sdk.plugin.ext.share.WxShareHandler;
import com.zenvivel.strong.sdk.HGameConst;
import com.zenvivel.strong.sdk.HGameSDKAndroid;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * WeChat's replies to sign-in and share. A sign-in with the game centre's state goes back to ThirdBindActivity, any
 * other to the plugin page's WxSSOLoginHandler (which checks its own state). A share whose transaction only the
 * game centre uses ("webpage") goes to ShareDialogActivity; "webapage" goes to the plugin page while it is live.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mWXApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here and reused by onNewIntent, which can only follow onCreate.
        mWXApi = WXAPIFactory.createWXAPI(this, Config.APP_WEIXIN_ID, false);
        mWXApi.handleIntent(getIntent(), this);
        // Finishing right after handling keeps this screen from ever showing; the onward page or
        // handler carries the result.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for this new delivery.
        setIntent(intent);
        mWXApi.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            // The game centre's own sign-in carries Config.WEIXIN_STATE; a reply with any other
            // state, a null one included, belongs to the plugin page.
            if (!Config.WEIXIN_STATE.equals(authResp.state)) {
                new WxSSOLoginHandler(getApplicationContext()).onHandleAuthResponse(resp);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The auth code is handed to the waiting ThirdBindActivity.
                startActivity(toWaitingPage(ThirdBindActivity.class).putExtra(ThirdBindActivity.LOGIN_RESULT_DATA, authResp.code));
            } else {
                Map<String, String> data = new HashMap<String, String>();
                data.put("_from", "h5app");
                // A game-centre sign-in that failed or was cancelled is reported through
                // ssoLoginResult with {"_from":"h5app"}; user cancel maps to the cancel code,
                // every other error to fail.
                HGameSDKAndroid.ssoLoginResult(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL
                        ? HGameConst.SSO_LOGIN_CALLBACK_CANCEL : HGameConst.SSO_LOGIN_CALLBACK_FAIL, new JSONObject(data).toString());
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // Transactions not starting with "webpage", or none at all, go to the plugin page only
            // while one is live; otherwise the result goes to ShareDialogActivity.
            if ((resp.transaction == null || !resp.transaction.startsWith("webpage")) && HGameActivity.getLivePluginManager() != null) {
                new WxShareHandler(getApplicationContext()).onHandleShareResponse(resp);
            } else {
                // Maps WeChat's error code onto the dialog's three results: OK is success, user
                // cancel is cancel, anything else is fail.
                int code = resp.errCode == BaseResp.ErrCode.ERR_OK ? ShareDialogActivity.SHARE_RESULT_SUCCESS
                        : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? ShareDialogActivity.SHARE_RESULT_CANCEL
                        : ShareDialogActivity.SHARE_RESULT_FAIL;
                startActivity(toWaitingPage(ShareDialogActivity.class).putExtra(ShareDialogActivity.SHARE_RESULT_CODE, code)
                        .putExtra(ShareDialogActivity.ARGS_TYPE, ShareDialogActivity.ARGS_TYPE_RESULT));
            }
        }
    }

    /** An intent that reaches the waiting (singleTop) instance under this activity through its onNewIntent. */
    private Intent toWaitingPage(Class<? extends Activity> page) {
        // If no instance of the page is on the stack, these flags start a new one instead.
        return new Intent(this, page).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
}
