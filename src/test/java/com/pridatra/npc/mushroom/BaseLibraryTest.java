/*
 * Drives the shared base library through the app's screens under Robolectric and checks each
 * result. It covers WebViewActivity loading, refreshing, its menu and APK download, NpcAppAdapter
 * choosing between launching and downloading, SqlHelper insert and query, and FileCache and
 * AdViewControl file names. It also covers HandleFile reads and DropDownListView paging. Each test
 * builds its own activity or view and drives it through listeners, shadows or reflection, then
 * asserts on intents, toasts, dialogs, files or adapter counts. The inherited waitFor helper holds
 * a test until background work meets a condition within a timeout in milliseconds.
 */
package com.pridatra.npc.mushroom;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridatra.npc.mushroom.ui.EmojeFragment;
import com.pridatra.npc.mushroom.ui.HomeEmojeActivity;
import com.pridatra.npc.mushroom.ui.MuenActivity;
import com.solmelix.baseactivity.DownWebAcitivity;
import com.solmelix.baseactivity.WebViewActivity;
import com.solmelix.baseadapter.NpcAppAdapter;
import com.solmelix.database.DbContent;
import com.solmelix.database.SqlHelper;
import com.solmelix.database.TableKey;
import com.solmelix.uitl.AdViewControl;
import com.solmelix.uitl.Constants;
import com.solmelix.uitl.FileCache;
import com.solmelix.uitl.HandleFile;
import com.solmelix.uitl.XUtil;
import com.solmelix.view.DropDownListView;
import com.solmelix.view.UpdataDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The base library com.solmelix, used as the README's example uses it, and the rules the app's lists rest on. */
public class BaseLibraryTest extends AppTest {
    /**
     * This is the address every web test expects. webViewWithoutAddress shows it is also the page
     * WebViewActivity falls back to when no URL extra is given.
     */
    private static final String PAGE = "http://app.example/app.html";

    /**
     * Passes the address and title as extras, then setup() takes the activity through create,
     * start and resume so its views and menu exist.
     */
    private static WebViewActivity page() {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        page.putExtra(WebViewActivity.INTENTURLKEY, PAGE);
        page.putExtra(WebViewActivity.INTENTTITLEKEY, "Apps");
        return Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
    }

    @Test
    public void webViewLoadsRefreshesSharesAndDownloadsApk() throws Exception {
        WebViewActivity web = page();
        assertEquals("Apps", web.getSupportActionBar().getTitle());
        WebView view = web.findViewById(R.id.webView);
        SwipeRefreshLayout refresh = web.findViewById(R.id.refresh);
        ShadowWebView shadowView = shadowOf(view);
        assertEquals(PAGE, shadowView.getLastLoadedUrl());
        // Running the queued main-looper tasks lets the refresh indicator come on. It must be on
        // before onPageFinished is delivered by hand, which then turns it off.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(refresh.isRefreshing());
        // The page is completed by calling the client's callback directly rather than by any real
        // page load.
        shadowView.getWebViewClient().onPageFinished(view, PAGE);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(refresh.isRefreshing());

        // a link in the page, then pull to refresh (the listener the layout calls) reloads the page on screen
        assertTrue(shadowView.getWebViewClient().shouldOverrideUrlLoading(view, "http://app.example/more.html"));
        // A true return means the client loaded the link itself into the same view and restarted
        // the indicator.
        assertEquals("http://app.example/more.html", shadowView.getLastLoadedUrl());
        assertTrue(refresh.isRefreshing());
        // mListener is private, so reflection fetches the exact listener a pull gesture would
        // call. The asserts show it reloads the link now shown, counted as one reload, rather than
        // loading a new address.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals("http://app.example/more.html", shadowView.getLastLoadedUrl());
        assertEquals(1, shadowView.getReloadInvocations());

        // the menu: open in the browser, copy, share
        Menu menu = shadowOf(web).getOptionsMenu();
        assertEquals("在浏览器中打开", menu.getItem(0).getTitle());
        assertTrue(web.onOptionsItemSelected(menu.getItem(0)));
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PAGE, browser.getDataString());
        // A successful copy is confirmed by a toast, read back through ShadowToast.
        web.onOptionsItemSelected(menu.getItem(1));
        ClipboardManager clip = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        web.onOptionsItemSelected(menu.getItem(2));
        // Sharing wraps a text intent in a chooser, so the shared address sits in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(PAGE, share.getStringExtra(Intent.EXTRA_TEXT));

