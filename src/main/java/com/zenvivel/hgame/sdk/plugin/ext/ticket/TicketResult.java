package com.zenvivel.hgame.sdk.plugin.ext.ticket;

import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;

/**
 * A ticket for the page; like HGameSSOLoginResult the page receives the ticket JSON itself.
 */
public class TicketResult extends HGamePluginResult {

    public TicketResult(Status status, TicketResultData data) {
        // data must not be null; its json becomes the encoded data, and only status is kept
        // besides.
        super(status, null, null, data.json);
    }

    @Override
    public String getPackageResultStr() {
        // Overridden so the result string is the encoded JSON alone.
        return getEncodeData();
    }

    public static class TicketResultData {
        String json;

        public TicketResultData(String json) {
            this.json = json;
        }
    }
}
