/*
 * Keeps at most one loading ProgressDialog in a static field: showLoading dismisses any earlier
 * one before showing a new one, and dimiss closes and forgets it.
 */
package com.pridatra.npc.mushroom.ui.multi_image_selector.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.pridatra.npc.mushroom.R;

/**
 * 加载中对话框，同一时间只显示一个
 */
public class DialogUtil {
    private static ProgressDialog dialog;

    public static void showLoading(Context context) {
        dimiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.data_loading));
        dialog.show();
    }

    public static void dimiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
