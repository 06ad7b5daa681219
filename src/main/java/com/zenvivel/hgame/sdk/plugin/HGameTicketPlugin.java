/*
 * Answers the JavaScript "getTicket" action by naming the callback "hdJsConn.setTicket" and at
 * once sending a success TicketResult whose data is "{}". Every other action goes to the base
 * class. pluginInitialize registers no actions.
 */
package com.zenvivel.hgame.sdk.plugin;

import com.zenvivel.hgame.sdk.plugin.core.HGamePlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.plugin.ext.ticket.TicketResult;

import org.json.JSONException;

public class HGameTicketPlugin extends HGamePlugin {

    @Override
    public void pluginInitialize() {
    }

    @Override
    public boolean execute(String action, String rawArgs, HGamePluginCallbackContext callbackContext) throws JSONException {
        boolean flag;
        if(action.equals("getTicket")) {
            callbackContext.setCallbackName("hdJsConn.setTicket");
            flag = true;
            onGetTicket(callbackContext);
        }else {
            flag = super.execute(action,rawArgs,callbackContext);
        }
        return flag;
    }

    /**
     * Replies synchronously with success; no ticket is obtained here.
     */
    private void onGetTicket(HGamePluginCallbackContext callbackContext) {
        sendGetTicketSuccessResult(callbackContext);
    }

    /**
     * Same "{}" payload as the success reply, with ERROR status.
     */
    private void sendGetTicketFailResult(HGamePluginCallbackContext callbackContext) {
        TicketResult result = new TicketResult(HGamePluginResult.Status.ERROR,new TicketResult.TicketResultData("{}"));
        callbackContext.sendPluginResult(result);
    }

    private void sendGetTicketSuccessResult(HGamePluginCallbackContext callbackContext) {
        TicketResult result = new TicketResult(HGamePluginResult.Status.SUCCESS,new TicketResult.TicketResultData("{}"));
        callbackContext.sendPluginResult(result);
    }

    /**
     * Same "{}" payload, with CANCEL status.
     */
    private void sendGetTicketCancelResult(HGamePluginCallbackContext callbackContext) {
        TicketResult result = new TicketResult(HGamePluginResult.Status.CANCEL,new TicketResult.TicketResultData("{}"));
        callbackContext.sendPluginResult(result);
    }

}
