/*
 * Lists the rows of db_table_name_subject whose id matches the value given through setvalue, in a
 * horizontal list. Tapping a row highlights it and hands that row's ContentValues and the current
 * mosaic mark to a registered listener. The inflated view is kept across view recreations, but the
 * query and adapter are rebuilt on every onCreateView. setvalue should therefore run before the
 * view is created.
 */
package com.pridatra.npc.mushroom.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.adapter.MadeEmojeadpter;
import com.pridatra.npc.mushroom.db.SqlHelper;
import com.pridatra.npc.mushroom.util.SoundControl;
import com.pridatra.npc.mushroom.view.HorizontalListView;
import com.pridatra.npc.mushroom.view.OnlickItemFileImage;

import java.util.List;

/**
 * 根据id编号来显示具体的数据
 */
public class MadeEmojeFragment extends Fragment {
    private HorizontalListView hlistview;
    private View FView;
    private MadeEmojeadpter adater;
    private int tabelid;
    private OnlickItemFileImage imageonclick;
    /**
     * Defaults to 1 and is forwarded with every click. setMosicaMask affects only clicks that
     * happen after it is called.
     */
    private int MosicaMark = 1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and looks up the list. Later calls reuse the kept view but
        // still reload the rows.
        if (FView == null) {
            FView = inflater.inflate(R.layout.fragment_made_emoje_ui, container, false);
            hlistview = (HorizontalListView) FView.findViewById(R.id.horizon_listview);
        } else {
            initdata(tabelid);
            return FView;
        }
        initdata(tabelid);

        return FView;
    }

    public void setvalue(int id) {
        this.tabelid = id;

    }

    private void initdata(int id) {
        Log.i("aa", "aa==" + id);
        String sql = "select * from db_table_name_subject where id = '" + id + "'";
        Log.i("aa", sql + "<<<<<<sql");
        Cursor cursor = SqlHelper.getSqlinstance(getActivity()).rawQuery(
                sql, null);
        // Held as a final local so the click listener indexes the same rows the adapter displays.
        final List<ContentValues> PriseCusorr1data = SqlHelper.getinitstanc(getActivity()).PriseCusorr1(
                cursor);
        adater = new MadeEmojeadpter();
        adater.setactivity(getActivity());
        adater.setdata(PriseCusorr1data);
        hlistview.setAdapter(adater);
        adater.notifyDataSetChanged();
        hlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adt, View v, int index, long id) {
                SoundControl.init(getActivity()).play();
                adater.setindex(index);
                adater.notifyDataSetChanged();
                // The listener is optional; without one, a tap only moves the highlight.
                if (imageonclick != null) {
                    imageonclick.onlickitemfileimage(PriseCusorr1data.get(index),MosicaMark);
                }
            }
        });
    }

    /**
     * The kept view is removed from its old parent here so the next onCreateView can return it
     * into a new container. A view that still has a parent cannot be added again.
     */
    @Override
    public void onDestroyView() {
        ((ViewGroup) FView.getParent()).removeView(FView);
        super.onDestroyView();
    }

    public void setonclickitemflieimage(OnlickItemFileImage onclickitem) {
        this.imageonclick = onclickitem;
    }

    public void setMosicaMask(int MosicaMark) {
        this.MosicaMark = MosicaMark;
    }

}
