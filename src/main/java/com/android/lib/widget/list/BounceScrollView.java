/*
 * Puts an ObservableScrollView in the bounce container, with no refresh header. A pull from the
 * top is allowed at scroll offset zero, and a pull from the bottom once the content has been
 * scrolled to its end.
 */
package com.android.lib.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class BounceScrollView extends BaseBounceView<ObservableScrollView> {

    public BounceScrollView(Context context) {
        this(context, null);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isReadyForPullFromTop() {
        return getBounceView().getScrollY() == 0;
    }

    @Override
    public boolean isReadyForPullFromBottom() {
        ScrollView sv = getBounceView();
        View scrollViewChild = sv.getChildAt(0);
        if (null != scrollViewChild) {
            // For example, a child 2000 high in an 800-high container is ready once scrollY is
            // 1200 or more.
            return sv.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
        }
        return false;
    }

    @Override
    public ObservableScrollView createBounceView(Context context) {
        return new ObservableScrollView(context);
    }

    @Override
    public IRefreshLayout createBounceHeaderView(Context context) {
        return null;
    }
}
