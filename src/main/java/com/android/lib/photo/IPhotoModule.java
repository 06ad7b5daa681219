/*
 * Defines the pluggable UI hooks behind the photo screens. The factory methods each return a
 * handler for one screen: bucket list, multi-select, crop or proxy dialog. The activities shown
 * here fetch their handler from the global module in onCreate, call setContentView and then
 * setupActionBar, and only after that feed it data.
 */
package com.android.lib.photo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;

import java.util.ArrayList;

public interface IPhotoModule {
    public IPhotoProxy createPhotoProxyUI();

    public IPhotoMultiSelect createPhotoMultiSelect();
	
    public IPhotoCrop createIPhotoCrop();

	public IPhotoBucket createPhotoBucket();
	
    public interface Common{
        public void setContentView(Activity activity);

        public void setupActionBar(ActionBar actionBar);
    }

	public interface IPhotoBucket extends Common{
		/**
		 * Receives the bucket list built off the main thread; the list is null when the photo
		 * query returned no cursor.
		 */
		public void onGetBucket(ArrayList<MediaStoreHelper.MediaStoreBucket> list);
	}

    public interface IPhotoMultiSelect extends Common{
        /**
         * The second argument is the number of slots left, which is the maximum minus imgCount.
         */
        public void showTips(int imgCount, int maxCount);

        /**
         * Forwarded unchanged from the activity's loader callback; the cursor holds the
         * PHOTOS_PROJECTION columns.
         */
        public void onLoadFinished(Loader<Cursor> loader, Cursor data);

        public void onLoaderReset(Loader<Cursor> loader);
     }

    public interface IPhotoProxy {
        public Dialog createDialog(PhotoProxy proxy, Context context, int themeResId);
    }

    public interface IPhotoCrop{
        public int getImageCropLayoutResid();
    }
}
