/*
 * Creates a launcher shortcut for a game URL at the JavaScript side's request. execute checks the
 * JSON arguments and packs the name and URL into a Message addressed to shortCutHandler. A
 * DownloadTouchIcon task then fetches the logo in the background, adds the decoded bitmap to the
 * same message's bundle and sends it. The handler broadcasts the install-shortcut intent and
 * reports success through the callback context carried in the message. Arguments without a URL
 * produce a failure result instead.
 */
package com.zenvivel.hgame.sdk.plugin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenvivel.hgame.sdk.plugin.core.HGamePlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.plugin.ext.shortcut.ShortCutData;
import com.zenvivel.hgame.sdk.util.CommonUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.json.JSONException;

public class HGameShortCutPlugin extends HGamePlugin {

    public static final String INTENT_DATA_SCHEME = "hgame";

    public static final String INTENT_ACTION_START_GAME = "com.zenvivel.hgame.sdk.START_GAME";

    /**
     * The three bundle keys are shared by createShortCutPrepare, the download task and
     * createShortCut.
     */
    private static final String DOWNLOAD_ICON = "bundle_download_icon";

    private static final String BUNDLE_NAME = "bundle_name";

    private static final String BUNDLE_URL = "bundle_url";

    private static final String CREATE_SUCCESS_TOAST = "已添加游戏至桌面";

    private static final int CREATE_SHORT_CUT = 1;

    /**
     * A Handler built without a Looper binds to the thread that constructs the plugin. Messages
     * sent from the background task are therefore processed there, and the broadcast and toast run
     * on that thread.
     */
    private Handler shortCutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CREATE_SHORT_CUT:
                    final Bundle bundle = msg.getData();
                    // The shortcut is created and success is reported whether or not an icon was
                    // put in the bundle.
                    createShortCut(bundle);

