/*
 * Tests the works grid and MainActivity through Robolectric. worksGrid first fetches two MP4s into
 * the output folder and one GIF into DIR_PATH over HTTP, then opens the grid from the menu and
 * checks order, play, publish, share and delete. It also opens the GIF grid. The helpers paths and
 * tile idle the main looper before they read the grid. menu and menuIds long-press a tile and read
 * the item list of the AlertDialog that appears. install registers a share target in the
 * ShadowPackageManager so that share intents can resolve.
 */
package com.pridatra.npc.mushroom;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.pridatra.npc.mushroom.bean.FileBean;
import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.ui.GridViewActivity;
import com.pridatra.npc.mushroom.ui.MuenActivity;
import com.pridatra.npc.mushroom.ui.UserInfosActivity;
import com.pridatra.npc.mushroom.ui.VideoViewActivity;
import com.solmelix.baseadapter.BaseRclvAdapter;
import com.solmelix.uitl.Constants;
import com.solmelix.uitl.Sharedpreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The works grid and MainActivity. */
public class WorksTest extends AppTest {

    /** From the menu: the MP4s made, newest first; a tap plays; publish (then in my videos), share, delete; the GIFs made. */
    @Test
    public void worksGrid() throws Exception {
        // Publishing and the later my-videos list both go by this saved OpenId.
        Sharedpreference.getinitstance(RuntimeEnvironment.getApplication()).setstring("OpenId", "user_works");
        File older = fetch("http://media.example/video/1.mp4", Constants.SDCARDPATH + "/NPCPanda/output/1000.mp4");
        File newer = fetch("http://media.example/video/2.mp4", Constants.SDCARDPATH + "/NPCPanda/output/2000.mp4");
        // With newer modified now and older 60000 ms earlier, a newest-first grid must list
        // 2000.mp4 before 1000.mp4.
        older.setLastModified(System.currentTimeMillis() - 60000);
        File gif = fetch("http://media.example/tpl/101.gif", Constants.DIR_PATH + "made.gif");
        MuenActivity menu = startApp();
        final GridView entries = menu.findViewById(R.id.gridview);
        // Position 4 of the menu grid opens the video works.
        entries.performItemClick(entries.getChildAt(4), 4, 4);
        GridViewActivity works = next(menu, GridViewActivity.class);
        final GridView grid = works.findViewById(R.id.gridview);
        // Full absolute paths are compared, so both the files and their order must match.
        assertEquals(Arrays.asList(newer.getAbsolutePath(), older.getAbsolutePath()), paths(grid));

        tile(grid, 0).performClick();
        VideoView video = next(works, VideoViewActivity.class).findViewById(R.id.video_view);
        assertEquals(newer.getAbsolutePath(), shadowOf(video).getVideoPath());

        // Publishing works in the background; the wait ends when the latest toast is the
        // media_publish_ok string.
        menu(tile(grid, 0), R.id.action_publish);
        waitFor(() -> works.getString(R.string.media_publish_ok).equals(ShadowToast.getTextOfLatestToast()), 20000);
        entries.performItemClick(entries.getChildAt(3), 3, 3);
        RecyclerView mine = next(menu, UserInfosActivity.class).findViewById(R.id.review);
        @SuppressWarnings("unchecked") final BaseRclvAdapter<JCbean> published = (BaseRclvAdapter<JCbean>) mine.getAdapter();
        waitFor(() -> published.getItemCount() > 0, 20000);
        // Exactly one published video for user_works, the file just published.
        assertEquals(1, published.getItemCount());
        // The published videopath is downloaded next to the output folder, as NPCPanda/served.mp4,
        // and compared byte for byte, so publishing must keep the whole file unchanged.
        File served = fetch(published.getmList().get(0).videopath, newer.getParent() + "/../served.mp4");
        assertArrayEquals(Files.readAllBytes(newer.toPath()), Files.readAllBytes(served.toPath()));

        // share: a toast while the app is missing, else a share intent to that app
        while (shadowOf(works).getNextStartedActivity() != null) ; // the splash's permission request
        menu(tile(grid, 0), R.id.action_share_qq);
        // With no QQ activity installed, sharing only shows the app-missing toast and starts
        // nothing.
        assertEquals(works.getString(R.string.media_app_missing), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(works).getNextStartedActivity());
        // Each call adds an activity whose filter takes ACTION_SEND of any type, enough for a
        // video/mp4 send to resolve to it.
        install("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        install("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        menu(tile(grid, 0), R.id.action_share_qq);
        // The share intent is limited to the QQ package, carries the video/mp4 type, and holds the
        // file Uri of the newest video as its stream.
        Intent share = shadowOf(works).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mobileqq", share.getPackage());
        assertEquals("video/mp4", share.getType());
        assertEquals(Uri.fromFile(newer), share.getParcelableExtra(Intent.EXTRA_STREAM));
        menu(tile(grid, 0), R.id.action_wechatmoment);
        // Sharing to Moments names the timeline activity as an explicit component, not just the
        // package.
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", shadowOf(works).getNextStartedActivity().getComponent().getClassName());

        // delete takes that file only, and the grid shows the rest
        menu(tile(grid, 0), R.id.action_delete);
        // Only the tapped file is deleted; the older one stays on disk and is the only tile left.
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(Arrays.asList(older.getAbsolutePath()), paths(grid));

        // the GIFs made: no publish entry; delete empties the grid
        entries.performItemClick(entries.getChildAt(5), 5, 5);
        GridViewActivity gifs = next(menu, GridViewActivity.class);
        GridView gifGrid = gifs.findViewById(R.id.gridview);
        assertEquals(Arrays.asList(gif.getAbsolutePath()), paths(gifGrid));
        // The GIF tile's context menu has no publish item, while delete is still offered.
        assertFalse(menuIds(tile(gifGrid, 0)).contains(R.id.action_publish));
        menu(tile(gifGrid, 0), R.id.action_delete);
        assertFalse(gif.exists());
        // Deleting the only GIF leaves the adapter with zero items.
        assertEquals(0, gifGrid.getAdapter().getCount());
    }

    /** MainActivity: the button opens the video works, cancel closes. */
    @Test
    public void mainActivity() {
        // setup runs the activity through create, start and resume, so its buttons are wired
        // before they are clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.back).performClick();
        Intent works = shadowOf(main).getNextStartedActivity();
        assertEquals(GridViewActivity.class.getName(), works.getComponent().getClassName());
        // The default of -1 makes a missing extra fail; 0 is the value that picks the video works.
        assertEquals(0, works.getIntExtra(Constants.INTENTKEY_VALUE, -1));
        main.findViewById(R.id.vCancel).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * Reads from the adapter, not from child views, so items scrolled out of sight are still
     * listed. Idling first applies any updates posted to the main thread.
     */
    private static List<String> paths(GridView grid) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) out.add(((FileBean) grid.getAdapter().getItem(i)).path);
        return out;
    }

