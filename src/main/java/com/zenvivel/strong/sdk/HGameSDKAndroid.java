/*
 * Static entry point for a host app that embeds the game SDK. The host stores its keys and client
 * info in static fields through init, initWX, initQQ, setMicroClientInfo and setIcon, and these
 * are exposed through the getters. It registers callbacks in the AppCallback singleton under
 * string keys, and opens game pages by starting an activity with the resolved URL. Login, share,
 * pay, ticket and SSO outcomes arrive as an HGameConst code plus response data. They become result
 * objects, are dispatched through the EventDispatcher singleton, and the dispatcher is then
 * cleared. The class also fetches a new-game indicator from the server and reads shortcut-launch
 * intents.
 */
package com.zenvivel.strong.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zenvivel.strong.sdk.callback.AppCallback;
import com.zenvivel.strong.sdk.callback.EventDispatcher;
import com.zenvivel.strong.sdk.callback.IEventResult;
import com.zenvivel.strong.sdk.callback.IHGameEventCallback;
import com.zenvivel.strong.sdk.callback.LoginEvent;
import com.zenvivel.strong.sdk.callback.LoginResult;
import com.zenvivel.strong.sdk.callback.PayEvent;
import com.zenvivel.strong.sdk.callback.PayResult;
import com.zenvivel.strong.sdk.callback.SSOLoginEvent;
import com.zenvivel.strong.sdk.callback.SSOLoginResult;
import com.zenvivel.strong.sdk.callback.ShareEvent;
import com.zenvivel.strong.sdk.callback.ShareResult;
import com.zenvivel.strong.sdk.callback.TicketEvent;
import com.zenvivel.strong.sdk.callback.TicketResult;
import com.zenvivel.hgame.sdk.HGameActivity;
import com.zenvivel.hgame.sdk.model.NewGameRequest;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginManager;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.util.ApiRequest;
import com.zenvivel.hgame.sdk.util.CommonUtils;
import com.zenvivel.hgame.sdk.util.Config;
import com.zenvivel.strong.sdk.util.WebviewActivity;

public class HGameSDKAndroid {

    /**
     * This is the only app key that getNewGameIndicator sends. It stays null until init runs, and
     * each request reads whatever value is stored at the moment of the call.
     */
    private static String hGameAppKey;

    public static void init(String key) {
        hGameAppKey = key;
    }

    // The micro client's third-party ids and its own values (res/xml/config.xml), read by the game page's plugins.
    private static String hGameWXAppKey;
    private static String hGameWXAppSecret;
    private static String hGameQQAppId;
    private static String hGameQQScope;
    private static String hGameMicroClientName;
    private static String hGameMicroClientVersion;
    private static String hGameMicroClientGameId;
    private static String hGameMicroClientAppId;
    private static String hGameMicroClientCoreType;
    private static String hGameMicroClientOpenType;
    private static int hGameIconResId;

    /**
     * Only stores the pair without checking it; a later call overwrites both values.
     */
    public static void initWX(String appId, String appSecret) {
        hGameWXAppKey = appId;
        hGameWXAppSecret = appSecret;
    }

    /**
     * Nothing reads the Weibo values: the plugins' Weibo share and sign-in do nothing.
     */
    public static void initWeibo(String appKey, String callback, String scope) {
    }

    public static void initQQ(String appId, String scope) {
        hGameQQAppId = appId;
        hGameQQScope = scope;
    }

    /**
     * Each argument goes into its own field, in order. The matching getters return these values
     * unchanged, and they are null until this method is called.
     */
    public static void setMicroClientInfo(String name, String appVersion, String gameId, String appId,
            String coreType, String openGameType) {
        hGameMicroClientName = name;
        hGameMicroClientVersion = appVersion;
        hGameMicroClientGameId = gameId;
        hGameMicroClientAppId = appId;
        hGameMicroClientCoreType = coreType;
        hGameMicroClientOpenType = openGameType;
    }

    /**
     * Stores an Android resource id. If setIcon was never called, gethGameIconResId returns 0, the
     * int field's default.
     */
    public static void setIcon(int resId) {
        hGameIconResId = resId;
    }

    public static String gethGameWXAppKey() {
        return hGameWXAppKey;
    }

