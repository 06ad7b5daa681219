/*
 * Shows a full-screen splash while MicroClientManager prepares the game engine, turning each
 * status it reports into a title, progress bar or start button. Status changes arrive through
 * onMicroClientStatusChange, while download completion and download progress arrive as EventBus
 * events on the main thread. The XWALK download state starts a looping progress timer and, on
 * Wi-Fi, posts a delayed message that reveals the start button; the open-game state undoes both.
 * Pressing the button sets a flag that stops a later download completion from starting an install.
 */
package com.zenvivel.hgame;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvivel.hgame.download.DownloadBaseInfo;
import com.zenvivel.hgame.download.DownloadService;
import com.zenvivel.hgame.utils.NetworkUtils;
import com.zenvivel.hgame.view.RoundCornerProgressBar;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MainActivity extends Activity implements MicroClientManager.MicroClientStatusChangeListener {

    /**
     * Message code for the delayed start button; sendEmptyMessageDelayed, handleMessage and both
     * removeMessages calls must use this same value.
     */
    private static int SHOW_START_GAME = 1;

    private MicroClientManager mMicroClientManager;
    private String mGameUrl;

    /**
     * Subscription of the progress timer, kept so stopProgressLoop and onDestroy can stop it.
     */
    private Subscription mSubscription;

    private ImageView mImageScreenView;

    private RelativeLayout mProgressInfoView;
    private TextView mProgressInfoTitle;
    private TextView mProgressInfoMessage;
    private RoundCornerProgressBar mProgressInfoProgress;
    private TextView mStartGameButton;

    /**
     * Set only when the start button is pressed and never cleared, so from then on each
     * download-complete event skips the install.
     */
    private boolean escXwalkDownload=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to run before setContentView; Android throws if the feature is
        // requested after content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main);
        initMainScreenViews();

        // The listener is attached before the start call, so any status the manager reports while
        // starting reaches onMicroClientStatusChange.
        mMicroClientManager = new MicroClientManager(this);
        mMicroClientManager.setMicroClientStatusChangeListener(this);

        mMicroClientManager.startMicroClient();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops event delivery to the destroyed activity; removing the pending
        // message keeps the handler from showing the button after destroy.
        EventBus.getDefault().unregister(this);
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mHandle.removeMessages(SHOW_START_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void initMainScreenViews() {
        mImageScreenView = (ImageView) findViewById(R.id.welcome_screen_image);
        mProgressInfoView = (RelativeLayout) findViewById(R.id.progress_info_view);
        mProgressInfoTitle = (TextView) findViewById(R.id.info_text_title);
        mProgressInfoMessage = (TextView) findViewById(R.id.info_text_message);
        mProgressInfoProgress = (RoundCornerProgressBar) findViewById(R.id.info_text_progress_bar);
        mStartGameButton = (TextView) findViewById(R.id.start_game);

        mProgressInfoView.setVisibility(View.GONE);
        mProgressInfoTitle.setText("");
        mProgressInfoMessage.setText("");
        mProgressInfoProgress.setProgress(0.0F);
        mStartGameButton.setVisibility(View.GONE);

        mImageScreenView.setBackground(getResources().getDrawable(R.drawable.load_page));
    }

    //创建定时器进度条的计数器
    private void startProgressLoop() {
        mProgressInfoProgress.setVisibility(View.VISIBLE);
        // timer(0, 500 ms) emits 0, 1, 2, … every half second, and the map multiplies by ten and
        // wraps at 100: tick 7 gives 70, tick 10 gives 0, tick 13 gives 30, so the bar fills in 5
        // s and restarts. take(100) ends the stream after 100 ticks, about 50 s, with the bar left
        // at 90 from tick 99.
        Observable<Integer> timerObservable = Observable.timer(0, 500, TimeUnit.MILLISECONDS)
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        int ret = (int) (aLong * 10);
                        if (ret >= 100) ret = ret % 100;
                        return ret;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .take(100);
        // observeOn(mainThread) moves each value to the UI thread before setProgress runs,
        // although the timer ticks on a background scheduler.
        mSubscription = timerObservable.subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                mProgressInfoProgress.setProgress(integer);
            }
        });
    }

    /**
     * Works when the loop never started, because mSubscription is null-checked; INVISIBLE keeps
     * the bar's layout space.
     */
    private void stopProgressLoop() {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
        mProgressInfoProgress.setVisibility(View.INVISIBLE);
    }

    // 下载XWALK成功后，开始自动安装XWALK包
    public void onEventMainThread(DownloadBaseInfo result) {

        // EventBus delivers this on the main thread by its method name. The file path is
        // baseFilePath and baseFileName joined with no separator added; it is saved through the
        // manager and then passed to an install task tagged with the xwalk core type.
        if (result != null && !escXwalkDownload) {
            String xwalkFilePath = result.baseFilePath + result.baseFileName;
            mMicroClientManager.saveXwalkDownloadInfo(xwalkFilePath);
            MicroClientManager.Task task = new MicroClientManager.Task(MicroClientManager.MICRO_CLIENT_TASK_START_INSTALL, xwalkFilePath,MCConfig.MC_CORE_TYPE_XWALK);
            mMicroClientManager.startTask(task);
        }

    }

    /**
     * Progress events only rewrite the message text; the bar is left as it is.
     */
    public void onEventMainThread(DownloadService.DownloadProgressInfo result) {
        if (result != null) {
            onUpdateDownloadProgressTitle(result.progressPercent, result.currentSize);
        }
    }

    /**
     * Sets progress before the maximum; with the only call's arguments (0, 100, "") the message
     * reads "0  %  ".
     */
    private void onStartDownloadProgress(float progressPercent, float max, String title) {
        mProgressInfoView.setVisibility(View.VISIBLE);
        mProgressInfoProgress.setVisibility(View.VISIBLE);
        mProgressInfoMessage.setVisibility(View.VISIBLE);
        mProgressInfoProgress.setProgress(progressPercent);
        mProgressInfoProgress.setMax(max);
        String message = title + String.valueOf((int)progressPercent) + "  %  ";
        mProgressInfoMessage.setText(message);
    }

    private void onUpdateDownloadProgressTitle(float progressPercent, long currentSize) {
        mProgressInfoMessage.setVisibility(View.VISIBLE);
        // The cast applies before the division, so bytes become whole decimal megabytes: 42.7
        // percent with 25,600,000 bytes gives "42 %  (25M)".
        String title = String.valueOf((int) progressPercent) + " %  (" + String.valueOf((int) currentSize / 1000000) + "M)";
        mProgressInfoMessage.setText(title);
    }

    /**
     * Shows the panel but hides the bar and the message, so a caller that needs the bar must show
     * it after this call, as the download state does.
     */
    private void onChangeTitle(String title) {
        mProgressInfoView.setVisibility(View.VISIBLE);
        mProgressInfoProgress.setVisibility(View.INVISIBLE);
        mProgressInfoMessage.setVisibility(View.INVISIBLE);
        mProgressInfoTitle.setText(title);
    }

    /**
     * Sets a fresh click listener each time the button is shown; dismissStartGameButton removes it
     * again.
     */
    private void showStartGameButton() {
        mStartGameButton.setVisibility(View.VISIBLE);
        mStartGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause task goes before the start task and the flag is set before both, so a
                // download that finishes afterwards does not start an install.
                escXwalkDownload = true;
                MicroClientManager.Task escDLTask = new MicroClientManager.Task(MicroClientManager.MICRO_CLIENT_TASK_PAUSE_DOWNLOAD);
                mMicroClientManager.startTask(escDLTask);
                MicroClientManager.Task startTask = new MicroClientManager.Task(MicroClientManager.MICRO_CLIENT_TASK_START_GAME_NORMAL);
                mMicroClientManager.startTask(startTask);
            }
        });
    }

    private void showStartGameButtonWithDelay(long delayTime) {
        mHandle.sendEmptyMessageDelayed(SHOW_START_GAME, delayTime);
    }

    private void dismissStartGameButton() {
        mStartGameButton.setVisibility(View.GONE);
        mStartGameButton.setOnClickListener(null);
    }
    /**
     * Anonymous Handler bound to the creating thread's looper; onDestroy removes a delayed message
     * still pending.
     */
    protected Handler mHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == SHOW_START_GAME)
                showStartGameButton();
        }
    };


    @Override
    public void onMicroClientStatusChange(int updateCode) {

        // Maps each manager state to screen updates; codes not listed leave the screen unchanged.
        switch (updateCode) {
            case MicroClientManager.MICRO_CLIENT_STATE_INIT: {
                // 正在初始化游戏引擎
                onChangeTitle("正在初始化游戏引擎");
            }
            break;
            case MicroClientManager.MICRO_CLIENT_STATE_REQUEST_UPDATE: {
                // 请求游戏引擎版本更新
                onChangeTitle("请求游戏引擎版本更新");
            }
            break;

            case MicroClientManager.MICRO_CLIENT_STATE_UPDATE_DOWNLOAD: {
                // 升级包开始下载
                onChangeTitle("下载最新游戏引擎中");
                // Runs after onChangeTitle hid the bar and message, so this call makes them
                // visible again at 0 of 100.
                onStartDownloadProgress(0, 100, "");
            }
            break;
            case MicroClientManager.MICRO_CLIENT_STATE_INSTALL: {
                // 游戏高速引擎安装状态
                onChangeTitle("开始安装游戏高速引擎");
            }
            break;

            case MicroClientManager.MICRO_CLIENT_STATE_REQUEST_XWALK_DOWNLOAD: {
                // 请求游戏高速引擎
                onChangeTitle("请求游戏高速引擎");
            }
            break;
            case MicroClientManager.MICRO_CLIENT_STATE_XWALK_DOWNLOAD:
                // 开始加载游戏
                onChangeTitle("游戏高速引擎拼命加载中");
                //显示进度条
                startProgressLoop();
                // The start button appears after 5 s only on Wi-Fi; otherwise the user waits for
                // the open-game status.
                if(NetworkUtils.isConnectedWithWifi(this))
                    showStartGameButtonWithDelay(5000);
                break;

            // Stops the timer, drops a still-pending delayed message and hides the button.
            case MicroClientManager.MICRO_CLIENT_STATE_OPEN_GAME: {
                // 游戏加载完成
                stopProgressLoop();
                onChangeTitle("打开游戏中");
                // Removing the message matters when the Wi-Fi branch posted it less than 5 s
                // earlier; without it the button would still appear while the game opens.
                mHandle.removeMessages(SHOW_START_GAME);
                dismissStartGameButton();
            }
            break;
            default:
                break;
        }
    }
}
