/*
 * Collects messages bound from native code to the page, either raw JavaScript or plugin results,
 * in a FIFO list guarded by the queue's own lock. Adding a message while the queue is not paused
 * posts toJsRunnable to the activity's UI thread. That runnable drains the whole queue into one
 * chained statement and loads it into the web view as a javascript: URL. The bridge pauses the
 * queue around each call, and unpausing flushes anything still waiting.
 */
package com.zenvivel.hgame.sdk.plugin.core;

import android.text.TextUtils;
import android.util.Log;

import com.zenvivel.hgame.sdk.browser.HGameInterface;
import com.zenvivel.hgame.sdk.browser.base.HGameWebView;
import com.zenvivel.hgame.sdk.util.LOG;

import java.util.LinkedList;

public class NativeToJsMessageQueue {
	private static final String TAG = "NativeToJsMessageQueue";
	private static final boolean DISABLE_EXEC_CHAINING = false;

	private final HGameInterface mInterface;
	private final HGameWebView mWebView;

	/**
	 * Either raw script with a null pluginResult, emitted verbatim, or a plugin result, emitted as
	 * a call to the callback name; in the second case the callback id is stored but not written
	 * into the script.
	 */
	private static class JsMessage {
		final String jsPayloadOrCallbackId;
		final HGamePluginResult pluginResult;
		final String jsCallbackName;

		public JsMessage(String js, HGamePluginResult pluginResult,
				String jsCallbackName) {
			if (js == null || pluginResult == null || jsCallbackName == null) {
				throw new NullPointerException();
			}
			jsPayloadOrCallbackId = js;
			this.pluginResult = pluginResult;
			this.jsCallbackName = jsCallbackName;
		}

		public JsMessage(String js, String jsCallbackName) {
			if (js == null) {
				throw new NullPointerException();
			}
			jsPayloadOrCallbackId = js;
			pluginResult = null;
			this.jsCallbackName = jsCallbackName;
		}

		private void encodeAsMessage(StringBuilder sb) {

		}

		protected void encodeAsJsMessage(StringBuilder sb) {
			if (pluginResult == null) {
				sb.append(jsPayloadOrCallbackId);
			} else {
				if (TextUtils.isEmpty(pluginResult.getPackageResultStr())) {
					sb.append(jsCallbackName + "()");
				} else {
					// For callback name cb the output has the form cb('...') with the packaged
					// result JSON inside the quotes.
					sb.append(jsCallbackName + "('");
					// escape for a single-quoted JavaScript string literal
					sb.append(pluginResult.getPackageResultStr()
							.replace("\\", "\\\\").replace("'", "\\'"));
					sb.append("')");
				}
			}
		}
	}

	private final LinkedList<JsMessage> queue = new LinkedList<NativeToJsMessageQueue.JsMessage>();
	/**
	 * setPaused writes this without the lock, so volatile keeps the new value visible to threads
	 * that read it in enqueueMessage.
	 */
	private volatile boolean paused;

	public NativeToJsMessageQueue(HGameInterface mInterface, HGameWebView mWebView) {
		this.mInterface = mInterface;
		this.mWebView = mWebView;
	}

	public void reset() {
		synchronized (this) {
			queue.clear();
		}
	}

	private void packMessage(JsMessage message, StringBuilder sb) {
		message.encodeAsMessage(sb);
	}

	public String popAndEncode() {
		synchronized (this) {
			if (!queue.isEmpty()) {
				int batchSize = 0;
				for (JsMessage jsMessage : queue) {
					++batchSize;
				}
				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < batchSize; j++) {
					JsMessage message = queue.removeFirst();
					packMessage(message, sb);
				}
			}
		}

		return null;
	}

	private String popAndEncodeAsJs() {
		synchronized (this) {
			int length = queue.size();
			if (length == 0) {
				return null;
			}

			int translatedMaxLength = 0;
			for (JsMessage jsMessageIndex : queue) {
				++translatedMaxLength;
			}

			boolean willSendAllMessage = true;
			if (translatedMaxLength != queue.size()) {
				willSendAllMessage = false;
			}

			// Each message but the last is wrapped as try{...}finally{ so later statements still
			// run if an earlier one throws. For messages A, B and C this builds
			// try{A}finally{try{B}finally{C, and the loop below adds the two closing braces.
			StringBuilder statementBuilder = new StringBuilder();
			for (int i = 0; i < translatedMaxLength; i++) {
				JsMessage message = queue.removeFirst();
				if (willSendAllMessage && (i + 1 == translatedMaxLength)) {
					message.encodeAsJsMessage(statementBuilder);
				} else {
					statementBuilder.append("try{");
					message.encodeAsJsMessage(statementBuilder);
					statementBuilder.append("}finally{");
				}
			}
			for (int i = willSendAllMessage ? 1 : 0; i < translatedMaxLength; i++) {
				statementBuilder.append("}");
			}

			return statementBuilder.toString();
		}
	}

	public void addJavaScript(String statement, String name) {
		enqueueMessage(new JsMessage(statement, name));
	}

	public void addPluginResult(HGamePluginResult result, String name,
			String callbackId) {
		// A result without a callback id is logged and dropped rather than queued.
		if (callbackId == null) {
			LOG.d(TAG, "got plugin result with no callback id");
			return;
		}

		JsMessage message = new JsMessage(callbackId, result, name);
		enqueueMessage(message);

	}

	private void enqueueMessage(JsMessage message) {
		synchronized (this) {
			queue.add(message);
			// While the queue is paused the message only waits; setPaused(false) later posts one
			// flush for everything queued.
			if (!this.paused) {
				onNativeToJsMessageAvailable();
			}
		}
	}

	public void setPaused(boolean value) {
		this.paused = value;
		if (!value) {
			synchronized (this) {
				if (!queue.isEmpty()) {
					onNativeToJsMessageAvailable();
				}
			}
		}
	}

	private void onNativeToJsMessageAvailable() {
		// Needs a non-null activity. Each post drains the whole queue, so a post that runs after
		// another has already emptied it finds nothing and loads nothing.
		mInterface.getActivity().runOnUiThread(toJsRunnable);
	}

	final Runnable toJsRunnable = new Runnable() {
		@Override
		public void run() {
			String js = popAndEncodeAsJs();
			if (!TextUtils.isEmpty(js)) {
				Log.d(TAG, "loadUrl:" + js);
				mWebView.loadUrl("javascript:" + js);
			}
		}
	};

}
