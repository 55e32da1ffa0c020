/*
 * Shows online videos in a RecyclerView, with swipe-to-refresh and loading of more items on
 * scroll. mPage holds the next page to request and is advanced only when a request succeeds, so a
 * failed load is tried again at the same page. The adapter's can-load-more flag keeps loads from
 * overlapping: initdata clears it before each request, and it is set again only when a full page
 * of 20 arrives. List changes are made in the HTTP callback, and the redraw is requested through
 * jHandler.
 */
package com.pridatra.npc.mushroom.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.solmelix.uitl.NetWorkUtil;
import com.solmelix.uitl.Sharedpreference;
import com.solmelix.uitl.XUtil;
import com.solmelix.view.RecyclerOnScrollListener;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.adapter.OnLineVideoAdapter;
import com.pridatra.npc.mushroom.db.JbaseBean;
import com.pridatra.npc.mushroom.util.SoundControl;
import com.pridatra.npc.mushroom.view.SpacesItemDecoration;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class OnLineVideoActivity extends AppCompatActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	private ActionBar actionBar;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Loads only while the adapter allows it and the list has items. An empty list means the first
	 * page has not arrived, and that load comes from onCreate or onRefresh.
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
	private OnLineVideoAdapter adapter;
	private int mPage = 0;
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there. The message code is never read.
	 */
	private Handler jHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	};
	private String openId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before setContentView because window features cannot be requested once content is
		// set.
		setnotififull();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_ui);
		openId = Sharedpreference.getinitstance(this).getstring("OpenId");
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setTitle("表情视频");
		Drawable bgtop = ContextCompat.getDrawable(this, R.mipmap.bg_topbar);
		actionBar.setBackgroundDrawable(bgtop);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		refreshLayout.setOnRefreshListener(this);

		RecyclerView recview = (RecyclerView) findViewById(R.id.review);
		recview.setHasFixedSize(true);
		recview.addOnScrollListener(recyclerOnScrollListener);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recview.setLayoutManager(layoutManager);
		SpacesItemDecoration decoration = new SpacesItemDecoration(
				XUtil.dip2px(this, 2.0F), XUtil.dip2px(this, 2.0F));
		recview.addItemDecoration(decoration);
		adapter = new OnLineVideoAdapter(this);
		// Starting with an empty list keeps onLoadMore idle until the first page is added.
		adapter.setList(new ArrayList<>());
		recview.setAdapter(adapter);
		initdata(mPage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			SoundControl.init(this).play();
			finish();
			break;
		}
	}

	@Override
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		item.getItemId();
		return super.onContextItemSelected(item);
	}

	private void initdata(final int page) {
		// Cleared before the request so scroll events during the fetch do not start a second one.
		adapter.setCanLoadMore(false);
		refreshLayout.post(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(true);
			}
		});
		String url = "http://backend.example/emoje_controll/getVideos.php?page="
				+ page;
		Log.i("aa", "url==========" + url);
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				Log.i("aa", t + "============reback");
				// Advanced only on success: onCreate asks for page 0, success sets mPage to 1, and
				// the next scroll load asks for 1.
				mPage++;
				refreshLayout.post(() -> refreshLayout.setRefreshing(false)); // after initdata's posted setRefreshing(true)
				try {
					JbaseBean bean = JSON.parseObject(t, JbaseBean.class);
					if (bean.J_return) {
						// a reload from the first page replaces the old items
						if (page == 0) {
							adapter.getmList().clear();
						}

						adapter.getmList().addAll(bean.J_data);

						// Sent on both branches, so the list is redrawn even when the server
						// reports failure.
						jHandler.sendEmptyMessage(1);
					} else {
						jHandler.sendEmptyMessage(1);
					}
					// Runs even when J_return is false. A null J_data throws here and is caught,
					// leaving loading disabled as initdata set it.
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
				// Loading stays off and mPage is unchanged, so only a refresh, which restarts at
				// 0, fetches again.
				adapter.setCanLoadMore(false);

			}
		});
	}

	@Override
	public void onRefresh() {
		// Hides the swipe spinner at once; initdata posts setRefreshing(true) again when a request
		// actually starts.
		refreshLayout.setRefreshing(false);
		if (NetWorkUtil.getinitstance().isnetnow(this)) {
			mPage = 0;
			initdata(mPage);
		} else {
			// With no network the page is left as it was and only a message is shown.
			Snackbar
					.make(refreshLayout, R.string.un_net_err,
							Snackbar.LENGTH_LONG)
					.setAction("Action", null).show();
		}
	}


}
