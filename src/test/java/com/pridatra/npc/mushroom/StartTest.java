/*
 * Covers the app's start under Robolectric. The first test starts the app through the inherited
 * startApp, gathers the texts under the menu's decor view and saves a screenshot. The second
 * builds the splash screen directly. It checks the version text, the cache folders and the two
 * provider tables the splash seeds, then presses back and waits for the splash to finish into the
 * menu; a second launch must leave the type table at two rows. The third test waits for the menu
 * to cache the sticker list, then taps all nine grid items and checks which screen each one starts
 * and with which extras.
 */
package com.pridatra.npc.mushroom;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pridatra.npc.mushroom.db.ContentProviderConstant;
import com.pridatra.npc.mushroom.ui.CountTestActivity;
import com.pridatra.npc.mushroom.ui.DrawIngActivity;
import com.pridatra.npc.mushroom.ui.GridViewActivity;
import com.pridatra.npc.mushroom.ui.HomeEmojeActivity;
import com.pridatra.npc.mushroom.ui.MuenActivity;
import com.pridatra.npc.mushroom.ui.OnLineVideoActivity;
import com.pridatra.npc.mushroom.ui.SigneImageActivity;
import com.pridatra.npc.mushroom.ui.UserInfosActivity;
import com.pridatra.npc.mushroom.ui.WelComeActivity;
import com.pridatra.npc.mushroom.util.Constant;
import com.solmelix.uitl.Constants;
import com.solmelix.uitl.FileCache;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start, as the README runs it: the splash counts down into the main menu. */
public class StartTest extends AppTest {

    @Test
    public void launcherReachesTheMenu() throws Exception {
        MuenActivity menu = startApp();
        List<String> texts = new ArrayList<>();
        texts(menu.getWindow().getDecorView(), texts);
        File shot = screenshot(menu, "menu");
        // The printed lines put the screen's class, its texts and the screenshot path in the test
        // output before the assertions run.
        System.out.println("On screen: " + menu.getClass().getName());
        System.out.println("Texts: " + texts);
        System.out.println("Screenshot: " + shot);
        assertTrue(texts.contains(menu.getString(R.string.muen_title_gif)));
        // A non-empty file shows that the screenshot was actually written.
        assertTrue(shot.length() > 0);
    }

    @Test
    public void splashSeedsOnceShowsTheVersionAndOpensTheMenuAfterFiveSeconds() throws Exception {
        long start = System.currentTimeMillis();
        final WelComeActivity splash = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        assertEquals("1.12 for android", ((TextView) splash.findViewById(R.id.version)).getText().toString());
        assertTrue(new File(Constants.SDCARDPATH + "/NPCPanda/cache").isDirectory());
        assertTrue(new File(Constants.FILE_PATH).isDirectory());
        // After seeding, the table behind CONTENT_URI_2 holds two rows and the table behind
        // CONTENT_URI_1 holds 156 + 69 = 225 rows.
        assertEquals(2, count(ContentProviderConstant.UserContentProvider_1.CONTENT_URI_2));
        assertEquals(156 + 69, count(ContentProviderConstant.UserContentProvider_1.CONTENT_URI_1));
        // Back returns true, so the splash consumes the key; the elapsed-time check below shows
        // that back does not end the countdown early.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitFor(splash::isFinishing, 10000);
        // start is taken before the splash is built, so at least 4000 ms of real time must have
        // passed; waitFor gives up after 10000 ms.
        assertTrue(System.currentTimeMillis() - start >= 4000);
        assertEquals(MuenActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // the next launch finds the type table filled and seeds nothing
        Robolectric.buildActivity(WelComeActivity.class).setup();
        assertEquals(2, count(ContentProviderConstant.UserContentProvider_1.CONTENT_URI_2));
    }

    @Test
    public void menuOpensEveryFeatureAndCachesTheStickerList() throws Exception {
        MuenActivity menu = startApp();
        // The menu writes the sticker list through FileCache under Constant.getFight_Emoje_Res
        // some time after it starts, so the test polls for the file before tapping any item.
        waitFor(() -> FileCache.readFile(Constant.getFight_Emoje_Res) != null, 10000);
        assertTrue(FileCache.readFile(Constant.getFight_Emoje_Res).contains("J_data"));
        // Entry i is the screen that grid item i must start; items 0 and 1 open the same screen
        // and so do items 4 and 5, and only their extras tell them apart.
        Class<?>[] screens = {HomeEmojeActivity.class, HomeEmojeActivity.class, OnLineVideoActivity.class,
                UserInfosActivity.class, GridViewActivity.class, GridViewActivity.class,
                SigneImageActivity.class, DrawIngActivity.class, CountTestActivity.class};
        GridView grid = (GridView) menu.findViewById(R.id.gridview);
        for (int i = 0; i < screens.length; i++) {
            // The adapter builds a real item view, so the click handler gets a view instead of
            // null.
            View item = grid.getAdapter().getView(i, null, grid);
            grid.performItemClick(item, i, i);
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Item 0 passes mark 1 and item 1 passes mark 0, and items 4 and 5 pass values 0 and
            // 1; the default of -1 makes a missing extra fail the assertion.
            if (i < 2) assertEquals(1 - i, intent.getIntExtra(Constants.INTENTKEY_MARK, -1));
            if (i == 4 || i == 5) assertEquals(i - 4, intent.getIntExtra(Constants.INTENTKEY_VALUE, -1));
        }
    }

    /**
     * The cursor is closed once it is counted; a null cursor from the resolver would throw a
     * NullPointerException at getCount.
     */
    private static int count(Uri uri) {
        Cursor cursor = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }
}
