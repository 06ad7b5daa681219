/*
 * Keeps one process-wide Apache CookieStore that the HTTP stack reads and writes, and mirrors it
 * to and from the WebView CookieManager under the configured base URL. getCookieStore fills the
 * store from CookieManager when it is empty. syncCookieToCookieManager pushes each cookie out with
 * its domain and path. clearCookies empties both sides and drops the store so the next read
 * reloads it.
 */
package com.android.lib.network;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.lib.base.Global;

import java.util.Iterator;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Cookie持久化
 * 
 */
public class CookiePersist {
	/**
	 * Created lazily without locking; callers are expected to reach it from one thread first.
	 */
	private static CookiePersist sCookiePersist;
	// Cookie
	private CookieStore mCookieStore;

	public static CookiePersist getInstance() {
		if (sCookiePersist == null) {
			sCookiePersist = new CookiePersist();
		}
		return sCookiePersist;
	}

	private CookiePersist() {
	}

	/**
	 * <p>
	 * Description: 数据存储
	 * </p>
	 * 
	 * @param cookieStore
	 */
	public synchronized void setCookieStore(CookieStore cookieStore) {
		this.mCookieStore = cookieStore;
	}

	/**
	 * <p>
	 * Description: 数据加载
	 * </p>
	 */
	public synchronized CookieStore getCookieStore() {
		// After clearCookies this reloads from the now empty CookieManager, giving an empty store.
		if (mCookieStore == null) {
			syncCookieFromCookieManager();
		}
		return mCookieStore;
	}

	/**
	 * <p>
	 * Description: 保存Cookie到系统Cookie
	 * </p>
	 */
	public void syncCookieToCookieManager() {
		// createInstance must run before CookieSyncManager.getInstance below, which fails
		// otherwise.
		CookieSyncManager.createInstance(Global.getInstance().getContext());
		CookieManager cookieManager = CookieManager.getInstance();

		if (mCookieStore != null) {
			List<Cookie> list = mCookieStore.getCookies();
			Iterator<Cookie> itr = list.iterator();
			Cookie sc;
			while (itr.hasNext()) {
				sc = itr.next();

				// 每个Cookie连同domain和path一起写入系统Cookie
				String cookieToAdd = String.format(
						"%s=%s; domain=%s; path=%s", sc.getName(),
						sc.getValue(), sc.getDomain(), sc.getPath());
				// Every cookie is set under the base URL, whatever its own domain; that domain
				// only appears inside the cookie string.
				cookieManager.setCookie(
						Global.getInstance().getConfig().getBaseUrl(),
						cookieToAdd);
			}

			// Flushes the CookieManager changes to storage.
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * <p>
	 * Description: 从系统Cookie读取
	 * </p>
	 * 
	 */
	public void syncCookieFromCookieManager() {
		CookieSyncManager.createInstance(Global.getInstance().getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager
				.getCookie(Global.getInstance().getConfig().getBaseUrl());

		BasicCookieStore cookieStore = new BasicCookieStore();
		if (cookie != null && cookie.length() > 0) {
			// For a header string "a=1; b=x=y" this yields cookies a with value 1 and b with value
			// x=y.
			String[] entries = cookie.split(";");
			BasicClientCookie sc;
			for (int i = 0; i < entries.length; i++) {
				// Only the first "=" splits name from value, so a value may contain "="; an entry
				// with no "=" is dropped.
				String[] keyValue = entries[i].split("=", 2);
				if (keyValue.length >= 2) {
					String name = keyValue[0].trim();
					String value = keyValue[1].trim();
					sc = new BasicClientCookie(name, value);
					// The CookieManager string carries no attributes, so each cookie gets the
					// configured base domain and path "/".
					sc.setDomain(Global.getInstance().getConfig().getBaseDomain());
					sc.setPath("/");
					cookieStore.addCookie(sc);
				}
			}
		}
		setCookieStore(cookieStore);
	}

	/**
	 * <p>
	 * Description: 删除存储Cookie
	 * </p>
	 */
	public void clearCookies() {
		// Does nothing when no store is loaded, leaving the system cookies in place.
		if (mCookieStore != null) {
			mCookieStore.clear();
			CookieSyncManager.createInstance(Global.getInstance().getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
			mCookieStore = null;
		}
	}

	/**
	 * Returns the value of the first cookie whose name matches the configured id cookie name, or
	 * "" when there is no store or no match.
	 */
	public String getIdCookieValue() {
		if (mCookieStore != null) {
			List<Cookie> list = mCookieStore.getCookies();
			Iterator<Cookie> itr = list.iterator();
			Cookie sc;
			while (itr.hasNext()) {
				sc = itr.next();
				if (sc.getName().equals(
						Global.getInstance().getConfig().getCookieNameId())) {
					return sc.getValue();
				}
			}
		}
		return "";
	}
}