        // an .apk link: UpdataDialog downloads it from the backend into NPCPanda/Apk and offers to install it
        assertTrue(shadowView.getWebViewClient().shouldOverrideUrlLoading(view, "http://app.example/apk/demo.apk"));
        // The .apk link is not loaded in the view but opens an UpdataDialog. Its one button first
        // offers the download, then switches to install.
        UpdataDialog dialog = (UpdataDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(web.getString(R.string.down_soft_tip), ((TextView) dialog.findViewById(R.id.updata_tip)).getText().toString());
        final Button ok = dialog.findViewById(R.id.updata_ok);
        assertEquals(web.getString(R.string.down_soft), ok.getText().toString());
        ok.performClick();
        // The download runs off the test thread, so the button label changing to updata_install
        // within 10 s marks completion.
        waitFor(() -> ok.getText().toString().equals(web.getString(R.string.updata_install)), 10000);
        // The file lands under HandleFile's SD path plus the Apk folder, named after the link's
        // last path segment. Its content is the body the backend returns for that path.
        File apk = new File(HandleFile.getinstance().SDPath + Constants.Sd_File_Apk, "demo.apk");
        assertEquals("PK apk /apk/demo.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        // The second click starts an install intent with the package-archive MIME type and the
        // file's path, then dismisses the dialog.
        ok.performClick();
        Intent install = shadowOf(web).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertFalse(dialog.isShowing());
    }

    /** Without an address the default page is shown, refreshed and copied. */
    @Test
    public void webViewWithoutAddress() {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        ShadowWebView shadowView = shadowOf((WebView) web.findViewById(R.id.webView));
        assertEquals(PAGE, shadowView.getLastLoadedUrl());
        // onRefresh, called directly, reloads the current view instead of loading the address
        // again.
        web.onRefresh();
        assertEquals(PAGE, shadowView.getLastLoadedUrl());
        assertEquals(1, shadowView.getReloadInvocations());
        web.onOptionsItemSelected(shadowOf(web).getOptionsMenu().getItem(1));
        ClipboardManager clip = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PAGE, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void webViewOffline() {
        // With no active network the activity never builds its WebView, so findViewById returns
        // null and the un_net_err text appears in the window instead.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // This must be set before page() so the check made at creation sees no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        WebViewActivity web = page();
        assertNull(web.findViewById(R.id.webView));
        List<String> texts = new ArrayList<>();
        texts(web.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains(web.getString(R.string.un_net_err)));
    }

    @Test
    public void npcAppAdapterStartsInstalledAppOrDownloadPage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // The package manager is given one installed package with a launcher activity matching a
        // MAIN/LAUNCHER filter, so a launch intent resolves for it. The second package stays
        // uninstalled.
        shadowOf(host.getPackageManager()).installPackage(installed);
        ComponentName launcher = new ComponentName("com.example.installed", "com.example.installed.Main");
        shadowOf(host.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(host.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        List<Map<String, String>> apps = new ArrayList<>();
        apps.add(app("com.example.installed", "Installed"));
        apps.add(app("com.example.missing", "Missing"));
        NpcAppAdapter adapter = new NpcAppAdapter();
        adapter.setactivity(host);
        adapter.setdata(apps);
        final GridView grid = new GridView(host);
        host.setContentView(grid);
        grid.setAdapter(adapter);
        // Rows are built lazily and icons load in the background. The wait holds until both
        // children exist and the second icon has a drawable.
        waitFor(() -> grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(1).findViewById(R.id.imageView)).getDrawable() != null, 10000);

        // Tapping an installed app's icon starts its launcher component with the LAUNCHER
        // category.
        grid.getChildAt(0).findViewById(R.id.imageView).performClick();
        Intent start = shadowOf(host).getNextStartedActivity();
        assertEquals(launcher, start.getComponent());
        assertTrue(start.hasCategory(Intent.CATEGORY_LAUNCHER));

        // A missing app instead opens DownWebAcitivity showing its app_name and app_comment. That
        // screen's button offers the download through UpdataDialog.
        grid.getChildAt(1).findViewById(R.id.imageView).performClick();
        DownWebAcitivity down = next(host, DownWebAcitivity.class);
        List<String> texts = new ArrayList<>();
        texts(down.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Missing") && texts.contains("Missing is not installed"));
        down.findViewById(R.id.down_web_bt).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdataDialog);
    }

    /**
     * Builds one row with the keys NpcAppAdapter reads: logo URL, package name, APK URL, name and
     * comment.
     */
    private static Map<String, String> app(String pack, String name) {
        Map<String, String> map = new HashMap<>();
        map.put("app_logo", "http://images.example/app/" + pack + ".png");
        map.put("app_packname", pack);
        map.put("app_url", "http://app.example/apk/" + pack + ".apk");
        map.put("app_name", name);
        map.put("app_comment", name + " is not installed");
        return map;
    }

    /** The README's example, as it stands, then the same table opened again keeps its rows and fills defaults, and the first helper still works. */
    @Test
    public void readmeSqlHelperExample() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DbContent content = new DbContent();
        content.mDbName = "demo.db";
        content.mTabelName = "NOTE";
        // Declares one column, TITLE, with '' as its SQL default. The _id key used below comes
        // from SqlHelper as Key_id.
        content.tableKeys.add(new TableKey("TITLE", "''"));
        SqlHelper helper = SqlHelper.getinitstanc(activity, content);
        ContentValues row = new ContentValues();
        row.put("TITLE", "hi");
        helper.baseInsert(row, "NOTE");
        List<ContentValues> rows = helper.mQuerySql(helper.rawQuery("select * from NOTE", null), content);
        assertEquals(1, rows.size());
        assertEquals("hi", rows.get(0).getAsString("TITLE"));

        // Asking again with the same content opens the existing table, so the first row is kept.
        SqlHelper again = SqlHelper.getinitstanc(activity, content);
        ContentValues empty = new ContentValues();
        empty.put(SqlHelper.Key_id, 5);
        // A row with only _id set takes TITLE from the column default, so it reads "" with id 5.
        // Ordering by _id puts it second, after the first row's id.
        again.baseInsert(empty, "NOTE");
        rows = again.mQuerySql(again.rawQuery("select * from NOTE order by _id", null), content);
        assertEquals(2, rows.size());
        assertEquals("", rows.get(1).getAsString("TITLE"));
        assertEquals(5, (int) rows.get(1).getAsInteger(SqlHelper.Key_id));
        // The first helper can still insert after the second was obtained. baseInsert returns a
        // positive row id, which makes three rows.
        assertTrue(helper.baseInsert(row, "NOTE") > 0);
        assertEquals(3, helper.mQuerySql(helper.rawQuery("select * from NOTE", null), content).size());
    }

    /** FileCache keeps AdViewControl's package_date names as they are and flattens names that hold a path or query; an ad position's flag holds. */
    @Test
    public void fileCacheNames() {
        Context context = RuntimeEnvironment.getApplication();
        String date = XUtil.GetNowdata();
        assertTrue(date.matches("\\d{8}"));
        // The flag file is named package name, underscore, eight-digit date, and is created under
        // Constants.FILE_PATH, after which getAdviewflag reports it set.
        String flag = AdViewControl.setAdviewflag(context);
        assertEquals(context.getPackageName() + "_" + date, flag);
        assertTrue(new File(Constants.FILE_PATH, flag).isFile());
        assertTrue(AdViewControl.getAdviewflag(context));
        // the storage FILE_PATH was built on (at class load), as HandleFile's on a device
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.FILE_PATH).getParentFile().getParentFile().toPath());
        AdViewControl.setAdviewflag(context, "pos");
        assertTrue(AdViewControl.getAdviewflag(context, "pos"));

