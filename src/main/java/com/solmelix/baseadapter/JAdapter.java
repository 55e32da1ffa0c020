/*
 * Base ListView adapter holding an activity and a raw list; subclasses supply getView.
 */
package com.solmelix.baseadapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类, 子类只需实现getView
 */
public abstract class JAdapter extends BaseAdapter {

	public Activity activity;
	public List data;

	public void setactivity(Activity activity) {
		this.activity = activity;
	}

	public void setdata(List data) {
		this.data = data;
	}

	public List getdata() {
		return data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero items.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Assumes data is set and position is within range.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when items move.
		return position;
	}
}
