/*
 * Robolectric tests drive the template browser opened from the menu grid, its category pager, the
 * template list screen and the cached category and page responses. They check which rows appear
 * and which editor a tapped row starts. Most tests wait on a list's EmojeAdapter, which is
 * unwrapped from the footer-wrapping HeaderViewListAdapter, until it holds an exact row count.
 * moreUntilLast keeps selecting the last row to trigger bottom loads until the footer goes.
 * failBottom repoints the http.proxyPort system property for one load and then sets it back to
 * backend.port, so later requests in the same run reach the backend again.
 */
package com.pridatra.npc.mushroom;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.npc.mushroom.adapter.EmojeAdapter;
import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.ui.EmojeFragment;
import com.pridatra.npc.mushroom.ui.EmojeListActivity;
import com.pridatra.npc.mushroom.ui.HomeEmojeActivity;
import com.pridatra.npc.mushroom.ui.Made2FaceEmojeActivity;
import com.pridatra.npc.mushroom.ui.MadeEmojeActivity;
import com.pridatra.npc.mushroom.ui.MuenActivity;
import com.pridatra.npc.mushroom.ui.SreachEmojeActivity;
import com.pridatra.npc.mushroom.ui.VipFragment;
import com.solmelix.uitl.FileCache;
import com.solmelix.uitl.Sharedpreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The template browser, the template list and the template rows. */
public class TemplateTest extends AppTest {

