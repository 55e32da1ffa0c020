/*
 * Shows one image per row. The path is built from a single JCbean prefix plus a one-based number,
 * so the entries in data are not read, only their positions. The row at index gets a colorgray
 * background and every other row gets white. setBean has to be called before rows are drawn.
 */
package com.pridatra.npc.mushroom.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solmelix.baseadapter.JAdapter;
import com.solmelix.bean.CacheView;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.db.JCbean;

public class MadeEmojeadpter extends JAdapter{
    private	CacheView cacheView;
    private int index;
    JCbean mBean;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.made_emoje_item_ui, null);
            cacheView = new CacheView();
            cacheView.imageOne = (ImageView) convertView.findViewById(R.id.imageView1);
            cacheView.L1=(LinearLayout) convertView.findViewById(R.id.l1);
            convertView.setTag(cacheView);
        } else {
            cacheView = (CacheView) convertView.getTag();
        }
        // Because the view may be recycled, both colours are set explicitly on every bind.
        if (index==position) {
            cacheView.L1.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorgray));
        }else {
            cacheView.L1.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        }
        try {
            // With prefix P, position 0 loads "P1" and position 2 loads "P3".
            String  path=mBean.master_path_tag+(position+1);
            // DiskCacheStrategy.SOURCE caches the loaded source data on disk.
            Glide.with(activity).load(path).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(cacheView.imageOne);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void setindex(int index) {
        this.index = index;
    }

    public void setBean(JCbean mBean) {
        this.mBean = mBean;
    }
}
