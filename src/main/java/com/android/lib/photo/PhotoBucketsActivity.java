/*
 * Lists the image buckets and starts multi-selection in the one the user picks. onCreate lays out
 * the bucket UI from the global module and then starts a background task; the task reads the
 * buckets and hands them to that UI on the main thread. onItemClick starts
 * PhotoMultiSelectActivity with the bucket id plus every extra this activity received. An OK
 * result's path list is passed back to this activity's caller, and the activity then finishes.
 */
package com.android.lib.photo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.lib.base.BaseAndroidActivity;
import com.android.lib.base.Global;

import java.util.ArrayList;

/**
 * 照片类型Activity
 * 
 */
public class PhotoBucketsActivity extends BaseAndroidActivity {
	private IPhotoModule.IPhotoBucket mPhotoBucket;

	public PhotoBucketsActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assigned before the task starts because onPostExecute calls into it.
		mPhotoBucket = Global.getInstance().getPhotoModule().createPhotoBucket();
		mPhotoBucket.setContentView(this);
		mPhotoBucket.setupActionBar(getSupportActionBar());

		new QueryBucketsAsyncTask(this).execute();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
    	// The adapter's items must be MediaStoreBucket instances, or this cast throws.
    	MediaStoreHelper.MediaStoreBucket bucket = (MediaStoreHelper.MediaStoreBucket)parent.getAdapter().getItem(position);
		if(bucket != null){
			Intent intent = new Intent(this, PhotoMultiSelectActivity.class);
			intent.putExtra(PhotoMultiSelectActivity.EXTRA_BUCKET_ID, bucket.bucketId);

			Intent currIntent = getIntent();
			if(currIntent != null){
				Bundle bundle = currIntent.getExtras();
				if(bundle != null){
					// Forwarding the extras carries the caller's existing selection and max count
					// through to the multi-select screen.
					intent.putExtras(bundle);
				}
			}

			// The request code must match the case in onActivityResultImpl.
			startActivityForResult(intent, PhotoProxy.REQUEST_MULTI_PHOTOS);
		}
	}

	/**
	 * Non-static so that onPostExecute can reach mPhotoBucket; it therefore holds a reference to
	 * the activity.
	 */
	public class QueryBucketsAsyncTask extends AsyncTask<String, String, ArrayList<MediaStoreHelper.MediaStoreBucket>> {
		private Context context;
		public QueryBucketsAsyncTask(Context context){
			this.context = context;
		}

		@Override
		protected ArrayList<MediaStoreHelper.MediaStoreBucket> doInBackground(String... params) {
			Cursor c = MediaStoreHelper.openPhotosCursor(context, MediaStoreHelper.MEDIA_STORE_CONTENT_URI);
			// Stays null when the query yields no cursor, and that null is what onGetBucket
			// receives.
			ArrayList<MediaStoreHelper.MediaStoreBucket> buckets = null;

			if (c != null) {
				buckets = MediaStoreHelper.getBuckets(c);
				// Closed here because the list now holds everything needed from the cursor.
				c.close();
			}

			return buckets;
		}

		@Override
		protected void onPostExecute(ArrayList<MediaStoreHelper.MediaStoreBucket> result) {
			super.onPostExecute(result);
			mPhotoBucket.onGetBucket(result);
		}

	}

	@Override
	protected void onActivityResultImpl(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case PhotoProxy.REQUEST_MULTI_PHOTOS:
			if(resultCode == RESULT_OK){
				// Relays the selected paths unchanged, under the same key the caller reads.
				ArrayList<String> ps = data.getStringArrayListExtra(PhotoMultiSelectActivity.EXTRA_PHTOT_LIST);
				Intent intent = new Intent();
				intent.putStringArrayListExtra(PhotoMultiSelectActivity.EXTRA_PHTOT_LIST, ps);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}
}
