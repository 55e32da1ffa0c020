/*
 * Robolectric tests drive the tracing screen, covering the self-drawing outline, finger strokes on
 * the board inside tablet_view, and clear with its explosion. Saving writes a picture and today's
 * JSON day file, then handwriting recognition answers with either a particle burst or the cry
 * dialog. Previous and next wrap around the outline list. Helpers build strokes from interpolated
 * MotionEvents, draw views into bitmaps, count non-transparent pixels and poll the day file. The
 * day file sits in external storage under DrawIngActivity.pathDirs and is named by
 * XUtil.GetNowdata, so the tests and the activity share that path.
 */
package com.pridatra.npc.mushroom;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.martin.pdmaster.PathDrawingView;
import com.pridatra.npc.mushroom.bean.DrawImageBean;
import com.pridatra.npc.mushroom.ui.DrawIngActivity;
import com.pridatra.npc.mushroom.ui.DrawTextImageHistoryActivity;
import com.pridatra.npc.mushroom.ui.ImageDialog;
import com.pridatra.npc.mushroom.ui.MuenActivity;
import com.pridatra.npc.mushroom.ui.SvgListActivity;
import com.solmelix.uitl.ExplosionField;
import com.solmelix.uitl.XUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tracing (and SvgListActivity): the outline, strokes, clear, save with its day file and OCR, wrapping. */
public class TracingTest extends AppTest {

