/*
 * Shows each ContentValues entry in data as a button labelled with its "Name" value. The row at
 * index gets inverted colours: a colorgray background with white text, while the other rows have a
 * white background with gray text. The index starts at 0.
 */
package com.pridatra.npc.mushroom.adapter;

import android.content.ContentValues;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solmelix.baseadapter.JAdapter;
import com.solmelix.bean.CacheView;
import com.pridatra.npc.mushroom.R;

public class MuenAdapter extends JAdapter{
    private	CacheView cacheView;
    private int index;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.muen_item_ui, null);
            cacheView = new CacheView();
            cacheView.but1 = (Button) convertView.findViewById(R.id.bt_1);
            convertView.setTag(cacheView);
        } else {
            cacheView = (CacheView) convertView.getTag();
        }
        // Both branches set the background and the text colour, so a recycled button always
        // matches its current position.
        if (index==position) {
            cacheView.but1.setBackgroundColor(ContextCompat.getColor(activity,R.color.colorgray));
            cacheView.but1.setTextColor(ContextCompat.getColor(activity,R.color.white));
        }else {
            cacheView.but1.setBackgroundColor(ContextCompat.getColor(activity,R.color.white));
            cacheView.but1.setTextColor(ContextCompat.getColor(activity,R.color.colorgray));
        }
        try {
            // getAsString returns null when "Name" is missing. A non-ContentValues element throws
            // ClassCastException, which is caught below, so the button keeps its earlier text.
            String  name=((ContentValues) data.get(position)).getAsString("Name");
            cacheView.but1.setText(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void setindex(int index) {
        this.index = index;
    }
}
