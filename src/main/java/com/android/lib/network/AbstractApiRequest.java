/*
 * Sends a POST request whose body comes from an InputBuilder, parses the JSON reply with Gson into
 * a caller-given class, and routes it to onSuccess or onFail. callApi stores the builder and
 * class, builds the URL, then enqueues this request on one process-wide RequestQueue that is
 * created on first use; Volley later pulls the body through getBody. Cookies are shared through
 * CookiePersist: they are loaded into the client before each request and copied back on every
 * delivery. onPostRequest always runs on delivery, but the success and failure callbacks are
 * skipped once the owning Context or Fragment is gone or finishing.
 */
package com.android.lib.network;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.lib.base.Global;
import com.android.lib.utils.CacheUtil;
import com.android.lib.utils.NetworkUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * 封装请求过程，处理异常，调用者只需处理业务逻辑
 * 
 */
// 强制必须实现IResponseInfo接口
public abstract class AbstractApiRequest<T extends IResponseInfo> extends
		MyRequest<T> implements IRequest<T> {
	private static final String PROTOCOL_CHARSET = "utf-8";
	/**
	 * Built from PROTOCOL_CHARSET, so it reads "application/json; charset=utf-8".
	 */
	private static final String PROTOCOL_CONTENT_TYPE = String.format(
			"application/json; charset=%s", PROTOCOL_CHARSET);
	/**
	 * Weak references keep a pending request from holding a dead Activity or Fragment; each
	 * constructor sets at most one of the two.
	 */
	private WeakReference<Context> mContext;
	private WeakReference<Fragment> mFragment;
	/**
	 * Target type for Gson in parseNetworkResponse; set by callApi before the request is queued.
	 */
	private Class mClazz;
	/**
	 * Static and shared by all requests; created together with mHttpStack in getRequestQueue, so
	 * mHttpStack stays null until the first request is queued.
	 */
	private static RequestQueue requestQueue;
	private static HDHttpClientStack mHttpStack;
	private static final String CACHE_DIR = "apicache";
	private InputBuilder mInputBuilder;

	/**
	 * HTTP stack that installs the shared CookiePersist store on the client before each request,
	 * so cookies set elsewhere are sent too.
	 */
	private static class HDHttpClientStack extends HttpClientStack {
		public HDHttpClientStack(HttpClient client) {
			super(client);
		}

		@Override
		protected void onPrepareRequest(HttpUriRequest request)
				throws IOException {
			super.onPrepareRequest(request);
			// 加载Cookie
			((DefaultHttpClient) mClient).setCookieStore(CookiePersist
					.getInstance().getCookieStore());
		}

		/**
		 * Copies the client's cookies, including any the server just set, back into CookiePersist.
		 */
		public void storeCookieStore() {
			CookiePersist.getInstance().setCookieStore(
					((DefaultHttpClient) mClient).getCookieStore());
		}

		/**
		 * Re-reads the user agent from config so a changed value applies to later requests.
		 */
		public void changeClientParams() {
			if (mClient != null) {
				HttpProtocolParams.setUserAgent(mClient.getParams(), Global
						.getInstance().getConfig().getUserAgent());
			}
		}
	}

	/**
	 * The URL is left empty here; callApi fills mUrl before the request is queued.
	 */
	public AbstractApiRequest(Context context) {
		super(Method.POST, "", null);
		if (context != null) {
			this.mContext = new WeakReference<>(context);
		}
	}

	public AbstractApiRequest(Fragment fragment) {
		super(Method.POST, "", null);
		if (fragment != null) {
			this.mFragment = new WeakReference<>(fragment);
		}
	}

	@Override
	public void callApi(String urlApi, InputBuilder inputBuilder, Class clazz) {
		callApi(urlApi, inputBuilder, clazz, null);
	}

	@Override
	public void callApi(String urlApi, InputBuilder inputBuilder, Class clazz,
			String message) {
		callApi(urlApi, inputBuilder, clazz, message, false);
	}

	@Override
	public void callApi(String urlApi, InputBuilder inputBuilder, Class clazz,
			String message, boolean isSSL) {
		// Stored before queuing because getBody and parseNetworkResponse read them later on
		// Volley's threads.
		mInputBuilder = inputBuilder;
		mClazz = clazz;
		// Parts are joined with no separator, so the base URL and urlApi must fit together as
		// given.
		mUrl = (isSSL ? "https://" : "http://") + getBaseUrl() + urlApi;
		Context context = getContext();
		onPreRequest(context, message);
		// With a lost context onPreRequest has already run but nothing is sent, so neither
		// onPostRequest nor any result callback follows.
		if (context != null) {
			getRequestQueue(context).add(this);
		}
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		String result = null;
		try {
			// Charset comes from the Content-Type header; the fallback below uses the platform
			// default.
			result = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// 注：不应该出现
			result = new String(response.data);
		}
		// The cache headers let Volley's disk cache store the parsed entry.
		return Response.success((T) new Gson().fromJson(result, mClazz),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		try {
			// Extra common params are added only when getExtraCommonParams returns non-null.
			entity = getExtraCommonParams() == null ? mInputBuilder
					.buildEntity() : mInputBuilder
					.buildEntity(getExtraCommonParams());
		} catch (UnsupportedEncodingException e) {
			// 不应该出现以上异常
			e.printStackTrace();
		}
		return entity;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] data = null;
		try {
			HttpEntity entity = getExtraCommonParams() == null ? mInputBuilder
					.buildEntity() : mInputBuilder
					.buildEntity(getExtraCommonParams());
			ByteArrayOutputStream outBody = new ByteArrayOutputStream();
			entity.writeTo(outBody);
			data = outBody.toByteArray();
		} catch (UnsupportedEncodingException e) {
			// 不应该出现以上异常
			e.printStackTrace();
		} catch (IOException e) {
			// 不应该出现以上异常
			e.printStackTrace();
		}
		return data;
	}

	@Override
	protected final void deliverResponse(T response) {
		// Cookies are saved and onPostRequest runs before the liveness check, so both happen even
		// when the page is gone.
		mHttpStack.storeCookieStore();
		onPostRequest(getContext());
		if (!canDeliver()) {
			// Fragment/Activity已经销毁
			return;
		}
		// 业务异常处理
		if (response.getCode() != 0) {
			onFail(new VolleyError(), response, response.getCode(), response
					.getMessage());
		} else {
			onSuccess(response);
		}
	}

	@Override
	public final void deliverError(VolleyError error) {
		mHttpStack.storeCookieStore();
		onPostRequest(getContext());
		if (!canDeliver()) {
			// Fragment/Activity已经销毁
			return;
		}
		// 网络异常处理
		String msg = error.getMessage();
		// NoConnectionError extends NetworkError in Volley, so it must be tested before
		// NetworkError to get its own message; other errors keep getMessage and all get code -1.
		if (error instanceof ServerError) {
			msg = "请求服务器失败";
		} else if (error instanceof NoConnectionError) {
			msg = "目前无法连接上服务器，请检查您的网络";
		} else if (error instanceof NetworkError) {
			msg = "网络发生错误";
		} else if (error instanceof TimeoutError) {
			msg = "网络超时";
		}
		onFail(error, null, -1, msg);
	}

	@Override
	public String getBaseUrl() {
		return Global.getInstance().getConfig().getBaseUrl();
	}

	/**
	 * Hook for subclasses; on the very first call mHttpStack is still null, so that request goes
	 * out without this user agent refresh.
	 */
	protected void onPreRequest(Context context, String message) {
		if (mHttpStack != null) {
			mHttpStack.changeClientParams();
		}
	}

	protected void onPostRequest(Context context) {
	}

	/**
	 * Prefers the stored Context; for a Fragment it uses its Activity, which is null when the
	 * Fragment is detached.
	 */
	private Context getContext() {
		Context context = null;
		if (mContext != null) {
			context = mContext.get();
		} else if (mFragment != null) {
			Fragment fragment = mFragment.get();
			if (fragment != null) {
				context = fragment.getActivity();
			}
		}
		return context;
	}

	/**
	 * Blocks delivery when the Activity is finishing, or the Fragment is collected, detached, has
	 * no view, or its Activity is finishing.
	 */
	private boolean canDeliver() {
		if (mContext != null) {
			Context context = mContext.get();
			if (context == null
					|| (context instanceof Activity && ((Activity) context)
							.isFinishing())) {
				return false;
			}
		}
		if (mFragment != null) {
			Fragment fragment = mFragment.get();
			if (fragment == null || !fragment.isAdded()
					|| fragment.getView() == null || fragment.getActivity() == null
					|| fragment.getActivity().isFinishing()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Not synchronized; the first Context passed decides the network and cache directory, and
	 * later contexts are ignored.
	 */
	private static RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			// 定义HttpClient对象
			mHttpStack = new HDHttpClientStack(NetworkUtil.getApiHttpClient());
			// 通过Context构建Network类
			Network network = new BasicNetwork(context, mHttpStack);
			// 通过Context构造DiskBasedCache类，缓存目录为apicache
			Cache cache = new DiskBasedCache(CacheUtil.getDiskCacheDir(context,
					CACHE_DIR));
			// requestQueue网络请求队列类，单线程分发
			requestQueue = new RequestQueue(cache, network, 1);
			// Starts the dispatcher threads; requests added before this would not be processed.
			requestQueue.start();
		}

		return requestQueue;
	}
}
