package com.pridatra.npc.mushroom;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.ui.EmojeFragment;
import com.pridatra.npc.mushroom.ui.GifshowActivity;
import com.pridatra.npc.mushroom.ui.GridViewActivity;
import com.pridatra.npc.mushroom.ui.HomeEmojeActivity;
import com.pridatra.npc.mushroom.ui.MadeEmojeActivity;
import com.pridatra.npc.mushroom.ui.MuenActivity;
import com.pridatra.npc.mushroom.ui.MusicResActivity;
import com.pridatra.npc.mushroom.ui.PreVeiwActivity;
import com.pridatra.npc.mushroom.ui.VideoViewActivity;
import com.pridatra.npc.mushroom.view.ImageTouchView;
import com.solmelix.baseadapter.JAdapter;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The one-face maker, from the menu to a GIF or an MP4 that decode to the composed frames. */
public class MakerTest extends AppTest {
    static final int BLUE = Color.rgb(30, 60, 220), RED = Color.rgb(220, 40, 30);

    /** A media provider for the file the camera intent names; no pictures on the device. */
    @Before
    public void media() {
        StickerEditorTest.Images.paths.clear();
        Robolectric.setupContentProvider(StickerEditorTest.Images.class, MediaStore.AUTHORITY);
    }

    /** GIF mode: a gallery photo, no face found, so the whole photo fills every frame's face. */
    @Test
    public void galleryPhotoMakesGif() throws Exception {
        MuenActivity menu = startApp();
        MadeEmojeActivity maker = openTemplate(menu, 0, "摇摆猫咪 1", MadeEmojeActivity.class);
        JCbean bean = (JCbean) maker.getIntent().getSerializableExtra("intentkey_value");
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        IntentForResult gallery = asked(maker, 10);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File photo = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg"), BLUE);
        waitForFrames(maker);
        shadowOf(maker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent show = waitForStart(maker, GifshowActivity.class);
        String gif = show.getStringExtra("intentkey_value");
        List<BufferedImage> frames = gifFrames(gif);
        assertEquals(5, frames.size());
        for (int k = 1; k <= 5; k++) assertFrame(frames.get(k - 1), bean, k, BLUE, 0);
        GifshowActivity shown = Robolectric.buildActivity(GifshowActivity.class, show).setup().get();
        ImageView view = shown.findViewById(R.id.imageView);
        waitFor(() -> view.getDrawable() instanceof GifDrawable, 20000);
        assertEquals(5, ((GifDrawable) view.getDrawable()).getFrameCount());

        menuItem(menu, 5);
        GridViewActivity works = next(menu, GridViewActivity.class);
        assertTrue(paths(works).contains(new File(gif).getAbsolutePath()));
    }

    /** MP4 mode: music from the music list, a camera photo; the merged MP4 plays and is listed among the videos. */
    @Test
    public void cameraPhotoAndMusicMakeMp4() throws Exception {
        MuenActivity menu = startApp();
        MadeEmojeActivity maker = openTemplate(menu, 1, "摇摆猫咪 1", MadeEmojeActivity.class);
        JCbean bean = (JCbean) maker.getIntent().getSerializableExtra("intentkey_value");
        String mp4 = makeMp4(maker, "温柔吉他 1");
        Movie movie = MovieCreator.build(mp4);
        Track video = track(movie, "vide");
        assertEquals(2 * 8, video.getSamples().size());
        assertEquals(2.0, seconds(video), 0.05);
        assertEquals(2.0, seconds(track(movie, "soun")), 0.2);
        assertFrame(firstVideoFrame(mp4), bean, 1, RED, 0);

        menuItem(menu, 4);
        List<String> videos = paths(next(menu, GridViewActivity.class));
        assertTrue(videos.contains(new File(mp4).getAbsolutePath()));
        for (String v : videos) assertFalse(v, new File(v).getName().startsWith("cache"));
    }

    /** The frame count the music's length asks for (seconds x fps, frames repeated) and the fps from the frame count. */
    @Test
    public void frameCountAndFpsOfTheMp4() throws Exception {
        // 4 frames: 4 fps; 5 to 8 frames: 8 fps; with music, seconds x fps frames
        MadeEmojeActivity maker = openTemplate(home(0), "拍手熊猫 1", MadeEmojeActivity.class);
        assertEquals("4 @ 4.0", mp4(maker, null));
        assertEquals("24 @ 8.0", mp4(openTemplate(home(0), "摇摆猫咪 1", MadeEmojeActivity.class), "轻松口哨 1"));
        assertEquals("8 @ 8.0", mp4(openTemplate(home(0), "转圈仓鼠 1", MadeEmojeActivity.class), null));
        longTrack(maker);
    }

    /** A track longer than 100 rounds of the frames: 2 frames padded to 120 s x 4 fps, in turn. */
    static void longTrack(Activity maker) {
        LinkedList<String> two = new LinkedList<>(Arrays.asList("1", "2"));
        ReflectionHelpers.callInstanceMethod(maker, "macthAudioFilepahtSize",
                ClassParameter.from(LinkedList.class, two), ClassParameter.from(int.class, 480));
        assertEquals(480, two.size());
        assertEquals("2", two.getLast());
    }

    /** MP4 mode without music, a face at the photo's corner: "yes" cuts it inside the photo; the video plays. */
    @Test
    @Config(shadows = StickerEditorTest.EdgeFace.class)
    public void faceAtThePhotoEdgeMakesMp4WithoutMusic() throws Exception {
        MadeEmojeActivity maker = openTemplate(home(0), "拍手熊猫 1", MadeEmojeActivity.class);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        Dialog photoDialog = dialogs.get(dialogs.size() - 2);
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        cameraPhoto(maker, photoDialog);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
        click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        String mp4 = waitForStart(maker, VideoViewActivity.class).getStringExtra("name");
        assertEquals(4, track(MovieCreator.build(mp4), "vide").getSamples().size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The music's file gone before the merge: the video is kept, without the music, and plays. */
    @Test
    public void mp4IsKeptWhenTheMusicIsGone() throws Exception {
        MadeEmojeActivity maker = openTemplate(home(0), "拍手熊猫 1", MadeEmojeActivity.class);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        Dialog photoDialog = dialogs.get(dialogs.size() - 2);
        chooseMusic(maker, ShadowDialog.getLatestDialog(), "轻松口哨 1");
        for (File f : new File(Environment.getExternalStorageDirectory(), "NPCPanda/output_audio").listFiles()) f.delete();
        cameraPhoto(maker, photoDialog);
        String mp4 = waitForStart(maker, VideoViewActivity.class).getStringExtra("name");
        assertEquals(3 * 4, track(MovieCreator.build(mp4), "vide").getSamples().size());
    }

    /** "相机" in the photo prompt; the camera leaves a red photo. */
    static void cameraPhoto(Activity maker, Dialog photoDialog) throws Exception {
        click(photoDialog, DialogInterface.BUTTON_POSITIVE);
        IntentForResult camera = asked(maker, 9);
        photo(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), RED);
        waitForFrames(maker);
        shadowOf(maker).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** bat_1 clears the overlays, bat_4 snapshots the picture into the preview, two Backs within 2.8 s leave. */
    @Test
    public void editorButtons() throws Exception {
        MadeEmojeActivity maker = openTemplate(home(1), "跳跳兔 1", MadeEmojeActivity.class);
        ShadowDialog.getLatestDialog().dismiss();
        waitForFrames(maker);
        ViewGroup abs = maker.findViewById(R.id.abs);
        ContentValues sticker = new ContentValues();
        sticker.put("image", "http://images.example/res/smile_1");
        maker.onlickitemfileimage(sticker, 0);
        maker.onlickitemfileimage(sticker, 0);
        assertEquals(2, overlays(abs));
        maker.findViewById(R.id.bat_4).performClick();
        Intent preview = waitForStart(maker, PreVeiwActivity.class);
        Bitmap shot = BitmapFactory.decodeFile(preview.getStringExtra("intentkey_value"));
        assertEquals(abs.getWidth(), shot.getWidth());
        assertEquals(abs.getHeight(), shot.getHeight());
        ImageView shown = Robolectric.buildActivity(PreVeiwActivity.class, preview).setup().get().findViewById(R.id.imageView);
        assertNotNull(shown.getDrawable());
        maker.findViewById(R.id.bat_1).performClick();
        assertEquals(0, overlays(abs));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        maker.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(maker.isFinishing());
        maker.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(maker.isFinishing());
    }

    private static int overlays(ViewGroup abs) {
        int n = 0;
        for (int i = 0; i < abs.getChildCount(); i++) if (abs.getChildAt(i) instanceof ImageTouchView) n++;
        return n;
    }

    /** The MP4's frame count and fps. */
    private static String mp4(Activity maker, String song) throws Exception {
        Track video = track(MovieCreator.build(makeMp4(maker, song)), "vide");
        return video.getSamples().size() + " @ " + Math.round(video.getSamples().size() / seconds(video) * 10) / 10.0;
    }

    /**
     * Answers the music prompt (the song from the music list, or "不添加" when null) and the photo prompt with
     * the camera; the MP4 made is the one VideoViewActivity is asked to play, with or without music.
     */
    static String makeMp4(Activity maker, String song) throws Exception {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        Dialog photoDialog = dialogs.get(dialogs.size() - 2);
        if (song == null) click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        else chooseMusic(maker, ShadowDialog.getLatestDialog(), song);
        click(photoDialog, DialogInterface.BUTTON_POSITIVE);
        IntentForResult camera = asked(maker, 9);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        photo(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), RED);
        waitForFrames(maker);
        shadowOf(maker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return waitForStart(maker, VideoViewActivity.class).getStringExtra("name");
    }

    /** Answers the music prompt with "去", taps the song's row in the music list and hands its result back. */
    static void chooseMusic(Activity maker, Dialog prompt, String song) throws Exception {
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        IntentForResult asked = asked(maker, 999);
        MusicResActivity music = Robolectric.buildActivity(MusicResActivity.class, asked.intent).setup().get();
        ListView list = music.findViewById(R.id.list);
        waitFor(() -> rows(list).getCount() > 0, 20000);
        JAdapter rows = rows(list);
        for (int i = 0; i < rows.getCount(); i++)
            if (song.equals(((JCbean) rows.getItem(i)).name)) rows.getView(i, null, list).findViewById(R.id.R1).performClick();
        waitFor(music::isFinishing, 20000);
        assertEquals(1, shadowOf(music).getResultCode());
        shadowOf(maker).receiveResult(asked.intent, 1, shadowOf(music).getResultIntent());
    }

    /** A Home screen as the menu opens it: 1 GIF, 0 MP4. */
    static HomeEmojeActivity home(int gif) {
        return Robolectric.buildActivity(HomeEmojeActivity.class, new Intent().putExtra("intentkey_mark", gif)).setup().get();
    }

    /** Taps the main menu entry. */
    static void menuItem(MuenActivity menu, int position) {
        AdapterView<?> grid = menu.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** From the menu's GIF (0) or MP4 (1) entry through the template browser to the named template's editor. */
    static <T extends Activity> T openTemplate(MuenActivity menu, int entry, String name, Class<T> editor) throws Exception {
        menuItem(menu, entry);
        return openTemplate(next(menu, HomeEmojeActivity.class), name, editor);
    }

    /** Finds the template's row on the template browser's pages and taps it. */
    static <T extends Activity> T openTemplate(HomeEmojeActivity home, String name, Class<T> editor) throws Exception {
        ViewPager pager = home.findViewById(R.id.vPager);
        View[] row = new View[1];
        waitFor(() -> {
            if (pager.getAdapter() == null) return false;
            for (int p = 0; p < pager.getAdapter().getCount(); p++) {
                Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(p);
                // the category pages (the newest page opens every editor in GIF mode)
                ListView list = page instanceof EmojeFragment && page.getView() != null ? page.getView().findViewById(R.id.list) : null;
                JAdapter rows = list == null ? null : rows(list);
                for (int i = 0; rows != null && i < rows.getCount(); i++)
                    if (name.equals(((JCbean) rows.getItem(i)).name)) row[0] = rows.getView(i, null, list);
            }
            return row[0] != null;
        }, 30000);
        row[0].findViewById(R.id.l1).performClick();
        return next(home, editor);
    }

    static JAdapter rows(ListView list) {
        ListAdapter a = list.getAdapter();
        return (JAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    /** The request the activity started with that code (others, like the permission request, skipped). */
    static IntentForResult asked(Activity activity, int code) {
        for (IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            if (r.requestCode == code) return r;
        throw new AssertionError("no request " + code);
    }

    static void click(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Waits, as a user would, until the editor holds every frame of its template (body and face
     * lists); a download left running would also hold up the next test's Glide loads of the same URL.
     */
    @SuppressWarnings("rawtypes")
    static void waitForFrames(Activity maker) throws Exception {
        int n = Integer.parseInt(((JCbean) maker.getIntent().getSerializableExtra("intentkey_value")).end_id);
        List<Field> lists = new ArrayList<>();
        for (Field f : maker.getClass().getDeclaredFields())
            if (f.getName().matches("(body|face|face2)bitmaps")) { f.setAccessible(true); lists.add(f); }
        waitFor(() -> {
            for (Field f : lists) if (((List) f.get(maker)).size() < n || ((List) f.get(maker)).contains(null)) return false;
            return true;
        }, 30000);
    }

    static Intent waitForStart(Activity from, Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        }, 120000);
        return found[0];
    }

    /** Writes a real JPEG of one colour, as a camera or gallery would leave it. */
    static File photo(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    static List<String> paths(GridViewActivity works) {
        JAdapter adapter = (JAdapter) ((AdapterView<?>) works.findViewById(R.id.gridview)).getAdapter();
        List<String> out = new ArrayList<>();
        for (Object bean : adapter.getdata()) out.add(((com.pridatra.npc.mushroom.bean.FileBean) bean).path);
        return out;
    }

    static List<BufferedImage> gifFrames(String path) throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        List<BufferedImage> frames = new ArrayList<>();
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
            reader.setInput(in);
            for (int i = 0; i < reader.getNumImages(true); i++) frames.add(reader.read(i));
        }
        return frames;
    }

    static Track track(Movie movie, String handler) {
        for (Track t : movie.getTracks()) if (handler.equals(t.getHandler())) return t;
        throw new AssertionError("no " + handler + " track");
    }

    static double seconds(Track t) {
        return (double) t.getDuration() / t.getTrackMetaData().getTimescale();
    }

    /** The MP4's first video frame, decoded by jcodec. */
    static BufferedImage firstVideoFrame(String mp4) throws Exception {
        Picture yuv = FrameGrab.createFrameGrab(NIOUtils.readableChannel(new File(mp4))).getNativeFrame();
        Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
        byte[] d = rgb.getPlaneData(0);
        BufferedImage img = new BufferedImage(rgb.getWidth(), rgb.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < rgb.getWidth() * rgb.getHeight(); i++)
            img.setRGB(i % rgb.getWidth(), i / rgb.getWidth(), (d[3 * i] + 128) << 16 | (d[3 * i + 1] + 128) << 8 | (d[3 * i + 2] + 128));
        return img;
    }

    /**
     * Frame k as composed: the photo's colour at each face centre, and the template's body frame k
     * (fetched from the backend) wherever the body is opaque.
     */
    static void assertFrame(BufferedImage frame, JCbean bean, int k, int photo, int photo2) throws Exception {
        BufferedImage body = ImageIO.read(new URL(bean.body_path_tag + k));
        assertNear("face at frame " + k, photo, centre(frame, bean.points, k));
        if (photo2 != 0) assertNear("second face at frame " + k, photo2, centre(frame, bean.points_v2, k));
        int opaque = 0, off = 0;
        for (int x = 0; x < body.getWidth(); x++)
            for (int y = 0; y < body.getHeight(); y++) {
                if (body.getRGB(x, y) >>> 24 != 255) continue;
                opaque++;
                if (diff(body.getRGB(x, y), frame.getRGB(x, y)) > 48) off++;
            }
        assertTrue("frame " + k + " differs from body " + k + " in " + off + " of " + opaque, off < opaque / 200);
    }

    private static int centre(BufferedImage frame, String points, int k) {
        String[] xy = points.split("-")[k - 1].split(",");
        return frame.getRGB(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
    }

    private static void assertNear(String what, int expected, int actual) {
        assertTrue(what + ": " + Integer.toHexString(actual), diff(expected, actual) <= 40);
    }

    private static int diff(int a, int b) {
        int d = 0;
        for (int s = 0; s <= 16; s += 8) d = Math.max(d, Math.abs((a >> s & 0xff) - (b >> s & 0xff)));
        return d;
    }
}
