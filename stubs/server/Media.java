// Stands in for the backend's media hosts' files: template frames, GIF previews, stickers, MP4 videos and AAC music, drawn from plain shapes.
package stubs.server;

import com.alibaba.fastjson.JSONObject;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Draws the media files that BackendServer hands out from plain shapes, colouring each by its
 * key's hash. frame draws one of three images for a frame: a template's body with transparent face
 * holes at that frame's points, a face mask, or a master frame with drawn faces under the body.
 * preview and png turn these into a GIF or a PNG. picture draws a 128 px sticker, and mp4 encodes
 * a moving square to H.264 through a temp file. m4a repeats one fixed ADTS frame enough times for
 * the asked seconds, then wraps the result in MP4.
 */
final class Media {
    static final int SIZE = 240;

    static Color color(String key, float brightness) {
        return Color.getHSBColor((float) ((key.hashCode() & 0x7fffffff) * 0.618034 % 1), 0.5f, brightness);
    }

    /** Smooth edges, or hard ones that keep a GIF's colours few (and its encoding quick). */
    static Graphics2D pen(BufferedImage img, boolean smooth) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, smooth ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        return g;
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The face centre of frame n: one pair serves every frame, else pair n - 1. */
    static int[] point(String points, int n) {
        String[] all = points.split("-");
        String[] xy = all[all.length == 1 ? 0 : n - 1].split(",");
        return new int[]{Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim())};
    }

    /** Hole size (w, h) of a template's faces; the face masks are 12 px larger so they cover it. */
    static int[] hole(JSONObject tpl) {
        return "2".equals(tpl.getString("faceType")) ? new int[]{60, 72} : new int[]{80, 96};
    }

    /** Frame n of a template: body (with transparent holes), face, face2 (masks) or master (body with stand-in faces). */
    static BufferedImage frame(JSONObject tpl, String part, int n, boolean smooth) {
        int[] h = hole(tpl);
        if (part.startsWith("face")) {
            BufferedImage mask = new BufferedImage(h[0] + 12, h[1] + 12, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = pen(mask, smooth);
            g.setColor(part.equals("face") ? new Color(0xF2C9A0) : new Color(0xE0A070));
            if (part.equals("face")) g.fillOval(0, 0, h[0] + 12, h[1] + 12);
            else g.fillRoundRect(0, 0, h[0] + 12, h[1] + 12, 30, 30);
            g.dispose();
            return mask;
        }
        String[] faces = tpl.getString("points_v2") == null ? new String[]{tpl.getString("points")}
                : new String[]{tpl.getString("points"), tpl.getString("points_v2")};
        BufferedImage body = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = pen(body, smooth);
        g.setColor(color(tpl.getString("id"), 0.95f));
        g.fillRect(0, 0, SIZE, SIZE);
        int frames = Integer.parseInt(tpl.getString("end_id"));
        double swing = Math.sin(2 * Math.PI * n / frames);
        for (String points : faces) {
            int[] c = point(points, n);
            g.setColor(color(tpl.getString("id"), 0.6f));
            g.fillRoundRect(c[0] - h[0] / 2, c[1] + h[1] / 2, h[0], SIZE - c[1] - h[1] / 2 + 20, 30, 30);
            g.setStroke(new BasicStroke(10, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            int ay = c[1] + h[1] / 2 + 20;
            g.drawLine(c[0] - h[0] / 2, ay, c[0] - h[0], ay - (int) (40 * swing));
            g.drawLine(c[0] + h[0] / 2, ay, c[0] + h[0], ay + (int) (40 * swing));
            g.setColor(color(tpl.getString("id"), 0.35f));
            g.fillOval(c[0] - h[0] / 2 - 6, c[1] - h[1] / 2 - 6, h[0] + 12, h[1] + 12);
        }
        g.setComposite(AlphaComposite.Clear);
        for (String points : faces) {
            int[] c = point(points, n);
            g.fillOval(c[0] - h[0] / 2, c[1] - h[1] / 2, h[0], h[1]);
        }
        g.dispose();
        if (!part.equals("master")) return body;
        BufferedImage master = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
        g = pen(master, smooth);
        for (String points : faces) {
            int[] c = point(points, n);
            g.setColor(new Color(0xF2C9A0));
            g.fillOval(c[0] - h[0] / 2, c[1] - h[1] / 2, h[0], h[1]);
            g.setColor(Color.DARK_GRAY);
            g.fillOval(c[0] - h[0] / 5 - 4, c[1] - 10, 8, 8);
            g.fillOval(c[0] + h[0] / 5 - 4, c[1] - 10, 8, 8);
            g.drawArc(c[0] - h[0] / 5, c[1] + 4, h[0] * 2 / 5, h[1] / 6, 180, 180);
        }
        g.drawImage(body, 0, 0, null);
        g.dispose();
        return master;
    }

    /** An animated GIF of the template's master frames, or its first frame as a still PNG. */
    static byte[] preview(JSONObject tpl, boolean gif) throws IOException {
        if (!gif) return png(frame(tpl, "master", 1, true));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder enc = new GifEncoder(out, SIZE, SIZE, 0);
        ImageOptions opt = new ImageOptions().setDelay(150, TimeUnit.MILLISECONDS);
        for (int n = 1; n <= Integer.parseInt(tpl.getString("end_id")); n++) {
            BufferedImage f = frame(tpl, "master", n, false);
            enc.addImage(f.getRGB(0, 0, SIZE, SIZE, null, 0, SIZE), SIZE, opt);
        }
        enc.finishEncoding();
        return out.toByteArray();
    }

    /** A 128 px sticker or cover: a smile, heart, star or block, as the path names it, else by its hash. */
    static byte[] picture(String path) throws IOException {
        int shape = (path.hashCode() & 0x7fffffff) % 4;
        String[] names = {"smile", "heart", "star", "block"};
        for (int i = 0; i < 4; i++) if (path.contains(names[i])) shape = i;
        BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = pen(img, true);
        g.setColor(color(path, 0.9f));
        switch (shape) {
            case 0:
                g.fillOval(8, 8, 112, 112);
                g.setColor(Color.DARK_GRAY);
                g.fillOval(38, 42, 14, 14);
                g.fillOval(76, 42, 14, 14);
                g.setStroke(new BasicStroke(6));
                g.drawArc(36, 56, 56, 40, 200, 140);
                break;
            case 1:
                g.fillOval(14, 20, 54, 54);
                g.fillOval(60, 20, 54, 54);
                g.fillPolygon(new int[]{18, 110, 64}, new int[]{60, 60, 116}, 3);
                break;
            case 2:
                Polygon star = new Polygon();
                for (int i = 0; i < 10; i++) {
                    double r = i % 2 == 0 ? 60 : 26, a = Math.PI * i / 5 - Math.PI / 2;
                    star.addPoint(64 + (int) (r * Math.cos(a)), 66 + (int) (r * Math.sin(a)));
                }
                g.fillPolygon(star);
                break;
            default:
                g.fillRoundRect(12, 12, 104, 104, 28, 28);
        }
        g.dispose();
        return png(img);
    }

    /** An H.264 MP4 of 160x128 at 8 fps: a light square crossing a coloured ground. */
    static byte[] mp4(String key, int seconds) throws IOException {
        File tmp = File.createTempFile("backend", ".mp4");
        try {
            SequenceEncoder enc = SequenceEncoder.createSequenceEncoder(tmp, 8);
            Color bg = color(key, 0.7f);
            int w = 160, h = 128;
            for (int f = 0; f < seconds * 8; f++) {
                Picture pic = Picture.create(w, h, ColorSpace.RGB);
                byte[] rgb = pic.getPlaneData(0);
                int sx = f * (w - 40) / (seconds * 8);
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        boolean sq = x >= sx && x < sx + 40 && y >= 44 && y < 84;
                        int c = sq ? 0xF0F0F0 : bg.getRGB();
                        int i = 3 * (y * w + x);
                        rgb[i] = (byte) (((c >> 16) & 255) - 128);
                        rgb[i + 1] = (byte) (((c >> 8) & 255) - 128);
                        rgb[i + 2] = (byte) ((c & 255) - 128);
                    }
                }
                enc.encodeNativeFrame(pic);
            }
            enc.finish();
            return Files.readAllBytes(tmp.toPath());
        } finally {
            tmp.delete();
        }
    }

    /** An AAC-LC (44.1 kHz mono) track in MP4 of the given length: silent ADTS frames wrapped by isoparser. */
    static byte[] m4a(int seconds) throws IOException {
        byte[] frame = {(byte) 0xFF, (byte) 0xF1, 0x50, 0x40, 0x01, 0x7F, (byte) 0xFC, 0x01, 0x40, 0x20, 0x07};
        int count = (int) Math.ceil(seconds * 44100 / 1024.0);
        byte[] adts = new byte[frame.length * count];
        for (int i = 0; i < count; i++) System.arraycopy(frame, 0, adts, i * frame.length, frame.length);
        Movie movie = new Movie();
        movie.addTrack(new AACTrackImpl(new MemoryDataSourceImpl(adts)));
        Container mp4 = new DefaultMp4Builder().build(movie);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mp4.writeContainer(Channels.newChannel(out));
        return out.toByteArray();
    }
}
