/*
 * Drives the search screen under Robolectric: a tap on the menu's first grid item opens the
 * template browser, and its search menu item starts the search screen. The first test then checks
 * where the keyword field sits, the notice for an empty keyword, a one-page result from the
 * keyboard action and a paged result from the menu button. The second test deletes the cached
 * search response and clears the active network, then builds the search screen directly and
 * expects its button to do nothing. rows counts only result rows behind the list's wrapper.
 */
package com.pridatra.npc.mushroom;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.ui.HomeEmojeActivity;
import com.pridatra.npc.mushroom.ui.MuenActivity;
import com.pridatra.npc.mushroom.ui.SreachEmojeActivity;
import com.solmelix.uitl.Constants;
import com.solmelix.uitl.FileCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, opened by the template browser's search menu. */
public class SearchTest extends AppTest {

    @Test
    public void searchesByKeyboardOrMenuTwentyAPage() throws Exception {
        MuenActivity menu = startApp();
        ((GridView) menu.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        HomeEmojeActivity home = next(menu, HomeEmojeActivity.class);
        shadowOf(home).clickMenuItem(R.id.app_bar_search);
        SreachEmojeActivity search = next(home, SreachEmojeActivity.class);
        EditText keyword = (EditText) search.findViewById(R.id.soview);
        ListView list = (ListView) search.findViewById(R.id.list);
        int[] at = new int[2];
        keyword.getLocationInWindow(at);
        // getLocationInWindow fills at with x then y, so at[1] is the field's top; a value at or
        // past the action bar's height means the bar does not cover the field.
        assertTrue("the keyword field is below the action bar", at[1] >= search.getSupportActionBar().getHeight());
        // no keyword: a notice, and nothing asked
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索条件未输入", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shadowOf(search).clickMenuItem(R.id.app_bar_search);
        assertEquals("搜索条件未输入", ShadowToast.getTextOfLatestToast());
        // The sleep and then idling the main looper give any request started by mistake the chance
        // to post rows before the list is checked to be empty.
        Thread.sleep(1500);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, rows(list));
        // the keyboard's search action: a short search, one page
        keyword.setText("双人");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Four rows is a complete result, because it is fewer than the 20 a page holds.
        waitFor(() -> rows(list) == 4, 10000);
        assertEquals("双人击掌", ((JCbean) list.getAdapter().getItem(0)).name);
        // the menu's search button, after it: 20 a page, more at the bottom until the last page
        keyword.setText("萌宠");
        shadowOf(search).clickMenuItem(R.id.app_bar_search);
        waitFor(() -> rows(list) == 20, 10000);
        // Each poll selects the last row, which brings the list to its bottom again so the next
        // page can load; 24 is a full page of 20 plus a last page of 4, and a footer count of zero
        // means the list stopped offering more.
        waitFor(() -> {
            list.setSelection(list.getAdapter().getCount() - 1);
            return rows(list) == 24 && list.getFooterViewsCount() == 0;
        }, 15000);
    }

    @Test
    public void offlineWithNoCacheTheSearchButtonDoesNothing() {
        // With the cached response for the request address deleted and no active network, the
        // screen has no data from either source.
        new File(Constants.FILE_PATH, FileCache.formatFileName("http://emoje-server.example/emoje_controll/getSearchEgpullEmoje_V2.php?temp=")).delete();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SreachEmojeActivity search = Robolectric.buildActivity(SreachEmojeActivity.class).setup().get();
        // In this state the keyword field is not in the layout, so findViewById finds nothing.
        assertNull(search.findViewById(R.id.soview));
        shadowOf(search).clickMenuItem(R.id.app_bar_search);
        // Not even the empty-keyword notice appears, which shows the button is inert here.
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * The cast holds because the list's adapter is a HeaderViewListAdapter here; unwrapping it
     * leaves the footer out of the count.
     */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }
}
