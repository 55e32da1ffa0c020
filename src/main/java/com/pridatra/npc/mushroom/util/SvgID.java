package com.pridatra.npc.mushroom.util;

import com.pridatra.npc.mushroom.R;

/**
 * Tracing entries, index for index with R.array.animes: the outline (raw SVG) and the reference
 * picture shown behind it.
 */
public class SvgID {
    public static int[] txt_paths = {R.raw.draw_svg_1, R.raw.draw_svg_2, R.raw.draw_svg_3,
            R.raw.draw_svg_4, R.raw.draw_svg_5};
    public static int[] image_paths = {R.mipmap.draw_pic_1, R.mipmap.draw_pic_2, R.mipmap.draw_pic_3,
            R.mipmap.draw_pic_4, R.mipmap.draw_pic_5};
}