    @Test
    public void tracingFromTheMenu() throws Exception {
        MuenActivity menu = startApp();
        ((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 7, 7);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(DrawIngActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the lifecycle through resume and layout, so the views already have their
        // sizes.
        ActivityController<DrawIngActivity> c = Robolectric.buildActivity(DrawIngActivity.class, intent).setup();
        final DrawIngActivity draw = c.get();
        // the outline draws itself after about 1 s (in 10 s), then restart shows; the reference picture behind
        View base = draw.findViewById(R.id.baseview), outline = draw.findViewById(R.id.pathdrawing);
        final View restart = draw.findViewById(R.id.restart);
        // The base view's size gives the coordinates for strokes on the board.
        int w = base.getWidth(), h = base.getHeight();
        waitFor(() -> {
            // Each poll moves the main looper's clock forward one second, so the outline animation
            // runs in virtual time.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return restart.getVisibility() == View.VISIBLE;
        }, 30000);
        assertTrue(opaque(snapshot(outline)) > 0);
        restart.performClick();
        // Restart hides itself, and 11 virtual seconds let the redraw finish and show the button
        // again.
        assertEquals(View.GONE, restart.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.VISIBLE, restart.getVisibility());
        // A point a quarter width left of center is reddish, which shows the reference picture
        // behind the outline.
        int pink = snapshot(base).getPixel(w / 2 - w / 4, h / 2);
        assertTrue(Color.red(pink) > 200 && Color.green(pink) < 200);

        // clear explodes the strokes into the window's explosion field and brings a fresh board
        FrameLayout tablet = draw.findViewById(R.id.tablet_view);
        View board = tablet.getChildAt(0);
        stroke(board, w * 0.9f, h * 0.1f, w * 0.9f, h * 0.9f);
        ExplosionField field = explosionField(draw);
        // The explosion field is transparent until something explodes.
        assertEquals(0, opaque(snapshot(field)));
        draw.findViewById(R.id.clear).performClick();
        assertTrue(opaque(snapshot(field)) > 0);
        assertEquals(1, tablet.getChildCount());
        assertNotSame(board, tablet.getChildAt(0));
        shadowOf(getMainLooper()).idle();
        // The new board starts with no strokes.
        assertEquals(0, opaque(snapshot(tablet.getChildAt(0))));

        // trace and save: the tracing alone (picture hidden for the capture, then shown again) goes to the grid and
        // today's day file, then OCR reads the 1 (a small one beside, as it reads the large one over the outline as "|")
        stroke(tablet.getChildAt(0), w * 0.42f, h * 0.3f, w * 0.56f, h * 0.15f, w * 0.56f, h * 0.85f);
        stroke(tablet.getChildAt(0), w * 0.42f, h * 0.85f, w * 0.7f, h * 0.85f);
        one(tablet.getChildAt(0), w, h);
        // The listener is attached before saving so that a burst caused by the save is caught.
        final List<View> burst = particles(draw);
        draw.findViewById(R.id.save).performClick();
        // The picture view is visible again after the capture.
        assertEquals(View.VISIBLE, draw.findViewById(R.id.draw_bg_view).getVisibility());
        final File day = new File(Environment.getExternalStorageDirectory(), DrawIngActivity.pathDirs + "/" + XUtil.GetNowdata());
        List<DrawImageBean> list = dayFile(day, 1);
        // Opened from the menu with no index, the screen saves the first outline's raw resource.
        assertEquals(R.raw.draw_svg_1, list.get(0).mRawid);
        Bitmap saved = BitmapFactory.decodeFile(list.get(0).imagepath);
        // This point lies on the traced vertical stroke at 56% width, so its red is low.
        assertTrue(Color.red(saved.getPixel((int) (w * 0.56f), h / 2)) < 100);
        // The OR gives white only if every channel is at least 240, for example 0xF3F8F0 |
        // 0x0F0F0F = 0xFFFFFF, so the reddish picture did not get into the capture.
        assertEquals(Color.WHITE, saved.getPixel(w / 2 - w / 4, h / 2) | 0x0f0f0f);
        GridView grid = draw.findViewById(R.id.gview);
        assertEquals(1, grid.getAdapter().getCount());
        waitFor(() -> !burst.isEmpty() || ShadowDialog.getLatestDialog() != null, 60000);
        // If a burst comes first and no dialog shows, the tracing was read as right.
        assertNull(ShadowDialog.getLatestDialog());

        // a tile opens the history for result 1
        grid.getChildAt(0).findViewById(R.id.imageview).performClick();
        // The request code must be 1.
        ShadowActivity.IntentForResult history = shadowOf(draw).getNextStartedActivityForResult();
        assertEquals(DrawTextImageHistoryActivity.class.getName(), history.intent.getComponent().getClassName());
        assertEquals(1, history.requestCode);
        // Tearing down the lifecycle stops any animation still running before the next test.
        c.pause().stop().destroy();
    }

    /** Nothing traced: nothing read, the cry icon. Each save rewrites today's day file with the whole list, newest first. */
    @Test
    public void blankTracingAndTheDayFile() throws Exception {
        // Index 2 selects the third outline, whose resource is draw_svg_3.
        ActivityController<DrawIngActivity> c = Robolectric.buildActivity(DrawIngActivity.class,
                new Intent().putExtra("intentkey_value_j", 2)).setup();
        File day = new File(Environment.getExternalStorageDirectory(), DrawIngActivity.pathDirs + "/" + XUtil.GetNowdata());
        // The listener must be set before saving, or a burst would be missed.
        final List<View> burst = particles(c.get());
        c.get().findViewById(R.id.save).performClick();
        String first = dayFile(day, 1).get(0).imagepath;
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 30000);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ImageDialog);
        // The dialog's icon is the first ImageView found depth-first in its decor view.
        Bitmap icon = ((BitmapDrawable) imageView(dialog.getWindow().getDecorView()).getDrawable()).getBitmap();
        // sameAs compares the pixels with a freshly decoded cry icon.
        assertTrue(icon.sameAs(BitmapFactory.decodeResource(c.get().getResources(), R.mipmap.cry_icon)));
        assertTrue(burst.isEmpty());

        c.get().findViewById(R.id.save).performClick();
        List<DrawImageBean> list = dayFile(day, 2);
        // The second save rewrites the file with the new entry first, which moves the first one to
        // index 1.
        assertEquals(first, list.get(1).imagepath);
        assertEquals(R.raw.draw_svg_3, list.get(0).mRawid);
        // This waits for the second result before teardown so that none of its work is left
        // running.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog || !burst.isEmpty(), 30000);
        c.pause().stop().destroy();
        // the screen opened again shows today's list
        c = Robolectric.buildActivity(DrawIngActivity.class).setup();
        GridView grid = c.get().findViewById(R.id.gview);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(list.get(0).imagepath, ((DrawImageBean) grid.getAdapter().getItem(0)).imagepath);
        c.pause().stop().destroy();
    }

    /** A traced 1 on the outline of 3 is wrong: the crying dialog, no burst. */
    @Test
    public void wrongDigitGetsTheCryDialog() throws Exception {
        ActivityController<DrawIngActivity> c = Robolectric.buildActivity(DrawIngActivity.class,
                new Intent().putExtra("intentkey_value_j", 2)).setup();
        FrameLayout tablet = c.get().findViewById(R.id.tablet_view);
        // The tablet's own size is used for the small 1, off the outline.
        one(tablet.getChildAt(0), tablet.getWidth(), tablet.getHeight());
        final List<View> burst = particles(c.get());
        c.get().findViewById(R.id.save).performClick();
        // The wait stops at whichever comes first, a dialog or a burst, so the check after it can
        // tell which one came.
        waitFor(() -> ShadowDialog.getLatestDialog() != null || !burst.isEmpty(), 60000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageDialog);
        assertTrue(burst.isEmpty());
        c.pause().stop().destroy();
    }

