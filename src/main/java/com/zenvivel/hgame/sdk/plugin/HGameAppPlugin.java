/*
 * Bridges app-level events between the Android host and the page running in the plugin's web view.
 * On initialization it registers the backToApp, checkInterface and goToUrl actions under the App
 * service and starts receivers for phone-state and connectivity broadcasts; onDestroy unregisters
 * both. Calls from the page arrive through execute (goToUrl, backToApp) or syncExecute
 * (checkInterface). Outgoing events such as key presses, rotation, keyboard, lifecycle, calls and
 * network changes are each pushed as a SUCCESS result to a fixed hdJsConn JavaScript handler
 * through mWebView.sendPluginResult, sometimes with a string payload.
 */
package com.zenvivel.hgame.sdk.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zenvivel.hgame.sdk.plugin.core.HGamePlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.plugin.ext.app.AppResult;
import com.zenvivel.hgame.sdk.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONException;

public class HGameAppPlugin extends HGamePlugin {

  /**
   * Message ids are matched by exact string equality, so senders must use these constant values
   * exactly as written.
   */
  public static final String POST_ACTION_BACK_BUTTON = "backButton";
  public static final String POST_ACTION_MENU_BUTTON = "menuButton";
  public static final String POST_ACTION_ROTATION = "ratation";
  public static final String POST_ACTION_SEARCH = "searchButton";
  public static final String POST_ACTION_VOLUME_BUTTON = "volumeButton";
  public static final String POST_ACTION_KEYBOARD = "keyboard";
  /**
   * Both receivers are kept in fields so that onDestroy can unregister the same instances that
   * were registered.
   */
  private BroadcastReceiver telephonyReceiver;
  private BroadcastReceiver networkReceiver;
  private ConnectivityManager connectivityManager;

  @Override
  public void pluginInitialize() {
    ArrayList<String> actionList = new ArrayList<String>();
    actionList.add("backToApp");
    actionList.add("checkInterface");
    actionList.add("goToUrl");
    HGamePluginConfig.registerAction("App", actionList);
    // Both receivers are registered on the host activity, so mActivityInterface must already be
    // set when pluginInitialize runs.
    this.initTelephonyReceiver();
    this.initNetworkReceiver();
  }

  @Override
  public boolean execute(String action, String args, HGamePluginCallbackContext callbackContext) throws JSONException {
    // Actions other than goToUrl and backToApp, including checkInterface, fall through to the base
    // execute; handled actions return true and never use callbackContext.
    if (action.equals("goToUrl")) {
      this.goToUrl(args);
    } else if (action.equals("backToApp")) {
      this.backToApp();
    } else {
      return super.execute(action, args, callbackContext);
    }
    return true;
  }

  @Override
  public Object syncExecute(String action, String rawArgs, HGamePluginCallbackContext callbackContext)
      throws JSONException {
    // Every other action returns null here instead of being passed on to the superclass.
    if (action.equals("checkInterface")) {
      return checkInterface();
    }
    return null;
  }

  @Override
  public Object onPostResult(String id, HGamePluginResult pluginResult) {
    // A back-button result posted by the host is forwarded unchanged to hdJsConn.backButton and
    // consumed; for the menu id, a fresh menu event is sent and the base class still sees the
    // result.
    if (id.equals(POST_ACTION_BACK_BUTTON)) {
      mWebView.sendPluginResult(pluginResult, "hdJsConn.backButton", "1");
      return true;
    } else if (id.equals(POST_ACTION_MENU_BUTTON)) {
      sendMenuButton();
      return super.onPostResult(id, pluginResult);
    } else {
      return super.onPostResult(id, pluginResult);
    }
  }

  @Override
  public Object onMessage(String id, Object data) {
    // Back and menu messages are consumed after the page is notified, while keyboard, rotation,
    // search and volume notify the page and then pass on to the base class. The casts require a
    // String payload for keyboard, rotation and volume; any other type throws ClassCastException.
    if (id.equals(POST_ACTION_BACK_BUTTON)) {
      sendBackButtonResult();
      return true;
    } else if (id.equals(POST_ACTION_MENU_BUTTON)) {
      sendMenuButton();
      return true;
    } else if (id.equals(POST_ACTION_KEYBOARD)) {
      sendKeyboard((String) data);
      return super.onMessage(id, data);
    } else if (id.equals(POST_ACTION_ROTATION)) {
      sendRotation((String) data);
      return super.onMessage(id, data);
    } else if (id.equals(POST_ACTION_SEARCH)) {
      sendSearchButton();
      return super.onMessage(id, data);
    } else if (id.equals(POST_ACTION_VOLUME_BUTTON)) {
      sendVolumeButton((String) data);
      return super.onMessage(id, data);
    } else {
      return super.onMessage(id, data);
    }
  }

  @Override
  public void onResume(boolean multitasking) {
    // The base lifecycle hook runs first, and only then is the page told about the resume.
    super.onResume(multitasking);
    sendResumeResult();
  }

  @Override
  public void onPause(boolean multitasking) {
    super.onPause(multitasking);
    sendPauseResult();
  }

  @Override
  public void onDestroy() {
    Log.d("Test", "onDestroy");
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not currently
    // registered, so this must run once per initialization.
    mActivityInterface.getActivity().unregisterReceiver(this.telephonyReceiver);
    mActivityInterface.getActivity().unregisterReceiver(this.networkReceiver);
  }

