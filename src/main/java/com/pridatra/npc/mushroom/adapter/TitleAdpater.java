/*
 * Lists ResTypeBean categories, each name in white, on a red background for the highlighted index
 * and on gray for every other row. Callers pick the highlighted row through setIndex. getView
 * reads that index each time it binds a row, so the change shows on the next bind.
 */
package com.pridatra.npc.mushroom.adapter;

import android.support.v4.content.ContextCompat;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelix.baseadapter.JAdapter;
import com.solmelix.bean.CacheView;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.bean.ResTypeBean;

public class TitleAdpater extends JAdapter implements View.OnClickListener, View.OnCreateContextMenuListener
{
	private CacheView cacheview;
	/**
	 * Index of the highlighted row. It starts at 0, so the first row is highlighted until setIndex
	 * is called.
	 */
	int mP;


	public TitleAdpater()
	{
		super();
	}
	
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		// A new view is inflated and its CacheView stored as the tag. A recycled view reuses the
		// tag instead of looking its children up again.
		if(view == null)
		{
			view = activity.getLayoutInflater().inflate(R.layout.item_emoje_type_ui, null);
			cacheview = new CacheView();
			cacheview.textview1 = (TextView) view.findViewById(R.id.title);
			cacheview.L1 = (LinearLayout) view.findViewById(R.id.l1);
			view.setTag(cacheview);
			
		}
		else
		{
			cacheview = (CacheView) view.getTag();
		}

		// data and activity are inherited from JAdapter, and each element is cast to ResTypeBean.
		final ResTypeBean o = (ResTypeBean) data.get(position);
		cacheview.textview1.setTextColor(ContextCompat.getColor(activity, R.color.white));
		cacheview.textview1.setText(o.name);

		// Both branches set a colour, so a recycled view never keeps the highlight of the row it
		// showed before.
		if(mP == position)
		{
			cacheview.L1.setBackgroundColor(ContextCompat.getColor(activity, R.color.md_red_900));
		}
		else
		{
			cacheview.L1.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorgray));
		}
		return view;
	}

	public void setIndex(int index)
	{
		mP = index;
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{

	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{

			default:
				break;
		}

	}
}
