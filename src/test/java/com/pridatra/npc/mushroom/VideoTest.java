/*
 * Tests two menu entries through Robolectric: the paged online video list and the list of videos
 * for the saved OpenId. Each test starts the app, clicks a menu grid entry by position and takes
 * the activity that entry starts. It then polls, for up to 20 seconds, until the RecyclerView's
 * BaseRclvAdapter has filled and the SwipeRefreshLayout has stopped refreshing. After checking
 * paging or layout, it taps an item and uses playing to check that VideoViewActivity got that
 * item's videopath and was started.
 */
package com.pridatra.npc.mushroom;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.VideoView;

import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.ui.GridViewActivity;
import com.pridatra.npc.mushroom.ui.MuenActivity;
import com.pridatra.npc.mushroom.ui.OnLineVideoActivity;
import com.pridatra.npc.mushroom.ui.UserInfosActivity;
import com.pridatra.npc.mushroom.ui.VideoViewActivity;
import com.solmelix.baseadapter.BaseRclvAdapter;
import com.solmelix.uitl.Sharedpreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Online videos and my videos, from the menu. */
public class VideoTest extends AppTest {

    /** 20 a page, more at the bottom until a short page, pull to refresh restarts, a tap plays. */
    @Test
    public void onlineVideos() throws Exception {
        MuenActivity menu = startApp();
        GridView entries = menu.findViewById(R.id.gridview);
        // Position 2 of the menu grid is passed as child, position and id, and must lead to
        // OnLineVideoActivity.
        entries.performItemClick(entries.getChildAt(2), 2, 2);
        OnLineVideoActivity online = next(menu, OnLineVideoActivity.class);
        final RecyclerView review = online.findViewById(R.id.review);
        final SwipeRefreshLayout refresh = online.findViewById(R.id.refresh);
        // getAdapter is typed as a plain RecyclerView.Adapter, so the cast is needed to reach
        // getmList and isCanLoadMore.
        @SuppressWarnings("unchecked") final BaseRclvAdapter<JCbean> adapter = (BaseRclvAdapter<JCbean>) review.getAdapter();
        // Waiting for both a count of exactly 20 and no refresh in progress makes sure the first
        // page has fully arrived.
        waitFor(() -> adapter.getItemCount() == 20 && !refresh.isRefreshing(), 20000);
        // After a full page of 20, loading more must stay allowed, or the bottom scroll below
        // would ask for nothing.
        assertTrue(adapter.isCanLoadMore());
        List<String> texts = new ArrayList<>();
        texts(review, texts);
        // The failure message prints every text found, so a missing name or nickname of the first
        // item can be seen at once.
        assertTrue(texts.toString(), texts.contains(adapter.getmList().get(0).name) && texts.contains(adapter.getmList().get(0).nickname));

        // the bottom asks for page 1 once (a second swipe while it loads asks nothing); it is short: the last
        // one, so the bottom asks no more
        review.scrollBy(0, 100000);
        // The flag is already false right after the scroll, while page 1 is still loading; this is
        // what makes the second swipe below ask for nothing.
        assertFalse(adapter.isCanLoadMore());
        // Scrolling up a little and back to the bottom hits the end of the list a second time
        // while the first request is still out.
        review.scrollBy(0, -100);
        review.scrollBy(0, 100000);
        waitFor(() -> adapter.getItemCount() > 20 && !refresh.isRefreshing(), 20000);
        assertFalse(adapter.isCanLoadMore());
        // This is the count after the short last page; it must not grow again.
        int all = adapter.getItemCount();
        review.scrollBy(0, 100000);
        // The sleep gives any stray request time to be answered, and idling the main looper then
        // runs its posted result, so an unchanged count shows no third request was made.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(all, adapter.getItemCount());
        assertFalse(refresh.isRefreshing());

        online.onRefresh(); // what the pull calls
        // A refresh starts again from the first page: the list drops back to exactly 20 items and
        // loading more is allowed again.
        waitFor(() -> adapter.getItemCount() == 20 && !refresh.isRefreshing(), 20000);
        assertTrue(adapter.isCanLoadMore());

        // The click goes to the onclickview inside the first row, so the player must get item 0's
        // videopath.
        review.getChildAt(0).findViewById(R.id.onclickview).performClick();
        playing(next(online, VideoViewActivity.class), adapter.getmList().get(0).videopath);
    }

