/*
 * Binds DrawImageBean items to grid_image_item cells by loading each imagepath through
 * FinalBitmap. DrawTextHistoryAdapter uses it as the inner adapter of each history row. The cells
 * have no click handling.
 */
package com.pridatra.npc.mushroom.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmelix.baseadapter.JAdapter;
import com.solmelix.bean.CacheView;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.bean.DrawImageBean;

import net.tsz.afinal.FinalBitmap;

public class DrawimageHistoryAdapter extends JAdapter implements View.OnClickListener{
	private	CacheView cacheview;
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// a fresh item view is inflated for every row
		ViewGroup itemView = null;
		if (null == itemView) {
			itemView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.grid_image_item,null);
			cacheview = new CacheView();
			cacheview.imageOne = (ImageView) itemView.findViewById(R.id.imageview);
			itemView.setTag(cacheview);
		} else {
			cacheview = (CacheView) itemView.getTag();
		}
		// The cast assumes that the list passed through setdata holds DrawImageBean objects.
		final DrawImageBean bean=(DrawImageBean)data.get(position);
		Log.i("aa", bean.imagepath+"==========");
		// The image is shown directly from imagepath, with no fallback image.
		FinalBitmap.create(activity).display(cacheview.imageOne, bean.imagepath);
		return itemView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){

		}
	}
}
