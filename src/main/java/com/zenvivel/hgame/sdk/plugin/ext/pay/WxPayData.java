package com.zenvivel.hgame.sdk.plugin.ext.pay;

/**
 * The page's WeChat Pay order (payData of "pay_weixin_sdk").
 */
public class WxPayData {
    public String partnerid;
    public String prepayid;
    public String noncestr;
    /**
     * The only numeric field; the others are read as text.
     */
    public long timestamp;
    public String sign;
}