                    sendCreateShortCutSuccessResult((HGamePluginCallbackContext) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void pluginInitialize() {
        ArrayList<String> actionList = new ArrayList<String>();
        actionList.add("createShortCut");
        HGamePluginConfig.registerAction("ShortCut", actionList);
    }

    @Override
    public boolean execute(String action, String rawArgs, HGamePluginCallbackContext callbackContext) throws JSONException {
        boolean flag;
        if(action.equals("createShortCut")) {
            callbackContext.setCallbackName("hdJsConn.createShortCutCallback");
            flag = true;
            try {
                // Only IllegalArgumentException from the checks becomes a failure result; a parse
                // exception thrown by Gson is not caught here.
                createShortCutPrepare(rawArgs,callbackContext);
            }catch (IllegalArgumentException e) {
                sendCreateShortCutFailResult(callbackContext);
            }
        }else {
            flag = super.execute(action,rawArgs,callbackContext);
        }
        return flag;
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void createShortCutPrepare(String args,HGamePluginCallbackContext callbackContext) throws IllegalArgumentException {
        // Null or empty arguments are rejected before Gson sees them.
        if(TextUtils.isEmpty(args)) {
            throw new IllegalArgumentException();
        }

        ShortCutData data = new Gson().fromJson(args, ShortCutData.class);
        // Only the URL is required; name and logoUrl are not checked here.
        if(data == null || TextUtils.isEmpty(data.url)) {
            throw new IllegalArgumentException();
        }

        // Message.obtain sets shortCutHandler as the target, so the task's sendToTarget delivers
        // the message to that handler.
        final Message message = Message.obtain(shortCutHandler, CREATE_SHORT_CUT);
        final Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_NAME, data.name);
        bundle.putString(BUNDLE_URL, data.url);
        message.setData(bundle);

        // A null user agent is passed, and the task gets the callback context to attach to the
        // message.
        DownloadTouchIcon downloadTouchIcon = new DownloadTouchIcon(message,null,callbackContext);
        // If logoUrl is null, building the HttpGet throws inside doInBackground and is caught, so
        // the message is still sent without an icon.
        downloadTouchIcon.execute(data.logoUrl);
    }

    /**
     * Downloads and decodes the icon off the calling thread, then always forwards the message it
     * holds, with or without an icon.
     */
    class DownloadTouchIcon extends AsyncTask<String, Void, Void> {

        private Message iconMessage;

        private String iconUserAgent;

        private HGamePluginCallbackContext shortCutCallbackContext;

        public DownloadTouchIcon(Message msg, String userAgent, HGamePluginCallbackContext callbackContext) {
            this.iconMessage = msg;
            this.iconUserAgent = userAgent;
            this.shortCutCallbackContext = callbackContext;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Only the first parameter is read.
            String url = params[0];
            if (iconMessage != null) {
                AndroidHttpClient client = null;
                HttpGet request = null;
                try {
                    client = AndroidHttpClient.newInstance(iconUserAgent);
                    request = new HttpGet(url);

                    // Follow redirects.
                    HttpClientParams.setRedirecting(client.getParams(), true);
                    HttpResponse response = client.execute(request);
                    // Only a 200 response, reached after following redirects, is decoded. Any
                    // other status leaves the bundle without an icon, and decodeStream may store
                    // null if the bytes are not an image.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        final HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            InputStream content = entity.getContent();
                            if (content != null) {
                                final Bitmap icon = BitmapFactory.decodeStream(content, null, null);
                                if (iconMessage != null) {
                                    iconMessage.getData().putParcelable(DOWNLOAD_ICON, icon);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // On any exception the request is aborted, and the message is still sent
                    // below.
                    if (request != null) {
                        request.abort();
                    }
                } finally {
                    // The client is closed on every path once it has been created.
                    if (client != null) {
                        client.close();
                    }
                }
            }
            // The callback context rides in obj so that the handler can report success after
            // creating the shortcut.
            if (iconMessage != null) {
                iconMessage.obj = shortCutCallbackContext;
                iconMessage.sendToTarget();
            }
            return null;
        }
    }

    private void createShortCut(Bundle bundle) {
        String name = bundle.getString(BUNDLE_NAME);
        String originUrl = bundle.getString(BUNDLE_URL);
        String url = originUrl + (originUrl.contains("?") ? "&" : "?") + "from=shortcut";
        Intent intent = new Intent();
        intent.setAction(INTENT_ACTION_START_GAME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Uri content_url = Uri.parse(INTENT_DATA_SCHEME + "://" + url);
        intent.setData(content_url);
        // getDimension returns pixels as a float, truncated here; the icon is scaled to a square
        // of that size.
        int size = (int) mActivityInterface.getActivity().getResources().getDimension(android.R.dimen.app_icon_size);
        int width = size;
        int height = size;
        Intent shortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // Asks the launcher not to add a second shortcut for the same entry.
        shortCutIntent.putExtra("duplicate", false);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // The bitmap is null when the download failed or could not be decoded, and it is passed as
        // is.
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, CommonUtils.createScaleIconBitmap((Bitmap) bundle.getParcelable(DOWNLOAD_ICON), width, height));
        mActivityInterface.getActivity().sendBroadcast(shortCutIntent);
        // The toast follows the broadcast straight away and does not wait for the launcher to
        // confirm.
        Toast.makeText(mActivityInterface.getActivity(), CREATE_SUCCESS_TOAST, Toast.LENGTH_LONG).show();
    }

    private void sendCreateShortCutFailResult(HGamePluginCallbackContext callbackContext) {
        HGamePluginResult result = new HGamePluginResult(HGamePluginResult.Status.ERROR,"fail","创建失败");
        callbackContext.sendPluginResult(result);
    }

    private void sendCreateShortCutSuccessResult(HGamePluginCallbackContext callbackContext) {
        HGamePluginResult result = new HGamePluginResult(HGamePluginResult.Status.SUCCESS,"success","创建成功");
        callbackContext.sendPluginResult(result);
    }

}
