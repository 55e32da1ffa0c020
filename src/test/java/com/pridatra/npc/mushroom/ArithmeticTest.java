/*
 * Robolectric tests of the arithmetic screen. The main test reaches it from the menu, waits for a
 * random question, forces the expected answer by reflection, draws a 7 on the writing board, and
 * checks that saving stores the image, lists it in the grid, writes the board snapshot and sets
 * off the particle burst, then that a fresh screen still shows today's answer. Another draws a 7
 * where 8 is expected and expects the crying ImageDialog with no burst. The last checks that the
 * previous and next buttons open the tracing screen at its last and second outlines.
 */
package com.pridatra.npc.mushroom;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.pridatra.npc.mushroom.bean.DrawImageBean;
import com.pridatra.npc.mushroom.ui.CountTestActivity;
import com.pridatra.npc.mushroom.ui.DrawIngActivity;
import com.pridatra.npc.mushroom.ui.ImageDialog;
import com.pridatra.npc.mushroom.ui.MuenActivity;
import com.solmelix.uitl.XUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import static com.pridatra.npc.mushroom.TracingTest.dayFile;
import static com.pridatra.npc.mushroom.TracingTest.particles;
import static com.pridatra.npc.mushroom.TracingTest.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Arithmetic: a question after about 1 s, a written answer saved, kept and read. */
public class ArithmeticTest extends AppTest {

