/*
 * Ticket data that is either a raw JSON string or a set of signed ticket fields.
 */
package com.zenvivel.strong.sdk.callback;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Ticket结果对象
 *
 */
public class TicketResult implements IEventResult {

    public String jsonData;
	public String appKey;
    public int timestamp;
    public String ticket;
    public String userType;
    public String nonce;
    public String signature;

    /**
     * Leaves every ticket field at its default, with timestamp set to 0.
     */
    public TicketResult(String json) {
        this.jsonData = json;
    }

	public TicketResult(String appKey, int timestamp, String ticket, String userType, String nonce, String signature
	) {
		this.appKey = appKey;
		this.timestamp = timestamp;
		this.ticket = ticket;
		this.userType = userType;
		this.nonce = nonce;
        this.signature = signature;
	}

	@Override
	public String toJsonStr() {

        Map<String, String> ticketResult = new HashMap<String, String>();
        // String.valueOf turns a null appKey into the text "null", whereas the other null string
        // fields are passed to JSONObject as null.
        ticketResult.put("app_key", String.valueOf(appKey));
        // The int timestamp is written as text. For example, 1700 becomes "1700".
        ticketResult.put("timestamp", String.valueOf(timestamp));
        ticketResult.put("ticket", ticket);
        ticketResult.put("user_type", userType);
        ticketResult.put("nonce", nonce);
        ticketResult.put("signature", signature);

        JSONObject jsonObject  = new JSONObject(ticketResult);

        // A non-empty jsonData is returned verbatim, and the fields are serialised only when it is
        // null or empty.
        return TextUtils.isEmpty(jsonData) ? jsonObject.toString() : jsonData;
	}
	
}
