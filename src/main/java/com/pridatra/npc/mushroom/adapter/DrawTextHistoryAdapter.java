/*
 * Each row stands for one FileBean group and has two parts. A header shows the group's filename,
 * reformatted with dashes. A nested CustomGridView shows the group's drawImageBeenlist through its
 * own DrawimageHistoryAdapter. The upview and downview lines are hidden on the first and last
 * rows.
 */
package com.pridatra.npc.mushroom.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelix.baseadapter.JAdapter;
import com.solmelix.bean.CacheView;
import com.solmelix.view.CustomGridView;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.bean.FileBean;

public class DrawTextHistoryAdapter extends JAdapter implements View.OnClickListener{
	private	CacheView cacheview;

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// a fresh item view is inflated for every row
		ViewGroup itemView = null;
		if (null == itemView) {
			itemView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.item_data_ui,null);
			cacheview = new CacheView();
			cacheview.cusgridview1 = (CustomGridView) itemView.findViewById(R.id.gridview);
			cacheview.M_time1=(TextView)itemView.findViewById(R.id.timeView);
			cacheview.viewUp=itemView.findViewById(R.id.upview);
			cacheview.viewDown=itemView.findViewById(R.id.downview);
			itemView.setTag(cacheview);
		} else {
			cacheview = (CacheView) itemView.getTag();
		}
		final FileBean bean=(FileBean)data.get(position);
		// A new inner adapter is built on every bind. Its activity and data are set before it is
		// attached, because its getView reads both.
		final DrawimageHistoryAdapter mAdapter = new DrawimageHistoryAdapter();
		mAdapter.setactivity(activity);
		mAdapter.setdata(bean.drawImageBeenlist);
		cacheview.cusgridview1.setAdapter(mAdapter);
		// The raw filename is set first, so it stays visible if the dash insertion below throws.
		cacheview.M_time1.setText(bean.filename);
		if (!TextUtils.isEmpty(bean.filename)){
			// show the date name as yyyy-MM-dd
			try {
				// For "abcdefgh", inserting at 4 gives "abcd-efgh", and then inserting at index 7
				// (counted after the first dash) gives "abcd-ef-gh". A name of 4 or 5 characters
				// makes the second insert throw; the exception is caught and the raw name stays.
				StringBuilder sbuilder=new StringBuilder(bean.filename);
				sbuilder.insert(4, "-");
				sbuilder.insert(7, "-");
				String newString=sbuilder.toString();
				cacheview.M_time1.setText(newString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Views are inflated fresh for each row, so the lines only ever need hiding, never
		// restoring. A list with a single row hides both.
		if (position==0){
			cacheview.viewUp.setVisibility(View.GONE);
		}
		if (data.size()-1==position){
			cacheview.viewDown.setVisibility(View.GONE);
		}
		return itemView;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		default:
			break;
		}
	}
}