    @Test
    public void browsesTemplatesByCategoryFromTheMenu() throws Exception {
        // startApp gives the menu, and open taps grid entry 0 and takes the browser as the next
        // started activity.
        MuenActivity menu = startApp();
        HomeEmojeActivity home = open(menu, 0);
        assertEquals(menu.getString(R.string.muen_title_gif), home.getSupportActionBar().getTitle());
        // A first page loads 20 rows, and further rows come only from bottom loads.
        ListView pets = page(home, 0, 20);
        assertEquals(Arrays.asList("萌宠", "搞笑", "节日"), categories(home));
        int[] at = new int[2];
        home.findViewById(R.id.horizon_listview).getLocationInWindow(at);
        // The strip's window y must be at least the action bar's height, or the strip would sit
        // under the bar.
        assertTrue("the category row is below the action bar", at[1] >= home.getSupportActionBar().getHeight());
        // The pager holds four pages, the three categories plus the page at index 3 whose title is
        // checked next.
        assertEquals(4, pager(home).getAdapter().getCount());
        assertEquals("最新表情", pager(home).getAdapter().getPageTitle(3));
        assertEquals("摇摆猫咪 1", name(pets, 0));
        // more at the bottom until a page holds fewer than 20: then the "more" footer goes
        moreUntilLast(pets, 24);
        assertEquals("挥手企鹅 4", name(pets, 23));
        // The page at index 3 reaches 36 rows, which is 20 plus 16.
        moreUntilLast(page(home, 3, 20), 36);
        // a category tapped shows its page
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.horizon_listview)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, pager(home).getCurrentItem());
        // The second category's first page holds only 7 rows.
        assertEquals("大笑", name(page(home, 1, 7), 0));
        // The search action bar item has to start the search screen.
        shadowOf(home).clickMenuItem(R.id.app_bar_search);
        next(home, SreachEmojeActivity.class);
    }

    @Test
    public void rowShowsItsTemplateAndOpensItsEditor() throws Exception {
        MuenActivity menu = startApp();
        HomeEmojeActivity gif = open(menu, 0);
        final View row = page(gif, 0, 20).getChildAt(0);
        assertEquals("摇摆猫咪 1", ((TextView) row.findViewById(R.id.title)).getText().toString());
        // Row images load in the background, so the test polls for up to 10 s until the drawable
        // is set.
        waitFor(() -> ((ImageView) row.findViewById(R.id.imageview)).getDrawable() != null, 10000);
        row.findViewById(R.id.l1).performClick();
        Intent editor = shadowOf(gif).getNextStartedActivity();
        assertEquals(MadeEmojeActivity.class.getName(), editor.getComponent().getClassName());
        // The tapped row's JCbean travels serialized under intentkey_value, and its id identifies
        // the template.
        assertEquals("101", ((JCbean) editor.getSerializableExtra("intentkey_value")).id);
        // intentkey_value_j is 1 from menu entry 0 here and 0 from menu entry 1 below.
        assertEquals(1, editor.getIntExtra("intentkey_value_j", -1));
        // Tapping a row sets the adapter's ischange flag.
        assertTrue(adapter(page(gif, 0, 20)).ischange);
        // MP4 mode: the two-face template of the second category
        HomeEmojeActivity mp4 = open(menu, 1);
        assertEquals(menu.getString(R.string.muen_title_mp4), mp4.getSupportActionBar().getTitle());
        ListView funny = page(mp4, 1, 7);
        // Row 4 of the second category names the two-face editor.
        editor = tap(mp4, funny, 4);
        assertEquals(Made2FaceEmojeActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("129", ((JCbean) editor.getSerializableExtra("intentkey_value")).id);
        assertEquals(0, editor.getIntExtra("intentkey_value_j", -1));
        // with no activity named, the face count decides
        ((JCbean) adapter(funny).getItem(4)).activity = null;
        ((JCbean) adapter(funny).getItem(0)).activity = null;
        // After clearing activity on both rows, row 4 still opens the two-face editor and row 0
        // the single-face one.
        assertEquals(Made2FaceEmojeActivity.class.getName(), tap(mp4, funny, 4).getComponent().getClassName());
        assertEquals(MadeEmojeActivity.class.getName(), tap(mp4, funny, 0).getComponent().getClassName());
    }

    @Test
    public void templateListAnswersWhetherAnEditorWasOpened() throws Exception {
        HomeEmojeActivity home = open(startApp(), 0);
        page(home, 0, 20).getChildAt(0).findViewById(R.id.l1).performClick();
        MadeEmojeActivity maker = next(home, MadeEmojeActivity.class);
        // b1 on the maker opens the template list.
        maker.findViewById(R.id.b1).performClick();
        EmojeListActivity list = next(maker, EmojeListActivity.class);
        ListView rows = list(list, 20);
        // The list ends at 36 rows with no footer, the same count as the browser's page at index
        // 3.
        moreUntilLast(rows, 36);
        back(list);
        // Leaving without opening an editor sets result code 0.
        assertEquals(0, shadowOf(list).getResultCode());
        maker.findViewById(R.id.b1).performClick();
        list = next(maker, EmojeListActivity.class);
        list(list, 20).getChildAt(0).findViewById(R.id.l1).performClick();
        assertEquals(Made2FaceEmojeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        back(list);
        // Once a row has started an editor, back sets result 1 and finishes the list.
        assertEquals(1, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
    }

    @Test
    public void cachesAreUsedForFiveMinutesThenRefreshed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The types response is cached in FileCache under its request URL, and the save time is
        // kept in Sharedpreference under typesKey.
        String types = "http://emoji-api.example/getegpullType.php?", typesKey = EmojeListActivity.class.getName() + "emjoe_Http";
        // stale is six minutes before now, which is past the five-minute window.
        long now = System.currentTimeMillis(), stale = now - 6 * 60 * 1000;
        // categories: a fresh cache is shown and nothing is asked
        FileCache.saveFile("{\"J_return\":true,\"J_data\":[{\"name\":\"缓存分类\"}]}", types);
        Sharedpreference.getinitstance(app).setlong(typesKey, now);
        HomeEmojeActivity home = home();
        Thread.sleep(1500);
        // The sleep lets the background load run, and idle then delivers its posted callbacks, so
        // only the cached category is shown.
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("缓存分类"), categories(home));
        // a stale one is asked again
        Sharedpreference.getinitstance(app).setlong(typesKey, stale);
        final HomeEmojeActivity refreshed = home();
        // With a stale time the browser asks the backend again and shows its three categories.
        waitFor(() -> categories(refreshed).equals(Arrays.asList("萌宠", "搞笑", "节日")), 10000);
        // a category's first page: kept after loading more, and shown again within the window
        moreUntilLast(page(refreshed, 0, 20), 24);
        // A new browser still shows the first page's first row after more rows were loaded.
        assertEquals("摇摆猫咪 1", name(page(home(), 0, 20), 0));
        // A first page is cached under its URL, and its time sits under EmojeFragment's name plus
        // the type id and category name.
        String first = "http://api.example/emoje_controll/getegpullTypeEmoje_V2.php?page=1&type99", firstKey = EmojeFragment.class.getName() + "_Http_99萌宠";
        FileCache.saveFile("{\"J_return\":true,\"J_data\":[{\"name\":\"缓存模板\",\"gifpath\":\"tpl/101.gif\"}]}", first);
        ListView cached = page(home(), 0, 1);
        Thread.sleep(1500);
        assertEquals("缓存模板", name(rows(cached, 1), 0));
        Sharedpreference.getinitstance(app).setlong(firstKey, stale);
        // Once the time is stale, the page is fetched again and shows the backend's 20 rows.
        assertEquals("摇摆猫咪 1", name(page(home(), 0, 20), 0));
    }

    @Test
    public void failedBottomLoadIsAskedAgain() throws Exception {
        ListView newest = page(home(), 3, 20);
        failBottom(newest);
        // After the failed try, scrolling retries the bottom load until all 36 rows are in.
        moreUntilLast(newest, 36);
        VipFragment vip = new VipFragment();
        vip.newInstance("萌宠", 5);
        // The fragment is hosted in a bare FragmentActivity, and commitNow makes its view exist
        // before the next line.
        Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get()
                .getSupportFragmentManager().beginTransaction().add(android.R.id.content, vip).commitNow();
        ListView pets = rows((ListView) vip.getView().findViewById(R.id.list), 20);
        failBottom(pets);
        // The VipFragment list is built like the pet category page, 20 rows plus 4.
        moreUntilLast(pets, 24);
    }

    /** A bottom load while the backend can't be reached: its footer comes back. */
    static void failBottom(ListView list) throws Exception {
        // The last adapter position is the footer, and clicking it starts a bottom load.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // With the proxy port at 1 the bottom request can't reach the backend.
        System.setProperty("http.proxyPort", "1");
        try {
            footer.performClick();
            // The wait ends when the footer is enabled again after the failed load, and the
            // finally restores the port either way.
            waitFor(footer::isEnabled, 10000);
        } finally {
            System.setProperty("http.proxyPort", System.getProperty("backend.port"));
        }
    }

    private static HomeEmojeActivity open(MuenActivity menu, int entry) {
        ((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, entry, entry);
        return next(menu, HomeEmojeActivity.class);
    }

    private static HomeEmojeActivity home() {
        // This builds the browser directly with intentkey_mark 1, without going through the menu.
        return Robolectric.buildActivity(HomeEmojeActivity.class, new Intent().putExtra("intentkey_mark", 1)).setup().get();
    }

    private static android.support.v4.view.ViewPager pager(HomeEmojeActivity home) {
        return (android.support.v4.view.ViewPager) home.findViewById(R.id.vPager);
    }

    private static List<String> categories(HomeEmojeActivity home) {
        List<String> out = new ArrayList<>();
        texts(home.findViewById(R.id.horizon_listview), out);
        return out;
    }

    /** The list of page i once it shows n rows. */
    private static ListView page(HomeEmojeActivity home, int i, int n) throws Exception {
        // The page fragments and their views exist only after the pager has made them, so the test
        // polls for both.
        waitFor(() -> pager(home).getAdapter() != null && ((HomeEmojeActivity.SectionsPagerAdapter) pager(home).getAdapter()).getItem(i).getView() != null, 10000);
        return rows((ListView) ((HomeEmojeActivity.SectionsPagerAdapter) pager(home).getAdapter()).getItem(i).getView().findViewById(R.id.list), n);
    }

    private static ListView list(EmojeListActivity activity, int n) throws Exception {
        return rows((ListView) activity.findViewById(R.id.list), n);
    }

    private static ListView rows(ListView list, int n) throws Exception {
        // It waits for exactly n rows, so a page that loads more than n also times out.
        waitFor(() -> adapter(list).getCount() == n, 10000);
        return list;
    }

    /** Scrolls to the bottom until the list holds n rows and no "more" footer. */
    private static void moreUntilLast(ListView list, int n) throws Exception {
        waitFor(() -> {
            // Each poll selects the last position again, usually the footer, which lets the list
            // ask for the next page.
            list.setSelection(list.getAdapter().getCount() - 1);
            return adapter(list).getCount() == n && list.getFooterViewsCount() == 0;
        }, 15000);
    }

    private static EmojeAdapter adapter(ListView list) {
        // The adapter is a HeaderViewListAdapter because of the footer, and the rows live in the
        // EmojeAdapter it wraps.
        return (EmojeAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String name(ListView list, int row) {
        return ((JCbean) adapter(list).getItem(row)).name;
    }

    /** Taps row k and returns the intent it started. */
    private static Intent tap(HomeEmojeActivity home, ListView list, int k) {
        // getView builds a fresh row, so rows that are not laid out on screen can be tapped too.
        adapter(list).getView(k, null, list).findViewById(R.id.l1).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap reads only its own
        // start.
        return shadowOf(home).getNextStartedActivity();
    }

    private static void back(EmojeListActivity list) {
        // Only the key-down event is dispatched, with no key-up.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
