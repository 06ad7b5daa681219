/*
 * Exposes methods to JavaScript in a WebView through @JavascriptInterface and turns each call into
 * a service, action, callback id and argument-string request on the shared HGameBridge. Methods
 * without a result go through jsExec, while methods returning a value use jsExecSync and return
 * its string; isSupportForceLogin parses that string as a boolean. Arguments are forwarded as raw
 * strings, as an empty string when there are none, or serialized to JSON for the shortcut and pay
 * calls. Every call gets a fresh random callback id that this class does not keep.
 */
package com.zenvivel.hgame.sdk.plugin;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.zenvivel.hgame.sdk.plugin.ext.shortcut.ShortCutData;
import com.zenvivel.hgame.sdk.plugin.core.HGameBridge;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

// JS 调用 Java 的入口,向 JS 端暴露方法
public class HGameExposedJsApi {
  
  /**
   * Set once in the constructor, and every exposed method routes through it.
   */
  private HGameBridge mBridge;
  
  public HGameExposedJsApi(HGameBridge bridge) {
    this.mBridge = bridge;
  }

  @JavascriptInterface
  public void backToApp() throws JSONException {
      String service = "App";
      String action = "backToApp";
      String callbackId = this.genRandomCallbackId(); 
      String argsJson = "";
      mBridge.jsExec(service, action, callbackId, argsJson);
  }
  
  @JavascriptInterface
  public String checkInterface() throws JSONException {
    String service = "App";
    String action = "checkInterface";
    String callbackId = this.genRandomCallbackId();
    String argsJson = "";
    return mBridge.jsExecSync(service, action, callbackId, argsJson);
  }
  
  
  @JavascriptInterface
  public String checkPay() throws JSONException {
    String service = "Pay";
    String action = "checkPay";
    String callbackId = this.genRandomCallbackId();
    String argsJson = "";
    return mBridge.jsExecSync(service, action, callbackId, argsJson);
  }
  
  @JavascriptInterface
  public void createShortCut(String name, String url, String img) throws JSONException {
    String service = "ShortCut";
    String action = "createShortCut";
    String callbackId = this.genRandomCallbackId();
    ShortCutData data = new ShortCutData();
    data.name = name;
    data.logoUrl = img;
    data.url = url;
    // Gson writes the three ShortCutData fields as a JSON object, and with default settings a null
    // argument is omitted rather than written as null.
    String argsJson = new Gson().toJson(data);
    mBridge.jsExec(service, action, callbackId, argsJson);
  }
  
  @JavascriptInterface
  public void gameInfo(String info) throws JSONException {
    String service = "Info";
    String action = "gameInfo";
    String callbackId = this.genRandomCallbackId();
    // The page's string is forwarded unparsed as the argument payload.
    String argsJson = info;
    mBridge.jsExec(service, action, callbackId, argsJson);
  }
  
  @JavascriptInterface
  public void getTicket() throws JSONException {
    String service = "Ticket";
    String action = "getTicket";
    String callbackId = this.genRandomCallbackId();
    String argsJson = "";
    mBridge.jsExec(service, action, callbackId, argsJson);
  }
  
  @JavascriptInterface
  public void goToUrl(String url) throws JSONException {
    String service = "App";
    String action = "goToUrl";
    String callbackId = this.genRandomCallbackId();
    String argsJson = url;
    mBridge.jsExec(service, action, callbackId, argsJson);
  }
  
  @JavascriptInterface
  public void pageConfig(String config) throws JSONException {
    String service = "Info";
    // This method maps to the Info service's pageInfo action, whose name differs from the method's
    // own.
    String action = "pageInfo";
    String callbackId = this.genRandomCallbackId();
    String argsJson = config;
    mBridge.jsExec(service, action, callbackId, argsJson);
  }
  
  @JavascriptInterface
  public void showLoginView() throws JSONException {
    String service = "Login";
    String action = "showLoginView";
    String callbackId = this.genRandomCallbackId();
    String argsJson = "";
    mBridge.jsExec(service, action, callbackId, argsJson);
  }
  
