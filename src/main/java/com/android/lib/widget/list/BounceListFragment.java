/*
 * Swaps the ListView that ListFragment builds for a BounceListView in the same container slot,
 * then forwards listener and layout setters to it. Every setter except refreshListState
 * dereferences mBounceListView directly, so those setters need onCreateView to have run first.
 */
package com.android.lib.widget.list;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * @说明: 下拉刷新跟额外布局
 */
public class BounceListFragment extends ListFragment {
    /**
     * This must equal the ID that ListFragment's default layout gives its list container, or the
     * lookup in onCreateView returns null.
     */
    private static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;
    private BounceListView mBounceListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout listContainer = ((FrameLayout) root.findViewById(INTERNAL_LIST_CONTAINER_ID));
        ListView listView = ((ListView) listContainer.findViewById(android.R.id.list));
        // The original index is kept so the replacement takes the same place among the container's
        // other children.
        int index = listContainer.indexOfChild(listView);
        listContainer.removeView(listView);
        BounceListView bounceListView = new BounceListView(getActivity());
        this.mBounceListView = bounceListView;
        // ListFragment looks up android.R.id.list when it sets up its list, so the inner bounce
        // view becomes the list it manages.
        bounceListView.getBounceView().setId(android.R.id.list);
        listContainer.addView(bounceListView, index);

        return root;
    }

    public void setOnRefreshListener(BounceListView.OnRefreshListener onRefreshListener) {
        this.mBounceListView.setOnRefreshListener(onRefreshListener);
    }

    public void setOnLoadMoreListener(BounceListView.OnLoadMoreListener onLoadMoreListener) {
        this.mBounceListView.setOnLoadMoreListener(onLoadMoreListener);
    }

    public void setOnEmptyListener(BounceListView.OnEmptyListener onEmptyListener) {
        this.mBounceListView.setOnEmptyListener(onEmptyListener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        this.mBounceListView.setOnScrollListener(onScrollListener);
    }

    public void setListPaddingTop(int paddingTop) {
        // Only top padding is set; left, right and bottom padding are reset to 0.
        this.mBounceListView.setPadding(0, paddingTop, 0, 0);
    }

    public void refreshListState() {
        // This does nothing if called before onCreateView has created the view.
        if (this.mBounceListView != null) {
            this.mBounceListView.refreshState();
        }
    }

    public void setEffectMaxHeight(int padding) {
        this.mBounceListView.setEffectMaxHeight(padding);
    }
}
