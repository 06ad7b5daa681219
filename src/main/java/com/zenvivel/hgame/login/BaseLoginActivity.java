/*
 * Base activity for the login screens. In onCreate it opens the "account_info" preferences, and it
 * gives subclasses helpers that store the launch-screen settings and the update settings there. It
 * also reports resume and pause to the Umeng analytics agent. The launch image is fetched with
 * FileLoader and written to one fixed file, and its URL is stored only after that write succeeds.
 */
package com.zenvivel.hgame.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.lib.cache.FileLoader;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenvivel.hgame.utils.Helper;
import com.zenvivel.hgame.utils.SharedPreferencesHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BaseLoginActivity extends Activity {

    /**
     * Null until onCreate runs, so subclasses must call super.onCreate before they read or write
     * preferences.
     */
    protected SharedPreferences mSharedPreferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedPreferences = SharedPreferencesHelper.getSharedPreferences(this, "account_info");
    }

    /**
     * 保存开屏页配置信息
     * 
     * @param screenImgUrl
     *            开屏页图片Url
     * @param screenUrl
     *            开屏页跳转Url
     * @param iswebview
     */
    protected void saveLoadingScreenInfo(final String screenImgUrl, final String screenUrl, final int iswebview) {
        // A non-empty image URL may start a download; an empty one is stored as is, so the
        // launcher later finds no image URL and shows its built-in picture.
        if (!TextUtils.isEmpty(screenImgUrl)) {// 图片不为空
            String lastScreenImageUrl = mSharedPreferences.getString("screen_image_url", "");
            // 与上次保存的url一致的话，就不需要重复下载
            if (!lastScreenImageUrl.equals(screenImgUrl)) {
                // The response bytes overwrite the single file "screenimg" under the local root,
                // so only one launch image is kept at a time.
                FileLoader fileLoader = new FileLoader(this, new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        FileOutputStream fos = null;
                        try {
                            File fileRoot = new File(Helper.getLocalPathRoot(BaseLoginActivity.this));
                            // Creates the root folder first, because FileOutputStream fails when
                            // the parent directory does not exist.
                            if (!fileRoot.exists()) {
                                fileRoot.mkdirs();
                            }
                            // 保存图片
                            File image = new File(Helper.getLocalPathRoot(BaseLoginActivity.this),
                                    "screenimg");
                            fos = new FileOutputStream(image);
                            fos.write(response);
                            // 图片保存成功后才记录url
                            mSharedPreferences.edit().putString("screen_image_url", screenImgUrl).commit();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // The stream is closed even after a failed write, and an error while
                            // closing is ignored.
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                }
                            }
                        }

                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                fileLoader.get(screenImgUrl);
            }

        } else {
            mSharedPreferences.edit().putString("screen_image_url", screenImgUrl).commit();
        }
        // 保存跳转链接和是否是外链界面
        mSharedPreferences.edit().putString("screen_url", screenUrl).commit();
        mSharedPreferences.edit().putInt("screen_is_web", iswebview).commit();
    }

    /**
     * 保存更新信息
     * 
     * @param needUpdate
     * @param updateUrl
     * @param updateDesc
     * @param version
     */
    protected void saveUpdateInfo(int needUpdate, String updateUrl, String updateDesc, String version) {
        // Stores the update code as received; LauncherActivity branches on the same code, treating
        // 0 as no update, 1 as optional and 2 as forced.
        mSharedPreferences.edit().putInt("update_need_update", needUpdate).commit();
        mSharedPreferences.edit().putString("update_url", updateUrl).commit();
        mSharedPreferences.edit().putString("update_desc", updateDesc).commit();
        mSharedPreferences.edit().putString("update_version", version).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below, so the analytics agent sees each visible period of
        // every subclass.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