        // This URL holds '/', ':', '?', '"' and '|'. The expected name shows each of them turned
        // into '_', while '.', '=' and '&' are kept.
        String url = "http://api.example/x.php?page=1&type=\"a|b\"";
        FileCache.saveFile("{\"J_return\":true}", url);
        assertTrue(new File(Constants.FILE_PATH, "http___api.example_x.php_page=1&type=_a_b_").isFile());
        assertEquals("{\"J_return\":true}", FileCache.readFile(url));
        // A name never saved reads as null, not as "".
        assertNull(FileCache.readFile("http://api.example/none.php?"));
    }

    /** HandleFile reads a text file not written yet as "". */
    @Test
    public void handleFileReadsMissingFileAsEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both readers give "" for a name never written. After writecardinfo, readCardinfo returns
        // the written text.
        assertEquals("", HandleFile.getinstance().readCardinfo(activity, "none"));
        assertEquals("", HandleFile.getinstance().readnewfile(activity, "none"));
        HandleFile.getinstance().writecardinfo(activity, "card", "a");
        assertEquals("a", HandleFile.getinstance().readCardinfo(activity, "card"));
    }

    /** DropDownListView as the template pages use it: the footer loads the next page once at the bottom and goes after the last. */
    @Test
    public void dropDownListLoadsAtTheBottom() throws Exception {
        MuenActivity menu = startApp();
        GridView grid = menu.findViewById(R.id.gridview);
        // Item 0 of the menu grid opens HomeEmojeActivity.
        grid.performItemClick(null, 0, 0);
        HomeEmojeActivity home = next(menu, HomeEmojeActivity.class);
        // The list is held in a one-element array so the polling lambda can assign it.
        final ListView[] list = new ListView[1];
        waitFor(() -> {
            // The wanted list is in the EmojeFragment whose num argument is 99. A count of 21
            // means 20 rows plus the footer as the last entry.
            for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments())
                if (f instanceof EmojeFragment && f.getView() != null && f.getArguments().getInt("num") == 99) list[0] = f.getView().findViewById(R.id.list);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == 21;
        }, 15000);
        DropDownListView drop = (DropDownListView) list[0];
        // Position 20 is the footer button, which reads its default text before any scrolling.
        final Button footer = (Button) drop.getAdapter().getView(20, null, drop);
        assertEquals(home.getString(R.string.drop_down_list_footer_default_text), footer.getText().toString());
        // Scrolls half a screen at a time, at most 40 steps, until position 20 is visible.
        // Reaching the bottom starts loading the next page.
        for (int i = 0; i < 40 && drop.getLastVisiblePosition() < 20; i++) drop.scrollListBy(drop.getHeight() / 2);
        // While loading, the footer shows the loading text and is disabled, so it cannot start a
        // second load.
        assertEquals(home.getString(R.string.drop_down_list_footer_loading_text), footer.getText().toString());
        assertFalse(footer.isEnabled());
        // The next page brings the count to 24. Once the last page is in, the footer is removed.
        waitFor(() -> drop.getAdapter().getCount() == 24, 10000);
        assertEquals(0, drop.getFooterViewsCount());
    }
}
