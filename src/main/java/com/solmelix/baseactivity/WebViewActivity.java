/*
 * Shows a web page in a WebView with pull-to-refresh, or a no-network layout when the device is
 * offline. The address comes from the intent extra, with a fixed default when the extra is
 * missing. Addresses ending in ".apk", whether from the intent or from a tapped link, open a
 * download dialog instead of loading. The refresh spinner is turned on when a load starts and
 * turned off through the handler once onPageFinished fires. The options menu copies, shares or
 * opens the url field, which keeps the intent's address rather than the page currently shown.
 */
package com.solmelix.baseactivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hotpost.www.jyxcodelibrary.R;
import com.solmelix.uitl.NetWorkUtil;
import com.solmelix.uitl.ToastUtil;
import com.solmelix.uitl.XUtil;
import com.solmelix.view.UpdataDialog;

/**
 * Also acts as its own refresh listener, so a pull on the SwipeRefreshLayout calls onRefresh.
 */
public class WebViewActivity extends BaseSwipeBackActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Extra keys callers use to pass the address and the action bar title.
     */
    public final static String INTENTURLKEY = "intenturlkey";
    public final static String INTENTTITLEKEY = "intenttitlekey";

    SwipeRefreshLayout swiperefreshlayout;

    WebView Wview;
    TextView ScoreView;
    String url;

    private LinearLayout fview;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default address is used when the extra is missing. An extra that is present but
        // empty is handled by the isEmpty check further down.
        url = getIntent().hasExtra(INTENTURLKEY) ? getIntent().getStringExtra(INTENTURLKEY) : "http://app.example/app.html";

        setnotififull();
        // getSupportActionBar returns null when the theme has no action bar. The resulting
        // exception is swallowed, so the up button and title are simply skipped.
        try {
            ActionBar actionBar = getSupportActionBar();

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            if (getIntent().hasExtra(INTENTTITLEKEY))
                actionBar.setTitle(getIntent().getStringExtra(INTENTTITLEKEY));
            else
                actionBar.setTitle(R.string.webview_name);
        } catch (Exception e) {

        }

        // Offline, only the no_net layout is shown. Wview and swiperefreshlayout are never
        // assigned in that case.
        if (!NetWorkUtil.getinitstance().isnetnow(WebViewActivity.this)) {
            setContentView(R.layout.no_net);
        } else {
            setContentView(R.layout.webview_ui);

            Wview = (WebView) findViewById(R.id.webView);
            swiperefreshlayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
            swiperefreshlayout.setOnRefreshListener(this);

            WebSettings webSettings = Wview.getSettings();
            // JavaScript and zoom are on. Saving form data is off.
            webSettings.setSavePassword(true);
            webSettings.setSaveFormData(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            Wview.setHorizontalScrollBarEnabled(false);//水平不显示

            Wview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0就是不给滚动条一点空间

            Wview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            Wview.setHorizontalScrollBarEnabled(false);//水平不显示
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            // Wide viewport together with overview mode scales the page down to fit the screen
            // width.
            webSettings.setUseWideViewPort(true); // 关键点
            webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

            if (XUtil.isEmpty(url)) {
                Wview.loadUrl("http://app.example/app.html");
            } else {
                // An .apk address gets the download dialog and is not loaded, so no spinner is
                // shown.
                if (url != null && !url.equals("") && url.endsWith(".apk")) {

                    disDataPupuwindow(url, false, getApplication().getPackageName());
                } else {
                    // Posted to the view's queue so that setRefreshing runs after the layout is
                    // attached, where the spinner can be drawn.
                    Wview.post(new Runnable() {
                        @Override
                        public void run() {
                            swiperefreshlayout.setRefreshing(true);
                        }
                    });
                    Wview.loadUrl(url);
                }
            }

            Wview.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Message 1 tells the handler to stop the spinner. This covers both first
                    // loads and reloads.
                    handler.sendEmptyMessage(1);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url != null && !url.equals("") && url.endsWith(".apk")) {
                        disDataPupuwindow(url, false, getApplication().getPackageName());

                    } else {
                        Wview.loadUrl(url);
                        swiperefreshlayout.setRefreshing(true);
                    }
                    return true;
                }

            });
        }

    }

    @Override
    public void onClick(View v) {
        Intent mintent = new Intent();
        switch (v.getId()) {
            case android.R.id.home:
                finish();
                break;

        }
    }

    /**
     * 弹出下载提示框
     */
    private void disDataPupuwindow(String url, boolean isdisplay, String pakage) {
        // The dialog is shown first and then filled with the address, the package name and the
        // texts. After that its window width is set to the full display width, so it spans the
        // screen.
        UpdataDialog dialog = new UpdataDialog(this);
        dialog.show();
        dialog.seturl(url, pakage);
        dialog.setTstr(getResources().getString(R.string.down_soft_tip));
        dialog.settext(getResources().getString(R.string.down_soft));
        dialog.setboolean(isdisplay);
        WindowManager windowManager = getWindowManager();

        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item ids 0, 1 and 2 are the cases matched in onOptionsItemSelected. Labels: open in
        // browser, copy link, share.
        menu.add(0, 0, 1, "在浏览器中打开");
        menu.add(0, 1, 1, "复制链接");
        menu.add(0, 2, 1, "分享");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including the up arrow (android.R.id.home), is consumed by returning true.
        switch (item.getItemId()) {
            case 0:
                XUtil.callbrows(this, url);
                break;

            case 1:
                XUtil.copy(url, WebViewActivity.this);
                // The toast text means "copied successfully".
                ToastUtil.showToast(WebViewActivity.this, "复制成功", Toast.LENGTH_LONG);
                break;

            case 2:
                XUtil.shareapp(WebViewActivity.this, url, "链接分享");
                break;
            case android.R.id.home:
                finish();
                break;

        }
        return true;
    }

    @Override
    public void onRefresh() {
        // Reloads the current page. The spinner started by the pull is cleared when onPageFinished
        // sends message 1.
        Wview.reload();
        Log.i("aa", "============load=======");
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch views. Only what == 1 is acted on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    swiperefreshlayout.setRefreshing(false);
                    break;

            }
        }
    };
}
