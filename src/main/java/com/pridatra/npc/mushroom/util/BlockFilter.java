/*
 * Pixelates a bitmap by filling each 10x10 block with its average colour, writing into a new
 * ARGB_8888 bitmap and leaving the input unchanged.
 */
package com.pridatra.npc.mushroom.util;

import android.graphics.Bitmap;

public class BlockFilter {
    private static final int BLOCK = 10;

    /**
     * 马赛克：把图片分成 BLOCK x BLOCK 的方块（右边和下边的可能更小），每块填上块内的平均颜色，返回新图
     */
    public static Bitmap changeToBlock(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int by = 0; by < h; by += BLOCK) {
            for (int bx = 0; bx < w; bx += BLOCK) {
                int ex = Math.min(bx + BLOCK, w), ey = Math.min(by + BLOCK, h);
                // One running total per 8-bit channel of the packed int: k 0 is the lowest byte
                // (blue) and k 3 the highest (alpha), so alpha is averaged as well.
                long[] sum = new long[4];
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        for (int k = 0; k < 4; k++) {
                            sum[k] += (px[y * w + x] >>> (k * 8)) & 0xff;
                        }
                    }
                }
                // n counts the pixels actually in the block. With an image 25 wide, the last
                // column of blocks is 5 wide, so n there is 5*10 = 50.
                int n = (ex - bx) * (ey - by), avg = 0;
                for (int k = 0; k < 4; k++) {
                    avg |= (int) (sum[k] / n) << (k * 8);
                }
                for (int y = by; y < ey; y++) {
                    for (int x = bx; x < ex; x++) {
                        px[y * w + x] = avg;
                    }
                }
            }
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }
}
