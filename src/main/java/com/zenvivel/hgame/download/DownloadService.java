/*
 * Runs one DownloadTask thread at a time, and the service is stopped when that task ends.
 * onStartCommand starts a task, or sets the paused flag of the running one, and onDestroy sets the
 * same flag. The thread streams the body in 8 KB chunks into the target file. It posts progress at
 * most every 200 ms, then records the outcome in the user-info preferences and either clears or
 * saves the Gson pause record. The volatile mTask field is shared between the main thread and the
 * worker, which uses it to decide whether to stop the service.
 */
package com.zenvivel.hgame.download;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenvivel.hgame.model.PauseDownloadInfo;
import com.zenvivel.hgame.sdk.util.CommonUtils;
import com.zenvivel.hgame.utils.SharedPreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import de.greenrobot.event.EventBus;

/**
 * Downloads one file at a time off the main thread. Extra "intent_type": 1 (or none) downloads intent_url to
 * intent_path + intent_name, resuming from intent_current (HTTP Range, intent_etag as If-Range); 2 pauses the running
 * download into the pause record ("last_download_info"); 3 lets it go on in the background. Progress and completion
 * are EventBus events; the outcome is kept for CommonUtils.getLastUpdateStatus/getLastUpdateLocalFilePath.
 */
public class DownloadService extends Service {

    /**
     * These are values of "intent_type". Any other value, 3 included, matches neither branch, so
     * onStartCommand leaves the running task alone.
     */
    public static final int TYPE_DOWNLOAD = 1;
    public static final int TYPE_PAUSE = 2;

    /**
     * Key in the user-info preferences under which the JSON of PauseDownloadInfo is kept. It is
     * written when a download is paused and removed when one succeeds.
     */
    public static final String SP_LAST_DOWNLOAD_INFO = "last_download_info";

    /**
     * Minimum gap between progress events, so that the bus is not flooded. One more event is
     * always posted after the last chunk.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;

    /**
     * Written on the main thread and read by the worker thread in run(), hence volatile.
     */
    private volatile DownloadTask mTask;

    /**
     * EventBus event of a running download: percent 0..100 and bytes done.
     */
    public static class DownloadProgressInfo {
        public float progressPercent;
        public long currentSize;