  public String checkInterface() {
    return HGamePluginConfig.getActiveActions();
  }

  public void goToUrl(String url) {
    // A null or empty url is ignored. Otherwise the url opens through a BROWSABLE ACTION_VIEW
    // intent, and with component and selector cleared, the system's intent resolution picks the
    // target.
    if (!TextUtils.isEmpty(url)) {
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.addCategory(Intent.CATEGORY_BROWSABLE);
      intent.setComponent(null);
      intent.setSelector(null);
      mActivityInterface.getActivity().startActivity(intent);
    }
  }

  public void backToApp() {
    mActivityInterface.onCloseApp();
  }

  private void initTelephonyReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
    this.telephonyReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Ringing and off-hook both report a call start and idle reports the end, so an incoming
        // call that is answered sends start twice before end.
        if (intent != null && intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
          if (intent.hasExtra(TelephonyManager.EXTRA_STATE)) {
            String extraData = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (extraData.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
              sendStartCallButton();
            } else if (extraData.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
              sendStartCallButton();
            } else if (extraData.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
              sendEndCallButton();
            }
          }
        }
      }
    };
    mActivityInterface.getActivity().registerReceiver(telephonyReceiver, intentFilter);
  }

  private void initNetworkReceiver() {
    this.connectivityManager = (ConnectivityManager) mActivityInterface.getActivity().getSystemService(
        Context.CONNECTIVITY_SERVICE);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    // Prevents a second network receiver from being created and registered if initialization
    // repeats, although connectivityManager is refreshed every time.
    if (this.networkReceiver == null) {
      this.networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // Each broadcast re-reads the currently active network rather than the extras carried in
          // the intent.
          updateConnectionInfo(connectivityManager.getActiveNetworkInfo());
        }
      };
      mActivityInterface.getActivity().registerReceiver(this.networkReceiver, intentFilter);
    }
  }

  private void updateConnectionInfo(NetworkInfo info) {
    String type = getConnectionInfo(info);
    // No active network, or a disconnected one, yields none and goes to hdJsConn.offline; a
    // connected network sends the type string from CommonUtils.getType to hdJsConn.online.
    if (type.equals("none")) {
      sendOffline();
    } else {
      sendOnline(type);
    }
  }


  private String getConnectionInfo(NetworkInfo info) {
    // A null info (no active network) and an info that is not connected both produce none.
    String type = "none";
    if (info != null) {
      if(!info.isConnected()) {
        type = "none";
      } else {
        type = CommonUtils.getType(info);
      }
    }
    return type;
  }

  private void sendBackButtonResult() {
    // Each send helper builds a SUCCESS AppResult and pushes it to one hdJsConn handler with the
    // same trailing "1" argument. Only online, keyboard, rotation and volume carry a payload; the
    // rest send an empty string.
    AppResult result = new AppResult(HGamePluginResult.Status.SUCCESS, "");
    mWebView.sendPluginResult(result, "hdJsConn.backButton", "1");
  }

  private void sendResumeResult() {
    AppResult result = new AppResult(HGamePluginResult.Status.SUCCESS, "");
    mWebView.sendPluginResult(result, "hdJsConn.resume", "1");
  }

  private void sendPauseResult() {
    AppResult result = new AppResult(HGamePluginResult.Status.SUCCESS, "");
    mWebView.sendPluginResult(result, "hdJsConn.pause", "1");
  }

  private void sendEndCallButton() {
    AppResult result = new AppResult(HGamePluginResult.Status.SUCCESS, "");
    mWebView.sendPluginResult(result, "hdJsConn.endCallButton", "1");
  }

  private void sendStartCallButton() {
    AppResult result = new AppResult(HGamePluginResult.Status.SUCCESS, "");
    mWebView.sendPluginResult(result, "hdJsConn.startCallButton", "1");
  }

  private void sendMenuButton() {
    AppResult result = new AppResult(HGamePluginResult.Status.SUCCESS, "");
    mWebView.sendPluginResult(result, "hdJsConn.menuButton", "1");
  }

  private void sendOffline() {
    AppResult result = new AppResult(HGamePluginResult.Status.SUCCESS, "");
    mWebView.sendPluginResult(result, "hdJsConn.offline", "1");
  }

  private void sendOnline(String type) {
    AppResult result = new AppResult(HGamePluginResult.Status.SUCCESS, type);
    mWebView.sendPluginResult(result, "hdJsConn.online", "1");
  }
  
  private void sendKeyboard(String data) {
    AppResult result = new AppResult(HGamePluginResult.Status.SUCCESS, data);
    mWebView.sendPluginResult(result, "hdJsConn.keyboard", "1");
  }
  
  private void sendRotation(String data) {
    AppResult result = new AppResult(HGamePluginResult.Status.SUCCESS, data);
    mWebView.sendPluginResult(result, "hdJsConn.rotation", "1");
  }
  
  private void sendSearchButton() {
    AppResult result = new AppResult(HGamePluginResult.Status.SUCCESS, "");
    mWebView.sendPluginResult(result, "hdJsConn.searchButton", "1");
  }
  
  private void sendVolumeButton(String data) {
    AppResult result = new AppResult(HGamePluginResult.Status.SUCCESS, data);
    mWebView.sendPluginResult(result, "hdJsConn.volumeButton", "1");
    
  }
}
