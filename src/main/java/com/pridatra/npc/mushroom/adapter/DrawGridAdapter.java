/*
 * Binds DrawImageBean items to grid cells and loads each imagepath into an ImageView through
 * afinal's FinalBitmap. Tapping any image plays the click sound and opens
 * DrawTextImageHistoryActivity for a result. The click does not record which item was tapped, so
 * every cell opens the same screen.
 */
package com.pridatra.npc.mushroom.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmelix.baseadapter.JAdapter;
import com.solmelix.bean.CacheView;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.bean.DrawImageBean;
import com.pridatra.npc.mushroom.ui.DrawTextImageHistoryActivity;
import com.pridatra.npc.mushroom.util.SoundControl;

import net.tsz.afinal.FinalBitmap;

public class DrawGridAdapter extends JAdapter implements View.OnClickListener{
	private	CacheView cacheview;
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// a fresh item view is inflated for every row
		ViewGroup itemView = null;
		if (null == itemView) {
			itemView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.item_draw_ui,null);
			cacheview = new CacheView();
			cacheview.imageOne = (ImageView) itemView.findViewById(R.id.imageview);
			itemView.setTag(cacheview);
		} else {
			cacheview = (CacheView) itemView.getTag();
		}
		// The cast assumes that data holds DrawImageBean objects.
		final DrawImageBean bean=(DrawImageBean) data.get(position);
		Log.i("aa", bean.imagepath+"==========");
		// A FinalBitmap instance is obtained from the activity on every bind and shows the image
		// at imagepath in this row's view.
		FinalBitmap.create(activity).display(cacheview.imageOne, bean.imagepath);
		cacheview.imageOne.setOnClickListener(this);
		return itemView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.imageview:
				SoundControl.init(activity).play();
				Intent intent=new Intent();
				intent.setClass(activity,DrawTextImageHistoryActivity.class);
				// Request code 1 makes the result come back to the hosting activity's
				// onActivityResult under that code.
				activity.startActivityForResult(intent,1);
				break;
		}
	}
}
