/*
 * Lets the user pick up to a limited number of images, optionally from one bucket, and returns
 * their paths. onCreate takes the multi-select UI from the global module and seeds the selection
 * and the limit from the launching extras. It then shows the count and starts a cursor loader
 * whose results and resets go to that UI. addPath toggles a path and refreshes the count, and
 * containsPath reports whether a path is selected. The done menu item returns the list with
 * RESULT_OK, but only when the list is not empty.
 */
package com.android.lib.photo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.android.lib.base.BaseAndroidActivity;
import com.android.lib.base.Global;
import com.android.lib.utils.CommonUtil;

import java.util.ArrayList;

/**
 * 图片多选界面
 * 
 */
public class PhotoMultiSelectActivity extends BaseAndroidActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	private IPhotoModule.IPhotoMultiSelect mPhotoMultiSelect;
	public static final String EXTRA_BUCKET_ID = "bucket_id";
	/**
	 * Default limit, replaced by EXTRA_PHOTO_MAX_NUMBER when that extra is supplied.
	 */
	public static final int MAX_PHOTOS_NUM = 9;
	public static final String EXTRA_PHTOT_LIST = "photo_lists";
	public static final String EXTRA_PHOTO_MAX_NUMBER = "photo_max_number";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPhotoMultiSelect = Global.getInstance().getPhotoModule().createPhotoMultiSelect();
		mPhotoMultiSelect.setContentView(this);
		mPhotoMultiSelect.setupActionBar(getSupportActionBar());

		getSupportActionBar().setTitle("上传图片");

		// Cleared first so that the selection holds only the paths passed in.
		mPaths.clear();
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				ArrayList<String> ps = bundle.getStringArrayList(EXTRA_PHTOT_LIST);
				if(ps!=null){
					mPaths.addAll(ps);
				}
				// -1 marks the extra as absent; any other value, including 0, replaces the
				// default.
				int maxPhotosNum = bundle.getInt(EXTRA_PHOTO_MAX_NUMBER, -1);
				if(maxPhotosNum != -1){
					mMaxPhotosNum = maxPhotosNum;
				}
			}
		}

		// Example: with 2 paths preselected and the default limit of 9, the UI is told 2 selected
		// and 7 remaining.
		mPhotoMultiSelect.showTips(mPaths.size(),mMaxPhotosNum-mPaths.size());

		// Loader id 0; onCreateLoader builds its cursor, and the two callbacks below forward the
		// result.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	private ArrayList<String> mPaths = new ArrayList<String>();

	private int mMaxPhotosNum = MAX_PHOTOS_NUM;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg) {
		Intent intent = getIntent();
    	Long bucketid = null;
		if(intent!= null){
		   // getLongExtra returns -1 when the key is missing, so inside this branch bucketid is
		   // never null.
		   bucketid = intent.getLongExtra(EXTRA_BUCKET_ID, -1);
		}

		String selection = null;
    	String[] selectionArgs = null;
    	// With no intent or no bucket id, selection stays null and the query returns all external
    	// images.
    	if(bucketid != null && bucketid != -1){
    		selection = "bucket_id=?";
    		// The id is bound as a selection argument instead of being written into the selection
    		// string.
    		selectionArgs = new String[]{String.valueOf(bucketid)};
    	}

		return new CursorLoader(this,MediaStoreHelper.MEDIA_STORE_CONTENT_URI, 
								MediaStoreHelper.PHOTOS_PROJECTION,selection, selectionArgs, 
								MediaStoreHelper.PHOTOS_ORDER_BY);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mPhotoMultiSelect.onLoadFinished(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mPhotoMultiSelect.onLoaderReset(loader);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.add("完成");
		menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// An empty selection only shows a toast, and the screen stays open.
				if(mPaths.size() == 0){
					CommonUtil.showToast(PhotoMultiSelectActivity.this, "请选择图片");
				}else{
					Intent intent = new Intent();
					intent.putStringArrayListExtra(EXTRA_PHTOT_LIST, mPaths);
					setResult(RESULT_OK,intent);
					finish();
				}
				return true;
			}
		});
		MenuItemCompat.setShowAsAction(menuItem,
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	public enum AddPathResult{
		OVER, HAS, NONE
	}

	/**
	 * Toggles one path. It returns HAS when the path was selected and is now removed, and NONE
	 * when the path is added. It returns OVER when the limit is already reached, and then nothing
	 * changes. Example: with a limit of 9 and 9 selected, a new path gives OVER and a toast, while
	 * an already selected path still gives HAS. The tips are refreshed in all three cases.
	 */
	public AddPathResult addPath(String path){
		AddPathResult result;
		if(mPaths.contains(path)){
			mPaths.remove(path);
			result = AddPathResult.HAS;
		}else{
			if(mPaths.size() < mMaxPhotosNum){
				mPaths.add(path);
				result = AddPathResult.NONE;
			}else{
				CommonUtil.showToast(this, "最多可选择" + mMaxPhotosNum + "张图片");
				result = AddPathResult.OVER;
			}
		}
		mPhotoMultiSelect.showTips(mPaths.size(),mMaxPhotosNum-mPaths.size());
		return result;
	}

	public boolean containsPath(String path){
		return mPaths != null ? mPaths.contains(path) : false;
	}
}
