/*
 * Bridges calls from the H5 game page to listeners that the host app registers, and reports back
 * which page features the app can serve. registerCallback stores each listener in one of five
 * slots, picked by name and checked by interface type. login, share, pay, getTicket and the
 * back-to-app, pause and resume methods each forward to their slot and do nothing while it is
 * empty. A single shared instance is created on the first getInstance call unless setInstance
 * supplied one before that.
 */
package com.zenvivel.strong.sdk.callback;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvivel.strong.sdk.HGameCallbackListener;
import com.zenvivel.strong.sdk.model.PayData;
import com.zenvivel.strong.sdk.model.ShareData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppCallback {

    /**
     * Lazily created shared instance, which both getInstance and setInstance read.
     */
    private static AppCallback sInstance = null;

    private HGameCallbackListener.IPay mIPayCallbackListener;
    private HGameCallbackListener.ILogin mLoginCallbackListener;
    private HGameCallbackListener.IShare mShareCallbackListener;
    private HGameCallbackListener.ITicket mTicketCallbackListener;
    private HGameCallbackListener.IBaseCallBack mBackAppCallbackListener;

    /**
     * 防止外部直接new对象
     */
    private AppCallback() {
    }


    public static AppCallback getInstance() {
        // The first call creates the instance and later calls return that same object.
        if (sInstance == null) {
            sInstance = new AppCallback();
        }
        return sInstance;
    }


    public static void setInstance(AppCallback callback) {
        // An instance is installed only if none exists yet and the argument is non-null, so a call
        // made after getInstance has already run is ignored.
        if (sInstance == null) {
            if (callback != null) {
                sInstance = callback;
            }
        }
    }

    public void login() {
        if (mLoginCallbackListener != null) {
            mLoginCallbackListener.onLogin();
        }
    }


    /**
     * The argument is parsed as a JSON object string. Parsing happens only when a share
     * listener exists, and malformed JSON throws from Gson instead of being ignored.
     */
    public void share(String json) {
        if (mShareCallbackListener != null) {
            JsonParser parser = new JsonParser();
            // The JSON must be an object at its top level, because getAsJsonObject rejects arrays
            // and primitives.
            JsonObject jsonObj = parser.parse(json).getAsJsonObject();
            Gson gson = new Gson();
            // The five fields passed on below are read from the parsed object, so a field missing
            // from the JSON reaches the listener as null.
            ShareData responseData = gson.fromJson(jsonObj, ShareData.class);

            mShareCallbackListener.onShare(responseData.title, responseData.message,
                    responseData.url, responseData.img_url, responseData.media_url);
        }
    }


    public void pay(String json, String payId) {
        // 只有 pay_app 调起合作方的原生支付界面
        if(mIPayCallbackListener != null){
            // The id is compared by calling equals on it, so payId must be non-null whenever a pay
            // listener is registered. Any other id, or empty JSON, does nothing.
            if(payId.equals("pay_app") && !TextUtils.isEmpty(json)){
                Gson gson = new Gson();
                PayData payData = gson.fromJson(json, PayData.class);
                // Gson returns null for some inputs, such as the literal "null", and in that case
                // the listener is skipped.
                if (payData != null) {
                    mIPayCallbackListener.onPay(payData.orderno, payData.total_fee, payData.subject, payData.description, payData.timestamp, payData.open_id, payData.app_key, payData.signature);
                }
            }
        }
    }


    public void getTicket() {
        if (mTicketCallbackListener != null) {
            mTicketCallbackListener.onGetTicket();
        }
    }


    public void onBackToApp() {
        if (mBackAppCallbackListener != null) {
            mBackAppCallbackListener.onBackToApp();
        }
    }


    /**
     * Pause and resume share the backApp listener with onBackToApp, so one IBaseCallBack
     * registration handles all three.
     */
    public void onGameViewPause(Context context) {
        if (mBackAppCallbackListener != null) {
            mBackAppCallbackListener.onGameViewPause(context);
        }
    }


    public void onGameViewResume(Context context) {
        if (mBackAppCallbackListener != null) {
            mBackAppCallbackListener.onGameViewResume(context);
        }
    }


    /**
     * The name selects the slot, and the callback is stored only if it implements the matching
     * interface. A mismatched, null or unknown-name callback is dropped without an error, a new
     * registration replaces the old one, and a null name throws.
     */
    public void registerCallback(String name, IHGameEventCallback callback) {
        if (name.equals("login")) {
            if (callback != null && callback instanceof HGameCallbackListener.ILogin) {
                mLoginCallbackListener = (HGameCallbackListener.ILogin) callback;
            }
        } else if (name.equals("pay")) {
            if (callback != null && callback instanceof HGameCallbackListener.IPay) {
                mIPayCallbackListener = (HGameCallbackListener.IPay) callback;
            }
        } else if (name.equals("share")) {
            if (callback != null && callback instanceof HGameCallbackListener.IShare) {
                mShareCallbackListener = (HGameCallbackListener.IShare) callback;
            }
        } else if (name.equals("ticket")) {
            if (callback != null && callback instanceof HGameCallbackListener.ITicket) {
                mTicketCallbackListener = (HGameCallbackListener.ITicket) callback;
            }
        } else if (name.equals("backApp")) {
            if (callback != null && callback instanceof HGameCallbackListener.IBaseCallBack) {
                mBackAppCallbackListener = (HGameCallbackListener.IBaseCallBack) callback;
            }
        }
    }

    /**
     * Builds a JSON object of ten flags. The first four are true only while the matching listener
     * is registered, and the other six are set to true unconditionally. For example, with only a
     * login listener registered, showLoginView is true, the other three listener flags are false,
     * and backToApp through setSwitch are true.
     */
    public String getAppSupportedInterface() {
        Map<String, Boolean> supportedInterfaceStatus = new HashMap<String, Boolean>();
        //H5支持的登录事件
        supportedInterfaceStatus.put("showLoginView", (mLoginCallbackListener != null));
        //H5支持的支付事件
        supportedInterfaceStatus.put("showPayView", (mIPayCallbackListener != null));
        //H5支持的分享事件
        supportedInterfaceStatus.put("showShareView", (mShareCallbackListener != null));
        //H5支持获取Ticket
        supportedInterfaceStatus.put("getTicket", (mTicketCallbackListener != null));
        //H5支持关闭返回APP
        supportedInterfaceStatus.put("backToApp", true);
        //H5支持加入书签
        supportedInterfaceStatus.put("createShortCut", true);
        //H5支持获取游戏参数
        supportedInterfaceStatus.put("gameInfo", true);
        //配置页面信息
        supportedInterfaceStatus.put("pageConfig", true);
        //调转页面信息
        supportedInterfaceStatus.put("goToUrl", true);
        //开关设置
        supportedInterfaceStatus.put("setSwitch", true);

        JSONObject jsonObject = new JSONObject(supportedInterfaceStatus);
        return jsonObject.toString();
    }


    public boolean isAppSupportedInterface(String callbackMethodName) {
        // Only the four listener-backed names are checked here. Any other name, including
        // backToApp, returns false even though getAppSupportedInterface reports it as true.
        boolean supported = false;
        if (callbackMethodName.equals("showPayView")) {
            supported = (mIPayCallbackListener != null);
        } else if (callbackMethodName.equals("showLoginView")) {
            supported = (mLoginCallbackListener != null);
        } else if (callbackMethodName.equals("showShareView")) {
            supported = (mShareCallbackListener != null);
        } else if (callbackMethodName.equals("getTicket")) {
            supported = (mTicketCallbackListener != null);
        }
        return supported;
    }

}
