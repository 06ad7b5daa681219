/*
 * Wraps a ListView in the bounce container and adds pull-to-refresh, a load-more footer and an
 * empty-view footer, all driven by the single mState field. Pull and touch-up callbacks from the
 * base class move the state through PULL_TO_REFRESH and RELEASE_TO_REFRESH into REFRESHING. The
 * list's own scroll callbacks move it from RESET into LOADMORE. Two refresh layouts come from the
 * same global factory: one sits inside the list header and the other is the container's bounce
 * header, and their labels are kept in step. The host calls refreshState() after its data changes,
 * which ends a refresh or load-more and adds or removes the empty footer.
 */
package com.android.lib.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.lib.base.Global;

public class BounceListView extends BaseBounceView<ListView> implements
        AbsListView.OnScrollListener {

    /**
     * Caller's scroll listener. This view registers itself on the ListView and forwards each event
     * here.
     */
    private AbsListView.OnScrollListener mOnScrollListener;
    /**
     * Refresh layout placed inside the list header. It stays null when the global factory is
     * missing or returns none.
     */
    private IRefreshLayout mRefreshLayout;

    /**
     * Empty footer that is currently attached, or null. This lets refreshState add it only once
     * and remove it once data appears.
     */
    private View mEmptyView;

    /**
     * Last scroll state reported by the list, so onScroll can tell a touch or fling scroll from a
     * plain layout pass.
     */
    private int mCurrentScrollState;

    public static abstract class OnEmptyListener {
        public abstract View onGetEmptyView();

        public void onEmptyViewAdded(View emptyView) {
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnEmptyListener mOnEmptyListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private OnRefreshListener mOnRefreshListener;

    /**
     * Main view of the load-more footer. It is visible only while the state is LOADMORE.
     */
    private View mMoreView;

    private State mState = State.RESET;

    /**
     * Records the state and runs that state's side effects every time, so setting the same state
     * twice repeats them; for example, LOADMORE calls onLoadMore again.
     */
    private void setState(State state) {
        mState = state;
        switch (state) {
        case PULL_TO_REFRESH:
            if (mRefreshLayout != null) {
                setRefreshLabel(mRefreshLayout.getPullLabelText(getContext()));
            }
            break;
        case RELEASE_TO_REFRESH:
            if (mRefreshLayout != null) {
                setRefreshLabel(mRefreshLayout.getReleaseLabelText(getContext()));
            }
            break;
        case REFRESHING:
            if (mRefreshLayout != null) {
                setRefreshLabel(mRefreshLayout.getRefreshingLabelText(getContext()));

                onRefreshing();
            }
            break;
        case RESET:
            onReset();
            break;
        case LOADMORE:
            setMoreViewVisible(true);
            mOnLoadMoreListener.onLoadMore();
            break;
        }
    }

    /**
     * Writes the same text to the list-header layout and to the container's header, so whichever
     * of them is visible shows the current stage.
     */
    private void setRefreshLabel(String label) {
        // Refresh State Text
        IRefreshLayout original = getBounceHeaderView();

        // Update both refresh layouts
        mRefreshLayout.setRefreshingLabel(label);
        original.setRefreshingLabel(label);
    }

    /**
     * Hides the in-list refresh layout and the load-more footer. After this, only the container's
     * header can show on the next pull.
     */
    private void onReset() {
        if (mRefreshLayout != null) {
            mRefreshLayout.resetRefreshing();
            mRefreshLayout.setVisibility(View.GONE);
        }
        setMoreViewVisible(false);
    }

    /**
     * Shows the in-list layout, which scrolls with the rows, and starts its animation before
     * telling the listener. The container's header was already hidden in onTouchActionUp.
     */
    private void onRefreshing() {
        mRefreshLayout.setVisibility(View.VISIBLE);
        mRefreshLayout.refreshing();

        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    private State getState() {
        return mState;
    }

    private boolean isLoadMore() {
        return getState() == State.LOADMORE;
    }

    private boolean isRefreshing() {
        return getState() == State.REFRESHING;
    }

    public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BounceListView(Context context) {
        this(context, null);
    }

    @Override
    public ListView createBounceView(Context context) {
        ListView lv = new ListView(context);
        // Because this view takes the ListView's only scroll listener slot, outside code must use
        // setOnScrollListener below to get scroll events.
        lv.setOnScrollListener(this);

        RLLayoutFactory rlf = Global.getInstance().getRLLayoutFactory();
        if (rlf != null) {
            mRefreshLayout = rlf.createRefreshView(context);
            if (mRefreshLayout != null) {
                FrameLayout header = new FrameLayout(context);
                mRefreshLayout.setVisibility(View.GONE);
                header.addView(mRefreshLayout.getView(), LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);

                // The header is added as non-selectable. It also counts in getHeaderViewsCount,
                // which refreshState subtracts.
                lv.addHeaderView(header, null, false);
            }

            ILoadMoreLayout loadMoreLayout = rlf.createLoadMoreView(context);
            if (loadMoreLayout != null) {
                View footer = loadMoreLayout.getView(context, lv);
                mMoreView = loadMoreLayout.getMainView();

                // The footer is added as non-selectable and is subtracted from the row count in
                // refreshState.
                lv.addFooterView(footer, null, false);
            }
        }

        return lv;
    }

    @Override
    public IRefreshLayout createBounceHeaderView(Context context) {
        RLLayoutFactory rlf = Global.getInstance().getRLLayoutFactory();
        // A second, separate refresh layout from the same factory, used as the container's bounce
        // header.
        return rlf != null ? rlf.createRefreshView(context) : null;
    }

    /**
     * Refresh starts only if the finger lifts past the threshold and a refresh listener exists; a
     * running load-more or refresh is left alone, and every other state goes back to RESET.
     */
    @Override
    protected void onTouchActionUp() {
        super.onTouchActionUp();

        if (getState() == State.RELEASE_TO_REFRESH && mOnRefreshListener != null) {
            // INVISIBLE rather than GONE keeps the header's space, while the in-list layout takes
            // over showing progress.
            getBounceHeaderView().setVisibility(View.INVISIBLE);
            setState(State.REFRESHING);
        } else if (getState() != State.LOADMORE && getState() != State.REFRESHING) {
            setState(State.RESET);
        }
    }

    @Override
    protected void onPullStateChanged(int itemDimension, int scrollValue) {
        super.onPullStateChanged(itemDimension, scrollValue);

        // For example, with itemDimension 120, a scrollValue of -80 gives 80 ≤ 120, so the state
        // becomes PULL_TO_REFRESH. A scrollValue of -150 then gives 150 > 120, so the state
        // becomes RELEASE_TO_REFRESH. RELEASE is reached only from PULL.
        if (mState != State.PULL_TO_REFRESH && itemDimension >= Math.abs(scrollValue)) {
            setState(State.PULL_TO_REFRESH);
        } else if (mState == State.PULL_TO_REFRESH && itemDimension < Math.abs(scrollValue)) {
            setState(State.RELEASE_TO_REFRESH);
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        getBounceView().setAdapter(adapter);
    }

    private void setMoreViewVisible(boolean visible) {
        if (mMoreView != null) {
            mMoreView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
        if (listener == null) {
            setMoreViewVisible(false);
        }
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        mOnRefreshListener = onRefreshListener;
        // Without a refresh listener, the container header is GONE, so a pull shows no indicator.
        getBounceHeaderView().setVisibility(
                onRefreshListener == null ? View.GONE : View.VISIBLE);
    }

    public void setOnEmptyListener(OnEmptyListener onEmptyListener) {
        mOnEmptyListener = onEmptyListener;
    }

    public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    public void refreshState() {
        if (mOnRefreshListener != null) {
            onRefreshComplete();
        }
        if (mOnLoadMoreListener != null) {
            onLoadMoreComplete();
        }

        ListView lv = getBounceView();
        // The adapter count includes header and footer rows. For example, 8 rows minus 1 header
        // minus 2 footers (load-more and empty) gives 5 real items, so the empty footer is
        // removed.
        int dataCount = lv.getAdapter().getCount() - lv.getHeaderViewsCount()
                - lv.getFooterViewsCount();
        if (mOnEmptyListener != null) {
            if (dataCount == 0) {
                if (mEmptyView == null) {
                    mEmptyView = mOnEmptyListener.onGetEmptyView();
                    // Once added, the empty view is itself a footer. It is therefore already
                    // subtracted on the next call, and dataCount stays 0 while the list is empty.
                    lv.addFooterView(mEmptyView, null, false);
                    mOnEmptyListener.onEmptyViewAdded(mEmptyView);
                }
            } else {
                if (mEmptyView != null) {
                    lv.removeFooterView(mEmptyView);
                    mEmptyView = null;
                }
            }
        }
    }

    @Override
    public boolean isReadyForPullFromTop() {
        return isFirstItemVisible();
    }

    @Override
    public boolean isReadyForPullFromBottom() {
        return isLastItemVisible();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
        mCurrentScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if (mOnLoadMoreListener != null) {
            // This is true once the last visible row reaches the end. For example, first 10 plus 6
            // visible gives 16, which is ≥ a total of 16.
            boolean loadMore = totalItemCount > 0
                    && (firstVisibleItem + visibleItemCount >= totalItemCount - 0);

            // Requiring a non-idle scroll and the RESET state means only user scrolling starts a
            // load, and only one load runs until refreshState resets the state.
            if (mCurrentScrollState != SCROLL_STATE_IDLE
                    && mOnLoadMoreListener != null
                    && loadMore && getState() == State.RESET) {
                setState(State.LOADMORE);
            }
        }
    }

    /**
     * Shows the success label, then waits 500 ms before resetting, so the label stays readable.
     */
    private final void onRefreshComplete() {
        if (isRefreshing()) {
            setRefreshLabel(mRefreshLayout.getRefreshingSuccessLabelText(getContext()));

            postDelayed(new Runnable() {

                @Override
                public void run() {
                    getBounceHeaderView().setVisibility(View.VISIBLE);
                    setState(State.RESET);

                    // Resetting hides the in-list layout. The container is therefore first offset
                    // by that layout's height, and smoothScroll is given the same height, so the
                    // content does not jump when the row vanishes.
                    scrollTo(0, -mRefreshLayout.getView().getHeight());
                    smoothScroll(mRefreshLayout.getView().getHeight());
                }
            }, 500);
        }
    }

    private final void onLoadMoreComplete() {
        if (isLoadMore()) {
            setState(State.RESET);
        }
    }

    private boolean isFirstItemVisible() {
        final ListView lv = getBounceView();
        lv.getAdapter();

        // Position 1 is accepted as well, because position 0 may be the refresh header row.
        if (lv.getFirstVisiblePosition() <= 1) {
            final View firstVisibleChild = lv.getChildAt(0);
            if (firstVisibleChild != null) {
                return (firstVisibleChild.getTop() + getPaddingTop() >= lv.getTop());
            }
        }

        return false;
    }

    private boolean isLastItemVisible() {
        final ListView lv = getBounceView();
        lv.getAdapter();

        final int lastItemPosition = lv.getCount() - 1;
        final int lastVisiblePosition = lv.getLastVisiblePosition();

        // The second-to-last position is accepted too, because the last position may be the
        // load-more footer.
        if (lastVisiblePosition >= lastItemPosition - 1) {
            // Converts the adapter position into a child index. For example, last visible 29 with
            // first visible 20 gives child 9.
            final int childIndex = lastVisiblePosition - lv.getFirstVisiblePosition();
            final View lastVisibleChild = lv.getChildAt(childIndex);
            if (lastVisibleChild != null) {
                return (lastVisibleChild.getBottom() + getPaddingTop() <= lv.getBottom());
            }
        }

        return false;
    }

    enum State {
        PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, LOADMORE, RESET;
    }
}
