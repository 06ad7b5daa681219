/*
 * Starts a third-party login with WeChat, QQ or Weibo and reports the result through one
 * OnThirdSsoResponseListener set with setOnSsoLoginResponseListener. login picks the provider by
 * its source key. On the QQ and Weibo paths the SDK callbacks go to the inner listeners, which
 * copy the uid, expiry and token into shared fields and then call the listener. For Weibo, the
 * hosting Activity must pass its onActivityResult on to this object, because the SsoHandler only
 * completes through authorizeCallBack. The QQ and Weibo paths cast the context to Activity, so the
 * object must be built with an Activity.
 */
package com.zenvivel.hgame.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenvivel.hgame.Config;
import com.zenvivel.hgame.model.Const;
import com.zenvivel.hgame.utils.Helper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdSSO {

    private Tencent mTencent;
    private Context mContext;
    /**
     * Token, expiry and user id from whichever provider answered last; both inner listeners
     * overwrite these.
     */
    private String mAccesstoken;
    private String mExpiretime;
    private String mUid;
    private AuthInfo mWeiboAuth;
    private SsoHandler mSsoHandler;
    /**
     * Weibo token kept across calls, so a later Weibo login with a still-valid session skips the
     * SDK.
     */
    public Oauth2AccessToken accessToken;

    private OnThirdSsoResponseListener mOnThirdSsoResponseListener;

    private IWXAPI mWeixinAPI;

    public ThirdSSO(Context context) {
        mContext = context;
    }

    public Oauth2AccessToken getSinaOauthToken() {
        return accessToken;
    }

    /**
     * Acts only once a Weibo authorize has created mSsoHandler; results for other providers do
     * nothing here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * A null source throws NullPointerException at the first equals; an unknown key matches no
     * branch and does nothing.
     */
    public void login(String OAuthSource) {
        if (OAuthSource.equals(Const.SSO_WEIXIN)) {
            // The WeChat API object is created on first use and reused on later logins.
            if (mWeixinAPI == null) {
                mWeixinAPI = WXAPIFactory.createWXAPI(mContext, Config.APP_WEIXIN_ID, false);
            }
            if (!mWeixinAPI.isWXAppInstalled()) {
                Helper.showToast(mContext, "未安装微信");
            } else {
                mWeixinAPI.registerApp(Config.APP_WEIXIN_ID);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = Config.WEIXIN_SCOPE;
                req.state = Config.WEIXIN_STATE;
                // No listener callback is made on this path; sendReq only hands the request to the
                // WeChat app.
                mWeixinAPI.sendReq(req);
            }
        } else if (OAuthSource.equals(Const.SSO_QQ)) {
            // A new Tencent instance is created on every QQ login.
            mTencent = Tencent.createInstance(Config.APP_QQ_ID, mContext);
            mTencent.login((Activity) mContext, Config.QQ_SCOPE,
                    new BaseUiListener());
        } else if (OAuthSource.equals(Const.SSO_WEIBO)) {
            // Example: a stored token whose session is still valid is reported at once with only
            // the token; expiry and uid are null and no toast is shown.
            if (accessToken != null && accessToken.isSessionValid()) {
                if (mOnThirdSsoResponseListener != null)
                    mOnThirdSsoResponseListener.onSsoLoginSuccess("", Const.SSO_WEIBO, null, null, accessToken.getToken(), "");
            } else {
                mWeiboAuth = new AuthInfo(mContext, Config.APP_WEIBO_KEY,
                        Config.WEIBO_CALLBACK_URL,
                        "email,direct_messages_read,"
                                + "direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                                + "follow_app_official_microblog," + "invitation_write");
                // Kept in a field so onActivityResult can pass the result back to it.
                mSsoHandler = new SsoHandler((Activity) mContext, mWeiboAuth);
                mSsoHandler.authorize(new AuthDialogListener());
            }
        } else if (OAuthSource.equals(Const.SSO_TENCENT)) {
            // Same flow as SSO_QQ; BaseUiListener reports the result under Const.SSO_QQ, not
            // SSO_TENCENT.
            mTencent = Tencent.createInstance(Config.APP_QQ_ID, mContext);
            mTencent.login((Activity) mContext, Config.QQ_SCOPE,
                    new BaseUiListener());
        }

    }

    /**
     * Handles QQ login results; each callback calls the listener with no null check, so the
     * listener must be set before login.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // Only a JSONObject counts as a result; any other type shows the failure toast without
            // calling the listener. A missing key throws JSONException, which is printed, and the
            // listener is not called.
            if (response instanceof JSONObject) {
                JSONObject thisResponse = (JSONObject) response;
                try {
                    mUid = thisResponse.getString("openid");
                    mExpiretime = thisResponse.getString("expires_in");
                    mAccesstoken = thisResponse.getString("access_token");
                    // The expiry goes into the modifyTime parameter and the openid into openId;
                    // the nickname is passed as an empty string.
                    mOnThirdSsoResponseListener.onSsoLoginSuccess("", Const.SSO_QQ, mExpiretime, mUid, mAccesstoken, "");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                Helper.showToast(mContext, "授权认证失败");
            }
        }

        @Override
        public void onError(UiError error) {
            mOnThirdSsoResponseListener.onSsoLoginFail(Const.SSO_QQ);
            Helper.showToast(mContext, "授权认证失败");
        }

        @Override
        public void onCancel() {
            mOnThirdSsoResponseListener.onSsoLoginCancel(Const.SSO_QQ);
            Helper.showToast(mContext, "授权认证取消");
        }
    }

    /**
     * Handles Weibo authorize results and replaces the cached accessToken that later Weibo logins
     * check.
     */
    class AuthDialogListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            mAccesstoken = values.getString("access_token");
            mExpiretime = values.getString("expires_in");
            mUid = values.getString("uid");
            accessToken = new Oauth2AccessToken(mAccesstoken, mExpiretime);
            // If the Bundle gives an invalid session, nothing is reported and no toast appears,
            // but accessToken has already been replaced.
            if (accessToken.isSessionValid()) {
                mOnThirdSsoResponseListener.onSsoLoginSuccess(null, Const.SSO_WEIBO, mExpiretime, mUid, mAccesstoken, "");
            }
        }

        @Override
        public void onCancel() {
            mOnThirdSsoResponseListener.onSsoLoginCancel(Const.SSO_WEIBO);
            Helper.showToast(mContext, "取消授权");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            mOnThirdSsoResponseListener.onSsoLoginFail(Const.SSO_WEIBO);
            Helper.showToast(mContext, "授权异常 : " + e.getMessage());
        }
    }

    public void setOnSsoLoginResponseListener(OnThirdSsoResponseListener listener) {
        mOnThirdSsoResponseListener = listener;
    }

    /**
     * oauthSource is one of the Const keys; onSsoLoginSuccess gets whichever of its six values the
     * provider path has, with null or an empty string for the rest.
     */
    public interface OnThirdSsoResponseListener {
        public void onSsoLoginCancel(String oauthSource);

        public void onSsoLoginFail(String oauthSource);

        public void onSsoLoginSuccess(String nickName, String oauthSource, String modifyTime, String openId, String accessToken, String refreshToken);
    }
}