  @JavascriptInterface
  public void showSSOLoginView(String redirectUrl) throws JSONException {
    String service = "SSOLogin";
    String action = "showSSOLoginView";
    String callbackId = this.genRandomCallbackId();
    String argsJson = redirectUrl;
    mBridge.jsExec(service, action, callbackId, argsJson);
  }
  
  @JavascriptInterface
  public void showShareView(String data) throws JSONException {
    String service = "Share";
    String action = "showShareView";
    String callbackId = this.genRandomCallbackId();
    String argsJson = data;
    mBridge.jsExec(service, action, callbackId, argsJson);
  }
  
  @JavascriptInterface
  public void showPayView(String payData, String payType) throws JSONException {
    String service = "Pay";
    String action = "showPayView";
    String callbackId = this.genRandomCallbackId();
    HashMap<String, String> args = new HashMap<String, String>();
    args.put("payData", payData);
    args.put("payType", payType);
    // For example, payData "abc" and payType "1" become a JSON object with those two string
    // members, and key order follows the HashMap.
    JSONObject object = new JSONObject(args);
    String argsJson = object.toString();
    mBridge.jsExec(service, action, callbackId, argsJson);
  }
  
  @JavascriptInterface
  public String getMicroClientInfo() throws JSONException{
    String service = "MC";
    String action = "getMicroClientInfo";
    String callbackId = this.genRandomCallbackId();
    String argsJson = "";
    return mBridge.jsExecSync(service, action, callbackId, argsJson);
  }
  
  @JavascriptInterface
  public void onUpdateMicroClient(String id) throws JSONException{
    String service = "MC";
    String action = "onUpdateMicroClient";
    String callbackId = this.genRandomCallbackId();
    String argsJson = id;
    mBridge.jsExec(service, action, callbackId, argsJson);
  }
  
  @JavascriptInterface
  public void onClearMicroClientCache(boolean update) throws JSONException{
    String service = "MC";
    String action = "onClearMicroClientCache";
    String callbackId = this.genRandomCallbackId();
    // The boolean travels as the text true or false.
    String argsJson = String.valueOf(update);
    mBridge.jsExec(service, action, callbackId, argsJson);
  }
  
  @JavascriptInterface
  public void onInstallMicroClient() throws JSONException{
    String service = "MC";
    String action = "onInstallMicroClient";
    String callbackId = this.genRandomCallbackId();
    String argsJson = "";
    mBridge.jsExec(service, action, callbackId, argsJson);
  }
  
  @JavascriptInterface
  public void isMicroClientXWalkCore() throws JSONException{
    String service = "MC";
    String action = "isMicroClientXWalkCore";
    String callbackId = this.genRandomCallbackId();
    String argsJson = "";
    mBridge.jsExec(service, action, callbackId, argsJson);
  }

  @JavascriptInterface
  public String getUmengToken() throws JSONException {
    String service = "MC";
    String action = "getUmengToken";
    String callbackId = this.genRandomCallbackId();
    String argsJson = "";
    return mBridge.jsExecSync(service, action, callbackId, argsJson);
  }
  
  @JavascriptInterface
  public boolean isSupportForceLogin() throws JSONException {
    String service = "MC";
    String action = "isSupportForceLogin";
    String callbackId = this.genRandomCallbackId();
    String argsJson = "";
    // parseBoolean returns true only for "true" in any letter case; null or any other text gives
    // false.
    return Boolean.parseBoolean(mBridge.jsExecSync(service, action, callbackId, argsJson));
  }
  
  /**
   * Each of the 10 positions draws independently from the 36 letters and digits, giving 36^10
   * possible ids.
   */
  private String genRandomCallbackId() {
    int size = 10;
    String baseString = "abcdefghijklmnopqrstuvwxyz0123456789";
    Random random = new Random();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < size; i++) {
      // nextInt(36) returns 0 to 35, so every result is a valid index for charAt.
      int number = random.nextInt(baseString.length());
      sb.append(baseString.charAt(number));
    }
    return sb.toString();
  }
}
