/*
 * Constants for the SDK: the action and scheme that a shortcut-launch intent must carry, and the
 * result codes the HGameSDKAndroid result methods switch on. Each flow's codes share a high byte
 * (login 0x1xx, pay 0x2xx, share 0x3xx, ticket 0x4xx, SSO login 0x5xx), with low byte 0, 1 and 2
 * for success, fail and cancel.
 */
package com.zenvivel.strong.sdk;

public class HGameConst {
    public static final String INTENT_ACTION_START_GAME = "com.zenvivel.hgame.sdk.START_GAME";
    public static final String INTENT_DATA_SCHEME = "hgame";
    // login
    public static final int LOGIN_CALLBACK_SUCCESS = 0x100;
    public static final int LOGIN_CALLBACK_FAIL = 0x101;
    public static final int LOGIN_CALLBACK_CANCEL = 0x102;

    public static final String LOGIN_CALL_BACK = "login";

    // share
    public static final String SHARE_CALL_BACK = "share";
    public static final int SHARE_CALLBACK_SUCCESS = 0x300;
    public static final int SHARE_CALLBACK_FAIL = 0x301;
    public static final int SHARE_CALLBACK_CANCEL = 0x302;

    // pay
    public static final String PAY_CALL_BACK = "pay";
    public static final int PAY_CALLBACK_SUCCESS = 0x200;
    public static final int PAY_CALLBACK_FAIL = 0x201;
    public static final int PAY_CALLBACK_CANCEL = 0x202;

    // ticket
    public static final String TICKET_CALL_BACK = "ticket";
    public static final int TICKET_CALLBACK_SUCCESS = 0x400;
    public static final int TICKET_CALLBACK_FAIL = 0x401;
    public static final int TICKET_CALLBACK_CANCEL = 0x402;

    // back APP
    public static final String BACK_APP_CALL_BACK = "backApp";

    // SSO login
    public static final int SSO_LOGIN_CALLBACK_SUCCESS = 0x500;
    public static final int SSO_LOGIN_CALLBACK_FAIL = 0x501;
    public static final int SSO_LOGIN_CALLBACK_CANCEL = 0x502;
}
