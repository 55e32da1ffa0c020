package com.pridatra.npc.mushroom.util;

import android.graphics.Bitmap;

import com.solmelix.uitl.Constants;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Makes animated GIFs of composed frames.
 */
public class GifMakeUtil {

    /**
     * Writes the frames as an endlessly looping GIF, name + ".gif" in the app folder
     * (Constants.DIR_PATH), and returns its path. delay is each frame's time in tenths of a
     * second. The canvas takes the first frame's size.
     */
    public static String createGif(String name, List<Bitmap> frames, int delay) throws IOException {
        File file = new File(Constants.DIR_PATH, name + ".gif");
        file.getParentFile().mkdirs();
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            GifEncoder encoder = new GifEncoder(out, frames.get(0).getWidth(), frames.get(0).getHeight(), 0);
            ImageOptions options = new ImageOptions().setDelay(delay * 100L, TimeUnit.MILLISECONDS);
            for (Bitmap frame : frames) {
                int w = frame.getWidth();
                int[] pixels = new int[w * frame.getHeight()];
                frame.getPixels(pixels, 0, w, 0, 0, w, frame.getHeight());
                encoder.addImage(pixels, w, options);
            }
            encoder.finishEncoding();
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
