/*
 * Process-wide singleton whose private constructor reads app, channel and device details once
 * through Helper and Build, and whose getters return them; only the network type is looked up
 * again on each call.
 */
package com.zenvivel.hgame;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.zenvivel.hgame.utils.Helper;

/**
 * 
 * The <code>SystemSettings</code> class represents system settings
 * 
 */
public class SystemSettings {

	/**
	 * Made on the first getInstance call and kept for the life of the process.
	 */
	private static SystemSettings shareInstance = null;
	
	private Context mApplicationContext;
	private int mAppVersionCode;
	private String mAppVersionName;
	private String mChannelId;
	private String mEquipmentId;
	private String mSystemVersion;
	private String mCellBrand;
	private String mCellModel;
	private String mSimOperatorName;
	private String mMacAddr;
	private String mDeviceId;
	
	/**
	 * Synchronized, so two threads calling for the first time cannot build two instances.
	 */
	public synchronized static SystemSettings getInstance() {
		if (shareInstance == null) {
			shareInstance = new SystemSettings();
		}
		return shareInstance;
	}
	
	/**
	 * Needs GameCenterApplication.getInstance() to be ready first; values read here are never
	 * refreshed.
	 */
	private SystemSettings() {
		mApplicationContext = GameCenterApplication.getInstance();
		mAppVersionCode = Helper.getApplicationVersionCode(mApplicationContext);
		mAppVersionName = Helper.getApplicationVersionName(mApplicationContext);
		mChannelId = Helper.getChannelId(mApplicationContext);
		mEquipmentId = Helper.getEquipmentId(mApplicationContext);
		mSystemVersion = Helper.getSystemVersion();
		mCellBrand = Build.BRAND;
		mCellModel = Build.MODEL;
		mSimOperatorName = Helper.getSimOperatorName(mApplicationContext);
		mMacAddr = Helper.getMacAddress(mApplicationContext);
		mDeviceId = Helper.getDeviceId(mApplicationContext);
	}
	
	public Context getApplicationContext() {
		return mApplicationContext;
	}
	
	public int getAppVersionCode() {
		return mAppVersionCode;
	}
	public String getAppVersionName() {
		return mAppVersionName;
	}
	public String getChannelId() {
		return mChannelId;
	}
	public String getEquipmentId() {
		return mEquipmentId;
	}
	public String getSystemVersion() {
		return mSystemVersion;
	}
	public String getCellBrand() {
		return mCellBrand;
	}
	public String getCellModel() {
		return mCellModel;
	}
	public String getSimOperatorName() {
		return mSimOperatorName;
	}
	public String getMacAddr() {
		return mMacAddr;
	}
	public String getDeviceId() {
		return mDeviceId;
	}
	/**
	 * Checks the active network on every call: Wi-Fi gives "wifi", mobile gives "wwan", and no
	 * network or any other type gives "none".
	 */
	public String getCurrentNetType() {
		ConnectivityManager connectMgr = (ConnectivityManager) mApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		} else if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "wwan";
		} else {
			return "none";
		}
	}
	
}
