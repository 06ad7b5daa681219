/*
 * Serves the page's micro-client requests: reporting client info, clearing the web view cache,
 * downloading an update package and installing a downloaded APK. pluginInitialize adds its actions
 * to the shared registry in HGamePluginConfig. It adds the xwalk-core query only when the
 * configured core type is xwalk. execute starts work and syncExecute returns a string at once, and
 * both pass unknown actions to the base class. Installing depends on the last update status and
 * file path that CommonUtils stores.
 */
package com.zenvivel.hgame.sdk.plugin;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenvivel.hgame.sdk.HGameActivity;
import com.zenvivel.strong.sdk.HGameSDKAndroid;
import com.zenvivel.hgame.sdk.browser.base.HGameBaseFactory;
import com.zenvivel.hgame.download.DownloadService;
import com.zenvivel.hgame.download.DownloadUtils;
import com.zenvivel.hgame.sdk.plugin.core.HGamePlugin;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginCallbackContext;
import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;
import com.zenvivel.hgame.sdk.plugin.ext.mc.MicroClientInfo;
import com.zenvivel.hgame.sdk.util.CommonUtils;
import com.zenvivel.hgame.sdk.util.Const;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * hgame的MicroClient相关插件，用于MicroClient对于MicroClient的相关操作
 *
 */
public class HGameMCPlugin extends HGamePlugin {
	/**
	 * onInstallMicroClient compares the stored last update status with these values and goes on
	 * only when it equals the success value.
	 */
	public static final String MC_DOWNLOAD_STATUS_SUCCESS = "success";
	public static final String MC_DOWNLOAD_STATUS_FAIL = "fail";
	public static final String MC_DOWNLOAD_STATUS_CANCEL = "cancel";
	
    @Override
    public void pluginInitialize() {
        //注册异步执行的action
        ArrayList<String> actionList = new ArrayList<String>();
		actionList.add(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_GET_MICRO_CLIENT_INFO);
		actionList.add(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_ON_CLEAR_MICRO_CLIENT_CACHE);
		actionList.add(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_ON_UPDATE_MICRO_CLIENT);
		actionList.add(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_IS_SUPPORT_FORCE_LOGIN);
		
		//xwalk 包才有
		if (HGameSDKAndroid.gethGameMicroClientCoreType().equals(
				Const.MC_CORE_TYPE_XWALK)) {
			// Builds whose core type is not xwalk never list isMicroClientXWalkCore in the
			// registry.
			actionList.add(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_ON_IS_MICRO_CLIENT_XWALK_CORE);
		}

			HGamePluginConfig.registerAction(
					HGamePluginConfig.PLUGIN_MC_SERVICE_NAME, actionList);
	}

    @Override
	public Object onPostResult(String action, HGamePluginResult result) {
		return super.onPostResult(action, result);
	}

	@Override
	public boolean execute(String action, String rawArgs,
			HGamePluginCallbackContext callbackContext) throws JSONException {
		// Starts as true, so the three actions handled here report true even when they do nothing,
		// such as an empty update URL or a failed install check.
		boolean ret = true;
		
		if (action.equals(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_ON_CLEAR_MICRO_CLIENT_CACHE)) {
			clearWebViewCache(rawArgs);
		}else if(action.equals(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_ON_UPDATE_MICRO_CLIENT)){
			
			// If the page runs on the system web view while the configured open type is xwalk,
			// only the toast appears. It says the micro client is downloading and asks the user to
			// wait. No download starts and rawArgs is ignored.
			if (HGameActivity.getCurrentOpenCoreType() == HGameBaseFactory.HGameCoreType.SYSTEM_WEB_VIEW.ordinal() &&
					HGameSDKAndroid.gethGameMicroClientOpenType().equals("xwalk")) {
				Toast.makeText(mActivityInterface.getActivity(), "正在下载微端中，请耐心等待", Toast.LENGTH_SHORT).show();
			}else {	
				// rawArgs is the update package URL itself, not JSON.
				onUpdateMicroClient(rawArgs);
			}
		
		}else if(action.equals(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_ON_INSTALL_MICRO_CLIENT)){
			onInstallMicroClient();
		}else {
			ret = super.execute(action, rawArgs, callbackContext);
		}
		
		return ret;
	}