    public static String gethGameWXAppSecret() {
        return hGameWXAppSecret;
    }

    public static String gethGameQQAppId() {
        return hGameQQAppId;
    }

    public static String gethGameQQScope() {
        return hGameQQScope;
    }

    public static String gethGameMicroClientName() {
        return hGameMicroClientName;
    }

    public static String gethGameMicroClientVersion() {
        return hGameMicroClientVersion;
    }

    public static String gethGameMicroClientGameId() {
        return hGameMicroClientGameId;
    }

    public static String gethGameMicroClientAppId() {
        return hGameMicroClientAppId;
    }

    public static String gethGameMicroClientCoreType() {
        return hGameMicroClientCoreType;
    }

    public static String gethGameMicroClientOpenType() {
        return hGameMicroClientOpenType;
    }

    public static int gethGameIconResId() {
        return hGameIconResId;
    }

    /**
     * Opens the plugin game page (HGameActivity). coreType is an HGameBaseFactory.HGameCoreType ordinal; only the
     * system WebView exists here, so every page runs on it.
     */
    public static void openGameView(Context context, String openUrl, int coreType, boolean b) {
        Intent intent = new Intent(context, HGameActivity.class);
        // The URL is resolved by CommonUtils.getRealUrl before it is stored under the "args_url"
        // extra.
        intent.putExtra("args_url", CommonUtils.getRealUrl(context, openUrl));
        // The intent has no FLAG_ACTIVITY_NEW_TASK, so context needs to be an Activity; Android
        // can reject startActivity from other contexts when that flag is missing.
        context.startActivity(intent);
    }

    /**
     * Hands a result that came back from a third party to the live game page's plugins; nothing happens when no
     * game page is open.
     */
    public static Object onPostResult(String action, HGamePluginResult result) {
        // Returns whatever the manager's own onPostResult returns. A null from here can mean that
        // no manager is live or that the manager returned null, and the caller cannot tell which.
        HGamePluginManager pluginManager = HGameActivity.getLivePluginManager();
        return pluginManager == null ? null : pluginManager.onPostResult(action, result);
    }

    /**
     * Each setter registers the callback in AppCallback under a literal key that equals the
     * matching HGameConst *_CALL_BACK string (backApp, login, ticket, share, pay). If one side is
     * renamed, the other must change with it.
     */
    public static void setBackCallback(IHGameEventCallback callback) {
        AppCallback.getInstance().registerCallback("backApp", callback);
    }

    public static void setLoginCallback(IHGameEventCallback callback) {
        AppCallback.getInstance().registerCallback("login", callback);
    }

    public static void setTicketCallback(IHGameEventCallback callback) {
        AppCallback.getInstance().registerCallback("ticket", callback);
    }

    public static void setShareCallback(IHGameEventCallback callback) {
        AppCallback.getInstance().registerCallback("share", callback);
    }

    public static void setPayCallback(IHGameEventCallback callback) {
        AppCallback.getInstance().registerCallback("pay", callback);
    }

    /**
     * Unlike the four-argument overload, this one starts WebviewActivity instead of HGameActivity,
     * under the same "args_url" extra.
     */
    public static void openGameView(Context context, String openUrl) {
        Intent intent = new Intent(context, WebviewActivity.class);
        String url = CommonUtils.getRealUrl(context, openUrl);
        intent.putExtra("args_url", url);
        context.startActivity(intent);
    }

