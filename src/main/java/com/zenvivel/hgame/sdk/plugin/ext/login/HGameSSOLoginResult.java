/*
 * Result type for third-party SSO logins: a success record or a fail record is serialized to JSON
 * with Gson and handed to the base result as its data string. The login handlers build one and
 * then post it. getPackageResultStr returns getEncodeData() rather than the raw string.
 */
package com.zenvivel.hgame.sdk.plugin.ext.login;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;

public class HGameSSOLoginResult extends HGamePluginResult{

	public HGameSSOLoginResult(Status status, HGameSSOLoginResultData resultData) {
		super(status, null, null, resultData.toJsonString());
	}
	public HGameSSOLoginResult(Status status, HGameSSOLoginFailData failResultData) {
		super(status, null, null, failResultData.toJsonString());
	}

	@Override
	public String getPackageResultStr() {
		return getEncodeData();
	}
	
	
	/**
	 * Payload for failed or cancelled logins: a source tag and a result code, serialized under the
	 * _from and code keys.
	 */
	public static class HGameSSOLoginFailData{
		@SerializedName("_from")
		String _from;
		@SerializedName("code")
		int code;
		
		public HGameSSOLoginFailData(String from,int code){
			this.code = code;
			this._from = from;
		}
		public String toJsonString(){
			Gson gson = new Gson();
			return gson.toJson(this, getClass());
		}
	}

	public static class HGameSSOLoginResultData{
		@SerializedName("accesstoken")
		String accesstoken;
		@SerializedName("expiretime")
		String expiretime;
		@SerializedName("uid")
		String uid;
		@SerializedName("platform")
		String platform;
		@SerializedName("unionid")
		String unionid;
		@SerializedName("code")
		int code;
		
		/**
		 * Prebuilt JSON; when non-empty, toJsonString returns it verbatim and ignores every other
		 * field.
		 */
		String jsonStr;
		
		public HGameSSOLoginResultData(){
			
		}
		
		public HGameSSOLoginResultData(String jsonStr){
			this.jsonStr = jsonStr;
		}
		public void setAccesstoken(String accesstoken) {
			this.accesstoken = accesstoken;
		}
		public void setExpiretime(String expiretime) {
			this.expiretime = expiretime;
		}
		public void setUid(String uid) {
			this.uid = uid;
		}
		
		public void setPlatform(String platform) {
			this.platform = platform;
		}
		public void setUnionid(String unionid) {
			this.unionid = unionid;
		}
		public void setCode(int code) {
			this.code = code;
		}

		/**
		 * With no prebuilt string, Gson serializes the fields; null strings are skipped by
		 * default, while code always appears, as 0 if it was never set.
		 */
		public String toJsonString(){
			if(!TextUtils.isEmpty(jsonStr))
				return jsonStr;
			Gson gson = new Gson();
			return gson.toJson(this, getClass());
		}
		
	}
	
}
