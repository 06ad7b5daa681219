/*
 * Shared forwarder from page requests to a single SDKCallbackListener that the host sets. Each
 * method passes its arguments straight to the listener, and while no listener is set every call is
 * dropped silently. Setting a new listener replaces the old one, and setting null disconnects it.
 */
package com.zenvivel.strong.sdk.callback;

import com.zenvivel.strong.sdk.model.GameInfo;
import com.zenvivel.strong.sdk.model.PageConfig;
import com.zenvivel.strong.sdk.model.SwitchData;

public class SDKCallback {

    //单例 SDKCallback 对象
    private static SDKCallback mInstance = null;

    private SDKCallbackListener mListener;

    private SDKCallback() {
    }

    public static SDKCallback getInstance() {
        if (mInstance == null) {
            mInstance = new SDKCallback();
        }
        return mInstance;
    }

    /**
     * Later calls go to this listener, and null turns every forwarding method into a no-op.
     */
    public void setSDKCallbackListener(SDKCallbackListener listener) {
        mListener = listener;
    }

    public void backToApp() {
        if (mListener != null) {
            mListener.backToApp();
        }
    }


    public void pay(String payData, String payType) {
        if (mListener != null) {
            mListener.onPay(payData, payType);
        }
    }

    public void createShortCut(String title, String url, String iconUrl) {
        if (mListener != null) {
            // Arguments are reordered here: this method takes title, url, iconUrl, but the
            // listener expects iconUrl, name, url, with title passed as name.
            mListener.createShortCut(iconUrl, title, url);
        }
    }


    public void setGameInfo(GameInfo gameInfo) {
        if (mListener != null) {
            mListener.setGameInfo(gameInfo);
        }
    }

    public void setPageConfig(PageConfig pageConfig) {
        if (mListener != null) {
            mListener.setPageConfig(pageConfig);
        }
    }

    public void gotoUrl(String url) {
        if (mListener != null) {
            mListener.gotoUrl(url);
        }
    }

    public void setSwitch(SwitchData data) {
        if (mListener != null) {
            mListener.setSwitch(data);
        }
    }
}
