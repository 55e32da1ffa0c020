/*
 * Gives every RecyclerView item the same pixel margin on all four sides, set once through the
 * constructor.
 */
package com.pridatra.npc.mushroom.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView 每一项四周留空：左右 leftRight，上下 topBottom（像素）
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int leftRight;
    private int topBottom;

    public SpacesItemDecoration(int leftRight, int topBottom) {
        this.leftRight = leftRight;
        this.topBottom = topBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each add their own margin, so the gap between two rows is twice
        // topBottom, e.g. 8 gives 16 px.
        outRect.set(leftRight, topBottom, leftRight, topBottom);
    }
}
