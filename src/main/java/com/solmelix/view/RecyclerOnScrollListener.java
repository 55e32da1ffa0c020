/*
 * Scroll listener for RecyclerViews with a linear layout manager; it calls onLoadMore while the
 * user scrolls down with the last item showing.
 */
package com.solmelix.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 向下滚动到最后一项时回调onLoadMore
 */
public abstract class RecyclerOnScrollListener extends RecyclerView.OnScrollListener {

	public abstract void onLoadMore();

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		// The cast needs a LinearLayoutManager or a subclass of it.
		LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
		// Only downward scrolls count, and each scroll event while the end is visible calls again,
		// so onLoadMore must ignore repeats.
		if (dy > 0 && manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
			onLoadMore();
		}
	}
}
