/*
 * Abstract started service that downloads an APK on a background HandlerThread and reports to
 * subclass hooks. onStartCommand takes the URL from the ARGS_UPDATEURL extra, builds the save path
 * and posts one message to ServiceHandler; the isDownloading flag turns further requests into a
 * toast while one is pending. The handler writes the body to a .tmp file, renames it into place,
 * passes the file or null to onDownloadEnd and stops the service, whose onDestroy quits the
 * looper. onUpdateProgress and onDownloadEnd run on the worker thread.
 */
package com.zenvivel.hgame.update;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.Toast;

import com.zenvivel.hgame.utils.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public abstract class BaseUpdateService extends Service {
	public static final String ARGS_URL_STRING = "url_string";
	public static final String ARGS_SAVE_PATH = "save_path";

	private ServiceHandler mServiceHandler;
	private Looper mServiceLooper;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		createNotification();

		// Start up the thread running the service.  Note that we create a
		// separate thread because the service normally runs in the process's
		// main thread, which we don't want to block.  We also make it
		// background priority so CPU-intensive work will not disrupt our UI.
		HandlerThread thread = new HandlerThread("Update", Process.THREAD_PRIORITY_BACKGROUND);
		// The thread must be started before getLooper, which hands back the looper only once the
		// thread is running.
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler 
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String url_string = intent.getStringExtra(UpdateUtils.ARGS_UPDATEURL);
			if (url_string != null && url_string.length() > 0 && !mServiceHandler.isDownloading()) {

				String save_path = Helper.getLocalPathRoot(getApplicationContext()) + UpdateUtils.UPDATE_APK_NAME;

				Message msg = mServiceHandler.obtainMessage();
				msg.arg1 = startId;
				Bundle bundle = new Bundle();
				bundle.putString(ARGS_URL_STRING, url_string);
				bundle.putString(ARGS_SAVE_PATH, save_path);

				msg.setData(bundle);
				// Set here on the main thread before posting, so a second start arriving before
				// the handler runs is already rejected.
				mServiceHandler.isDownloading = true;
				mServiceHandler.sendMessage(msg);
			} else if (mServiceHandler.isDownloading()) {
				Toast.makeText(BaseUpdateService.this, "正在下载中，请稍后...", Toast.LENGTH_SHORT).show();
			}

		}

		// START_STICKY lets the system restart the service with a null intent, which the check
		// above ignores.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mServiceLooper.quit();
	}

	protected abstract void createNotification();

	protected abstract void onUpdateProgress(int progress);

	protected abstract void onDownloadEnd(File saveFile);

	/**
	 * @param urlString
	 * @param path
	 * @return null: download error
	 */
	private File startDownload(String urlString, String path) {
		File saveFile = null;
		if (urlString.equals("")) {
			saveFile = null;
		} else {

			FileOutputStream outputStream = null;

			InputStream inputStream = null;

			try {
				saveFile = new File(path);  //保存下载文件的地方
				if (saveFile.exists()) { // 如果存在，则删除
					saveFile.delete();
				}

				// Data goes to path.tmp and is renamed only after the stream ends, so the save
				// path holds a file only once the whole body was read.
				File tmpFile = new File(path + ".tmp");
				outputStream = new FileOutputStream(tmpFile);

				HttpParams httpParams = new BasicHttpParams();
				httpParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
				HttpClient httpClient = new DefaultHttpClient(httpParams);
				HttpGet httpGet = new HttpGet(urlString);
				HttpResponse httpResponse = httpClient.execute(httpGet);

				if (httpResponse != null) {
					StatusLine statusLine = httpResponse.getStatusLine();
					if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
						inputStream = httpResponse.getEntity().getContent();
						byte buffer[] = new byte[4096];
						int currentSize = 0;
						int totalSize = (int) httpResponse.getEntity().getContentLength();
						int readsize = 0;
						int percent = 0;
						int readpercent = 0;

						while ((readsize = inputStream.read(buffer)) != -1) {
							currentSize += readsize;
							readpercent = percent;
							// 100L makes the product long, so sizes above about 21,474,836 bytes
							// do not overflow int; e.g. 20,480 of 1,000,000 bytes gives 2%.
							percent = (int) (currentSize * 100L / totalSize);
							// Reports only even percentages that rose: a jump from 1 to 3 is
							// skipped, while one from 1 to 4 reports 4.
							if (percent % 2 == 0 && percent > readpercent) {

								onUpdateProgress(percent);
							}

							outputStream.write(buffer, 0, readsize);
						}
						tmpFile.renameTo(saveFile);

					} else {
						saveFile = null;
					}
				} else {
					saveFile = null;
				}
			} catch (IOException e) {
				saveFile = null;
				e.printStackTrace();
			} finally {
				try {
					if (outputStream != null) {
						outputStream.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
				}
			}
		}
		return saveFile;
	}

	private final class ServiceHandler extends Handler {
		/**
		 * Volatile because onStartCommand reads it on the main thread while the worker thread
		 * writes it.
		 */
		private volatile boolean isDownloading;

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Sets a deadline one second ahead; the body waits out the remaining time on this
			// handler's monitor, ignoring any exception, before reading the bundle and
			// downloading.
			long endTime = System.currentTimeMillis() + 1000;
			while (System.currentTimeMillis() < endTime) {
				synchronized (this) {
					try {
						wait(endTime - System.currentTimeMillis());
					} catch (Exception e) {
					}
					Bundle bundle = msg.getData();
					String urlString = bundle.getString(ARGS_URL_STRING);
					String savePath = bundle.getString(ARGS_SAVE_PATH);
					isDownloading = true;
					File saveFile = startDownload(urlString, savePath);
					isDownloading = false;

					// onDownloadEnd receives null on failure; stopSelf then ends the service, and
					// onDestroy quits the looper.
					onDownloadEnd(saveFile);

					//下载完成主动结束服务
					stopSelf();
				}
			}
		}

		public boolean isDownloading() {
			return isDownloading;
		}

	}
}
