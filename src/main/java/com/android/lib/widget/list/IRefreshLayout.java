/*
 * Contract for the refresh indicator. It covers its view and visibility, label setters and
 * lookups, the refreshing and reset animation states, and pull progress passed to onPull as a
 * scale.
 */
package com.android.lib.widget.list;

import android.content.Context;
import android.view.View;

public interface IRefreshLayout {

    public View getView();

    public void setVisibility(int visible);

    public void setPullLabel(CharSequence pullLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setSuccessLabel(CharSequence successLabel);

    public void refreshing();

    public void resetRefreshing();

    public void onPull(float scaleOfLayout);

    public String getPullLabelText(Context context);

    public String getRefreshingLabelText(Context context);

    public String getReleaseLabelText(Context context);

    public String getRefreshingSuccessLabelText(Context context);
}
