/*
 * Keeps one process-wide registry of the action names that plugins expose, together with the
 * string constants that link service names, plugin class names, action names and page callback
 * names. Each plugin calls registerAction from its pluginInitialize. Entries are keyed by action
 * name alone and map to a Boolean flag, and getActiveActions turns the map into JSON text. Every
 * method is static and works on the same map. Register and unregister create a new map if the
 * field has been set to null.
 */
package com.zenvivel.hgame.sdk.plugin;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * hgame的plugin配置，用于注册、配置plugin的相关参数
 *
 */
public class HGamePluginConfig {
	


	/////////////////////////////////////////////////////init/////////////////////////////////
	public static HashMap<String, Boolean> mActiveActionList = new HashMap<String, Boolean>();
	
	/**
	 * 注册处理的插件
	 * @param serviceName serviceName
	 * @param actionName actionName
	 */
	public static void registerAction(String serviceName, String actionName){
		// A null or empty action name is ignored. Registering a name that is already present
		// replaces its flag, so each name appears at most once. serviceName plays no part in the
		// key.
		if (!TextUtils.isEmpty(actionName)) {
			if (mActiveActionList == null) {
				mActiveActionList = new HashMap<String, Boolean>();
			}
			
			if (mActiveActionList.containsKey(actionName)) {
				mActiveActionList.remove(actionName);
			}
			
			// showLoginView, showShareView and getTicket are stored as false. Every other action
			// is stored as true, including showSSOLoginView and all the MC and pay actions.
			if (actionName.equals(PLUGIN_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW) ||
					actionName.equals(PLUGIN_SHARE_SERVICE_ACTION_SHOW_SHARE_VIEW) ||
					actionName.equals(PLUGIN_TICKET_SERVICE_ACTION_GET_TICKET)) {
				mActiveActionList.put(actionName, false);
			}else {
				mActiveActionList.put(actionName, true);
			}
			
		}
	}
	
	/**
	 * 注销action
	 * @param serviceName serviceName 
	 * @param actionName actionName 
	 */
	public static void unregisterAction(String serviceName, String actionName){
		// Removing a name that is absent, null or empty changes nothing.
		if (!TextUtils.isEmpty(actionName)) {
			if (mActiveActionList == null) {
				mActiveActionList = new HashMap<String, Boolean>();
			}
			
			if (mActiveActionList.containsKey(actionName)) {
				mActiveActionList.remove(actionName);
			}
			
		}
	}
	/**
	 * 注册处理的插件
	 * @param serviceName serviceName
	 * @param actionName actionName
	 */
	public static void registerAction(String serviceName, ArrayList<String> actionName){
		// The list must be non-null. Each element goes through the single-name overload, so empty
		// entries are skipped and the flag rule applies to each one.
		for (String action : actionName) {
			registerAction(serviceName, action);
		}
	}
	
	/**
	 * 注销action
	 * @param serviceName serviceName 
	 * @param actionName actionName 
	 */
	public static void unRegisterAction(String serviceName, ArrayList<String> actionName){
		// The list must be non-null, and each element is removed through the single-name overload.
		for (String action : actionName) {
			unregisterAction(serviceName, action);
		}
	}
	
	
	public static HashMap<String, Boolean> getActiveActionList(){
		// Returns the live shared map, so any change a caller makes alters the registry itself.
		return mActiveActionList;
	}
	
