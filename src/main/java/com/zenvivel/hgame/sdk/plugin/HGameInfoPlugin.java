/*
 * Keeps the game and page metadata that the page sends through the Info service and applies the
 * page's display setting to the host activity. execute parses the raw JSON with Gson into GameInfo
 * or PageInfo, and an empty payload clears the stored value. A new page info schedules an
 * orientation change two seconds later through a Handler bound to the thread that created the
 * plugin. That change also reloads the web view when the device is currently in the opposite
 * orientation. Other components query or reset the stored page info through onMessage.
 */
package com.zenvivel.hgame.sdk.plugin;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenvivel.hgame.sdk.plugin.core.HGamePlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.ext.info.GameInfo;
import com.zenvivel.hgame.sdk.plugin.ext.info.PageInfo;

import java.util.ArrayList;

import org.json.JSONException;

public class HGameInfoPlugin extends HGamePlugin {

  public static final String ACTION_CLEAN_PAGE_INFO = "cleanPageInfo";
  public static final String ACTION_SHOULD_BACK_BUTTON = "shouldOverBackButton";

  public static final String PAGE_CONFIG_DISPLAY_PORTRAIT = "0";
  public static final String PAGE_CONFIG_DISPLAY_LANDSCAPE = "1";
  public static final String PAGE_CONFIG_DISPLAY_BOTH = "2";

  /**
   * Both values are 0x01, but they live in different Message fields (what versus arg2), so they
   * never collide.
   */
  private static final int FORCE_SET_ORIENTATION = 0x01;
  private static final int RELOAD_WEBVIEW = 0x01;

  /**
   * These are carried in arg1 and line up with the display strings "0", "1" and "2".
   */
  private static final int FORCE_ORIENTATION_PORTRAIT = 0x00;
  private static final int FORCE_ORIENTATION_LANDSCAPE = 0x01;
  private static final int FORCE_ORIENTATION_BOTH = 0x02;

  private GameInfo mCurrentGameInfo;
  private PageInfo mCurrentPageInfo;
  private Handler mInfoHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case FORCE_SET_ORIENTATION:
          if (msg.arg1 == FORCE_ORIENTATION_LANDSCAPE)
            mActivityInterface.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          else if (msg.arg1 == FORCE_ORIENTATION_PORTRAIT)
            mActivityInterface.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          else if (msg.arg1 == FORCE_ORIENTATION_BOTH)
            mActivityInterface.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

          // The reload flag is only set by setDisplayConfig when the current orientation differs
          // from the forced one.
          if (msg.arg2 == RELOAD_WEBVIEW) {
            mActivityInterface.onReload();
          }
          break;

        default:
          break;
      }
    };
  };

  @Override
  public void pluginInitialize() {
    ArrayList<String> actionList = new ArrayList<String>();
    actionList.add("gameInfo");
    actionList.add("pageInfo");
    HGamePluginConfig.registerAction("Info", actionList);
  }

  @Override
  public boolean execute(String action, String rawArgs, HGamePluginCallbackContext callbackContext) throws JSONException {
    // pageInfo and gameInfo are stored; anything else goes to the base execute, and handled
    // actions return true without using callbackContext.
    if (action.equals("pageInfo")) {
      this.setPageInfo(rawArgs);
    } else if (action.equals("gameInfo"))
      this.setGameInfo(rawArgs);
    else
      return super.execute(action, rawArgs, callbackContext);
    return true;
  }

  @Override
  public Object onMessage(String id, Object data) {
    if (id.equals(ACTION_SHOULD_BACK_BUTTON)) {
      // Returns a Boolean, while the clean action drops only the page info, keeps the game info
      // and returns null.
      return this.shouldOverBackButton();
    } else if (id.equals(ACTION_CLEAN_PAGE_INFO)) {
      this.clearCurrentPageInfo();
      return null;
    } else {
      return super.onMessage(id, data);
    }
  }

  private void setPageInfo(String rawData) {
    if (TextUtils.isEmpty(rawData)) {
      mCurrentPageInfo = null;
    } else {
      // Gson returns null for JSON null or whitespace-only text, which onPageInfoChanged treats as
      // clearing, and malformed JSON throws JsonSyntaxException.
      PageInfo pageInfo = new Gson().fromJson(rawData, PageInfo.class);
      onPageInfoChanged(pageInfo);
    }
  }

  private void setGameInfo(String rawData) {
    if (TextUtils.isEmpty(rawData)) {
      mCurrentGameInfo = null;
    } else {
      // Unlike page info, game info causes no side effects and is only stored.
      GameInfo data = new Gson().fromJson(rawData, GameInfo.class);
      mCurrentGameInfo = data;
    }
  }

  private void onPageInfoChanged(PageInfo pageInfo) {
    if (pageInfo == null) {
      mCurrentPageInfo = null;
    } else {
      String currentPageDisplay = pageInfo.display;
      // The orientation message is scheduled before the new page info is stored, but it only runs
      // later on the handler.
      this.setDisplayConfig(currentPageDisplay);
      mCurrentPageInfo = pageInfo;
    }
  }

  private void setDisplayConfig(String display) {
    Message message = Message.obtain(mInfoHandler, FORCE_SET_ORIENTATION);
    // For example, display "1" while the device is in portrait sets landscape in arg1 and the
    // reload flag in arg2, so the activity rotates and reloads; "2" never requests a reload.
    if (display.equals(PAGE_CONFIG_DISPLAY_PORTRAIT)) {
      message.arg1 = FORCE_ORIENTATION_PORTRAIT;
      if (mActivityInterface.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        message.arg2 = RELOAD_WEBVIEW;
    } else if (display.equals(PAGE_CONFIG_DISPLAY_LANDSCAPE)) {
      message.arg1 = FORCE_ORIENTATION_LANDSCAPE;
      if (mActivityInterface.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        message.arg2 = RELOAD_WEBVIEW;
    } else if (display.equals(PAGE_CONFIG_DISPLAY_BOTH)) {
      message.arg1 = FORCE_ORIENTATION_BOTH;
    }
    // Each call posts its own message with the same 2000 ms delay, so rapid page changes apply in
    // order and the last one wins.
    mInfoHandler.sendMessageDelayed(message, 2000);
  }

  private PageInfo getCurrentPageInfo() {
    return mCurrentPageInfo;
  }

  private GameInfo getCurrentGameInfo() {
    return mCurrentGameInfo;
  }

  private void clearCurrentPageInfo() {
    mCurrentPageInfo = null;
  }

  private boolean shouldOverBackButton() {
    // With no page info stored the back button is not overridden; otherwise the page's
    // overBackButton flag decides.
    return mCurrentPageInfo == null ? false : mCurrentPageInfo.overBackButton;
  }
}
