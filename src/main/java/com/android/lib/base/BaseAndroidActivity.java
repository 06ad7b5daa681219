package com.android.lib.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;

import java.util.ArrayList;

/**
 * Base of the library's screens: an action bar that is always there, results handed to
 * onActivityResultImpl, and a progress dialog.
 */
public class BaseAndroidActivity extends FragmentActivity {
    private ActionBar mActionBar;
    private ProgressDialog mProgressDialog;

    /**
     * Created on first call and kept for the activity's life, so callers never get null.
     */
    public ActionBar getSupportActionBar() {
        if (mActionBar == null) {
            mActionBar = new ActionBar(this);
        }
        return mActionBar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Subclasses override onActivityResultImpl rather than this method; it runs after the
        // superclass has handled the result.
        onActivityResultImpl(requestCode, resultCode, data);
    }

    protected void onActivityResultImpl(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Photos picked for this screen (see PhotoProxy); subclasses take them here.
     */
    public void onGetPhotoData(int requestCode, ArrayList<String> paths) {
    }

    /**
     * One dialog per activity, reused; later calls only replace the message. It can't be cancelled
     * by the user, so every show needs a dismissProgressDialog.
     */
    public void showProgesssDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