	public static String getActiveActions(){
		String actionsStr = "";
		// A null or empty registry gives an empty string, not "{}". Otherwise the result maps each
		// action to its flag. After the login and pay plugins register, for example, it holds
		// {"showLoginView":false,"checkPay":true,"showPayView":true}, in no fixed key order.
		if (mActiveActionList != null && mActiveActionList.size() > 0) {
			JSONObject actionsJsonObject = new JSONObject(mActiveActionList);
			actionsStr = actionsJsonObject.toString();
		}
		
		
		return actionsStr;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 插件Service名字
	 */
	//登录plugin
	public static final String PLUGIN_LOGIN_SERVICE_NAME = "Login";
	//支付plugin
	public static final String PLUGIN_PAY_SERVICE_NAME = "Pay";
	//分享plugin
	public static final String PLUGIN_SHARE_SERVICE_NAME = "Share";
	//身份验证plugin
	public static final String PLUGIN_TICKET_SERVICE_NAME = "Ticket";
	//微端plugin
	public static final String PLUGIN_MC_SERVICE_NAME = "MC";
	//信息plugin
	public static final String PLUGIN_INFO_SERVICE_NAME = "Info";
	//app plugin
	public static final String PLUGIN_APP_SERVICE_NAME = "App";
	//快捷方式plugin
	public static final String PLUGIN_SHORT_CUT_SERVICE_NAME = "ShortCut";
	//SSO登录plugin
	public static final String PLUGIN_SSO_LOGIN_SERVICE_NAME = "SSOLogin";
	
	/**
	 * 插件类名，与Service名字匹配，实现某个插件的主要类
	 */
	public static final String PLUGIN_LOGIN_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameLoginPlugin";
	/**
	 * Fully qualified plugin class names, one for each service name above and in the same order.
	 */
	public static final String PLUGIN_PAY_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGamePayPlugin";
	public static final String PLUGIN_SHARE_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameSharePlugin";
	public static final String PLUGIN_TICKET_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameTicketPlugin";
	public static final String PLUGIN_MC_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameMCPlugin";
	public static final String PLUGIN_INFO_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameInfoPlugin";
	public static final String PLUGIN_APP_SERVICE_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameAppPlugin";
	public static final String PLUGIN_SHORT_CUT_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameShortCutPlugin";
	public static final String PLUGIN_SSO_LOGIN_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameSSOLoginPlugin";

	
	/**
	 * 插件ACTION名字，与Service名字匹配，某个插件下具体实现某个Action
	 */
	//登录
	public static final String PLUGIN_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW = "showLoginView";
	//支付
	public static final String PLUGIN_PAY_SERVICE_ACTION_SHOW_PAY_VIEW = "showPayView";
	/**
	 * HGamePayPlugin answers checkPay in syncExecute and showPayView in execute.
	 */
	public static final String PLUGIN_PAY_SERVICE_ACTION_CHECK_PAY = "checkPay";
	//分享
	public static final String PLUGIN_SHARE_SERVICE_ACTION_SHOW_SHARE_VIEW = "showShareView";
	//身份验证
	public static final String PLUGIN_TICKET_SERVICE_ACTION_GET_TICKET = "getTicket";
	//微端
	public static final String PLUGIN_MC_SERVICE_ACTION_ON_CLEAR_MICRO_CLIENT_CACHE = "onClearMicroClientCache";
	/**
	 * HGameMCPlugin.execute handles the clear-cache, update and install actions. Its syncExecute
	 * handles getMicroClientInfo, getUmengToken and isSupportForceLogin.
	 */
	public static final String PLUGIN_MC_SERVICE_ACTION_ON_UPDATE_MICRO_CLIENT = "onUpdateMicroClient";
	public static final String PLUGIN_MC_SERVICE_ACTION_GET_MICRO_CLIENT_INFO = "getMicroClientInfo";
	public static final String PLUGIN_MC_SERVICE_ACTION_GET_UMENG_TOKEN = "getUmengToken";
	public static final String PLUGIN_MC_SERVICE_ACTION_ON_INSTALL_MICRO_CLIENT = "onInstallMicroClient";
	public static final String PLUGIN_MC_SERVICE_ACTION_IS_SUPPORT_FORCE_LOGIN = "isSupportForceLogin";
	/**
	 * HGameMCPlugin registers this action only when the configured core type is xwalk.
	 */
	public static final String PLUGIN_MC_SERVICE_ACTION_ON_IS_MICRO_CLIENT_XWALK_CORE = "isMicroClientXWalkCore";
	//信息
	public static final String PLUGIN_INFO_SERVICE_ACTION_PAGE_INFO = "pageInfo";
	public static final String PLUGIN_INFO_SERVICE_ACTION_GAME_INFO = "gameInfo";
	//App
	public static final String PLUGIN_APP_SERVICE_ACTION_BACK_TO_APP = "backToApp";
	public static final String PLUGIN_APP_SERVICE_ACTION_GO_TO_URL = "goToUrl";
	public static final String PLUGIN_APP_SERVICE_ACTION_CHECK_INTERFACE = "checkInterface";
	//快捷方式
	public static final String PLUGIN_SHORT_CUT_SERVICE_ACTION_CREATE = "createShortCut";
	//SSO登录
	public static final String PLUGIN_SSO_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW = "showSSOLoginView";
	
	/**
	 * 插件回调名字，与Service名字、生命周期匹配，某个插件下具体回调名字
	 */
	//////////////////////////////////////////////////////////////////////////////////////
	public static final String PLUGIN_LOGIN_CALL_BACK = "hdJsConn.loginCallback";
	/**
	 * Plugins set these names on the callback context before sending results. The pay and SSO
	 * names are also where their onPostResult methods forward results.
	 */
	public static final String PLUGIN_PAY_CALL_BACK = "hdJsConn.payCallback";
	public static final String PLUGIN_SHARE_CALL_BACK = "hdJsConn.shareCallback";
	public static final String PLUGIN_TICKET_CALL_BACK = "hdJsConn.setTicket";
	public static final String PLUGIN_SHORT_CUT_CALLBACK_METHOD = "hdJsConn.createShortCutCallback";
	public static final String PLUGIN_SSO_LOGIN_CALL_BACK = "hdJsConn.ssoLogin";
	
	//App事件回调
	public static final String PLUGIN_APP_BACK_BUTTON = "hdJsConn.backButton";
	/**
	 * Page callback names for app-level events such as the back button, pause, resume and network
	 * changes.
	 */
	public static final String PLUGIN_APP_END_CALL_BUTTON = "hdJsConn.endCallButton";
	public static final String PLUGIN_APP_KEYBOARD = "hdJsConn.keyboard";
	public static final String PLUGIN_APP_MENU_BUTTON = "hdJsConn.menuButton";
	public static final String PLUGIN_APP_OFFLINE = "hdJsConn.offline";
	public static final String PLUGIN_APP_ONLINE = "hdJsConn.online";
	public static final String PLUGIN_APP_PAUSE = "hdJsConn.pause";
	public static final String PLUGIN_APP_RATATION = "hdJsConn.rotation";
	public static final String PLUGIN_APP_RESUME = "hdJsConn.resume";
	public static final String PLUGIN_APP_SEARCH = "hdJsConn.searchButton";
	public static final String PLUGIN_APP_START_CALL_BUTTON = "hdJsConn.startCallButton";
	public static final String PLUGIN_APP_VALUME_BUTTON = "hdJsConn.volumeButton";

	//////////////////////////////////////////////////////////////////////////////////////
 	
}
