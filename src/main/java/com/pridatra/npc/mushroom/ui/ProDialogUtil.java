/*
 * A dialog whose only content is a horizontal progress bar; each setProgess call adds to the bar's
 * current value.
 */
package com.pridatra.npc.mushroom.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 制作表情时的进度框，setProgess(step) 让进度条前进 step（满 100）
 */
public class ProDialogUtil extends Dialog {
    private ProgressBar bar;

    public ProDialogUtil(Context context, int theme) {
        super(context, theme);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Converts 24 dp to pixels, so a density of 2 gives 48 px.
        int p = (int) (24 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(p, p, p, p);
        setContentView(bar);
    }

    public void setProgess(int step) {
        bar.incrementProgressBy(step);
    }
}
