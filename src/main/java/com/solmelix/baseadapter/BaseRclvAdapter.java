/*
 * Base RecyclerView adapter that forwards holder creation, binding and view type to three abstract
 * methods and takes its item count from a list the caller sets. It also stores a load-more flag
 * for callers to read; the flag adds no rows.
 */
package com.solmelix.baseadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView适配器基类: 子类创建并绑定内容项, 是否还能加载更多由调用者设置
 */
public abstract class BaseRclvAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	protected LayoutInflater mInflater;
	protected List<T> mList;
	/**
	 * Only stored and returned here; getItemCount ignores it.
	 */
	private boolean canLoadMore;

	public BaseRclvAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the list by reference and does not notify; the caller must call notifyDataSetChanged
	 * or similar after setting or changing it.
	 */
	public void setList(List<T> list) {
		mList = list;
	}

	public List<T> getmList() {
		return mList;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
	}

	public boolean isCanLoadMore() {
		return canLoadMore;
	}

	/**
	 * Subclasses create holders for each view type they return from getContentItemType.
	 */
	public abstract RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType);

	/**
	 * Positions are list indices, since no header or footer rows are added.
	 */
	public abstract void onBindContentItemView(RecyclerView.ViewHolder holder, int position);

	public abstract int getContentItemType(int position);

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return onCreateContentItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		onBindContentItemView(holder, position);
	}

	@Override
	public int getItemViewType(int position) {
		return getContentItemType(position);
	}

	@Override
	public int getItemCount() {
		// A null list shows no items, so the adapter can be attached before data arrives.
		return mList == null ? 0 : mList.size();
	}
}
