/*
 * Base for the share handlers. share() downloads the share icon on an AsyncTask and passes it to
 * mShareHandler, which calls the subclass's onSendShareData. The path is: share() obtains a
 * Message aimed at mShareHandler that carries the ShareData. DownloadShareIcon puts the decoded
 * Bitmap in that message's data bundle and always sends it. handleMessage then hands the bundle
 * and ShareData to onSendShareData. Subclasses build and send the platform request there, turn
 * platform replies into results in onHandleShareResponse, and may override share() to filter types
 * or skip the download.
 */
package com.zenvivel.hgame.sdk.plugin.ext.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;

abstract public class ThirdShareHandler
{
    /**
     * Bundle key for the downloaded Bitmap. It is absent, or maps to null, when the download or
     * decoding failed.
     */
    protected static final String DOWNLOAD_ICON = "bundle_download_icon";
    protected static final int CREATE_SHARE_DATA = 1;

    /**
     * Values compared against ShareData.type by subclasses to pick the platform and, for WeChat,
     * chat versus timeline.
     */
    protected static final String SHARE_TYPE_WX = "wx";
    protected static final String SHARE_TYPE_WX_TL = "wxtl";
    protected static final String SHARE_TYPE_QQ = "qq";
    protected static final String SHARE_TYPE_WEIBO = "weibo";

    protected Context mContext;
    protected HGamePluginCallbackContext mCallbackContext;

    public ThirdShareHandler(Context context, HGamePluginCallbackContext callbackContext)
    {
        this.mContext = context;
        this.mCallbackContext = callbackContext;
    }

    /**
     * This constructor leaves mCallbackContext null.
     */
    public ThirdShareHandler(Context context)
    {
        this.mContext = context;
    }

    public void share(ShareData shareData)
    {
        if(shareData != null)
        {
            // The message targets mShareHandler and carries shareData. The icon is added to its
            // data bundle later, on the worker thread.
            Message msg = Message.obtain(mShareHandler, CREATE_SHARE_DATA);
            msg.obj = shareData;
            DownloadShareIcon downloadShareIcon = new DownloadShareIcon(msg, null);
            // A null user agent is passed. Only the first URL argument is used by the task.
            downloadShareIcon.execute(shareData.img_url);
        }
    }

    abstract public void onHandleShareResponse(Object object);

    abstract public void onSendShareData(Bundle data, ShareData shareData);


    class DownloadShareIcon extends AsyncTask<String, Void, Void>
    {

        private String iconUserAgent;
        private Message iconMessage;

        public DownloadShareIcon(Message msg, String userAgent)
        {
            this.iconMessage = msg;
            this.iconUserAgent = userAgent;
        }


        @Override
        protected Void doInBackground(String... params)
        {
            String iconUrl = params[0];

            if (iconMessage != null)
            {
                AndroidHttpClient httpClient = null;
                HttpGet httpGet = null;


                try
                {
                    // A new client is created per download and closed in finally whether or not
                    // the request succeeded.
                    httpClient = AndroidHttpClient.newInstance(iconUserAgent);
                    httpGet = new HttpGet(iconUrl);

                    // 自动处理重定向
                    HttpClientParams.setRedirecting(httpClient.getParams(), true);

                    // 执行请求
                    HttpResponse response = httpClient.execute(httpGet);

                    // 请求成功，解析Bitmap
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                    {
                        HttpEntity entity = response.getEntity();
                        if (entity != null)
                        {
                            InputStream instream = entity.getContent();
                            if (instream != null)
                            {
                                // decodeStream returns null when the body is not a decodable
                                // image. That null is stored under the key, which subclasses read
                                // as "no icon".
                                Bitmap bmp = BitmapFactory.decodeStream(instream, null, null);
                                if (iconMessage != null)
                                {
                                    iconMessage.getData().putParcelable(DOWNLOAD_ICON, bmp);
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure, such as a bad URL or an I/O error, aborts the request and
                    // leaves the bundle without an icon. The share still goes ahead below.
                    if (httpGet != null)
                    {
                        httpGet.abort();
                    }
                }
                finally
                {
                    if (httpClient != null)
                    {
                        httpClient.close();
                    }
                }
            }

            // The message is sent whatever happened above, so a failed download still leads to
            // onSendShareData, just without an icon.
            if (iconMessage != null)
            {
                iconMessage.sendToTarget();
            }
            return null;
        }
    }


    /**
     * Created with the no-argument constructor, so messages are handled on the looper of the
     * thread that constructs the share handler object, and onSendShareData runs there.
     */
    protected Handler mShareHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case CREATE_SHARE_DATA:
                    if (msg.obj != null)
                    {
                        // Message.getData creates an empty Bundle when none was set, so
                        // onSendShareData receives a non-null bundle on this path.
                        Bundle bundle = msg.getData();
                        onSendShareData(bundle, (ShareData) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
