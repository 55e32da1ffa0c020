/*
 * Collects picker options through chained setters and launches MultiImageSelectorActivity for a
 * result, passing camera display, maximum count and mode as extras. The defaults are camera shown,
 * up to 9 images and multi-select.
 */
package com.pridatra.npc.mushroom.ui.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

/**
 * 图片选择入口：create().showCamera().count().single()/modeTwo().start(activity, requestCode)，
 * onActivityResult 里用 EXTRA_RESULT 取选中图片路径的 ArrayList
 */
public class MultiImageSelector {
    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_SELECT_COUNT = "max_select_count";
    static final String EXTRA_SELECT_MODE = "select_count_mode";
    static final int MODE_MULTI = 0;
    static final int MODE_SINGLE = 1;
    static final int MODE_TWO = 2;// 正好两张

    private boolean showCamera = true;
    private int count = 9;
    private int mode = MODE_MULTI;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    /**
     * single and modeTwo set the same mode field, so whichever is called last wins.
     */
    public MultiImageSelector single() {
        mode = MODE_SINGLE;
        return this;
    }

    public MultiImageSelector modeTwo() {
        mode = MODE_TWO;
        return this;
    }

    /**
     * The options are copied into the intent at this call, so changing the builder afterwards does
     * not affect the screen already started.
     */
    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MultiImageSelectorActivity.class)
                .putExtra(EXTRA_SHOW_CAMERA, showCamera)
                .putExtra(EXTRA_SELECT_COUNT, count)
                .putExtra(EXTRA_SELECT_MODE, mode), requestCode);
    }
}
