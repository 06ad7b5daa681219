/*
 * Constants shared by the update flow: the preferences key for the stored version code, the intent
 * extra for the update URL, the APK file name and notification texts. getInstallIntent wraps a
 * file in a new-task ACTION_VIEW intent typed as an Android package.
 */
package com.zenvivel.hgame.update;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class UpdateUtils {
	public static final String ARGS_VERSION_CODE = "version_code";
	public static final String ARGS_UPDATEURL = "updateurl";
	public static final String UPDATE_APK_NAME = "hgamecenter.apk";

	public static final String MSG_IS_DOWNLOADING = "正在下载新版本";
	public static final String MSG_TICKER = "游戏中心";
	public static final String MSG_DOWNLOAD_SUCCESS = "下载已完成，请点击安装";
	public static final String MSG_DOWNLOAD_ERROR = "网络发生错误，已经取消下载,请重新下载";

	public static Intent getInstallIntent(File saveFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(saveFile), "application/vnd.android.package-archive");
		return intent;
	}

}
