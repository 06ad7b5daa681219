package com.zenvivel.hgame.sdk.util;

/**
 * The SDK's server addresses (whole URLs).
 */
public class Config {

    /**
     * Whole endpoint URLs, used as is with no base joined.
     */
    public static final String APP_WEIXIN_CALLBACK_URL = "http://wx.api.example/sns/oauth2/access_token";

    public static final String HGAME_NEW_GAME = "http://gc.portal.example/api/game/new";
}
