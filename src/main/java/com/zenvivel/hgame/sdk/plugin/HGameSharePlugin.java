/*
 * Lets the JavaScript side open a share flow. execute handles "showShareView" by parsing the JSON
 * arguments into ShareData and passing them, with the caller's callback context, to a WeChat or QQ
 * handler chosen by the data's type. onPostResult forwards results posted under "shareCallback" to
 * the web view's JavaScript callback. The QQ handler is kept in a field so that later activity
 * results can reach it, and each QQ share replaces it.
 */
package com.zenvivel.hgame.sdk.plugin;

import android.content.Intent;

import com.google.gson.Gson;
import com.zenvivel.hgame.sdk.plugin.core.HGamePlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.plugin.ext.share.QQShareHandler;
import com.zenvivel.hgame.sdk.plugin.ext.share.ShareData;
import com.zenvivel.hgame.sdk.plugin.ext.share.WxShareHandler;

import java.util.ArrayList;

import org.json.JSONException;

public class HGameSharePlugin extends HGamePlugin {

    /**
     * These values are compared against ShareData.type; both "wx" and "wxtl" go to the same WeChat
     * handler.
     */
    public static final String SHARE_TYPE_QQ = "qq";
    public static final String SHARE_TYPE_WX = "wx";
    public static final String SHARE_TYPE_WX_TL = "wxtl";
    public static final String SHARE_TYPE_WEIBO = "weibo";

    /**
     * onPostResult intercepts results posted under this name.
     */
    public static final String SHARE_CALL_BACK = "shareCallback";

    /**
     * Holds the most recent QQ share handler and stays null until the first QQ share; WeChat
     * handlers are not kept.
     */
    private QQShareHandler mQQShareHandler;

    @Override
    public void pluginInitialize() {
        ArrayList<String> actionList = new ArrayList<String>();
        actionList.add("showShareView");
        HGamePluginConfig.registerAction("Share", actionList);
    }

    @Override
    public boolean execute(String action, String rawArgs, HGamePluginCallbackContext callbackContext) throws JSONException {
        boolean flag;
        if(action.equals("showShareView")) {
            // The callback name is set on the context before the handler receives it in
            // showShareView.
            callbackContext.setCallbackName("hdJsConn.shareCallback");
            flag = true;
            showShareView(rawArgs,callbackContext);
        }else {
            // Any action other than "showShareView" falls back to the base class, which decides
            // the return value.
            flag = super.execute(action,rawArgs,callbackContext);
        }
        return flag;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public Object onPostResult(String name, HGamePluginResult result) {
        Object flag;
        // The result is forwarded only when the name matches and the result is non-null; every
        // other case goes to the base class.
        if(name.equals(SHARE_CALL_BACK) && result != null) {
            flag = true;
            mWebView.sendPluginResult(result,"hdJsConn.shareCallback","1");
        }else {
            flag = super.onPostResult(name,result);
        }
        return flag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Activity results are forwarded only after a QQ share has created a handler, and only to
        // the latest one.
        if(mQQShareHandler != null) {
            mQQShareHandler.onActivityResult(requestCode,resultCode,intent);
        }
    }

    private void showShareView(String args, HGamePluginCallbackContext callbackContext) {
        //解析args生成分享内容
        ShareData data = new Gson().fromJson(args, ShareData.class);
        if(data != null) {
            // equals is called on data.type, so the type must be present in the JSON.
            if(data.type.equals(SHARE_TYPE_WX) || data.type.equals(SHARE_TYPE_WX_TL)) {
                WxShareHandler wxShareHandler = new WxShareHandler(mActivityInterface.getActivity(),callbackContext);
                wxShareHandler.share(data);
            }else if(data.type.equals(SHARE_TYPE_QQ)) {
                mQQShareHandler = new QQShareHandler(mActivityInterface.getActivity(),callbackContext);
                mQQShareHandler.share(data);
            }else if(data.type.equals(SHARE_TYPE_WEIBO)) {

            }
        }
    }

}