    /**
     * getChildAt counts only laid-out children, so index i must be on screen; idling first lets
     * the grid lay out after a change.
     */
    private static View tile(GridView grid, int i) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return grid.getChildAt(i).findViewById(R.id.imageview);
    }

    /** Long-presses the tile and picks the context menu's item. */
    private static void menu(View tile, int itemId) {
        // Finds the first item whose id matches, and clicks it with a null view, since the
        // dialog's click handler uses only the position. Fails naming the id if no item matches.
        ListView items = longPress(tile);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
                return;
            }
        fail("no menu item " + itemId);
    }

    /**
     * Collects every item id of the context menu in order, with no click, so a test can check that
     * an entry is absent.
     */
    private static List<Integer> menuIds(View tile) {
        ListView items = longPress(tile);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) ids.add(((MenuItem) items.getAdapter().getItem(i)).getItemId());
        return ids;
    }

    private static ListView longPress(View tile) {
        // The long click must be handled, and the context menu it opens is expected as the latest
        // dialog, an AlertDialog whose ListView holds the MenuItems.
        assertTrue(tile.performLongClick());
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /**
     * addActivityIfNotPresent leaves an already registered component alone. The filter adds the
     * DEFAULT category that implicit intents started by startActivity require.
     */
    private static void install(String pkg, String activity) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName name = new ComponentName(pkg, activity);
        pm.addActivityIfNotPresent(name);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The MIME type is fixed, so a parse failure can only be a broken setup and is turned
            // into a test error.
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(name, filter);
    }

    /** Fetches a served file through the JVM's proxy, as the makers' outputs stand in for. */
    private static File fetch(String url, String path) throws Exception {
        File file = new File(path);
        // mkdirs creates missing folders such as NPCPanda/output. REPLACE_EXISTING lets a rerun
        // overwrite last run's file, and try-with-resources closes the stream even if copying
        // fails.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }
}
