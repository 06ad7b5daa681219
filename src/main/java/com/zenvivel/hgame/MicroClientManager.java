/*
 * Drives the start-up of a small game client as a chain of Task objects: startTask runs one step,
 * often through RxJava on a background thread, and each step produces the next Task, which is fed
 * back into startTask. The step order is as follows. The config is loaded first. The open type and
 * core type then choose one of two paths: an app version check, or a check of when the runtime
 * package was last requested. That path ends in an update download, a runtime download or install,
 * or opening the game. SharedPreferences keys link one launch to the next. Each state change goes
 * to an optional listener, and opening the game finishes the host activity.
 */
package com.zenvivel.hgame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zenvivel.hgame.download.DownloadService;
import com.zenvivel.hgame.download.DownloadUtils;
import com.zenvivel.hgame.model.PauseDownloadInfo;
import com.zenvivel.hgame.model.VersionCheck;
import com.zenvivel.strong.sdk.HGameSDKAndroid;
import com.zenvivel.hgame.utils.ApiRequest;
import com.zenvivel.hgame.sdk.util.CommonUtils;
import com.zenvivel.hgame.utils.SharedPreferencesHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 封装小客户端的启动流程
 * 例如：检测更新，准备内核，启动游戏
 */
public class MicroClientManager {

    /**
     * Open types derived from the config string by getOpenGameTypeFromConfig; the
     * MICRO_CLIENT_TYPE values below share the same numbers but are the argument of
     * startGameImmediately.
     */
    public static final int OPEN_GAME_TYPE_NORMAL = 1;
    public static final int OPEN_GAME_TYPE_X5 = 2;
    public static final int OPEN_GAME_TYPE_XWALK = 3;


    /**
     * State codes reported to the listener through changeCurrentState; they mark progress only and
     * do not steer startTask.
     */
    public static final int MICRO_CLIENT_STATE_IDLE = 0;
    public static final int MICRO_CLIENT_STATE_INIT = 1;
    public static final int MICRO_CLIENT_STATE_REQUEST_UPDATE = 2;
    public static final int MICRO_CLIENT_STATE_UPDATE_DOWNLOAD = 3;
    public static final int MICRO_CLIENT_STATE_INSTALL = 4;
    public static final int MICRO_CLIENT_STATE_OPEN_GAME = 5;
    public static final int MICRO_CLIENT_STATE_CHECK_LOCAL = 6;
    public static final int MICRO_CLIENT_STATE_REQUEST_XWALK_DOWNLOAD = 7;
    public static final int MICRO_CLIENT_STATE_XWALK_DOWNLOAD = 8;

    /**
     * Action codes dispatched by startTask; the numbers are not in flow order, for example
     * VERIFY_LAST_REQUEST is 2 and PAUSE_DOWNLOAD is 16.
     */
    public static final int MICRO_CLIENT_TASK_INIT = 0;
    public static final int MICRO_CLIENT_TASK_REQUEST_USER_VERSION = 1;
    public static final int MICRO_CLIENT_TASK_START_UPDATE_DOWNLOAD = 3;
    public static final int MICRO_CLIENT_TASK_START_XWALK_DOWNLOAD = 4;
    public static final int MICRO_CLIENT_TASK_START_INSTALL = 5;
    public static final int MICRO_CLIENT_TASK_START_GAME_NORMAL = 6;
    public static final int MICRO_CLIENT_TASK_CHECK_X5_ENVIRONMENT_AND_START = 7;
    public static final int MICRO_CLIENT_TASK_START_GAME_X5 = 8;
    public static final int MICRO_CLIENT_TASK_VERIFY_LAST_REQUEST = 2;
    public static final int MICRO_CLIENT_TASK_REQUEST_XWALK = 9;
    public static final int MICRO_CLIENT_TASK_PAUSE_DOWNLOAD = 16;
    public static final int MICRO_CLIENT_TASK_DOWNLOAD_BACKGROUND = 17;
    public static final int MICRO_CLIENT_TASK_RESUME_XWALK_DOWNLOAD = 18;
    public static final int MICRO_CLIENT_TASK_START_GAME_XWALK = 19;

