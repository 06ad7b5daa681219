/*
 * Volley GET request whose result is the raw response body, with the HTTP cache headers parsed so
 * the queue can store the body in its cache. deliverResponse hands the bytes to the listener, and
 * a WriteException thrown by that listener, for example from getFile, is passed on to the error
 * listener as a VolleyError. FileLoader sets the downloading flag before queuing the request, and
 * the flag is cleared once the response is parsed or delivered.
 */
package com.android.lib.cache;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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
		mIsDownloading = false;
		return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		try {
			mListener.onResponse(response);
		} catch (WriteException e) {
			deliverError(new VolleyError(e.getCause()));
		}
		// Cleared even when delivery ended in an error.
		mIsDownloading = false;
	}
	
	/**
	 * Thrown by getFile when the data cannot be written; a listener's throw reaches the error
	 * listener instead.
	 */
	public static class WriteException extends RuntimeException {
		public WriteException(IOException cause) {
			super(cause);
		}
	}
	
	/**
	 * Creates the directory if needed and writes the data only when the file does not exist yet.
	 * A failed write leaves no file behind and throws WriteException.
	 */
	public static File getFile(byte[] data, String dir, String fileName){
		File file = null;
		FileOutputStream fos = null;
		try {
			file = new File(dir);
			// The result of mkdirs is not checked; if the directory still does not exist, opening
			// the file below throws FileNotFoundException, which becomes a WriteException.
			if (!file.exists()) {
				file.mkdirs();
			}
			
			file = new File(dir, fileName);
		
		    // An existing file is returned as it is, without comparing its contents to data.
		    if(file.exists()) return file;
			
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.close();
			// Setting fos to null marks a completed write, so the finally block keeps the file.
			fos = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new WriteException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new WriteException(e);
		} finally {
			// fos is non-null here only when write or close threw after the file was opened.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				file.delete();
			}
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