        public DownloadProgressInfo(float progressPercent, long currentSize) {
            this.progressPercent = progressPercent;
            this.currentSize = currentSize;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int type = intent.getIntExtra("intent_type", TYPE_DOWNLOAD);
        DownloadTask running = mTask;
        if (type == TYPE_DOWNLOAD) {
            // A download request that arrives while a task is alive is dropped, not queued, and
            // its URL and path are ignored.
            if (running == null || !running.isAlive()) {
                PauseDownloadInfo info = new PauseDownloadInfo();
                info.baseUrl = intent.getStringExtra("intent_url");
                info.baseFilePath = intent.getStringExtra("intent_path");
                info.baseFileName = intent.getStringExtra("intent_name");
                info.headerETag = intent.getStringExtra("intent_etag");
                // intent_total is stored here, but download() replaces totalBytes with the figure
                // from the server's response.
                info.currentBytes = intent.getLongExtra("intent_current", 0);
                info.totalBytes = intent.getLongExtra("intent_total", 0);
                mTask = new DownloadTask(info);
                mTask.start();
            }
        } else if (type == TYPE_PAUSE) {
            // Pausing only sets the flag. The worker sees it after its next chunk, saves the pause
            // record and then stops the service.
            if (running != null) {
                running.paused = true;
            } else {
                // Nothing is running, so the idle service is stopped straight away.
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        DownloadTask running = mTask;
        // The flag makes the thread end after its current chunk and save its pause record;
        // onDestroy does not wait for it.
        if (running != null) {
            running.paused = true;
        }
        super.onDestroy();
    }

    private class DownloadTask extends Thread {
        private final PauseDownloadInfo info;
        volatile boolean paused;

        DownloadTask(PauseDownloadInfo info) {
            super("DownloadService");
            this.info = info;
        }

        @Override
        public void run() {
            SharedPreferences prefs = SharedPreferencesHelper.getSharedPreferences(DownloadService.this,
                    SharedPreferencesHelper.getUserInfoPreName());
            // The path is built by plain concatenation, so intent_path must end with a separator,
            // as DownloadUtils.getLocalPathRoot's result does.
            String file = info.baseFilePath + info.baseFileName;
            String status;
            // "success" means the whole body was read and "cancel" means the task was paused.
            // "fail" covers any IOException, including a response that is neither 200 nor 206.
            try {
                status = download() ? "success" : "cancel";
            } catch (IOException e) {
                status = "fail";
            }
            // The status and the file path are saved whatever the outcome.
            SharedPreferences.Editor editor = prefs.edit().putString(CommonUtils.SP_LAST_UPDATE_STATUS, status)
                    .putString(CommonUtils.SP_LAST_UPDATE_LOCAL_FILE, file);
            if (status.equals("success")) {
                editor.remove(SP_LAST_DOWNLOAD_INFO).commit();
                EventBus.getDefault().post(new DownloadBaseInfo(info.baseFilePath, info.baseFileName));
            } else if (status.equals("cancel")) {
                // The saved record carries the bytes reached and the latest ETag, so that a later
                // start can pass them back as intent_current and intent_etag.
                editor.putString(SP_LAST_DOWNLOAD_INFO, new Gson().toJson(info)).commit();
            } else {
                // On failure any earlier pause record is left as it is.
                editor.commit();
            }
            // Only the thread that is still the current task stops the service, so an older thread
            // cannot stop a newer one.
            if (mTask == this) {
                stopSelf();
            }
        }

        /**
         * True when the whole file is there, false when paused.
         */
        private boolean download() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(info.baseUrl).openConnection();
            try {
                // Range is sent only when resuming: 1048576 bytes done sends "bytes=1048576-".
                // If-Range asks the server to send the whole file with 200 if the ETag no longer
                // matches.
                if (info.currentBytes > 0) {
                    connection.setRequestProperty("Range", "bytes=" + info.currentBytes + "-");
                    if (!TextUtils.isEmpty(info.headerETag)) {
                        connection.setRequestProperty("If-Range", info.headerETag);
                    }
                }
                int code = connection.getResponseCode();
                // Codes such as 416 become an IOException, which run() records as "fail".
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                // A 200 answer to a range request means the file changed: start again from the first byte.
                boolean append = code == HttpURLConnection.HTTP_PARTIAL;
                if (!append) {
                    info.currentBytes = 0;
                }
                long length = connection.getContentLengthLong();
                // Content-Length covers only the part being sent. Resuming at 1,000,000 with a
                // length of 500,000 gives 1,500,000, and an unknown length gives -1.
                info.totalBytes = length < 0 ? -1 : info.currentBytes + length;
                String etag = connection.getHeaderField("ETag");
                if (etag != null) {
                    info.headerETag = etag;
                }
                File target = new File(info.baseFilePath + info.baseFileName);
                // The mkdirs result is ignored; if the directories cannot be made,
                // FileOutputStream throws and run() records "fail".
                target.getParentFile().mkdirs();
                InputStream in = connection.getInputStream();
                // The stream appends only on a 206 answer, keeping the part already on disk; on a
                // 200 it truncates the file and writes it again.
                OutputStream out = new FileOutputStream(target, append);
                try {
                    byte[] buffer = new byte[8192];
                    long lastPost = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        info.currentBytes += n;
                        long now = System.currentTimeMillis();
                        if (now - lastPost >= PROGRESS_INTERVAL_MS) {
                            lastPost = now;
                            postProgress();
                        }
                        // The flag is checked after each chunk has been written and counted, so
                        // currentBytes matches the bytes on disk when the task pauses.
                        if (paused) {
                            return false;
                        }
                    }
                } finally {
                    // This also runs on the pause return, so the partial file is closed before
                    // run() saves the record.
                    out.close();
                    in.close();
                }
                postProgress();
                return true;
            } finally {
                connection.disconnect();
            }
        }

        private void postProgress() {
            // An unknown or zero total reports 0%; otherwise 750,000 of 1,500,000 bytes reports
            // 50.0.
            float percent = info.totalBytes > 0 ? info.currentBytes * 100f / info.totalBytes : 0;
            EventBus.getDefault().post(new DownloadProgressInfo(percent, info.currentBytes));
        }
    }
}
