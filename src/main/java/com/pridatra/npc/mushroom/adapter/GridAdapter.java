package com.pridatra.npc.mushroom.adapter;

import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solmelix.baseadapter.JAdapter;
import com.solmelix.bean.CacheView;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.bean.FileBean;

/**
 * Grid of FileBean GIFs loaded from bean.path. A long press shows the share and delete menu,
 * without the publish entry AudioAdapter has.
 */
public class GridAdapter extends JAdapter implements View.OnClickListener,View.OnCreateContextMenuListener{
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
		final FileBean bean=(FileBean)data.get(position);

		// asGif decodes the file as an animated GIF, so a non-GIF source fails to load. SOURCE
		// caches the original bytes on disk.
		Glide.with(activity).load(bean.path).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(cacheview.Image1);
		// onClick does nothing here; the tag serves the context-menu actions.
		cacheview.Image1.setTag(bean);
		cacheview.Image1.setOnClickListener(this);
		cacheview.Image1.setOnCreateContextMenuListener(this);
		return itemView;
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("操作");
		// Each item keeps the pressed image view, whose tag is the row's FileBean.
		menu.add(0, R.id.action_share_qq,0, R.string.share_qqstr).setActionView(v);
		menu.add(0, R.id.action_share_qqzone,0, R.string.share_zonestr).setActionView(v);
		menu.add(0, R.id.action_wechat,0, R.string.share_weixinstr).setActionView(v);
		menu.add(0, R.id.action_wechatmoment,0, R.string.share_weixinmoumentstr).setActionView(v);
		menu.add(0, R.id.action_delete,0, R.string.delete_str).setActionView(v);
	}
}