    /** The saved OpenId's videos three a row, a tap plays; none shows the no-data view, whose tap opens the works grid. */
    @Test
    public void myVideos() throws Exception {
        Sharedpreference prefs = Sharedpreference.getinitstance(RuntimeEnvironment.getApplication());
        // The OpenId is saved before the app starts, so UserInfosActivity reads user_1 when it
        // loads.
        prefs.setstring("OpenId", "user_1");
        MuenActivity menu = startApp();
        GridView entries = menu.findViewById(R.id.gridview);
        entries.performItemClick(entries.getChildAt(3), 3, 3);
        // peek leaves the intent in place so next can still take it; the intent is kept to build a
        // second UserInfosActivity later.
        Intent asked = shadowOf(menu).peekNextStartedActivity();
        UserInfosActivity mine = next(menu, UserInfosActivity.class);
        RecyclerView review = mine.findViewById(R.id.review);
        @SuppressWarnings("unchecked") final BaseRclvAdapter<JCbean> adapter = (BaseRclvAdapter<JCbean>) review.getAdapter();
        final SwipeRefreshLayout refresh = mine.findViewById(R.id.refresh);
        waitFor(() -> adapter.getItemCount() > 0 && !refresh.isRefreshing(), 20000);
        // Exactly five items, each with openId user_1, shows the list holds only the saved user's
        // videos.
        assertEquals(5, adapter.getItemCount());
        for (JCbean video : adapter.getmList()) assertEquals("user_1", video.openId);
        assertEquals(3, ((GridLayoutManager) review.getLayoutManager()).getSpanCount());
        // Each array receives the x and y window position of one view; only index 1, the top edge,
        // is compared.
        int[] bar = new int[2], avatar = new int[2], grid = new int[2];
        View actionBar = mine.findViewById(R.id.action_bar_container);
        actionBar.getLocationInWindow(bar);
        mine.findViewById(R.id.image0).getLocationInWindow(avatar);
        review.getLocationInWindow(grid);
        // The avatar's top must be at or below the action bar's bottom edge; with a bar at y 24
        // and 56 high, image0 must start at y 80 or lower.
        assertTrue("the header is below the action bar", avatar[1] >= bar[1] + actionBar.getHeight());
        assertTrue("the grid is below the header", grid[1] >= avatar[1] + mine.findViewById(R.id.image0).getHeight());
        assertEquals(View.GONE, mine.findViewById(R.id.no_data).getVisibility());
        // The second tile's imageview is tapped, so the player must get item 1's videopath rather
        // than item 0's.
        review.getChildAt(1).findViewById(R.id.imageview).performClick();
        playing(next(mine, VideoViewActivity.class), adapter.getmList().get(1).videopath);

        // An OpenId with no videos; the new activity below reads it during setup.
        prefs.setstring("OpenId", "nobody");
        // Building the activity straight from the saved intent skips the menu and gives it the
        // same extras.
        final UserInfosActivity none = Robolectric.buildActivity(UserInfosActivity.class, asked).setup().get();
        waitFor(() -> none.findViewById(R.id.no_data).getVisibility() == View.VISIBLE, 20000);
        none.findViewById(R.id.no_data).performClick();
        next(none, GridViewActivity.class);
        // Opening the works grid from the no-data view also finishes this activity.
        assertTrue(none.isFinishing());
    }

    /**
     * Checks only the path set on the VideoView and the START state its shadow records. Nothing
     * here waits for the video to be prepared.
     */
    private static void playing(VideoViewActivity player, String path) {
        VideoView view = player.findViewById(R.id.video_view);
        assertEquals(path, shadowOf(view).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }
}
