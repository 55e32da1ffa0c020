/*
 * Drives the result screens the way the app opens them: preview and mosaic from the sticker
 * editor, the GIF viewer and the online video player. It also checks the mosaic's block averaging
 * pixel by pixel against a locally computed reference. The editor helpers are borrowed from
 * StickerEditorTest. Screens that the editor launches are caught by started, which polls for them
 * because they are opened from a snapshot thread. It then checks the target class and that the
 * file passed in INTENTKEY_VALUE is not empty. shown reads the bitmap out of a screen's imageView.
 */
package com.pridatra.npc.mushroom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.pridatra.npc.mushroom.ui.GifshowActivity;
import com.pridatra.npc.mushroom.ui.MosaicViewActivity;
import com.pridatra.npc.mushroom.ui.MuenActivity;
import com.pridatra.npc.mushroom.ui.OnLineVideoActivity;
import com.pridatra.npc.mushroom.ui.PreVeiwActivity;
import com.pridatra.npc.mushroom.ui.SigneImageActivity;
import com.pridatra.npc.mushroom.ui.VideoViewActivity;
import com.pridatra.npc.mushroom.util.GifMakeUtil;
import com.solmelix.uitl.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static com.pridatra.npc.mushroom.StickerEditorTest.assertNear;
import static com.pridatra.npc.mushroom.StickerEditorTest.cameraPhoto;
import static com.pridatra.npc.mushroom.StickerEditorTest.frame;
import static com.pridatra.npc.mushroom.StickerEditorTest.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The result screens, opened the way the app opens them; BlockFilter's blocks. */
public class ResultScreenTest extends AppTest {

