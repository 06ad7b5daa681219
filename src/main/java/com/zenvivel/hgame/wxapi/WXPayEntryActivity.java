package com.zenvivel.hgame.wxapi;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.zenvivel.hgame.sdk.plugin.ext.pay.WxPayHandler;

/** WeChat's pay replies; only the plugin page pays through WeChat, so each goes to its WxPayHandler. */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        // Replaces the sign-in and share routing entirely: every reply here is handled as a pay
        // reply.
        new WxPayHandler(getApplicationContext()).onHandlePayResponse(resp);
    }
}
