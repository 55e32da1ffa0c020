package com.pridatra.npc.mushroom.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes frame image files into an H.264 MP4 on a worker thread. Both listeners are called on
 * the main thread, so ones set right after start() still hear every frame and the end.
 */
public class VideoCapture {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static OnFinishListener finishListener;
    private static OnOpenCvCoreOneTimeLinstenr frameListener;

    public static void setFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    public static void setFinishListener(OnOpenCvCoreOneTimeLinstenr listener) {
        frameListener = listener;
    }

    /**
     * One video frame a path, in order, at fps frames a second. The end is reported even when
     * encoding failed.
     */
    public static void start(final File file, final double fps, List<String> paths) {
        final List<String> frames = new ArrayList<String>(paths);
        new Thread() {
            @Override
            public void run() {
                try {
                    SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, (int) fps);
                    for (String path : frames) {
                        encoder.encodeNativeFrame(toPicture(BitmapFactory.decodeFile(path)));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (frameListener != null) {
                                    frameListener.onOpenCvCoreOneTimeLinstenr();
                                }
                            }
                        });
                    }
                    encoder.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finishListener != null) {
                            finishListener.OnFinish();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * jcodec's RGB picture keeps each sample as value - 128. Sides are cut to even numbers, as
     * the encoder's YUV 4:2:0 needs.
     */
    private static Picture toPicture(Bitmap bitmap) {
        int w = bitmap.getWidth() & ~1;
        int h = bitmap.getHeight() & ~1;
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        bitmap.recycle();
        Picture picture = Picture.create(w, h, ColorSpace.RGB);
        byte[] rgb = picture.getPlaneData(0);
        for (int i = 0; i < argb.length; i++) {
            rgb[3 * i] = (byte) (((argb[i] >> 16) & 0xff) - 128);
            rgb[3 * i + 1] = (byte) (((argb[i] >> 8) & 0xff) - 128);
            rgb[3 * i + 2] = (byte) ((argb[i] & 0xff) - 128);
        }
        return picture;
    }
}
