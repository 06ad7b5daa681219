/*
 * Stand-in for the appcompat-v7 ActionBar (the library's screens are support-v4 FragmentActivities, which have none):
 * the one member the library calls, setTitle, shows the title in the activity's own window title / action bar.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * Concrete here, unlike appcompat's abstract ActionBar.
 */
public class ActionBar {
    private final Activity mActivity;

    public ActionBar(Activity activity) {
        mActivity = activity;
    }

    public void setTitle(CharSequence title) {
        mActivity.setTitle(title);
    }
}
