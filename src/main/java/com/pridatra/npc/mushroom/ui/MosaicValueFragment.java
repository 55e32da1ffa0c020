/*
 * Inflates list_ui once and returns that same view from every onCreateView. onDestroyView detaches
 * it so it can be attached again later. A click listener can be stored through
 * setonclickitemflieimage.
 */
package com.pridatra.npc.mushroom.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.adapter.MadeEmojeadpter;
import com.pridatra.npc.mushroom.view.HorizontalListView;
import com.pridatra.npc.mushroom.view.OnlickItemFileImage;

/**
 * 马赛克碎片
 */
public class MosaicValueFragment extends Fragment {
    private HorizontalListView hlistview;
    private View FView;
    private MadeEmojeadpter adater;
    private OnlickItemFileImage imageonclick;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (FView == null) {
            FView = inflater.inflate(R.layout.list_ui, container, false);
            return FView;
        } else {
            return FView;
        }
    }

    /**
     * Removing the kept view from its current parent lets the next onCreateView add it to a new
     * container without the framework rejecting a view that already has a parent.
     */
    @Override
    public void onDestroyView() {
        ((ViewGroup) FView.getParent()).removeView(FView);
        super.onDestroyView();
    }

    public void setonclickitemflieimage(OnlickItemFileImage onclickitem) {
        this.imageonclick = onclickitem;
    }

}
