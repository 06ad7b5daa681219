/*
 * Shares a link to QQ through the Tencent SDK and reports the result to "shareCallback". Unlike
 * the base class, share() skips the icon download and calls onSendShareData directly with a null
 * bundle, handing QQ the image URL instead of a bitmap. QQ's answer comes back through the host
 * activity's onActivityResult. That call must be forwarded here so that Tencent can dispatch it to
 * BaseUiListener.
 */
package com.zenvivel.hgame.sdk.plugin.ext.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvivel.strong.sdk.HGameSDKAndroid;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QQShareHandler extends ThirdShareHandler
{

    private Tencent mTencent;
    private BaseUiListener mBaseUiListener;

    public QQShareHandler(Context context, HGamePluginCallbackContext callbackContext)
    {
        super(context, callbackContext);
    }

    @Override
    public void share(ShareData shareData)
    {
        // Only the "qq" type is handled; other types are ignored. A fresh Tencent instance is
        // created for each share.
        if (shareData != null && shareData.type.equals(SHARE_TYPE_QQ))
        {
            mTencent = Tencent.createInstance(HGameSDKAndroid.gethGameQQAppId(), mContext);
            onSendShareData(null, shareData);
        }
    }

    /**
     * Left empty because QQ results arrive through BaseUiListener via onActivityResult, not
     * through this method.
     */
    @Override
    public void onHandleShareResponse(Object object)
    {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Before the first share there is no Tencent instance, so activity results are ignored
        // until one exists.
        if (mTencent != null)
        {
            Tencent.onActivityResultData(requestCode, resultCode, data, mBaseUiListener);
        }
    }

    @Override
    public void onSendShareData(Bundle data, ShareData shareData)
    {

        // The bundle argument is not read; every parameter comes from shareData and the SDK
        // settings.
        final Bundle params = new Bundle();
        // 分享标题
        params.putString("title", shareData.title);
        // 用户填写的分享理由，可选
        params.putString("summary", shareData.message);
        // 点击分享消息后，跳转到网页地址。
        params.putString("targetUrl", shareData.url);
        // 需要分享的图片
        params.putString("imageUrl", shareData.img_url);
        // 应用名称
        params.putString("appName", HGameSDKAndroid.gethGameMicroClientName());

        // The listener is created once and reused, so onActivityResult hands Tencent the same
        // listener that shareToQQ was given.
        if (mBaseUiListener == null)
        {
            mBaseUiListener = new BaseUiListener();
        }
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // shareToQQ is posted to the UI thread, and mContext must be an Activity for both
                // the cast and the call.
                mTencent.shareToQQ((Activity) mContext, params, mBaseUiListener);
            }
        });
    }


    /**
     * Each outcome posts a fixed result with empty data to "shareCallback". The object passed to
     * onComplete and the UiError details are not forwarded.
     */
    class BaseUiListener implements IUiListener
    {

        @Override
        public void onComplete(Object o)
        {
            HGamePluginResult pluginResult = new HGamePluginResult(HGamePluginResult.Status.SUCCESS, "success", "分享成功", "");
            HGameSDKAndroid.onPostResult("shareCallback", pluginResult);
        }

        @Override
        public void onError(UiError uiError)
        {
            HGamePluginResult pluginResult = new HGamePluginResult(HGamePluginResult.Status.ERROR, "error", "分享失败", "");
            HGameSDKAndroid.onPostResult("shareCallback", pluginResult);
        }

        @Override
        public void onCancel()
        {
            HGamePluginResult pluginResult = new HGamePluginResult(HGamePluginResult.Status.CANCEL, "cancel", "分享取消", "");
            HGameSDKAndroid.onPostResult("shareCallback", pluginResult);
        }
    }
}