    /**
     * Maps a login code to a LoginResult and dispatches it as an EVENT_TYPE_LOGIN event; an
     * unknown code dispatches nothing. For example, LOGIN_CALLBACK_FAIL (0x101) sends
     * LoginEvent.LOGIN_FAIL with RESULT_CODE_FAIL, "fail" and the failure message, and it passes
     * responseData on unchanged.
     */
    public static void loginResult(int callBackId, String responseData) {

        switch (callBackId) {
            case HGameConst.LOGIN_CALLBACK_SUCCESS:
                EventDispatcher.getInstance().dispatch(EventDispatcher.EVENT_TYPE_LOGIN, LoginEvent.LOGIN_COMPLETE,
                        new LoginResult(responseData, IEventResult.RESULT_CODE_SUCCESS, "success", "登录成功"));
                break;
            case HGameConst.LOGIN_CALLBACK_FAIL:
                EventDispatcher.getInstance().dispatch(EventDispatcher.EVENT_TYPE_LOGIN, LoginEvent.LOGIN_FAIL,
                        new LoginResult(responseData, IEventResult.RESULT_CODE_FAIL, "fail", "登录失败"));
                break;
            case HGameConst.LOGIN_CALLBACK_CANCEL:
                EventDispatcher.getInstance().dispatch(EventDispatcher.EVENT_TYPE_LOGIN, LoginEvent.LOGIN_CANCEL,
                        new LoginResult(responseData, IEventResult.RESULT_CODE_CANCEL, "cancel", "登录取消"));
                break;
            default:
                break;
        }
        // The dispatcher is cleared on every path, including an unrecognized code, so the cleanup
        // does not depend on which case ran.
        EventDispatcher.getInstance().clear();
    }

    /**
     * Same shape as loginResult: share codes 0x300 to 0x302 each map to a ShareEvent type and to a
     * ShareResult with the matching IEventResult code and message.
     */
    public static void shareResult(int callBackId, String responseData) {

        switch (callBackId) {
            case HGameConst.SHARE_CALLBACK_SUCCESS:
                EventDispatcher.getInstance().dispatch(EventDispatcher.EVENT_TYPE_SHARE, ShareEvent.SHARE_COMPLETE,
                        new ShareResult(responseData, IEventResult.RESULT_CODE_SUCCESS, "success", "分享成功"));
                break;
            case HGameConst.SHARE_CALLBACK_FAIL:
                EventDispatcher.getInstance().dispatch(EventDispatcher.EVENT_TYPE_SHARE, ShareEvent.SHARE_FAIL,
                        new ShareResult(responseData, IEventResult.RESULT_CODE_FAIL, "fail", "分享失败"));
                break;
            case HGameConst.SHARE_CALLBACK_CANCEL:
                EventDispatcher.getInstance().dispatch(EventDispatcher.EVENT_TYPE_SHARE, ShareEvent.SHARE_CANCEL,
                        new ShareResult(responseData, IEventResult.RESULT_CODE_CANCEL, "cancel", "分享取消"));
                break;
            default:
                break;
        }
        EventDispatcher.getInstance().clear();
    }

    /**
     * Pay codes 0x200 to 0x202 map to PayEvent COMPLETE, FAIL and CANCEL in the same way, so all
     * three outcomes reach pay listeners.
     */
    public static void payResult(int callBackId, String responseData) {

        switch (callBackId) {
            case HGameConst.PAY_CALLBACK_SUCCESS:
                EventDispatcher.getInstance().dispatch(EventDispatcher.EVENT_TYPE_PAY, PayEvent.PAY_COMPLETE,
                        new PayResult(responseData, IEventResult.RESULT_CODE_SUCCESS, "success", "支付成功"));
                break;
            case HGameConst.PAY_CALLBACK_FAIL:
                EventDispatcher.getInstance().dispatch(EventDispatcher.EVENT_TYPE_PAY, PayEvent.PAY_FAIL,
                        new PayResult(responseData, IEventResult.RESULT_CODE_FAIL, "fail", "支付失败"));
                break;
            case HGameConst.PAY_CALLBACK_CANCEL:
                EventDispatcher.getInstance().dispatch(EventDispatcher.EVENT_TYPE_PAY, PayEvent.PAY_CANCEL,
                        new PayResult(responseData, IEventResult.RESULT_CODE_CANCEL, "cancel", "支付取消"));
                break;
            default:
                break;
        }
        EventDispatcher.getInstance().clear();
    }

    /**
     * Only TICKET_CALLBACK_SUCCESS dispatches, with a TicketResult built from responseData alone.
     * Fail and cancel fall through to the clear below without any event, so ticket listeners hear
     * only about success.
     */
    public static void ticketResult(int callBackId, String responseData) {

        switch (callBackId) {
            case HGameConst.TICKET_CALLBACK_SUCCESS:
                EventDispatcher.getInstance().dispatch(EventDispatcher.EVENT_TYPE_TICKET, TicketEvent.TICKET_COMPLETE,
                        new TicketResult(responseData));
                break;
            case HGameConst.TICKET_CALLBACK_FAIL:
                break;
            case HGameConst.TICKET_CALLBACK_CANCEL:
                break;
            default:
                break;
        }
        EventDispatcher.getInstance().clear();
    }