    /** The editor's preview shows its snapshot; its mosaic comes back pixelated and replaces the picture. */
    @Test
    public void previewAndMosaicFromTheEditor() throws Exception {
        StickerEditorTest.device();
        SigneImageActivity editor = openEditor();
        android.view.ViewGroup abs = editor.findViewById(R.id.abs);
        cameraPhoto(editor, Color.YELLOW);
        // The snapshot buttons are pressed only once abs holds two children, after the camera
        // photo has been added.
        waitFor(() -> abs.getChildCount() == 2, 10000);
        frame();

        editor.findViewById(R.id.bat_7).performClick();
        Intent preview = started(editor, PreVeiwActivity.class);
        Bitmap shown = shown(Robolectric.buildActivity(PreVeiwActivity.class, preview).setup().get());
        // The preview has the size of abs: yellow at the centre but white at pixel (2,2), so the
        // snapshot covers the whole area and not only the photo.
        assertEquals(abs.getWidth(), shown.getWidth());
        assertEquals(abs.getHeight(), shown.getHeight());
        assertNear(Color.YELLOW, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertNear(Color.WHITE, shown.getPixel(2, 2));

        editor.findViewById(R.id.bat_4).performClick();
        Intent mosaic = started(editor, MosaicViewActivity.class);
        MosaicViewActivity screen = Robolectric.buildActivity(MosaicViewActivity.class, mosaic).setup().get();
        // Pressing bat_1 and then save finishes with RESULT_OK and puts the mosaic file path in
        // INTENTKEY_MARK; the mosaic keeps the preview's width.
        screen.findViewById(R.id.bat_1).performClick();
        screen.findViewById(R.id.save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        File file = new File(shadowOf(screen).getResultIntent().getStringExtra(Constants.INTENTKEY_MARK));
        Bitmap blocks = BitmapFactory.decodeFile(file.getPath());
        assertEquals(shown.getWidth(), blocks.getWidth());
        // Once the result is handed back, the editor shows exactly the mosaic bitmap, abs drops to
        // one child and the mosaic file has been deleted.
        shadowOf(editor).receiveResult(mosaic, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        Bitmap picture = shown(editor);
        assertTrue(picture.sameAs(blocks));
        assertEquals(1, abs.getChildCount());
        assertFalse(file.exists());
    }

    /** Each 10x10 block (smaller at the right and bottom edges) takes the average colour of its pixels. */
    @Test
    public void mosaicFillsEachBlockWithItsAverage() throws Exception {
        // A 25x13 picture leaves partial edge blocks: columns 0-9, 10-19 and 20-24 by rows 0-9 and
        // 10-12 give six blocks, the smallest being 5x3 = 15 pixels. The fixed seed keeps the
        // colours repeatable, and the alpha is forced opaque.
        int w = 25, h = 13;
        int[] px = new int[w * h];
        Random random = new Random(7);
        for (int i = 0; i < px.length; i++) px[i] = 0xff000000 | random.nextInt(0x1000000);
        File in = new File(Constants.DIR_PATH, "blocks.png");
        in.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(in)) {
            Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MosaicViewActivity screen = Robolectric.buildActivity(MosaicViewActivity.class,
                new Intent().putExtra(Constants.INTENTKEY_VALUE, in.getPath())).setup().get();
        screen.findViewById(R.id.bat_1).performClick();
        screen.findViewById(R.id.save).performClick();
        Bitmap out = BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getStringExtra(Constants.INTENTKEY_MARK));
        for (int by = 0; by < h; by += 10)
            for (int bx = 0; bx < w; bx += 10) {
                int n = 0, r = 0, g = 0, b = 0;
                for (int y = by; y < Math.min(by + 10, h); y++)
                    for (int x = bx; x < Math.min(bx + 10, w); x++, n++) {
                        r += Color.red(px[y * w + x]);
                        g += Color.green(px[y * w + x]);
                        b += Color.blue(px[y * w + x]);
                    }
                // Integer division truncates each channel; for example, a red sum of 1000 over 15
                // pixels gives 66.
                int avg = Color.rgb(r / n, g / n, b / n);
                for (int y = by; y < Math.min(by + 10, h); y++)
                    for (int x = bx; x < Math.min(bx + 10, w); x++)
                        assertEquals(Integer.toHexString(avg), Integer.toHexString(out.getPixel(x, y)));
            }
    }

    /** A made GIF plays in GifshowActivity with all its frames; a tapped online video plays from its `name`. */
    @Test
    public void gifAndVideoScreensPlayTheirFiles() throws Exception {
        List<Bitmap> frames = new ArrayList<>();
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            frames.add(frame);
        }
        // Three solid 40x30 frames in red, green and blue become one GIF, which must then decode
        // with exactly three frames.
        String gif = GifMakeUtil.createGif("result_test", frames, 2);
        GifshowActivity show = Robolectric.buildActivity(GifshowActivity.class,
                new Intent().putExtra(Constants.INTENTKEY_VALUE, gif)).setup().get();
        ImageView view = show.findViewById(R.id.imageView);
        // The GIF is loaded asynchronously, so frame() is run on every poll until the imageView
        // holds a GifDrawable.
        waitFor(() -> {
            frame();
            return view.getDrawable() instanceof GifDrawable;
        }, 10000);
        assertEquals(3, ((GifDrawable) view.getDrawable()).getFrameCount());

        MuenActivity menu = startApp();
        android.widget.GridView entries = menu.findViewById(R.id.gridview);
        // Menu entry 2 opens OnLineVideoActivity; its list is polled until the first row exists,
        // and a tap on that row starts the player.
        entries.performItemClick(null, 2, 2);
        OnLineVideoActivity videos = next(menu, OnLineVideoActivity.class);
        RecyclerView list = videos.findViewById(R.id.review);
        waitFor(() -> {
            frame();
            return list.getChildCount() > 0;
        }, 10000);
        list.getChildAt(0).findViewById(R.id.onclickview).performClick();
        Intent play = shadowOf(videos).getNextStartedActivity();
        VideoView video = Robolectric.buildActivity(VideoViewActivity.class, play).setup().get().findViewById(R.id.video_view);
        assertTrue(play.getStringExtra("name").endsWith(".mp4"));
        // VideoViewActivity plays the path passed as "name" and leaves the VideoView in the START
        // state.
        assertEquals(play.getStringExtra("name"), shadowOf(video).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    /** Waits for the editor's snapshot thread to open the given screen; returns its intent. */
    private static Intent started(Activity from, Class<?> type) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertTrue(new File(intent.getStringExtra(Constants.INTENTKEY_VALUE)).length() > 0);
        return intent;
    }

    private static Bitmap shown(Activity screen) {
        // The casts require the imageView's drawable to be a BitmapDrawable; any other drawable
        // throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView)).getDrawable()).getBitmap();
    }
}
