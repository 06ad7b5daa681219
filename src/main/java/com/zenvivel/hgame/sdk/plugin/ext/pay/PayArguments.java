/*
 * Pairs a payment's order data with its pay type name.
 */
package com.zenvivel.hgame.sdk.plugin.ext.pay;

public class PayArguments {
    public String payData;
    public String payType;
}
