/*
 * Decodes an image file shrunk by a power of two, so that its longer side is at most 800 pixels.
 */
package com.pridatra.npc.mushroom.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
    private static final int MAX_SIDE = 800;

    /**
     * 按 2 的倍数缩小读取图片，长边不超过 MAX_SIDE；文件读不出时返回 null
     */
    public static Bitmap getImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // For example, 3000x2000 gives 3000, then 1500, then 750, which is 800 or less, so
        // inSampleSize ends at 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