    /** Storage that takes no picture (a file where the folder goes): the save adds no tile. */
    @Test
    public void unwrittenSaveAddsNoTile() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), DrawIngActivity.pathDirs);
        dir.getParentFile().mkdirs();
        // A plain file at the folder's path means the folder can't be created, so the picture
        // can't be written.
        assertTrue(dir.createNewFile());
        ActivityController<DrawIngActivity> c = Robolectric.buildActivity(DrawIngActivity.class).setup();
        c.get().findViewById(R.id.save).performClick();
        Thread.sleep(1000);
        // The sleep lets the save's background work end, and idle then runs what it posted to the
        // main thread.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, ((GridView) c.get().findViewById(R.id.gview)).getAdapter().getCount());
        c.pause().stop().destroy();
    }

    /** Previous from the first outline opens the last, next from the last opens the first; the mark goes along. */
    @Test
    public void nextAndPreviousWrap() throws Exception {
        // The last outline index comes from the animes array's length.
        int last = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.animes).length - 1;
        assertEquals(last, wrap(0, R.id.up_view));
        assertEquals(0, wrap(last, R.id.down_view));
    }

    @Test
    public void svgListShowsItsScreen() {
        SvgListActivity list = Robolectric.buildActivity(SvgListActivity.class).setup().get();
        ViewGroup content = list.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertFalse(list.isFinishing());
    }

    private static int wrap(int from, int button) {
        ActivityController<DrawIngActivity> c = Robolectric.buildActivity(DrawIngActivity.class,
                new Intent().putExtra("intentkey_mark", 1).putExtra("intentkey_value_j", from)).setup();
        c.get().findViewById(button).performClick();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(DrawIngActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("intentkey_mark", 0));
        // Moving to another outline finishes the current screen.
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // This returns the new screen's outline index, or -1 if it is missing.
        return next.getIntExtra("intentkey_value_j", -1);
    }

    /** Waits for the day file to list n tracings, each a picture that decodes. */
    static List<DrawImageBean> dayFile(final File day, final int n) throws Exception {
        waitFor(() -> {
            // the file is emptied, then written, on a thread of its own
            List<?> list = day.exists() ? JSON.parseArray(DrawIngActivity.readFile(day.getParent(), day.getName())) : null;
            return list != null && list.size() == n;
        }, 30000);
        // This parses a second time into typed beans once the count matches.
        List<DrawImageBean> list = JSON.parseArray(DrawIngActivity.readFile(day.getParent(), day.getName()), DrawImageBean.class);
        // Each listed picture must decode to a bitmap with width above zero.
        for (DrawImageBean bean : list) assertTrue(BitmapFactory.decodeFile(bean.imagepath).getWidth() > 0);
        return list;
    }

    /** Collects the particle bursts (com.plattysoft.leonids) added over the activity; a burst ends within an idle here. */
    static List<View> particles(android.app.Activity a) {
        final List<View> burst = new ArrayList<>();
        ((ViewGroup) a.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Matching by class-name prefix catches the library's burst views, and removals
                // are ignored so a burst stays counted after it ends.
                if (child.getClass().getName().startsWith("com.plattysoft.leonids")) burst.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return burst;
    }

    private static ImageView imageView(View v) {
        if (v instanceof ImageView) return (ImageView) v;
        // The loop checks the ViewGroup cast again each pass, and it returns null when nothing is
        // found.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ImageView found = imageView(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static Bitmap snapshot(View view) {
        // The view must already be laid out with a nonzero size, because createBitmap rejects zero
        // width or height.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    static int opaque(Bitmap b) {
        int n = 0;
        // Only every second pixel in each direction is sampled, so a fully opaque 4×4 bitmap
        // counts 4.
        for (int x = 0; x < b.getWidth(); x += 2)
            for (int y = 0; y < b.getHeight(); y += 2)
                if (Color.alpha(b.getPixel(x, y)) != 0) n++;
        return n;
    }

    static ExplosionField explosionField(android.app.Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // Only direct children of the content view are searched.
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof ExplosionField) return (ExplosionField) content.getChildAt(i);
        throw new AssertionError("no explosion field");
    }

    /** A small written 1, as OCR reads it. */
    private static void one(View v, int w, int h) {
        // The hook at the top, the stem down at 70% width, then the base stroke.
        stroke(v, w * 0.67f, h * 0.64f, w * 0.7f, h * 0.62f, w * 0.7f, h * 0.78f);
        stroke(v, w * 0.67f, h * 0.78f, w * 0.73f, h * 0.78f);
    }

    /** A finger stroke through the points (x, y, x, y, ..). */
    static void stroke(View v, float... xy) {
        // All events share one timestamp t.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // Each segment is split into 10 moves, so from (0,0) to (10,20) the moves land at (1,2),
        // (2,4) … (10,20).
        for (int i = 2; i < xy.length; i += 2)
            for (int s = 1; s <= 10; s++)
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
                        xy[i - 2] + (xy[i] - xy[i - 2]) * s / 10, xy[i - 1] + (xy[i + 1] - xy[i - 1]) * s / 10, 0));
        // The up event is at the last point, and with a single point only down and up are sent.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }
}
