// Stand-in for the ae.threef OCR library's OcrTask: reads the text of an image file with Debian's tesseract (eng).
package ae.threef.ocr.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class OcrTask {
    private final OcrTaskListener listener;
    private final String imagePath;

    public OcrTask(Context context, OcrTaskListener listener, String imagePath) {
        this.listener = listener;
        this.imagePath = imagePath;
    }

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        Thread t = new Thread(() -> {
            final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap == null) {
                main.post(() -> listener.onOcrFailed("cannot read image " + imagePath));
                return;
            }
            main.post(() -> listener.onImageLoaded(bitmap));
            try {
                // psm 6: one block of text, so a single written digit is read too, and a blank picture reads as
                // nothing (psm 7 reads "_" there).
                Process p = new ProcessBuilder("tesseract", imagePath, "stdout", "-l", "eng", "--psm", "6").start();
                final String text = read(p.getInputStream()).trim();
                final String err = read(p.getErrorStream());
                if (p.waitFor() != 0) {
                    main.post(() -> listener.onOcrFailed(err.trim()));
                } else {
                    main.post(() -> listener.onOcrFinished(text));
                }
            } catch (final Exception e) {
                main.post(() -> listener.onOcrFailed(String.valueOf(e.getMessage())));
            }
        }, "OcrTask");
        t.setDaemon(true);
        t.start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }

    public interface OcrTaskListener {
        void onImageLoaded(Bitmap bitmap);

        void onOcrFinished(String result);

        void onOcrFailed(String errorDescription);
    }
}