    /**
     * Covers the whole correct-answer flow from launch to reopening.
     */
    @Test
    public void arithmeticFromTheMenu() throws Exception {
        // startApp runs the splash screen until it finishes and builds the menu it started.
        MuenActivity menu = startApp();
        ((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 8, 8);
        // The click on grid position 8, the ninth cell, must start CountTestActivity; the intent
        // is captured and then built with setup().
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(CountTestActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CountTestActivity> c = Robolectric.buildActivity(CountTestActivity.class, intent).setup();
        CountTestActivity count = c.get();
        final TextView question = count.findViewById(R.id.textView1);
        // The question appears asynchronously, so waitFor idles the main looper for up to 10 s
        // until it shows.
        waitFor(() -> question.getText().length() > 0, 10000);
        // The question must be digit, space, + or -, space, digit, then " = ", e.g. "3 + 4 = ".
        assertTrue(question.getText().toString(), question.getText().toString().matches("\\d [+-] \\d = "));
        // The question is random, so the expected answer is forced to match the drawn digit.
        expect(count, "7");

        FrameLayout tablet = count.findViewById(R.id.tablet_view);
        View board = tablet.getChildAt(0);
        int w = tablet.getWidth(), h = tablet.getHeight();
        // A vertical line down the middle, from 20% to 80% of the height; clear must then swap in
        // a fresh board, leaving one child that is a different view.
        stroke(board, w * 0.5f, h * 0.2f, w * 0.5f, h * 0.8f);
        count.findViewById(R.id.clear).performClick();
        assertEquals(1, tablet.getChildCount());
        assertNotSame(board, tablet.getChildAt(0));

        // the answer written on the board (a 7, the answer expected): saved with its question to the grid and today's
        // day file, then read
        seven(tablet.getChildAt(0), w, h);
        // Collected before saving so the burst started by the save can be seen later.
        List<View> burst = particles(count);
        count.findViewById(R.id.save).performClick();
        File dir = new File(Environment.getExternalStorageDirectory(), CountTestActivity.pathDir);
        // Reads today's day file, named by the yyyyMMdd date, and uses its first entry.
        List<DrawImageBean> list = dayFile(new File(dir, XUtil.GetNowdata()), 1);
        // Sampled at the top of the 7, shifted by the tablet's position, so it must land on ink.
        int ink = BitmapFactory.decodeFile(list.get(0).imagepath).getPixel(tablet.getLeft() + w / 2, tablet.getTop() + h / 5);
        // A red value below 100 means a dark stroke, not the light background.
        assertTrue(Color.red(ink) < 100);
        assertEquals(1, ((GridView) count.findViewById(R.id.gview)).getAdapter().getCount());
        // The board snapshot keeps the board's width.
        assertEquals(w, BitmapFactory.decodeFile(new File(dir, "recode.jpg").getPath()).getWidth());
        // A correct answer must fill the burst list; the wait allows up to 60 s.
        waitFor(() -> !burst.isEmpty(), 60000);
        // Destroyed so the next instance must load its answers from storage.
        c.pause().stop().destroy();

        // the screen opened again keeps today's answers
        c = Robolectric.buildActivity(CountTestActivity.class).setup();
        // Built without an intent, the new screen still lists today's single answer.
        assertEquals(1, ((GridView) c.get().findViewById(R.id.gview)).getAdapter().getCount());
        c.pause().stop().destroy();
    }

    /** A written 7 where 8 is expected: the crying dialog, no burst. */
    @Test
    public void wrongAnswerGetsTheCryDialog() throws Exception {
        // Built directly, without going through the menu.
        ActivityController<CountTestActivity> c = Robolectric.buildActivity(CountTestActivity.class).setup();
        CountTestActivity count = c.get();
        final TextView question = count.findViewById(R.id.textView1);
        waitFor(() -> question.getText().length() > 0, 10000);
        // Forcing 8 while a 7 is drawn makes the answer wrong.
        expect(count, "8");
        FrameLayout tablet = count.findViewById(R.id.tablet_view);
        int w = tablet.getWidth(), h = tablet.getHeight();
        seven(tablet.getChildAt(0), w, h);
        List<View> burst = particles(count);
        count.findViewById(R.id.save).performClick();
        // Waits for either outcome, so a wrong burst ends the wait too and fails the assertions
        // below.
        waitFor(() -> ShadowDialog.getLatestDialog() != null || !burst.isEmpty(), 60000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageDialog);
        assertTrue(burst.isEmpty());
        c.pause().stop().destroy();
    }

    /** A 7 of a size OCR reads, its top through (w / 2, h / 5). */
    private static void seven(View board, int w, int h) {
        // The points, read as x,y pairs, make a small hook, the top bar at a fifth of the height
        // and a slant down to about a third; at h 1000 the bar is 72 px wide at y 200 and the
        // slant ends at y 320.
        stroke(board, w / 2f - h * 0.036f, h * 0.212f, w / 2f - h * 0.036f, h * 0.2f, w / 2f + h * 0.036f, h * 0.2f,
                w / 2f - h * 0.006f, h * 0.32f);
    }

    /** Sets the answer the question on screen expects (it is random). */
    private static void expect(CountTestActivity count, String answer) throws Exception {
        // The expected answer sits in the private field ttsValue, so reflection sets it.
        Field field = CountTestActivity.class.getDeclaredField("ttsValue");
        field.setAccessible(true);
        field.set(count, answer);
    }

    /** Previous and next lead to the tracing screen: previous to its last outline, next to the second. */
    @Test
    public void previousAndNextOpenTracing() {
        // The number of tracing outlines comes from the animes string array.
        int outlines = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.animes).length;
        // Previous wraps to the last index and next goes to index 1, e.g. 9 and 1 with 10
        // outlines.
        assertEquals(outlines - 1, open(R.id.up_view));
        assertEquals(1, open(R.id.down_view));
    }

    private static int open(int button) {
        ActivityController<CountTestActivity> c = Robolectric.buildActivity(CountTestActivity.class).setup();
        c.get().findViewById(button).performClick();
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(DrawIngActivity.class.getName(), next.getComponent().getClassName());
        // The screen must also finish itself when it opens the tracing screen.
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // Returns the outline index passed as "intentkey_value_j", or -1 if it is missing.
        return next.getIntExtra("intentkey_value_j", -1);
    }
}
