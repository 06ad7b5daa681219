package com.android.lib.cache;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileRequest extends Request<byte[]> {
	private final Response.Listener<byte[]> mListener;
	private boolean mIsDownloading;
	
	public FileRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		mListener = listener;
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		byte[] data = response.data;
		// Cleared here on the worker thread and again after delivery, so isDownloading turns false
		// before the listener runs.
		mIsDownloading = false;
		return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		mListener.onResponse(response);
		mIsDownloading = false;
	}
	
	/**
	 * Creates the directory if needed and writes the data only when the file does not exist yet.
	 */
	public static File getFile(byte[] data, String dir, String fileName){
		File file = null;
		try {
			file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
			
			file = new File(dir, fileName);
		
		    // An existing file is returned unchanged, so stale contents are never overwritten by
		    // new data.
		    if(file.exists()) return file;
			
			// On an IO failure the stream is not closed and the partly written file is still
			// returned.
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
	
	public Response.Listener<byte[]> getResponseListener() {
		return mListener;
	}
	
	public boolean isDownloading() {
		return mIsDownloading;
	}
	
	public void setIsDownloading(boolean isDownloading) {
		mIsDownloading = isDownloading;
	}
}
