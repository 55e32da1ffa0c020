/*
 * Shows JCbean names as a list of type tabs and highlights the one at the selected index. Views
 * are recycled here. Each branch therefore sets the container colour, the text colour and the text
 * background, so a reused row never keeps the look of the selected row. The index starts at 0, so
 * the first row is highlighted until setIndex is called with another value.
 */
package com.pridatra.npc.mushroom.adapter;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmelix.baseadapter.JAdapter;
import com.solmelix.bean.CacheView;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.db.JCbean;

public class EmojeTypeAdpter extends JAdapter{
    private	CacheView cacheView;
    private int index;
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.item_emoje_type_ui, null);
            cacheView = new CacheView();
            cacheView.textview1 = (TextView) convertView.findViewById(R.id.title);
            cacheView.L1=(LinearLayout) convertView.findViewById(R.id.l1);
            convertView.setTag(cacheView);
        } else {
            cacheView = (CacheView) convertView.getTag();
        }
        if (index==position) {
            // Both branches use the same colorAccent container colour; only the text colour and
            // the check background mark the selected row.
            cacheView.L1.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
            cacheView.textview1.setTextColor(ContextCompat.getColor(activity, R.color.woman_face_color));
            cacheView.textview1.setBackgroundResource(R.mipmap.icon_check_bg);
        }else {
            cacheView.L1.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
            cacheView.textview1.setTextColor(ContextCompat.getColor(activity, R.color.white));
            cacheView.textview1.setBackground(null);
        }
        // The cast assumes that data holds JCbean objects.
        final JCbean mBean = (JCbean) data.get(position);
        cacheView.textview1.setText(mBean.name);
        return convertView;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
