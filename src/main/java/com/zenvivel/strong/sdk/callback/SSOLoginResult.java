/*
 * SSO login outcome that is either a raw JSON string or a set of token fields.
 */
package com.zenvivel.strong.sdk.callback;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * SSO登录结果对象
 *
 */
public class SSOLoginResult implements IEventResult {

	//返回结果数据
	public String resultData;
	//返回结果code
	public int resultCode = -1;
	//返回结果描述
	public String resultMessage = null;
	//返回展示给游戏玩家的message
	public String resultShowMessage = null;
	
	public String accesstoken;
	public String accesssecret;
	public String expiretime;
	public String refreshtoken;
	public String uid;
	public String username;
	public String platform;
	
	/**
	 * Fills only the code and raw data, and leaves every token field null.
	 */
	public SSOLoginResult(int code, String data) {
		resultCode = code;
		resultData = data;
	}
    /**
     * Fills only the token fields, so resultData stays null and toJsonStr builds the JSON from
     * these fields.
     */
    public SSOLoginResult(String accesstoken, String accesssecret, String expiretime, String refreshtoken, String uid,
                          String username, String platform) {
        this.accesstoken = accesstoken;
        this.accesssecret = accesssecret;
        this.expiretime = expiretime;
        this.refreshtoken = refreshtoken;
        this.uid = uid;
        this.username = username;
        this.platform = platform;
    }


	@Override
	public String toJsonStr() {
        // The code and messages are never written here, only the seven token fields.
        Map<String, String> ssoLoginResult = new HashMap<String, String>();
        ssoLoginResult.put("accesstoken", accesstoken);
        ssoLoginResult.put("accesssecret", accesssecret);
        ssoLoginResult.put("expiretime", expiretime);
        ssoLoginResult.put("refreshtoken", refreshtoken);
        ssoLoginResult.put("uid", uid);
        ssoLoginResult.put("username", username);
        ssoLoginResult.put("platform", platform);

        JSONObject jsonObject = new JSONObject(ssoLoginResult);

        // A non-empty resultData is returned verbatim and the built map is discarded. For example,
        // new SSOLoginResult(0, "{\"a\":1}") yields {"a":1}.
        return TextUtils.isEmpty(resultData) ? jsonObject.toString() : resultData;
	}

}
