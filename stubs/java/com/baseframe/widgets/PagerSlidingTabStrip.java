// Stand-in for the baseframe library's PagerSlidingTabStrip: the served com.astuetz PagerSlidingTabStrip under this name.
package com.baseframe.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {
    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
