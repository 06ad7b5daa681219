/*
 * Shares a webpage link to WeChat chat or to the timeline. share() accepts only the "wx" and
 * "wxtl" types, registers the app, and leaves the icon download to the base class. onSendShareData
 * then builds a WXMediaMessage with a 100x100 thumbnail and sends it. The thumbnail comes from the
 * downloaded icon, or from the app icon resource when no icon arrived. WeChat's reply must be
 * passed to onHandleShareResponse, which maps its error code to a "shareCallback" result.
 */
package com.zenvivel.hgame.sdk.plugin.ext.share;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenvivel.strong.sdk.HGameSDKAndroid;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.util.ImageUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;

public class WxShareHandler extends ThirdShareHandler
{

    /**
     * Held per instance, unlike the static API object in WxPayHandler.
     */
    private IWXAPI mWXapi;

    public WxShareHandler(Context context, HGamePluginCallbackContext callbackContext)
    {
        super(context, callbackContext);
        mWXapi = WXAPIFactory.createWXAPI(context, HGameSDKAndroid.gethGameWXAppKey());
    }

    public WxShareHandler(Context context)
    {
        super(context);
        mWXapi = WXAPIFactory.createWXAPI(context, HGameSDKAndroid.gethGameWXAppKey());
    }


    @Override
    public void share(ShareData shareData)
    {
        // Other types are ignored, so no download starts and no result is posted for them.
        if (shareData != null && (shareData.type.equals(SHARE_TYPE_WX) || shareData.type.equals(SHARE_TYPE_WX_TL)))
        {
            mWXapi.registerApp(HGameSDKAndroid.gethGameWXAppKey());
            super.share(shareData);
        }

    }

    @Override
    public void onHandleShareResponse(Object object)
    {
        // The argument must be a WeChat BaseResp; anything else fails the cast.
        BaseResp baseResp = (BaseResp) object;

        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK)
        {
            HGamePluginResult pluginResult = new HGamePluginResult(HGamePluginResult.Status.SUCCESS, "success", "分享成功", "");
            HGameSDKAndroid.onPostResult("shareCallback", pluginResult);
        }
        else if(baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
        {
            HGamePluginResult pluginResult = new HGamePluginResult(HGamePluginResult.Status.CANCEL, "cancel", "分享取消", "");
            HGameSDKAndroid.onPostResult("shareCallback", pluginResult);
        }
        else
        {
            HGamePluginResult pluginResult = new HGamePluginResult(HGamePluginResult.Status.ERROR, "error", "分享失败", "");
            HGameSDKAndroid.onPostResult("shareCallback", pluginResult);
        }


    }

    @Override
    public void onSendShareData(Bundle data, ShareData shareData)
    {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareData.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareData.title;
        msg.description = shareData.message;

        // This branch covers both a missing key and a null bitmap from a failed decode; the app
        // icon resource is used instead.
        if (data.get(ThirdShareHandler.DOWNLOAD_ICON) == null)
        {
            try
            {
                InputStream istr = mContext.getResources().openRawResource(HGameSDKAndroid.gethGameIconResId());
                BitmapDrawable bmpDraw = new BitmapDrawable(istr);
                Bitmap bmp = bmpDraw.getBitmap();
                // The icon is scaled to exactly 100x100 regardless of its aspect ratio.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
                // createScaledBitmap returns the source itself when it is already 100x100
                if (thumbBmp != bmp)
                {
                    bmp.recycle();
                }
                msg.thumbData = ImageUtils.bitmapToByteArray(thumbBmp, true);
                istr.close();
            }
            catch (Resources.NotFoundException e)
            {
                // If the resource cannot be loaded, thumbData stays unset and the share is still
                // sent without a thumbnail.
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // The downloaded icon is stretched to 100x100; a 512x256 image loses its 2:1 shape.
            msg.thumbData = ImageUtils.bitmapToByteArray(Bitmap.createScaledBitmap((Bitmap) data.get(DOWNLOAD_ICON), 100, 100, true), true);
        }


        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "webapage" followed by the current milliseconds, to tell this
        // request apart from others.
        req.transaction = buildTransaction("webapage");
        req.message = msg;

        // "wx" sends to a chat session and "wxtl" to the timeline. Another type would leave the
        // scene at the request's default, but share() only admits these two.
        if (shareData.type.equals(ThirdShareHandler.SHARE_TYPE_WX))
        {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        else if (shareData.type.equals(ThirdShareHandler.SHARE_TYPE_WX_TL))
        {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        mWXapi.sendReq(req);

    }

    private String buildTransaction(final String type)
    {
        // A null or empty type yields just the millisecond count as a string.
        return (TextUtils.isEmpty(type)) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