    public static final int MICRO_CLIENT_TYPE_USE_NORMAL = 1;
    public static final int MICRO_CLIENT_TYPE_USE_X5 = 2;
    public static final int MICRO_CLIENT_TYPE_USE_XWALK = 3;

    /**
     * Ten days in milliseconds: 10 * 24 * 60 * 60 * 1000 = 864,000,000, which still fits in int
     * arithmetic before widening to long.
     */
    public static final long XWALK_VERSION_LAST_REQUEST_INTERVAL = 10 * 24 * 60 * 60 * 1000;

    private int mCurrentState;

    private Activity mContext;

    /**
     * Volatile because initX5 writes it on the calling thread while the polling map in
     * isX5EnvironmentReady reads it on the timer's scheduler thread.
     */
    private volatile boolean isX5Ready = false;

    /**
     * Optional; when null, state changes are recorded without notification.
     */
    private MicroClientStatusChangeListener mMicroClientStatusChangeListener;

    public MicroClientManager(Activity context) {
        mCurrentState = MICRO_CLIENT_STATE_IDLE;
        this.mContext = context;
    }

    public void setMicroClientStatusChangeListener(MicroClientStatusChangeListener microClientStatusChangeListener) {
        this.mMicroClientStatusChangeListener = microClientStatusChangeListener;
    }

    /**
     * 小客户端运行入口
     */
    public void startMicroClient() {
        // Every run starts at the INIT task; later tasks are created from results inside
        // startTask, not by the caller.
        startTask(new Task(MICRO_CLIENT_TASK_INIT));
    }

