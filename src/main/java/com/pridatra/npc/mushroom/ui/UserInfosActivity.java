/*
 * Shows the signed-in user's own videos in a three-column grid under a header with the nickname
 * and avatar, both read from shared preferences. initdata requests one page by openId and page
 * number, clears the VideoAdapter's list when the page is 0 and appends to it otherwise, then
 * messages jHandler, which redraws the grid and toggles the no-data view. mPage is the shared page
 * cursor: each successful response raises it, and pull-to-refresh sets it back to 0. Scrolling to
 * the bottom asks for mPage only while the adapter's canLoadMore flag is set, and pull-to-refresh
 * works only while the app bar is fully expanded. The native express ad callbacks swap a loaded ad
 * view into container.
 */
package com.pridatra.npc.mushroom.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solmelix.uitl.NetWorkUtil;
import com.solmelix.uitl.Sharedpreference;
import com.solmelix.uitl.XUtil;
import com.solmelix.view.RecyclerOnScrollListener;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.adapter.AudioAdapter;
import com.pridatra.npc.mushroom.adapter.VideoAdapter;
import com.pridatra.npc.mushroom.db.JbaseBean;
import com.pridatra.npc.mushroom.util.AdViewUtil;
import com.pridatra.npc.mushroom.util.SoundControl;
import com.pridatra.npc.mushroom.view.AppBarStateChangeListener;
import com.pridatra.npc.mushroom.view.SpacesItemDecoration;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class UserInfosActivity extends AppCompatActivity implements View.OnClickListener, NativeExpressAD.NativeExpressADListener, SwipeRefreshLayout.OnRefreshListener {
    private ActionBar actionBar;
    private GridView gview;
    private VideoAdapter adapter;
    private AudioAdapter adpter;
    private SwipeRefreshLayout refreshLayout;
    private String openId;
    /**
     * Requests the next page only when the adapter allows it and already holds items, so an empty
     * grid never pages forward; because initdata clears canLoadMore before each request, further
     * scroll events during a request start no second one.
     */
    RecyclerOnScrollListener recyclerOnScrollListener = new RecyclerOnScrollListener() {
        @Override
        public void onLoadMore() {
            Log.i("aa", "onLoadMore===================");
            if (adapter.isCanLoadMore() && adapter.getmList().size() != 0) {
                initdata(mPage);
            }
        }
    };
    /**
     * Only the fully expanded state enables the swipe; collapsed and every in-between state
     * disable it, so a downward drag inside the list is not read as a refresh unless the header is
     * fully shown.
     */
    AppBarStateChangeListener appBarStateChangeListener =new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state) {
            if(state== State.EXPANDED){
                refreshLayout.setEnabled(true);
            }else if (state==State.COLLAPSED){
                refreshLayout.setEnabled(false);
            }else{
                refreshLayout.setEnabled(false);
            }
        }
    };
    /**
     * Page number that the next load-more request asks for; it is raised after each successful
     * response, even one whose J_return is false.
     */
    private int mPage = 0;
    TextView NodataView;
    /**
     * Every message is handled the same way and its what value is ignored; after the list changes,
     * the no-data view is shown when the list is null or empty and hidden otherwise.
     */
    private Handler jHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
            if (adapter.getmList() == null || adapter.getmList().size() == 0) {
                NodataView.setVisibility(View.VISIBLE);
            } else {
                NodataView.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };
    LinearLayout container;
    private NativeExpressADView nativeExpressADView;
    NativeExpressAD nativeExpressAD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView because requestWindowFeature must be
        // called before the content view is set.
        setnotififull();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_ui);


        // openId goes into each page request's query string, so it is read before the first
        // initdata call at the end of onCreate.
        openId = Sharedpreference.getinitstance(this).getstring("OpenId");
        actionBar = getSupportActionBar(); // ActionBar 后续操作的主体是这个变量
        actionBar.setDisplayHomeAsUpEnabled(true);// 给左上角图标的左边加上一个返回的图标
        actionBar.setDisplayShowHomeEnabled(true);// 使左上角图标是否显示
        actionBar.setTitle(R.string.u_pblish_);
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_topbar));
        TextView nickView = (TextView) findViewById(R.id.name);
        ImageView mImageView = (ImageView) findViewById(R.id.image0);

        nickView.setText(Sharedpreference.getinitstance(this).getstring("nickname"));
        Glide.with(this).load(Sharedpreference.getinitstance(this).getstring("image")).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mImageView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshing(false);
        RecyclerView recview = (RecyclerView) findViewById(R.id.review);
        NodataView = (TextView) findViewById(R.id.no_data);
        NodataView.setOnClickListener(this);
        recview.setHasFixedSize(true);
        recview.addOnScrollListener(recyclerOnScrollListener);
        //设置管理器
        recview.setLayoutManager(new GridLayoutManager(this, 3));//多行布局
        // Item spacing of 2dp on both axes, converted to pixels for the current screen density.
        SpacesItemDecoration decoration = new SpacesItemDecoration(XUtil.dip2px(this,2),XUtil.dip2px(this,2));
        recview.addItemDecoration(decoration);
        AppBarLayout appBar_home = (AppBarLayout) findViewById(R.id.appBar_home);
        appBar_home.addOnOffsetChangedListener(appBarStateChangeListener);
        // The adapter starts with an empty list so that getmList() is non-null for the scroll
        // listener and for the addAll in onSuccess.
        adapter = new VideoAdapter(this);
        adapter.setList(new ArrayList<>());
        recview.setAdapter(adapter);
        initdata(mPage);

    }


    @Override
    public void onClick(View v) {
        // The click sound plays for every click, including ids that match no case.
        SoundControl.init(this).play();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Tapping the no-data view opens GridViewActivity with intentkey_mark 0 and closes
            // this screen.
            case R.id.no_data:
                Intent intent = new Intent();
                intent.setClass(UserInfosActivity.this, GridViewActivity.class);
                intent.putExtra("intentkey_mark", 0);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * The up arrow closes the screen; the item is still handed to the superclass afterward.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("InlinedApi")
    public void setnotififull() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 初始化数据，数据存放list中
     */

    private void initdata(int page) {
        // Load-more stays off while the request runs; onSuccess turns it back on only when a full
        // page arrives, and onFailure leaves it off.
        adapter.setCanLoadMore(false);
        // Posted to the view's queue so the spinner is set even when this runs during onCreate,
        // before the layout has been measured.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        String path = "http://api.example/video_getselfvideo.php?openId=" + openId + "&page=" + page;
        Log.i("aa", "url==========" + path);
        FinalHttp fh = new FinalHttp();
        fh.get(path, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        Log.i("aa", t + "============reback");
                        // The page cursor advances before parsing, so a response that fails to
                        // parse still moves the next load-more request to the following page.
                        mPage++;
                        // Posted after the setRefreshing(true) that initdata queued, so on the
                        // queue the spinner is hidden after it was shown.
                        refreshLayout.post(() -> refreshLayout.setRefreshing(false)); // after initdata's posted setRefreshing(true)
                        try {
                            JbaseBean bean = JSON.parseObject(t, JbaseBean.class);
                            if (bean.J_return) {
                                // 重新从第一页加载时先清空旧数据
                                if (page == 0) {
                                    adapter.getmList().clear();
                                }
                                adapter.getmList().addAll(bean.J_data);
                                jHandler.sendEmptyMessage(1);
                            } else {
                                jHandler.sendEmptyMessage(1);
                            }
                            // A page of fewer than 20 items is taken as the last one: 12 items
                            // turn load-more off, exactly 20 turn it on. A null J_data throws into
                            // the catch below, which leaves load-more off.
                            if (bean.J_data.size() < 20) {
                                adapter.setCanLoadMore(false);
                            } else {
                                adapter.setCanLoadMore(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        Log.i("aa", strMsg + "============reback");
                        refreshLayout.post(() -> refreshLayout.setRefreshing(false)); // after initdata's posted setRefreshing(true)
                        // A failed request leaves mPage unchanged and load-more off, so paging
                        // only resumes after a pull-to-refresh.
                        adapter.setCanLoadMore(false);
                    }


                }

        );
    }


    @Override
    public void onRefresh() {
        // The gesture's spinner is hidden at once; initdata shows it again through its own posted
        // call when a request actually starts.
        refreshLayout.setRefreshing(false);
        // When offline, only a Snackbar appears and mPage keeps its value, so the list and paging
        // position stay as they were.
        if (NetWorkUtil.getinitstance().isnetnow(this)) {
            mPage = 0;
            initdata(mPage);
        }
        else {
            Snackbar.make(refreshLayout, R.string.un_net_err, Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
    }

    /**
     * Asks the ad SDK for one native express ad of 320 by 240, with this activity as the listener
     * that receives it.
     */
    private void refreshAd() {
        int w = 320;
        int h = 240;
        try {
            ADSize adSize = new ADSize(w, h);

            nativeExpressAD = new NativeExpressAD(this, adSize, AdViewUtil.QQ_GDTADVIEW_APPID_1, AdViewUtil.QQ_GDTADVIEW_CHAPINGID_5, this);
            nativeExpressAD.loadAD(1);
        } catch (NumberFormatException e) {
            Log.w("aa", "ad size invalid.");
            Toast.makeText(this, "请输入合法的宽高数值", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i(
                "aa",
                String.format("onNoAD, error code: %d, error msg: %s", adError.getErrorCode(),
                        adError.getErrorMsg()));
    }

    /**
     * Only the first ad in the list is shown; container is made visible and emptied before the new
     * view is added, and render is called after it is attached.
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        // 释放前一个NativeExpressADView的资源
        Log.i("aa", "onADLoaded: " + adList.size());     if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }     if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }     if (container.getChildCount() > 0) {
            container.removeAllViews();
        }     nativeExpressADView = adList.get(0);
        container.addView(nativeExpressADView);
        nativeExpressADView.render();

    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        Log.i("aa", "onRenderFail");
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        Log.i("aa", "onRenderSuccess");
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        Log.i("aa", "onADExposure");
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        Log.i("aa", "onADClicked");
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        Log.i("aa", "onADClosed");
        // 广告关闭后移除并隐藏广告容器
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        Log.i("aa", "onADLeftApplication");
    }

    /**
     * Overlay open and close events need no handling here.
     */
    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }
}
