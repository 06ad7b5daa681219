/*
 * Gson model of a WeChat OAuth token reply holding access and refresh tokens, expiry, openid,
 * scope and unionid. It also has an Input that builds a form body from appid, secret, code and
 * grant_type. The fields are private, and Gson fills them by reflection through their annotated
 * names. Keys that are absent leave empty strings. Input marks each parameter as set in inputMap
 * when its setter runs, and buildEntity writes only the marked ones.
 */
package com.zenvivel.hgame.model;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class WXAuthToken {
    @SerializedName("access_token")
    private String access_token = "";
    /**
     * Kept as a string, so a numeric expires_in in the JSON is read into its text form by Gson.
     */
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
         * A key being present means its parameter was set; the stored value 1 plays no part.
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
         * Each setter marks its parameter so that buildEntity includes it, even when the value is
         * empty.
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
            return buildEntity(null);
        }

        @Override
        public HttpEntity buildEntity(ArrayList<NameValueObj> values) throws UnsupportedEncodingException {
            // The body order is fixed as appid, secret, code, grant_type, whatever order the
            // setters ran in, and unset parameters are left out. Example: calling only
            // setCode("x") and setGrant_type("g") gives code=x&grant_type=g.
            List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
            if (inputMap.containsKey("appid"))
                params.add(new BasicNameValuePair("appid", this.appid));
            if (inputMap.containsKey("secret"))
                params.add(new BasicNameValuePair("secret", this.secret));
            if (inputMap.containsKey("code"))
                params.add(new BasicNameValuePair("code", this.code));
            if (inputMap.containsKey("grant_type"))
                params.add(new BasicNameValuePair("grant_type", this.grant_type));
            return new UrlEncodedFormEntity(params, "utf-8");
        }

    }
}
