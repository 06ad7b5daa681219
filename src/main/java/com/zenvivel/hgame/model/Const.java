/*
 * Login-source keys; ThirdSSO.login matches its argument against these with equals, so case
 * matters.
 */
package com.zenvivel.hgame.model;

public class Const {
    //第三方登录
    public static final String SSO_WEIXIN = "WEIXIN";
    public static final String SSO_QQ = "QQ";
    public static final String SSO_WEIBO = "WEIBO";
    public static final String SSO_TENCENT = "TENCENT";
}
