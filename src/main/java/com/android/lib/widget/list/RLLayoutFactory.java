package com.android.lib.widget.list;

import android.content.Context;

/**
 * Supplies the refresh and load-more layouts; either create method may return null to leave that
 * part out.
 */
public interface RLLayoutFactory {
    /**
     * @return the refresh layout.
     */
    public IRefreshLayout createRefreshView(Context context);

    /**
     * @return the load more layout.
     */
    public ILoadMoreLayout createLoadMoreView(Context context);
}
