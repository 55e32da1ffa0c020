/*
 * Builds every adapter item at once into one horizontal LinearLayout inside the scroll view, and
 * never reuses views. setAdapter registers a data observer, so any change in the adapter rebuilds
 * the whole row through fill(). Each child gets its own click handler, which passes its position
 * to the stored item listener.
 */
package com.pridatra.npc.mushroom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：适配器的每一项排成一行，可横向滚动。
 * 数据变化时整行重建；点击回调的 parent 参数为 null。
 */
public class HorizontalListView extends HorizontalScrollView {
    private LinearLayout layout;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener listener;
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layout = new LinearLayout(context);
        addView(layout);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fill();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 滚动到第 position 项，超出范围时不动
     */
    public void setSelection(int position) {
        View child = layout.getChildAt(position);
        if (child != null) {
            smoothScrollTo(child.getLeft(), 0);
        }
    }

    private void fill() {
        layout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The position is copied into a final local so that each click handler keeps its own
            // index.
            final int position = i;
            // Passing a null convertView makes the adapter build a fresh view for every item.
            View child = adapter.getView(i, null, layout);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener is read at click time, so setOnItemClickListener works
                        // whether it is called before or after setAdapter.
                        listener.onItemClick(null, v, position, adapter.getItemId(position));
                    }
                }
            });
            layout.addView(child);
        }
    }
}
