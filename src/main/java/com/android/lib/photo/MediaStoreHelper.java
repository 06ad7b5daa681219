/*
 * Queries the device's external image store and groups its rows into buckets, keeping one entry
 * per bucket id. The first row seen for a bucket supplies that bucket's name and thumbnail URI.
 */
package com.android.lib.photo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashSet;

public class MediaStoreHelper {
	public static final Uri MEDIA_STORE_CONTENT_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	/**
	 * Columns read by the multi-select loader; openPhotosCursor passes a null projection and gets
	 * all columns instead.
	 */
	public static final String[] PHOTOS_PROJECTION = new String[]{
		MediaStore.Images.Media._ID, MediaStore.Images.Media.MINI_THUMB_MAGIC,
		MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
		MediaStore.Images.Media.BUCKET_ID
	};

	/**
	 * Newest first, so the first row getBuckets sees for each bucket is its most recently added
	 * image.
	 */
	public static final String PHOTOS_ORDER_BY = MediaStore.Images.Media.DATE_ADDED + " desc";

	public static Cursor openPhotosCursor(Context context, Uri uri) {
		return context.getContentResolver().query(uri, null, null, null, PHOTOS_ORDER_BY);
	}

	/**
	 * Iterates with moveToNext from the cursor's current position, so the cursor must sit before
	 * its first row. Example: rows with bucket ids 7, 3, 7 give two buckets, 7 then 3, and bucket
	 * 7 takes its thumbnail from the first row. A row that throws is logged and skipped.
	 */
	public static ArrayList<MediaStoreBucket> getBuckets(Cursor cursor) {
		ArrayList<MediaStoreBucket> buckets = new ArrayList<MediaStoreBucket>();
		HashSet<Long> distinctBucketIds = new HashSet<Long>();

		int columnIndexBucketId = cursor.getColumnIndex("bucket_id");
		int columnIndexBucketName = cursor.getColumnIndex("bucket_display_name");
		while (cursor.moveToNext()) {
			try {
				Long bucketId = cursor.getLong(columnIndexBucketId);
				// add returns false for an id already seen, which drops later rows of the same
				// bucket.
				if (distinctBucketIds.add(bucketId)) {
					MediaStoreBucket bucket = new MediaStoreBucket();
					bucket.bucketId = bucketId;
					bucket.bucketName = cursor.getString(columnIndexBucketName);
					bucket.thumbnail = Uri.withAppendedPath(MEDIA_STORE_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))));
					buckets.add(bucket);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return buckets;
	}

	public static class MediaStoreBucket {
		public String bucketName;
		public Long bucketId;
		public String count;
		public Uri thumbnail;
	}
}
