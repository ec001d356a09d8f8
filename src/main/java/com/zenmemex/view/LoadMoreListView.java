/*
 * A ListView that listens to its own scroll state and asks a callback for more rows when scrolling
 * stops with the last row showing. A loading flag blocks repeat requests until the caller reports
 * completion.
 */
package com.zenmemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滑到最后一行时调用 loadMore()，加载完由 onLoadComplete() 放开下一次
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMore {
		void loadMore();
	}

	private OnLoadMore onLoadMore;
	/**
	 * Set before loadMore() runs. If onLoadComplete() is never called, no further loads are
	 * requested.
	 */
	private boolean loading;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setLoadMoreListen(OnLoadMore onLoadMore) {
		this.onLoadMore = onLoadMore;
	}

	public void onLoadComplete() {
		loading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checked only when scrolling comes to rest, not on every scroll step. An empty list never
		// triggers a load.
		if (scrollState == SCROLL_STATE_IDLE && !loading && onLoadMore != null
				&& getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			loading = true;
			onLoadMore.loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
