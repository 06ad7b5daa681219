package com.zenvivel.strong.sdk.model;

/**
 * The page's order for the app's own payment ("pay_app").
 */
public class PayData {
    public String orderno;
    /**
     * The amount is a number; timestamp is kept as text.
     */
    public double total_fee;
    public String subject;
    public String description;
    public String timestamp;
    public String open_id;
    public String app_key;
    public String signature;
}