    /**
     * Dispatches on the task's action code; branches that receive results from an Observable call
     * startTask again with the produced Task, so the flow advances one task per step until a game
     * opens, an install starts or a download is handed to DownloadService. taskData is cast per
     * action, so a Task must carry the type its action expects.
     */
    public void startTask(Task task) {
        if (task.getTaskAction() == MICRO_CLIENT_TASK_INIT) {
            // Called for the side effect of initX5 setting the ready flag; the returned Observable
            // is not subscribed here, so no polling happens in this step.
            isX5EnvironmentReady();
            // initMCConfig does its parsing and SDK setup right away on the calling thread; map
            // and doOnNext also run there, and only the subscriber moves to the main thread.
            initMCConfig().map(new Func1<MCConfig, Integer>() {
                @Override
                public Integer call(MCConfig mcConfig) {
                    return getOpenGameTypeFromConfig(mcConfig);
                }
            }).doOnNext(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    changeCurrentState(MICRO_CLIENT_STATE_INIT);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer openGameType) {
                    // A "webview" or "x5" open type, or an empty config value, goes straight to
                    // the app version check.
                    if (openGameType == OPEN_GAME_TYPE_NORMAL || openGameType == OPEN_GAME_TYPE_X5) {
                        startTask(new Task(MICRO_CLIENT_TASK_REQUEST_USER_VERSION));
                    } else {
                        // Any other open type counts as XWALK: a core type of exactly "xwalk"
                        // still takes the version check, while every other core type first checks
                        // the ten-day request record.
                        if (MCConfig.getInstance().getMcCoreType().equals("xwalk"))
                            startTask(new Task(MICRO_CLIENT_TASK_REQUEST_USER_VERSION));
                        else
                            startTask(new Task(MICRO_CLIENT_TASK_VERIFY_LAST_REQUEST));
                    }
                }
            });
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_REQUEST_USER_VERSION) {
            changeCurrentState(MICRO_CLIENT_STATE_REQUEST_UPDATE);
            // The network call runs on the io scheduler; the result is handled and the next task
            // started on the main thread.
            requestVersionCheck().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMap(new Func1<VersionCheck, Observable<Task>>() {
                @Override
                public Observable<Task> call(VersionCheck versionCheck) {
                    return handleVersionCheckResult(versionCheck);
                }
            }).subscribe(new Action1<Task>() {
                             @Override
                             public void call(Task newTask) {
                                 startTask(newTask);
                             }
                         }
            );
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_UPDATE_DOWNLOAD) {
            changeCurrentState(MICRO_CLIENT_STATE_UPDATE_DOWNLOAD);
            // The URL comes from handleVersionCheckResult and is only set when the server reported
            // a new version.
            String url = (String) task.getTaskData();
            startUpdateDownload(url);
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_GAME_NORMAL) {
            changeCurrentState(MICRO_CLIENT_STATE_OPEN_GAME);
            startGameImmediately(MICRO_CLIENT_TYPE_USE_NORMAL);
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_CHECK_X5_ENVIRONMENT_AND_START) {
            // Polls the ready flag for about four seconds before choosing between the X5 and
            // normal game tasks; the state change happens only once that result arrives on the
            // main thread.
            isX5EnvironmentReady().flatMap(new Func1<Boolean, Observable<Task>>() {
                @Override
                public Observable<Task> call(Boolean isReady) {
                    return handleX5EnvironmentResult(isReady);
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Task>() {
                        @Override
                        public void call(Task newTask) {
                            changeCurrentState(MICRO_CLIENT_STATE_CHECK_LOCAL);
                            startTask(newTask);
                        }
                    });
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_GAME_X5) {
            changeCurrentState(MICRO_CLIENT_STATE_OPEN_GAME);
            startGameImmediately(MICRO_CLIENT_TYPE_USE_X5);
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_VERIFY_LAST_REQUEST) {
            // No schedulers are set, so this chain runs synchronously on the calling thread,
            // including the SharedPreferences reads and the next startTask.
            checkLastRequest().flatMap(new Func1<Boolean, Observable<Task>>() {
                @Override
                public Observable<Task> call(Boolean hasRequestInTenDays) {
                    return handleLastRequest(hasRequestInTenDays);
                }
            }).doOnNext(new Action1<Task>() {
                @Override
                public void call(Task task) {
                    changeCurrentState(MICRO_CLIENT_STATE_CHECK_LOCAL);
                }
            }).subscribe(new Action1<Task>() {
                @Override
                public void call(Task task) {
                    startTask(task);
                }
            });
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_REQUEST_XWALK) {
            // Same threading as the version check; the returned runtime URL decides between
            // downloading and opening the normal game.
            requestXwalkDownload().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMap(
                    new Func1<VersionCheck, Observable<Task>>() {
                        @Override
                        public Observable<Task> call(VersionCheck versionCheck) {
                            return handleXwalkDownloadResult(versionCheck);
                        }
                    }
            ).subscribe(new Action1<Task>() {
                            @Override
                            public void call(Task newTask) {
                                changeCurrentState(MICRO_CLIENT_STATE_REQUEST_XWALK_DOWNLOAD);
                                startTask(newTask);
                            }
                        }
            );
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_INSTALL) {
            changeCurrentState(MICRO_CLIENT_STATE_INSTALL);
            // The path is the stored last_request_local value chosen by checkLastRequestLocalFile.
            String fileName = (String) task.getTaskData();
            startInstallApk(fileName);
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_XWALK_DOWNLOAD) {
            changeCurrentState(MICRO_CLIENT_STATE_XWALK_DOWNLOAD);
            String url = (String) task.getTaskData();
            // taskStrData holds the request time string from saveLastRequestInfo, which becomes
            // part of the downloaded file name.
            String reqUrl = task.getTaskStrData();
            startXwalkDownload(url, reqUrl);
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_PAUSE_DOWNLOAD) {
            stopDownloadXWalk();
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_DOWNLOAD_BACKGROUND) {
            downloadXwalkBackground();
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_RESUME_XWALK_DOWNLOAD) {
            changeCurrentState(MICRO_CLIENT_STATE_XWALK_DOWNLOAD);
            // taskData is a PauseDownloadInfo, always non-null because verifyLastDownloadInfo only
            // builds this task for a parsed object.
            resumeLastPausedDownload((PauseDownloadInfo) task.getTaskData());
        } else if (task.getTaskAction() == MICRO_CLIENT_TASK_START_GAME_XWALK) {
            changeCurrentState(MICRO_CLIENT_STATE_OPEN_GAME);
            startGameImmediately(MICRO_CLIENT_TYPE_USE_XWALK);
        }
    }


    /**
     * Runs the parser and reads the MCConfig singleton afterwards, then registers each share
     * platform only when the config has an item for its key ("wx", "weibo", "qq"). It passes
     * client details and the icon resource id to the SDK. All of this happens when the method is
     * called, before any subscription.
     */
    public Observable<MCConfig> initMCConfig() {
        MCConfigXmlParser parser = new MCConfigXmlParser();
        parser.parse(mContext);

        MCConfig mcConfig = MCConfig.getInstance();
        MCConfig.MCShareItem wxShareItem = MCConfig.getInstance().getShareItem("wx");
        if (wxShareItem != null) {
            HGameSDKAndroid.initWX(wxShareItem.getId(), wxShareItem.getKey());
        }
        MCConfig.MCShareItem weiboShareItem = MCConfig.getInstance().getShareItem("weibo");
        if (weiboShareItem != null) {
            HGameSDKAndroid.initWeibo(weiboShareItem.getId(), weiboShareItem.getCallback(), weiboShareItem.getScope());
        }
        MCConfig.MCShareItem qqShareItem = MCConfig.getInstance().getShareItem("qq");
        if (qqShareItem != null) {
            HGameSDKAndroid.initQQ(qqShareItem.getId(), qqShareItem.getScope());
        }

        // Passes the raw config strings as read; the open and core type values reach the SDK
        // unchanged.
        HGameSDKAndroid.setMicroClientInfo(MCConfig.getInstance().getMcName(), MCConfig.getInstance().getMcAppVersion(),
                MCConfig.getInstance().getMcGameId(), MCConfig.getInstance().getMcAppId(), MCConfig.getInstance().getMcCoreType(), MCConfig.getInstance().getMcOpenGameType());

        //设置图标的id供SDK使用
        HGameSDKAndroid.setIcon(mContext.getResources().getIdentifier(MCConfig.getInstance().getIconName() + MCConfig.getInstance().getIconSuffix(),
                MCConfig.getInstance().getIconType(), mContext.getPackageName()));

        // Wraps the already configured singleton so the caller can chain on it.
        return Observable.just(mcConfig);
    }

    /**
     * Maps the config string case-sensitively. A null config, an empty value or "webview" gives
     * NORMAL, and "x5" gives X5. Any other text, such as "xwalk" or "X5", gives XWALK.
     */
    public Integer getOpenGameTypeFromConfig(MCConfig mcConfig) {
        int openGameType = OPEN_GAME_TYPE_NORMAL;
        if (mcConfig != null && !TextUtils.isEmpty(mcConfig.getMcOpenGameType())) {
            if (mcConfig.getMcOpenGameType().equals("webview")) {
                openGameType = OPEN_GAME_TYPE_NORMAL;
            } else if (mcConfig.getMcOpenGameType().equals("x5")) {
                openGameType = OPEN_GAME_TYPE_X5;
            } else {
                openGameType = OPEN_GAME_TYPE_XWALK;
            }
        }
        return openGameType;
    }

    /**
     * Notifies the listener synchronously on whatever thread made the call, which in the INIT
     * chain is not necessarily the main thread.
     */
    public void changeCurrentState(int newState) {
        this.mCurrentState = newState;
        if (mMicroClientStatusChangeListener != null) {
            mMicroClientStatusChangeListener.onMicroClientStatusChange(newState);
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException if the configured app or game id is not a
     * decimal number; the endpoint is the "apkUpdateUrl" config entry with null as default.
     */
    public Observable<VersionCheck> requestVersionCheck() {
        ApiRequest<VersionCheck> request = new ApiRequest<VersionCheck>(mContext);
        VersionCheck.Input input = new VersionCheck.Input();
        input.setAppid(Integer.parseInt(MCConfig.getInstance().getMcAppId()));
        input.setApplicationversion(MCConfig.getInstance().getMcAppVersion());
        input.setGameid(Integer.parseInt(MCConfig.getInstance().getMcGameId()));
        input.setType(MCConfig.getInstance().getMcCoreType());
        return request.callApiWithRx(MCConfig.getInstance().getString("apkUpdateUrl", null), input, VersionCheck.class);
    }

    /**
     * An update download is chosen only when the response's isNew is 1 and its update URL is
     * non-empty. Otherwise the open type decides: "x5" leads to the X5 environment check, and
     * every other value leads to the normal game. A null response also falls through to the
     * open-game choice.
     */
    public Observable<Task> handleVersionCheckResult(VersionCheck versionCheck) {
        if (versionCheck != null) {
            VersionCheck.VersionCheckData versionCheckData = versionCheck.data;
            if (versionCheckData.getIsNew() == 1) {
                String url = versionCheckData.getUpdateurl();
                if (!TextUtils.isEmpty(url)) {
                    Task startDownloadTask = new Task(MICRO_CLIENT_TASK_START_UPDATE_DOWNLOAD, url);
                    return Observable.just(startDownloadTask);
                }
            }
        }
        Task openGameTask;
        if (MCConfig.getInstance().getMcOpenGameType().equals("x5")) {
            openGameTask = new Task(MICRO_CLIENT_TASK_CHECK_X5_ENVIRONMENT_AND_START);
        } else if (MCConfig.getInstance().getMcOpenGameType().equals("webview")) {
            openGameTask = new Task(MICRO_CLIENT_TASK_START_GAME_NORMAL);
        } else if (MCConfig.getInstance().getMcOpenGameType().equals("x5")) {
            openGameTask = new Task(MICRO_CLIENT_TASK_START_GAME_NORMAL);
        } else {
            openGameTask = new Task(MICRO_CLIENT_TASK_START_GAME_NORMAL);
        }
        return Observable.just(openGameTask);
    }

    /**
     * Hands the update to DownloadService; the time-stamped name keeps each attempt in a separate
     * file under the local download root.
     */
    public void startUpdateDownload(String url) {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("intent_type", DownloadService.TYPE_DOWNLOAD);
        intent.putExtra("intent_url", url);
        intent.putExtra("intent_path", DownloadUtils.getLocalPathRoot(mContext));
        intent.putExtra("intent_name", "mc_update_" + System.currentTimeMillis() + ".apk");
        mContext.startService(intent);
    }

    /**
     * Opens the game view and finishes the host activity. The third argument is 1 when the core
     * type equals Config.MC_CORE_TYPE_XWALK; otherwise it is 0 for NORMAL and 2 for X5. Other
     * useType values open nothing and leave the activity running.
     */
    public void startGameImmediately(int useType) {
        if (useType == MICRO_CLIENT_TYPE_USE_NORMAL) {
            HGameSDKAndroid.openGameView(mContext, MCConfig.getInstance().getMcIndexUrl(),
                    MCConfig.getInstance().getMcCoreType().equals(Config.MC_CORE_TYPE_XWALK) ? 1 : 0,
                    false);
            mContext.finish();
        } else if (useType == MICRO_CLIENT_TYPE_USE_X5) {
            HGameSDKAndroid.openGameView(mContext, MCConfig.getInstance().getMcIndexUrl(),
                    MCConfig.getInstance().getMcCoreType().equals(Config.MC_CORE_TYPE_XWALK) ? 1 : 2,
                    false);
            mContext.finish();
        }
    }

    /**
     * Emits the flag immediately and then every 1000 ms; take(5).last() keeps only the fifth
     * reading, which arrives about four seconds after subscription. initX5 runs first, so the flag
     * is already set when polling starts.
     */
    public Observable<Boolean> isX5EnvironmentReady() {
        initX5();
        // 每秒轮询一次x5状态，取第5次的结果
        Observable<Boolean> observable = Observable.timer(0, 1000, TimeUnit.MILLISECONDS)
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        // Logs the tick index and wall-clock time of each poll.
                        Log.e("TEST", "time " + aLong + ":" + System.currentTimeMillis());
                        return isX5Ready;
                    }
                })
                .take(5).last();

        return observable;
    }

    /**
     * Sets the flag synchronously; the returned Observable is not used by isX5EnvironmentReady.
     */
    private Observable<Boolean> initX5() {
        isX5Ready = true;
        return Observable.just(true);
    }

    /**
     * Falls back to the normal game whenever the polled flag is false.
     */
    public Observable<Task> handleX5EnvironmentResult(Boolean isX5Ready) {
        if (isX5Ready) {
            Task openGameTask = new Task(MICRO_CLIENT_TASK_START_GAME_X5);
            return Observable.just(openGameTask);
        } else {
            Task openGameTask = new Task(MICRO_CLIENT_TASK_START_GAME_NORMAL);
            return Observable.just(openGameTask);
        }
    }

    /**
     * A stored time of 0 means no runtime request was ever saved and yields false. Otherwise the
     * result is true only when less than the ten-day interval has passed. For example, three days
     * ago gives 259,200,000 < 864,000,000, so true. A stored time later than now gives a negative
     * interval and also counts as recent.
     */
    public Observable<Boolean> checkLastRequest() {
        long lastRequestTime = SharedPreferencesHelper.getSharedPreferences(mContext, SharedPreferencesHelper.getUserInfoPreName(), Context.MODE_PRIVATE).getLong("last_request_time", 0);
        if (lastRequestTime != 0) {
            long currentTime = System.currentTimeMillis();
            long intervalInMilliSeconds = currentTime - lastRequestTime;
            if (intervalInMilliSeconds < XWALK_VERSION_LAST_REQUEST_INTERVAL) {
                return Observable.just(true);
            }
        }
        return Observable.just(false);
    }

    /**
     * A recent request reuses local state through checkLastRequestLocalFile; an old or missing one
     * asks the server for the runtime again.
     */
    public Observable<Task> handleLastRequest(boolean hasRequestInTenDays) {
        if (hasRequestInTenDays) {
            return checkLastRequestLocalFile();
        } else {
            Task downloadXwalkTask = new Task(MICRO_CLIENT_TASK_REQUEST_XWALK);
            return Observable.just(downloadXwalkTask);
        }
    }

    /**
     * 以下方法用于检测和更新 xwalk.apk
     */

    public Observable<Task> checkLastRequestLocalFile() {
        // Reads the three keys written across earlier runs: the request time, the local file path
        // and the serialized paused-download info.
        SharedPreferences sharedPreferences = SharedPreferencesHelper.getSharedPreferences(mContext, SharedPreferencesHelper.getUserInfoPreName(), Context.MODE_PRIVATE);
        long lastRequestTime = sharedPreferences.getLong("last_request_time", 0);
        String lastRequestLocalFile = sharedPreferences.getString("last_request_local", "");
        String lastDownloadInfo = sharedPreferences.getString("last_download_info", "");
        // The local file belongs to the latest request when its path contains that request's time.
        // For a request time of 12345, the file name built in startXwalkDownload is
        // "mc_xwalk_12345.apk", which matches. A file from an older request does not match, so it
        // is not installed.
        if (!TextUtils.isEmpty(lastRequestLocalFile) && lastRequestLocalFile.contains(String.valueOf(lastRequestTime))) {
            Task installXwalkTask = new Task(MICRO_CLIENT_TASK_START_INSTALL, lastRequestLocalFile);
            return Observable.just(installXwalkTask);
        } else {
            Task nextTask;
            // Without a matching file, a stored paused download is resumed if present; otherwise
            // the runtime is requested again.
            if (TextUtils.isEmpty(lastDownloadInfo)) {
                nextTask = new Task(MICRO_CLIENT_TASK_REQUEST_XWALK);
            } else {
                nextTask = verifyLastDownloadInfo(lastDownloadInfo);
            }
            return Observable.just(nextTask);
        }
    }

    public Task verifyLastDownloadInfo(String lastDownloadInfo) {
        Gson gson = new Gson();
        // Gson throws JsonSyntaxException on malformed JSON; a parse that yields null falls back
        // to a fresh runtime request.
        PauseDownloadInfo pauseDownloadInfo = gson.fromJson(lastDownloadInfo, PauseDownloadInfo.class);
        if (pauseDownloadInfo != null) {
            return new Task(MICRO_CLIENT_TASK_RESUME_XWALK_DOWNLOAD, pauseDownloadInfo);
        } else {
            return new Task(MICRO_CLIENT_TASK_REQUEST_XWALK);
        }
    }

    /**
     * Restarts the download through DownloadService with the stored URL, target path, file name,
     * ETag and byte counts from the paused record.
     */
    public void resumeLastPausedDownload(PauseDownloadInfo pauseDownloadInfo) {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("intent_type", DownloadService.TYPE_DOWNLOAD);
        intent.putExtra("intent_url", pauseDownloadInfo.baseUrl);
        intent.putExtra("intent_path", pauseDownloadInfo.baseFilePath);
        intent.putExtra("intent_name", pauseDownloadInfo.baseFileName);
        intent.putExtra("intent_etag", pauseDownloadInfo.headerETag);
        intent.putExtra("intent_current", pauseDownloadInfo.currentBytes);
        intent.putExtra("intent_total", pauseDownloadInfo.totalBytes);
        mContext.startService(intent);
    }

    /**
     * Same request and endpoint as requestVersionCheck, plus the device CPU architecture so the
     * server can pick a matching runtime package.
     */
    public Observable<VersionCheck> requestXwalkDownload() {
        ApiRequest<VersionCheck> request = new ApiRequest<VersionCheck>(mContext);
        VersionCheck.Input input = new VersionCheck.Input();
        input.setAppid(Integer.parseInt(MCConfig.getInstance().getMcAppId()));
        input.setApplicationversion(MCConfig.getInstance().getMcAppVersion());
        input.setGameid(Integer.parseInt(MCConfig.getInstance().getMcGameId()));
        input.setType(MCConfig.getInstance().getMcCoreType());
        input.setCpu(CommonUtils.getArchTypeOfPhone(mContext));
        return request.callApiWithRx(MCConfig.getInstance().getString("apkUpdateUrl", null), input, VersionCheck.class);
    }

    /**
     * A non-empty runtime URL saves the request time and starts a download named after that time.
     * An empty URL opens the game in the normal view. The response's data must be non-null here.
     */
    public Observable<Task> handleXwalkDownloadResult(VersionCheck versionCheck) {
        VersionCheck.VersionCheckData versionCheckData = versionCheck.data;
        String url = versionCheckData.getXwalk_url();
        if (!TextUtils.isEmpty(url)) {
            // The saved time must match the one passed on, since checkLastRequestLocalFile later
            // matches the file name against last_request_time.
            long requestTime = saveLastRequestInfo(versionCheckData);
            Task startDownloadXwalkTask = new Task(MICRO_CLIENT_TASK_START_XWALK_DOWNLOAD, url, String.valueOf(requestTime));
            return Observable.just(startDownloadXwalkTask);
        } else {
            Task startGameNormalTask = new Task(MICRO_CLIENT_TASK_START_GAME_NORMAL);
            return Observable.just(startGameNormalTask);
        }
    }

    /**
     * Writes the current time and the response's update_url as two separate commits, then returns
     * the time so the caller can embed it in the download file name.
     */
    public long saveLastRequestInfo(VersionCheck.VersionCheckData versionCheckData) {
        SharedPreferences sharedPreferences = SharedPreferencesHelper.getSharedPreferences(mContext, SharedPreferencesHelper.getUserInfoPreName(), Context.MODE_PRIVATE);
        long requestTime = System.currentTimeMillis();
        sharedPreferences.edit().putLong("last_request_time", requestTime).commit();
        String updateUrl = versionCheckData.update_url;
        sharedPreferences.edit().putString("last_request_url", updateUrl).commit();

        return requestTime;
    }

    /**
     * Stores the path under last_request_local, the key that checkLastRequestLocalFile compares
     * with the saved request time.
     */
    public void saveXwalkDownloadInfo(String fileName) {
        SharedPreferences sharedPreferences = SharedPreferencesHelper.getSharedPreferences(mContext, SharedPreferencesHelper.getUserInfoPreName(), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("last_request_local", fileName).commit();
    }

    public void startXwalkDownload(String url, String reqUrl) {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("intent_type", DownloadService.TYPE_DOWNLOAD);
        intent.putExtra("intent_url", url);
        intent.putExtra("intent_path", DownloadUtils.getLocalPathRoot(mContext));
        // reqUrl is the request time string, so the name has the form mc_xwalk_<time>.apk.
        intent.putExtra("intent_name", "mc_xwalk_" + reqUrl + ".apk");
        mContext.startService(intent);
    }

    /**
     * Does nothing unless the path exists and ends with ".apk". Otherwise it asks the system
     * package installer to open the file.
     */
    public void startInstallApk(String filePath) {
        File file = new File(filePath);
        if (file != null && file.exists() && filePath.endsWith(".apk")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // Starts the installer in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * Receives the state codes from changeCurrentState on the thread that made the change.
     */
    public interface MicroClientStatusChangeListener {
        void onMicroClientStatusChange(int state);
    }

    /**
     * One step of the start-up flow. It holds the action code plus optional data read by
     * startTask: a URL or file path string, or a PauseDownloadInfo, depending on the action.
     */
    public static class Task {
        private int taskAction;
        private Object taskData;
        /**
         * Only the runtime download action sets this, with the request time string.
         */
        private String taskStrData;

        public Task(int taskAction) {
            this(taskAction, null);
        }

        public Task(int taskAction, Object taskData) {
            this(taskAction, taskData, null);
        }

        public Task(int taskAction, Object taskData, String taskStrData) {
            this.taskAction = taskAction;
            this.taskData = taskData;
            this.taskStrData = taskStrData;
        }

        public int getTaskAction() {
            return taskAction;
        }

        public void setTaskAction(int taskAction) {
            this.taskAction = taskAction;
        }

        public Object getTaskData() {
            return taskData;
        }

        public void setTaskData(Object taskData) {
            this.taskData = taskData;
        }

        public String getTaskStrData() {
            return taskStrData;
        }

        public void setTaskStrData(String taskStrData) {
            this.taskStrData = taskStrData;
        }
    }


    /**
     * Sends only the pause type to DownloadService, with no URL or file name.
     */
    public void stopDownloadXWalk() {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("intent_type", DownloadService.TYPE_PAUSE);
        mContext.startService(intent);
    }

    /**
     * Sends an intent_type of 3 to DownloadService with no other extras.
     */
    public void downloadXwalkBackground() {
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("intent_type", 3);
        mContext.startService(intent);
    }
}
