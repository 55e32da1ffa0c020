// Stand-in for the afinal library's FinalHttp: GET as text or into a file over HttpURLConnection, off the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
    /** The answer's body as a String is handed to onSuccess. */
    public <T> void get(String url, AjaxCallBack<T> callBack) {
        run(url, null, callBack);
    }

    /** The answer's body is written to target; the File is handed to onSuccess. */
    public void download(String url, String target, AjaxCallBack<File> callBack) {
        // The file is always written from its start, whereas afinal's FinalHttp also offers
        // downloads that resume a partial file.
        run(url, new File(target), callBack);
    }

    @SuppressWarnings("unchecked")
    private <T> void run(final String url, final File target, final AjaxCallBack<T> cb) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(cb::onStart);
        Thread t = new Thread(() -> {
            HttpURLConnection c = null;
            try {
                c = (HttpURLConnection) new URL(new java.net.URI(url).toASCIIString()).openConnection();
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                final int code = c.getResponseCode();
                if (code >= 300) {
                    final String msg = code + " " + c.getResponseMessage();
                    main.post(() -> cb.onFailure(new IOException(msg), code, msg));
                    return;
                }
                final long count = c.getContentLengthLong();
                OutputStream out;
                if (target != null) {
                    File dir = target.getParentFile();
                    if (dir != null) dir.mkdirs();
                    out = new FileOutputStream(target);
                } else {
                    out = new ByteArrayOutputStream();
                }
                long current = 0;
                try (InputStream in = c.getInputStream()) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        current += n;
                        if (target != null) {
                            final long now = current;
                            // One onLoading comes for each read of up to 8192 bytes, and only for
                            // downloads; in afinal, progress comes only when the callback turns it
                            // on, at a set rate.
                            main.post(() -> cb.onLoading(count, now));
                        }
                    }
                } finally {
                    out.close();
                }
                final Object result = target != null ? target : ((ByteArrayOutputStream) out).toString("UTF-8");
                main.post(() -> cb.onSuccess((T) result));
            } catch (final Exception e) {
                main.post(() -> cb.onFailure(e, 0, String.valueOf(e)));
            } finally {
                if (c != null) c.disconnect();
            }
        }, "FinalHttp");
        t.setDaemon(true);
        t.start();
    }
}