	@Override
	public Object syncExecute(String action, String rawArgs,
			HGamePluginCallbackContext callbackContext) throws JSONException {
		
		Object ret = null;
		
		if (action.equals(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_GET_MICRO_CLIENT_INFO)) {
			ret = getMicroClientInfo();
		}else if (action.equals(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_GET_UMENG_TOKEN)) {
			ret = getUmengToken();
		}else if (action.equals(HGamePluginConfig.PLUGIN_MC_SERVICE_ACTION_IS_SUPPORT_FORCE_LOGIN)){
			// Returned as the string "true", not as a Boolean.
			ret = String.valueOf(true); 
		}else {
			ret = super.syncExecute(action, rawArgs, callbackContext);
		}
		
		return ret;
	}

	/**
	 * 获取Micro Client信息
	 * @return
	 */
	private String getMicroClientInfo(){
		MicroClientInfo microClientInfo = new MicroClientInfo();
		
		microClientInfo.mc_app_id = HGameSDKAndroid.gethGameMicroClientAppId();
		microClientInfo.mc_game_id = HGameSDKAndroid.gethGameMicroClientGameId();
		microClientInfo.mc_core_type = HGameSDKAndroid.gethGameMicroClientCoreType();
		microClientInfo.mc_name = HGameSDKAndroid.gethGameMicroClientName();
		// sdk_version is fixed at "1". The other fields come from the SDK configuration, and
		// mc_cpu is the device's CPU architecture.
		microClientInfo.sdk_version = "1";
		microClientInfo.mc_version = HGameSDKAndroid.gethGameMicroClientVersion();
		microClientInfo.mc_cpu = CommonUtils.getArchTypeOfPhone(mActivityInterface.getActivity());
		
		Gson gson = new Gson();
		return gson.toJson(microClientInfo, MicroClientInfo.class);
	}
	
	/**
	 * 获取UmengToken 
	 * @return
	 */
	private String getUmengToken(){
		return "";
	}

	
	/**
	 * 清除webview缓存
	 * @param isDelForm 是否清除表单缓存
	 */
	private void clearWebViewCache(String isDelForm) {
		
		// Only the exact string "true" gives true. "TRUE", "1" or an empty string all give false,
		// and rawArgs must not be null because equals is called on it.
		boolean isDel = isDelForm.equals("true");
		
		mWebView.clearCache(isDel);
	}

	/**
	 * 更新Micro Client，启动下载服务下载更新包
	 * 
	 * @param updateUrl 更新包url
	 */
	private void onUpdateMicroClient(String updateUrl) {
			// A null or empty URL starts nothing.
			if (!TextUtils.isEmpty(updateUrl)) {
				Intent intent = new Intent(mActivityInterface.getActivity(), DownloadService.class);
				intent.putExtra("intent_url", updateUrl);
				intent.putExtra("intent_path", DownloadUtils.getLocalPathRoot(mActivityInterface.getActivity()));
				// The file name is mc_ plus the current time in milliseconds plus .apk, so
				// downloads started in different milliseconds get different names.
				intent.putExtra("intent_name",
						"mc_" + System.currentTimeMillis() + ".apk");
				mActivityInterface.getActivity().startService(intent);
			}
	}
	
	private void onInstallMicroClient() {
			// Three checks must pass before installing: the stored status equals "success", the
			// stored path is non-empty, and the file exists and ends in .apk. If any check fails,
			// nothing happens.
			if(CommonUtils.getLastUpdateStatus(mActivityInterface.getActivity()).equals(MC_DOWNLOAD_STATUS_SUCCESS)){
				
				String file = CommonUtils.getLastUpdateLocalFilePath(mActivityInterface.getActivity());
				if (!TextUtils.isEmpty(file)) {
					File myFile = new File(file);
					if (myFile != null && myFile.exists() && file.endsWith(".apk")) {
						// A view intent with the package-archive MIME type gives the file to the
						// system package installer. FLAG_ACTIVITY_NEW_TASK lets the activity start
						// it in its own task.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(myFile),
								"application/vnd.android.package-archive");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mActivityInterface.getActivity().startActivity(intent);
					}
				}
			}
	}
	
	
	
}