    /**
     * Asks the Config.HGAME_NEW_GAME endpoint for the latest game, tagged with the stored app key.
     * On success, checkShouldShowNewGame runs before saveLastNewGame, so the check sees the state
     * from before this response. The callback fires only if that check said to show. A failure
     * only runs ApiRequest's default handling.
     */
    public static void getNewGameIndicator(final Context context, final HGameCallbackListener.INewGameIndicator callback) {
        ApiRequest<NewGameRequest> request = new ApiRequest<NewGameRequest>(context) {
            @Override
            protected void onSuccess(NewGameRequest result) {
                super.onSuccess(result);
                NewGameRequest.NewGameData data = result.data;
                boolean shouldShow = CommonUtils.checkShouldShowNewGame(context, data.id);
                // 保存当前新游戏信息
                CommonUtils.saveLastNewGame(context, data.id, data.url);
                if (shouldShow) {
                    callback.onNewGameIndicator(data.id, data.name, data.url, data.logo, data.summary);
                }
            }

            @Override
            protected void onFail(int code, String errMessage, String errData) {
                super.onFail(code, errMessage, errData);
            }
        };
        NewGameRequest.Input input = new NewGameRequest.Input();
        input.setAppKey(hGameAppKey);
        request.callApi(Config.HGAME_NEW_GAME, input, NewGameRequest.class);
    }

    /**
     * Accepts only an intent whose action is INTENT_ACTION_START_GAME and whose scheme is "hgame",
     * and hands the callback the data URI without its prefix. A null intent, action, data or
     * callback, or an empty remainder, ends the method without a call.
     */
    public static void checkStartHGameIntentFromShortCut(Intent intent, HGameCallbackListener.IOpenFromShortCut callback) {
        if (intent != null && intent.getAction() != null && intent.getAction().equals(HGameConst.INTENT_ACTION_START_GAME)
                && HGameConst.INTENT_DATA_SCHEME.equals(intent.getScheme())) {
            if (intent.getData() != null) {
                Uri uri = intent.getData();
                String uriStr = uri.toString();
                // 去掉 "hgame://" 前缀
                uriStr = uriStr.substring((HGameConst.INTENT_DATA_SCHEME + "://").length());
                if (callback != null && !TextUtils.isEmpty(uriStr)) {
                    callback.onOpenHGameFromShortCut(uriStr);
                }
            }
        }
    }

    /**
     * SSO results carry no message text: SSOLoginResult gets only the IEventResult code and
     * responseData, and is dispatched as an EVENT_TYPE_SSO_LOGIN event for codes 0x500 to 0x502.
     */
    public static void ssoLoginResult(int callBackId, String responseData) {

        switch (callBackId) {
            case HGameConst.SSO_LOGIN_CALLBACK_SUCCESS:
                EventDispatcher.getInstance().dispatch(EventDispatcher.EVENT_TYPE_SSO_LOGIN, SSOLoginEvent.LOGIN_COMPLETE,
                        new SSOLoginResult(IEventResult.RESULT_CODE_SUCCESS, responseData));
                break;
            case HGameConst.SSO_LOGIN_CALLBACK_FAIL:
                EventDispatcher.getInstance().dispatch(EventDispatcher.EVENT_TYPE_SSO_LOGIN, SSOLoginEvent.LOGIN_FAIL,
                        new SSOLoginResult(IEventResult.RESULT_CODE_FAIL, responseData));
                break;
            case HGameConst.SSO_LOGIN_CALLBACK_CANCEL:
                EventDispatcher.getInstance().dispatch(EventDispatcher.EVENT_TYPE_SSO_LOGIN, SSOLoginEvent.LOGIN_CANCEL,
                        new SSOLoginResult(IEventResult.RESULT_CODE_CANCEL, responseData));
                break;
            default:
                break;
        }
        EventDispatcher.getInstance().clear();
    }
}
