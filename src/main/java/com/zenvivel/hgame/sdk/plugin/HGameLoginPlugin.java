/*
 * Answers the page's login request by reporting a cancelled login straight away. pluginInitialize
 * puts showLoginView into the shared registry in HGamePluginConfig, which stores that action with
 * the flag false. execute sends showLoginView to onShowLoginView after pointing the callback
 * context at hdJsConn.loginCallback, and passes every other action to the base class.
 */
package com.zenvivel.hgame.sdk.plugin;

import com.zenvivel.hgame.sdk.plugin.core.HGamePlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * hgame的登录插件，用于登录的校验与业务处理
 *
 */
public class HGameLoginPlugin extends HGamePlugin{

    @Override
    public void pluginInitialize() {
        //注册异步执行的action
        ArrayList<String> showLoginViewActionList = new ArrayList<String>();
        showLoginViewActionList.add(HGamePluginConfig.PLUGIN_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW);
        HGamePluginConfig.registerAction(HGamePluginConfig.PLUGIN_LOGIN_SERVICE_NAME, showLoginViewActionList);
    }

    @Override
    public boolean execute(String action, String rawArgs, HGamePluginCallbackContext callbackContext) throws JSONException {
        boolean ret = false;
        // The callback name is set before onShowLoginView runs because that method sends its
        // result through this same context at once.
        if (action.equals(HGamePluginConfig.PLUGIN_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW)) {
            callbackContext.setCallbackName(HGamePluginConfig.PLUGIN_LOGIN_CALL_BACK);
            onShowLoginView(callbackContext);
            // Returning true marks the action as handled here; by this point the cancel result has
            // already been sent.
            ret = true;
        }else {
            ret = super.execute(action, rawArgs, callbackContext);
        }
        return ret;
    }


    /**
     * 展示登录框
     *
     * @param callbackContext 执行操作的上下文，用于发送结果
     */
    private void onShowLoginView(HGamePluginCallbackContext callbackContext){
        //直接发送取消登录
        sendLoginCancelResult(callbackContext);
    }

    /**
     * 登录成功后，发送此结果
     *
     * @param callbackContext 执行操作的上下文，用于发送结果
     */
    private void sendLoginSuccessResult(HGamePluginCallbackContext callbackContext){
        // Pairs the SUCCESS status with the code "success" and a message saying the login
        // succeeded.
        HGamePluginResult mr = new HGamePluginResult(HGamePluginResult.Status.SUCCESS, "success", "登录成功");
        callbackContext.sendPluginResult(mr);
    }

    /**
     * 登录失败后，发送此结果
     *
     * @param callbackContext 执行操作的上下文，用于发送结果
     */
    private void sendLoginFailResult(HGamePluginCallbackContext callbackContext){
        // Pairs the ERROR status with the code "fail" and a message saying the login failed.
        HGamePluginResult mr = new HGamePluginResult(HGamePluginResult.Status.ERROR, "fail", "登录失败");
        callbackContext.sendPluginResult(mr);
    }

    /**
     * 登录取消后，发送此结果
     *
     * @param callbackContext 执行操作的上下文，用于发送结果
     */
    private void sendLoginCancelResult(HGamePluginCallbackContext callbackContext){
        // Every showLoginView call ends here, with the CANCEL status, the code "cancel" and a
        // message saying the login was cancelled.
        HGamePluginResult mr = new HGamePluginResult(HGamePluginResult.Status.CANCEL, "cancel", "登录取消");
        callbackContext.sendPluginResult(mr);
    }

}
