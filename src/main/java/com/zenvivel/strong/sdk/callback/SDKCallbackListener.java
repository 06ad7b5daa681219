/*
 * Host-side handlers for the page requests that SDKCallback forwards, one method per request.
 */
package com.zenvivel.strong.sdk.callback;

import com.zenvivel.strong.sdk.model.GameInfo;
import com.zenvivel.strong.sdk.model.PageConfig;
import com.zenvivel.strong.sdk.model.SwitchData;

public interface SDKCallbackListener {

    //点击返回按钮
    public void backToApp();

    //支付流程
    public void onPay(String path, String payType);
    
    //游戏加入书签
    public void createShortCut(String iconUrl, String name, String url);

    //游戏参数数据
    public void setGameInfo(GameInfo gameInfo);

    //配置页面数据
    public void setPageConfig(PageConfig pageConfig);

    /**
     * Receives a URL from SDKCallback.gotoUrl unchanged.
     */
    public void gotoUrl(String url);

    /**
     * Receives a SwitchData from SDKCallback.setSwitch unchanged.
     */
    public void setSwitch(SwitchData data);

}
