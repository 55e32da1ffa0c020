/*
 * A ViewPager that neither intercepts nor handles touches, so swiping never changes the page; only
 * setCurrentItem calls in code do.
 */
package com.pridatra.npc.mushroom.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动的 ViewPager，只由左边的分类列表切换页面
 */
public class MyViewpage extends ViewPager {

    public MyViewpage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
