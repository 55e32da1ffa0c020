/*
 * Tests the drawing history end to end by writing real JPEGs and day files into DrawIngActivity's
 * folder with saveDrawimageJson. It then opens the tracing screen, taps its tile and builds the
 * history activity from the captured intent. The history shows a row per readable day file, a
 * thumbnail per picture and the day as yyyy-MM-dd. Clear deletes the folder's files only after
 * confirmation and reports result 1, which makes the tracing screen finish too. A day file with
 * broken JSON gives no tiles on the tracing screen and no row in the history.
 */
package com.pridatra.npc.mushroom;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.pridatra.npc.mushroom.bean.DrawImageBean;
import com.pridatra.npc.mushroom.ui.DrawIngActivity;
import com.pridatra.npc.mushroom.ui.DrawTextImageHistoryActivity;
import com.solmelix.uitl.XUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawing history, opened from a tracing tile: a row per day file, cleared after confirming. */
public class HistoryTest extends AppTest {

    @Test
    public void historyListsTheDaysAndClears() throws Exception {
        // the tracing folder as the tracing screen leaves it: pictures (names with a dot) and day files
        final File dir = new File(Environment.getExternalStorageDirectory(), DrawIngActivity.pathDirs);
        dir.mkdirs();
        // Writes one day file for a past day holding two pictures and one for today holding one.
        // That makes three pictures and five files in the folder.
        DrawIngActivity.saveDrawimageJson(day(picture(dir, Color.RED), picture(dir, Color.BLUE)), dir.getPath(), "20170305");
        DrawIngActivity.saveDrawimageJson(day(picture(dir, Color.GREEN)), dir.getPath(), XUtil.GetNowdata());

        ActivityController<DrawIngActivity> c = Robolectric.buildActivity(DrawIngActivity.class).setup();
        GridView tiles = c.get().findViewById(R.id.gview);
        assertEquals(1, tiles.getAdapter().getCount());
        tiles.getChildAt(0).findViewById(R.id.imageview).performClick();
        // The tile starts the history for a result. The captured request builds the history
        // activity and later carries its result back.
        ShadowActivity.IntentForResult open = shadowOf(c.get()).getNextStartedActivityForResult();
        ActivityController<DrawTextImageHistoryActivity> h = Robolectric.buildActivity(DrawTextImageHistoryActivity.class, open.intent).setup();
        final DrawTextImageHistoryActivity history = h.get();
        final ListView rows = history.findViewById(R.id.listview);
        // Rows load in the background, so the wait ends once the adapter is set.
        waitFor(() -> rows.getAdapter() != null, 10000);
        assertEquals(2, rows.getAdapter().getCount());
        final List<ImageView> images = new ArrayList<>();
        // Thumbnails decode asynchronously, so the image views are gathered afresh on each poll
        // until every one has a drawable. Three views match the three pictures.
        waitFor(() -> {
            images.clear();
            imageViews(rows, images);
            for (ImageView image : images) if (image.getDrawable() == null) return false;
            return true;
        }, 10000);
        assertEquals(3, images.size());
        List<String> dates = new ArrayList<>();
        texts(rows, dates);
        // Sorting makes the check independent of row order.
        dates.sort(null);
        assertEquals(Arrays.asList("2017-03-05", new SimpleDateFormat("yyyy-MM-dd").format(new Date())), dates);

        // clear asks first: cancel keeps everything, confirm deletes the folder's files and returns 1, closing the caller
        history.findViewById(R.id.clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the dialog's click handler before the files are counted. All
        // five files remain after cancel.
        shadowOf(getMainLooper()).idle();
        assertEquals(5, dir.list().length);
        assertFalse(history.isFinishing());
        history.findViewById(R.id.clear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Confirming empties the folder and finishes the history with result 1.
        assertEquals(0, dir.list().length);
        assertTrue(history.isFinishing());
        assertEquals(1, shadowOf(history).getResultCode());
        // Handing result 1 to the tracing screen makes it finish as well.
        shadowOf(c.get()).receiveResult(open.intent, 1, null);
        assertTrue(c.get().isFinishing());
        h.pause().stop().destroy();
        c.pause().stop().destroy();
    }

    /** A day file cut short: the tracing screen opens with no tiles, the history leaves that day out. */
    @Test
    public void aBrokenDayFileIsLeftOut() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), DrawIngActivity.pathDirs);
        dir.mkdirs();
        // Today's file is cut off mid-string so it cannot be parsed. The history, started here
        // without an intent, lists only the valid day.
        DrawIngActivity.saveDrawimageJson("[{\"imagepath\":\"", dir.getPath(), XUtil.GetNowdata());
        DrawIngActivity.saveDrawimageJson(day(picture(dir, Color.RED)), dir.getPath(), "20170305");
        ActivityController<DrawIngActivity> c = Robolectric.buildActivity(DrawIngActivity.class).setup();
        assertEquals(0, ((GridView) c.get().findViewById(R.id.gview)).getAdapter().getCount());
        final ListView rows = Robolectric.buildActivity(DrawTextImageHistoryActivity.class).setup().get().findViewById(R.id.listview);
        waitFor(() -> rows.getAdapter() != null, 10000);
        assertEquals(1, rows.getAdapter().getCount());
        c.pause().stop().destroy();
    }

    /**
     * Serialises one DrawImageBean per path with fastjson into the JSON array a day file holds.
     */
    private static String day(String... paths) {
        List<DrawImageBean> list = new ArrayList<>();
        for (String path : paths) {
            DrawImageBean bean = new DrawImageBean();
            bean.imagepath = path;
            list.add(bean);
        }
        return JSON.toJSONString(list);
    }

    private static String picture(File dir, int color) throws Exception {
        // nanoTime gives each picture a distinct name containing a dot, like the folder's
        // pictures. The picture is a 40x40 JPEG of one colour.
        File file = new File(dir, System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /**
     * Depth-first walk that collects every ImageView under the view, the root included. The loop
     * ends at once for views that are not groups.
     */
    private static void imageViews(View view, List<ImageView> out) {
        if (view instanceof ImageView) out.add((ImageView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            imageViews(((ViewGroup) view).getChildAt(i), out);
    }
}
