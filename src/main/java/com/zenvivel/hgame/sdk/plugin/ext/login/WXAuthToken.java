/*
 * Holds the token reply of the Weixin code exchange and, through Input, builds the form body for
 * that request. Input records each setter call in inputMap, and buildEntity sends only the
 * recorded fields, URL-encoded as UTF-8 form pairs.
 */
package com.zenvivel.hgame.sdk.plugin.ext.login;

import com.google.gson.annotations.SerializedName;
import com.zenvivel.hgame.sdk.model.InputBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class WXAuthToken {
	/**
	 * Fields start as empty strings, so getters return "" rather than null for values never
	 * assigned.
	 */
	@SerializedName("access_token")
	private String access_token = "";
	@SerializedName("expires_in")
	private String expires_in = "";
	@SerializedName("refresh_token")
	private String refresh_token = "";
	@SerializedName("openid")
	private String openid = "";
	@SerializedName("scope")
	private String scope = "";
	@SerializedName("unionid")
	private String unionid = "";
	public String getAccess_token() {
		return access_token;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public String getExpires_in() {
		return expires_in;
	}
	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}
	public String getRefresh_token() {
		return refresh_token;
	}
	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
	public String getOpenid() {
		return openid;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public String getScope() {
		return scope;
	}
	public void setScope(String scope) {
		this.scope = scope;
	}
	public String getUnionid() {
		return unionid;
	}
	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
	public static class Input implements InputBuilder {

		/**
		 * Keys of fields whose setter has run; the value is always 1 and only presence matters, so
		 * calling a setter twice keeps the last value and sends it once.
		 */
		private HashMap<String, Integer> inputMap = new HashMap<String, Integer>();

		@SerializedName("appid")
		private String appid = "";
		@SerializedName("secret")
		private String secret = "";
		@SerializedName("code")
		private String code = "";
		@SerializedName("grant_type")
		private String grant_type = "";

		/**
		 * Setting a value, even an empty string, marks it to be sent, so setAppid("") still yields
		 * an "appid=" pair.
		 */
		public void setAppid(String appid) {
			this.appid = appid;
			inputMap.put("appid", 1);
		}

		public void setSecret(String secret) {
			this.secret = secret;
			inputMap.put("secret", 1);
		}
		public void setCode(String code) {
			this.code = code;
			inputMap.put("code", 1);
		}
		public void setGrant_type(String grant_type) {
			this.grant_type = grant_type;
			inputMap.put("grant_type", 1);
		}


		@Override
		public HttpEntity buildEntity() throws UnsupportedEncodingException {
			// Delegates to the overload with a null list.
			return buildEntity(null);
		}

		@Override
		public HttpEntity buildEntity(ArrayList<NameValueObj> files)
				throws UnsupportedEncodingException {
			// Pairs go out in a fixed order, appid, secret, code, grant_type, whatever the setter
			// order; with only setCode("abc") and setAppid("x") called, the body is
			// appid=x&code=abc.
			List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
			if (inputMap.containsKey("appid")) {
				params.add(new BasicNameValuePair("appid", appid));
			}
			if (inputMap.containsKey("secret")) {
				params.add(new BasicNameValuePair("secret", secret));
			}
			if (inputMap.containsKey("code")) {
				params.add(new BasicNameValuePair("code", code));
			}
			if (inputMap.containsKey("grant_type")) {
				params.add(new BasicNameValuePair("grant_type", grant_type));
			}

			return new UrlEncodedFormEntity(params, "utf-8");
		}
	}
}
