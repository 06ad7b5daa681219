/*
 * Holds only compile-time string constants: the portal and API endpoints, the OAuth callback and
 * scope values, and the third-party application ids and keys used for sign-in and sharing. Because
 * each one is a static final literal, classes that read them inline the value when they are
 * compiled, so changing a value means rebuilding those classes too.
 */
package com.zenvivel.hgame;

/**
 * The game centre's server addresses and third-party ids. The WeChat, QQ and Weibo ids are the same as those of
 * res/xml/config.xml.
 */
public class Config {

    public static final String BASE_HGAME_URL = "http://gc.portal.example/home/index/appid/100000";

    public static final String USER_VERSION_URL = "http://gc.portal.example/api/user/version";

    public static final String MESSAGE_ONE_URL = "http://gc.portal.example/api/message/one";

    public static final String APP_WEIXIN_CALLBACK_URL = "http://wx.api.example/sns/oauth2/access_token";

    public static final String APP_WEIXIN_ID = "wx7c1e0a9f3b2d4e5f";

    public static final String APP_WEIXIN_SECRET = "3fdfcc637c2d8a115954d56d8cb8682f";

    public static final String WEIXIN_SCOPE = "snsapi_userinfo";

    public static final String WEIXIN_STATE = "hgame_center_login";

    public static final String APP_QQ_ID = "1104820001";

    public static final String QQ_SCOPE = "all";

    public static final String APP_WEIBO_KEY = "2045436852";

    public static final String WEIBO_CALLBACK_URL = "http://gc.portal.example/weibo/callback";

    public static final String MC_CORE_TYPE_XWALK = "xwalk";
}
