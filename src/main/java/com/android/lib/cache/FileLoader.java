/*
 * Fetches a URL's bytes through one Volley request queue shared by every instance, answering from
 * that queue's cache when it holds an entry and otherwise sending a network request. Each get call
 * builds a FileRequest from the listeners given to the constructor, then either hands the cached
 * data straight to that request or marks it as downloading and adds it to the queue.
 */
package com.android.lib.cache;

import android.content.Context;
import android.view.View;

import com.android.lib.utils.CacheUtil;
import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

public class FileLoader {

	/**
	 * Created by the first constructor call only; the Context passed to later instances is
	 * ignored.
	 */
	private static RequestQueue mRequestQueue;
	Response.Listener<byte[]> mListener;
	Response.ErrorListener mErrorListener;
	
	FileRequest mRequest;
	
	Object tag;
	
	public static class ViewBgResponseListener implements Response.Listener<byte[]> {

        public View view;

        public ViewBgResponseListener(View view) {
            this.view = view;
        }

        @Override
        public void onResponse(byte[] response) {}
	}
	
	public FileLoader(Context context, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
		if (mRequestQueue == null){
			mRequestQueue = CacheUtil.newRequestQueue(context);
		}
		mListener = listener;
		mErrorListener = errorListener;
	}
	
	/**
	 * Returns false when the data came from the cache and the listener has already run on the
	 * calling thread, or true when a network fetch was queued. Each call replaces the request
	 * returned by getRequest.
	 */
	public boolean get(String url) {
		boolean isDownloading = true;
		
		mRequest = new FileRequest(url, mListener, mErrorListener);
		Cache.Entry entry = mRequestQueue.getCache().get(mRequest.getCacheKey());
		
		if (entry != null) {
			byte[] data = entry.data;
			mRequest.deliverResponse(data);
			isDownloading = false;
		}else {
			mRequest.setIsDownloading(true);
			mRequestQueue.add(mRequest);
		}
		return isDownloading;
	}
	
	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	public Object getTag() {
		return tag;
	}
	
	public FileRequest getRequest() {
		return mRequest;
	}
}
