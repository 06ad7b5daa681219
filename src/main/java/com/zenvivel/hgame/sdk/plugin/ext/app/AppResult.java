/*
 * Plugin result carrying one plain string payload; getPackageResultStr returns getStrData() for
 * it.
 */
package com.zenvivel.hgame.sdk.plugin.ext.app;

import com.zenvivel.hgame.sdk.plugin.core.HGamePluginResult;

public class AppResult extends HGamePluginResult {

	public AppResult(Status status, String simpleData) {
		super(status, "", "", simpleData);
	}

	@Override
	public String getPackageResultStr() {
		return getStrData();
	}

}
