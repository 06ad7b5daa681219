/*
 * Splash and host activity. It shows the cached launch image from the preferences filled by
 * BaseLoginActivity, picks the game URL from a home-screen shortcut or notification intent, and
 * registers itself as the SDK's login, ticket, share and back callback. Ordinary launches call the
 * version endpoint, store its loading and update data, and then either open the game after a delay
 * or hand off to AutoUpdate; shortcut and notification launches skip that request. Each path opens
 * the game by sending HANDLER_OPEN_GAME_VIEW to mHandler, which reads mGameUrl when the message
 * runs. Back presses and the SDK's back-to-app event share one two-press exit check.
 */
package com.zenvivel.hgame.login;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvivel.hgame.Config;
import com.zenvivel.hgame.R;
import com.zenvivel.hgame.ShareDialogActivity;
import com.zenvivel.hgame.model.UserVersion;
import com.zenvivel.hgame.update.AutoUpdate;
import com.zenvivel.hgame.utils.ApiRequest;
import com.zenvivel.hgame.utils.Helper;
import com.zenvivel.hgame.utils.ImageUtils;
import com.zenvivel.strong.sdk.HGameCallbackListener;
import com.zenvivel.strong.sdk.HGameConst;
import com.zenvivel.strong.sdk.HGameSDKAndroid;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class LauncherActivity extends BaseLoginActivity implements HGameCallbackListener.IBaseCallBack, HGameCallbackListener.ILogin, HGameCallbackListener.IShare,
        HGameCallbackListener.ITicket {
    /**
     * Delay in milliseconds before the game view opens on the paths that post the delayed message.
     */
    private static final long LAUNCHER_DELAY = 1500l;
    public static final int HANDLER_OPEN_GAME_VIEW = 1;// 打开游戏界面

    public static final String ARGS_FROM_NOTIFICATION = "args_from_push";// 通知栏打开游戏
    public static final String ARGS_FROM_NOTIFICATION_URL = "args_from_push_url";// 通知栏参数

    /**
     * Window in milliseconds within which a second back press quits.
     */
    private static final int RELEASE_EXIT_CHECK_TIMEOUT = 2500;
    /**
     * Starts as the configured base URL and is replaced by a shortcut or notification URL before
     * the game opens.
     */
    private String mGameUrl = Config.BASE_HGAME_URL; // 打开游戏webview地址
    /**
     * The value -1 means back has not been pressed yet.
     */
    private long mExitBackTimeout = -1; // 上次按返回键的时间

    private boolean fromShortCut;
    private boolean fromPush;

    /**
     * Every path to the game view goes through this message, so the URL used is mGameUrl as it
     * stands when the message is handled, not when it was sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_OPEN_GAME_VIEW:
                    HGameSDKAndroid.openGameView(LauncherActivity.this, mGameUrl);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_layout);
        ImageView screenImageView = (ImageView) findViewById(R.id.screen_image_view);
        // 先设置默认的 等收到登入结果后更新引导图
        String lastScreenImageUrl = mSharedPreferences.getString("screen_image_url", "");
        // The cached image is shown only when an image URL was stored; if its file is missing or
        // fails to decode, the view keeps whatever the layout gives it.
        boolean showScreenImage = !TextUtils.isEmpty(lastScreenImageUrl);
        if (showScreenImage) {
            String imgPath = Helper.getScreenImagePath(this);
            File imgFile = new File(imgPath);
            if (imgFile.exists()) {
                int screenW = getResources().getDisplayMetrics().widthPixels;
                // Both decode bounds are the screen width, e.g. a 1080 px wide screen asks for a
                // bitmap sampled toward 1080 by 1080.
                int screenH = screenW;
                Bitmap bm = ImageUtils.decodeSampledBitmapFromFile(imgPath, screenW, screenH);
                if (bm != null) {
                    screenImageView.setImageBitmap(bm);
                }
            }
        } else {
            screenImageView.setImageResource(R.drawable.com_loadpage);
            screenImageView.setOnClickListener(null);
        }
        final String lastForwardUrl = mSharedPreferences.getString("screen_url", "");
        // True when the stored flag is 0, which is also the default when nothing was stored; only
        // then does a tap open the link through an ACTION_VIEW intent.
        final boolean forwardIsExt = mSharedPreferences.getInt("screen_is_web", 0) == 0;
        // The tap handler is attached only when a cached image is shown and a link was stored.
        if (showScreenImage && !TextUtils.isEmpty(lastForwardUrl)) {
            screenImageView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (forwardIsExt) {
                        Uri uri = Uri.parse(lastForwardUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
            });
            
        }

        // 查看桌面快捷入口
        Intent intent = getIntent();
        // A shortcut launch sets the game URL and fromShortCut, and the notification check below
        // is then skipped, so a shortcut wins over notification extras.
        HGameSDKAndroid.checkStartHGameIntentFromShortCut(intent, new HGameCallbackListener.IOpenFromShortCut() {

            @Override
            public void onOpenHGameFromShortCut(String gameUrl) {
                mGameUrl = gameUrl;
                fromShortCut = true;
            }
        });
        // 检测intent是否是通知栏启动游戏页面
        if (!fromShortCut && intent.getBooleanExtra(ARGS_FROM_NOTIFICATION, false)) {
            fromPush = true;
            // The notification URL replaces the base URL; if the URL extra is absent,
            // getStringExtra yields null.
            mGameUrl = intent.getStringExtra(ARGS_FROM_NOTIFICATION_URL);
        }

        // Registers this activity with the SDK for login, ticket, share and back callbacks before
        // any request can open the game view.
        HGameSDKAndroid.setLoginCallback(this);
        HGameSDKAndroid.setTicketCallback(this);
        HGameSDKAndroid.setShareCallback(this);
        HGameSDKAndroid.setBackCallback(this);

        // 判断是否是通过通知栏打开的应用，如果是直接打开不去请求更新接口
        if (!fromPush && !fromShortCut) {
            requestUserVersion();
        } else {
            // Shortcut and notification launches skip the version request and open the game after
            // LAUNCHER_DELAY, 1500 ms.
            mHandler.sendEmptyMessageDelayed(HANDLER_OPEN_GAME_VIEW, LAUNCHER_DELAY);
        }
        
        // One-time request to the home-screen launcher for a shortcut; the "islauncher" flag is
        // committed after the broadcast, so it is sent only once while that preference exists.
        if(!mSharedPreferences.getBoolean("islauncher", false)){
            Intent intent2 = new Intent("android.intent.action.MAIN");
            intent2.addCategory("android.intent.category.LAUNCHER");
            // The shortcut targets the login.LogoActivity class inside this package, started as a
            // MAIN/LAUNCHER intent.
            String clzName = getPackageName()+"."+"login.LogoActivity";
            ComponentName cn = new ComponentName(getPackageName(),clzName);
            intent2.setComponent(cn);
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // 快捷方式名称  
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));  
            // 不允许重复创建  
            shortcut.putExtra("duplicate", false);  
            // 指定Activity  
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this,
                    R.drawable.icon);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            sendBroadcast(shortcut);
            mSharedPreferences.edit().putBoolean("islauncher", true).commit();
            
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Applies the same shortcut and notification checks to the new intent. Here the
        // notification check is not gated by fromShortCut, so a notification URL overrides a
        // shortcut URL in the same intent, and the game opens at once instead of after
        // LAUNCHER_DELAY.
        HGameSDKAndroid.checkStartHGameIntentFromShortCut(intent, new HGameCallbackListener.IOpenFromShortCut() {

            @Override
            public void onOpenHGameFromShortCut(String gameUrl) {
                mGameUrl = gameUrl;
                fromShortCut = true;
            }
        });
        if (intent.getBooleanExtra(ARGS_FROM_NOTIFICATION, false)) { // 检测intent是否是通知栏启动游戏页面
            mGameUrl = intent.getStringExtra(ARGS_FROM_NOTIFICATION_URL);
            fromPush = true;
        }
        mHandler.sendEmptyMessage(HANDLER_OPEN_GAME_VIEW);
    }

    @Override
    public void onLogin() {
        // The SDK calls this when the game needs a login; it opens the login chooser for a result
        // with REQUEST_CODE 101.
        Intent intent = new Intent(this, ThirdBindActivity.class);
        startActivityForResult(intent, ThirdBindActivity.REQUEST_CODE);
    }

    @Override
    public void onShare(String title, String showTitle, String forwardUrl, String imgUrl, String musicUrl) {
        // Passes the share fields as extras for ShareDialogActivity, with args_type selecting
        // share mode.
        Intent intent = new Intent(this, ShareDialogActivity.class);
        intent.putExtra("args_type", "args_type_share");
        intent.putExtra("args_title", title);
        intent.putExtra("args_show_title", showTitle);
        intent.putExtra("args_forward_url", forwardUrl);
        intent.putExtra("args_image", imgUrl);

        startActivity(intent);
    }

    /**
     * 请求app启动数据接口
     */
    protected void requestUserVersion() {
        // On success it stores the loading and update data through the base class, then picks the
        // next step from needupdate. A value of 0 opens the game after the delay, 1 starts an
        // optional update and 2 a forced one; any other value sends no message from here.
        ApiRequest<UserVersion> request = new ApiRequest<UserVersion>(this) {
            @Override
            protected void onSuccess(UserVersion responseData) {
                super.onSuccess(responseData);
                UserVersion.UserVersionData userVersionData = responseData.data;
                UserVersion.UserVersionData.LoadingData loadingData = userVersionData.getLoading();
                LauncherActivity.this.saveLoadingScreenInfo(loadingData.getImgurl(), loadingData.getUrl(), loadingData.getIswebview());
                UserVersion.UserVersionData.UpdateData updateData = userVersionData.getUpdate();
                LauncherActivity.this.saveUpdateInfo(updateData.getNeedupdate(), updateData.getUpdateurl(), updateData.getUpdatedesc(), updateData.getVersion());
                if (updateData.needupdate == 0) {// 无需更新
                    mHandler.sendEmptyMessageDelayed(HANDLER_OPEN_GAME_VIEW, LAUNCHER_DELAY);
                } else if (updateData.needupdate == 1) {// 有更新
                    // AutoUpdate receives mHandler and a force flag, which is false here and true
                    // for code 2.
                    new AutoUpdate(LauncherActivity.this, mHandler).autoUpdate(updateData.getUpdatedesc(), updateData.getUpdateurl(), false);
                } else if (updateData.needupdate == 2) {// 强制更新
                    new AutoUpdate(LauncherActivity.this, mHandler).autoUpdate(updateData.getUpdatedesc(), updateData.getUpdateurl(), true);
                }
            }

            @Override
            protected void onFail(int responseCode, String error, String message) {
                super.onFail(responseCode, error, message);
                // A failed request still opens the game after the delay, so launch does not depend
                // on this call.
                mHandler.sendEmptyMessageDelayed(HANDLER_OPEN_GAME_VIEW, LAUNCHER_DELAY);
            }

        };
        UserVersion.Input input = new UserVersion.Input();
        // The request carries only the installed version name.
        input.setApplicationversion(Helper.getApplicationVersionName(this));
        request.callApi(Config.USER_VERSION_URL, input, UserVersion.class);
    }

    @Override
    public void onGetTicket() {
        // Always answers a ticket request with success and an empty JSON object.
        HGameSDKAndroid.ticketResult(HGameConst.TICKET_CALLBACK_SUCCESS, "{}");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is always consumed: the first press only shows the toast, and a second
                // press within 2500 ms finishes the activity.
                if (!checkBackAction()) {
                    finish();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onGameViewPause(Context context) {
        // Forwards the game view's lifecycle to the analytics agent, using the context the game
        // view passes in.
        MobclickAgent.onPause(context);
    }

    @Override
    public void onGameViewResume(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void onBackToApp() {
        // Uses the same double-press rule, but quitting here also ends the process with
        // System.exit(0) after finish.
        if (!checkBackAction()) {
            finish();
            System.exit(0);
        }
    }

    /**
     * 返回true表示本次只提示再次点击，返回false表示应退出
     */
    private boolean checkBackAction() {
        boolean backAction;
        final long now = System.currentTimeMillis();
        // True on the first press or when more than 2500 ms have passed. For example, presses at
        // t=0 and t=1000 give true and then false, which quits; presses at t=0 and t=3000 give
        // true twice.
        backAction = (mExitBackTimeout == -1 || (now - mExitBackTimeout) > RELEASE_EXIT_CHECK_TIMEOUT);
        if (backAction) {
            // Records the time of the press that showed the toast, so the next window is measured
            // from it.
            mExitBackTimeout = System.currentTimeMillis();
            Toast toast = Toast.makeText(this, "\u518d\u6b21\u70b9\u51fb\u9000\u51fa\u5e94\u7528", Toast.LENGTH_SHORT);
            toast.show();
        }
        return backAction;
    }
}
