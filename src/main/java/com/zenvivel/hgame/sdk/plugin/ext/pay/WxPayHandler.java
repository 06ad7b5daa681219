/*
 * Starts a WeChat payment from a JSON order and turns WeChat's pay response into a plugin result.
 * pay() parses the JSON into WxPayData with Gson, and sentMessageToWX copies its fields into a
 * PayReq sent through the IWXAPI. The answer arrives later through onHandlePayResponse, which must
 * be called with WeChat's response. That method posts to "payCallback" through
 * HGameSDKAndroid.onPostResult, not through a callback context. wxApi is static, so each new
 * instance replaces the API object that every instance uses.
 */
package com.zenvivel.hgame.sdk.plugin.ext.pay;

import android.content.Context;

import com.google.gson.Gson;
import com.zenvivel.strong.sdk.HGameSDKAndroid;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.util.LOG;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxPayHandler
{

    private Context mContext;
    /**
     * Static, so the most recently constructed handler's context decides which API object every
     * instance sends through.
     */
    private static IWXAPI wxApi;

    public WxPayHandler(Context context)
    {
        this.mContext = context;
        wxApi = WXAPIFactory.createWXAPI(context, HGameSDKAndroid.gethGameWXAppKey());
    }

    public void pay(String orderInfo)
    {
        Gson gson = new Gson();
        // Gson fills WxPayData by matching JSON keys to its fields. Keys missing from the string
        // leave those fields at their defaults, and malformed JSON throws before any request is
        // built.
        WxPayData responseData = gson.fromJson(orderInfo, WxPayData.class);
        sentMessageToWX(responseData);
    }


    public void sentMessageToWX(WxPayData wxPayResponseData)
    {
        // The app is registered with the same key that is used below as appId, before each send.
        wxApi.registerApp(HGameSDKAndroid.gethGameWXAppKey());

        PayReq req = new PayReq();
        req.appId = HGameSDKAndroid.gethGameWXAppKey();
        req.partnerId = wxPayResponseData.partnerid;
        req.prepayId = wxPayResponseData.prepayid;
        req.nonceStr = wxPayResponseData.noncestr;
        // The numeric timestamp is sent as its decimal string, for example 1500000000 becomes
        // "1500000000".
        req.timeStamp = String.valueOf(wxPayResponseData.timestamp);
        req.sign = wxPayResponseData.sign;
        // WeChat's app payment expects this fixed package value instead of a per-order one.
        req.packageValue = "Sign=WXPay";

        wxApi.sendReq(req);
    }

    public void onHandlePayResponse(BaseResp resp)
    {
        LOG.d("WxPayHandler", "onHandlePayResponse");
        // Only pay responses (COMMAND_PAY_BY_WX) are treated as pay results; everything else is ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
        {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK)
            {
                LOG.d("WxPayHandler", "onHandlePayResponse ERR_OK");
                HGamePluginResult pluginResult = new HGamePluginResult(HGamePluginResult.Status.SUCCESS, "success", "支付成功", resp.errStr);
                HGameSDKAndroid.onPostResult("payCallback", pluginResult);
            }
            else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL || resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED)
            {
                LOG.d("WxPayHandler", "onHandlePayResponse CANCEL");
                HGamePluginResult pluginResult = new HGamePluginResult(HGamePluginResult.Status.CANCEL, "cancel", "支付取消", resp.errStr);
                HGameSDKAndroid.onPostResult("payCallback", pluginResult);
            }
            else if (resp.errCode == BaseResp.ErrCode.ERR_SENT_FAILED || resp.errCode == BaseResp.ErrCode.ERR_UNSUPPORT
                    || resp.errCode == BaseResp.ErrCode.ERR_COMM || resp.errCode == BaseResp.ErrCode.ERR_BAN)
            {
                LOG.d("WxPayHandler", "onHandlePayResponse ERR_SENT_FAILED");
                HGamePluginResult pluginResult = new HGamePluginResult(HGamePluginResult.Status.ERROR, "fail:" + resp.errStr, "支付失败", resp.errStr);
                HGameSDKAndroid.onPostResult("payCallback", pluginResult);
            }
        }
    }
}
