/*
 * Binds FileBean items from the inherited data list to grid cells, each showing an image that
 * Glide loads from the bean's imagepath. Each image view carries its FileBean as a tag, and that
 * tag is how both the click handler and the context menu reach the row's item. A tap opens
 * VideoViewActivity with the bean's path under the key "name". A long press builds a menu of
 * publish, four share targets and delete.
 */
package com.pridatra.npc.mushroom.adapter;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.solmelix.baseadapter.JAdapter;
import com.solmelix.bean.CacheView;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.bean.FileBean;
import com.pridatra.npc.mushroom.ui.VideoViewActivity;

public class AudioAdapter extends JAdapter implements View.OnClickListener,View.OnCreateContextMenuListener{
	/**
	 * The holder lives in a field that each getView call overwrites, so it only describes the row
	 * bound most recently.
	 */
	private	CacheView cacheview;

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// a fresh item view is inflated for every row
		ViewGroup itemView = null;
		if (null == itemView) {
			itemView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.grid_view_item,null);
			cacheview = new CacheView();
			cacheview.Image1 = (ImageView) itemView.findViewById(R.id.imageview);
			itemView.setTag(cacheview);
		} else {
			cacheview = (CacheView) itemView.getTag();
		}
		// The cast assumes that data holds FileBean objects; any other element type throws
		// ClassCastException here.
		final FileBean bean=(FileBean)data.get(position);

		// error covers a failed load and fallback covers a null imagepath; in both cases the
		// no_data image is shown.
		Glide.with(activity)
				.load(bean.imagepath)
				.error(R.mipmap.no_data)
				.fallback(R.mipmap.no_data)
				.into(cacheview.Image1);
		// The tag is set again on every bind, so a click always reads the item that is currently
		// shown.
		cacheview.Image1.setTag(bean);
		cacheview.Image1.setOnClickListener(this);
		cacheview.Image1.setOnCreateContextMenuListener(this);
		return itemView;
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.imageview:
			FileBean bean=(FileBean) v.getTag();
			Intent intent=new Intent();
			intent.putExtra("name", bean.path);
			intent.setClass(activity, VideoViewActivity.class);
			activity.startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The header title is a fixed literal rather than a resource. Each item gets the pressed
		// view as its action view, so the selection handler can recover the view and the FileBean
		// tagged on it.
		menu.setHeaderTitle("操作");
		menu.add(0, R.id.action_publish,0, R.string.u_pblish_str).setActionView(v);
		menu.add(0, R.id.action_share_qq,0, R.string.share_qqstr).setActionView(v);
		menu.add(0, R.id.action_share_qqzone,0, R.string.share_zonestr).setActionView(v);
		menu.add(0, R.id.action_wechat,0, R.string.share_weixinstr).setActionView(v);
		menu.add(0, R.id.action_wechatmoment,0, R.string.share_weixinmoumentstr).setActionView(v);
		menu.add(0, R.id.action_delete,0, R.string.delete_str).setActionView(v);
	}
}
