// Stand-in for the afinal library's FinalBitmap: shows a picture (URL or file path) in a view through one shared memory cache.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {
    /**
     * Pictures are kept only in this memory cache, unlike afinal's FinalBitmap, which also keeps a
     * disk cache between runs.
     */
    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /** The url each view waits for, so a recycled row shows only its latest picture. */
    private static final Map<View, String> WAITING = new WeakHashMap<>();
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "FinalBitmap");
        t.setDaemon(true);
        return t;
    });
    private static FinalBitmap instance;
    private final Context context;

    private FinalBitmap(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FinalBitmap create(Context ctx) {
        if (instance == null) instance = new FinalBitmap(ctx);
        return instance;
    }

    /**
     * No loading or failure picture is shown, and a failed load leaves the view as it was, whereas
     * afinal lets such pictures be configured.
     */
    public void display(final View view, final String url) {
        if (view == null || url == null) return;
        WAITING.put(view, url);
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            show(view, cached);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(() -> {
            final Bitmap bmp = load(url);
            if (bmp == null) return;
            CACHE.put(url, bmp);
            main.post(() -> {
                if (url.equals(WAITING.get(view))) show(view, bmp);
            });
        });
    }

    public Bitmap getBitmapFromMemoryCache(String url) {
        return url == null ? null : CACHE.get(url);
    }

    private void show(View view, Bitmap bmp) {
        WAITING.remove(view);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bmp);
        } else {
            view.setBackground(new BitmapDrawable(context.getResources(), bmp));
        }
    }

    private static Bitmap load(String url) {
        if (!url.startsWith("http")) return BitmapFactory.decodeFile(url);
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
