/*
 * Shows a paged list of music entries fetched as JSON over HTTP and keeps the first page in a file
 * cache. onCreate reads rows from a content provider into listdata, sets up the action bar, and
 * shows a no-network layout only when there is no connection and no cache file; otherwise it
 * builds the list through initview. initview binds the adapter to the data list, decides whether
 * to reuse the cached first page or fetch it again, and wires the pull-down and bottom listeners
 * to initdata. initdata and parsejson read the same JbaseBean shape: page 0 replaces the adapter
 * data and rewrites the cache, and later pages are appended. The page field is shared by both
 * listeners and the failure callback.
 */
package com.pridatra.npc.mushroom.ui;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.solmelix.uitl.FileCache;
import com.solmelix.uitl.NetWorkUtil;
import com.solmelix.uitl.Sharedpreference;
import com.solmelix.uitl.ToastUtil;
import com.solmelix.view.DropDownListView;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.adapter.MusicAdapter;
import com.pridatra.npc.mushroom.db.ContentProviderConstant;
import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.db.JbaseBean;
import com.pridatra.npc.mushroom.db.SqlHelper;
import com.pridatra.npc.mushroom.util.SoundControl;
import com.qq.e.ads.interstitial.InterstitialAD;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MusicResActivity extends AppCompatActivity implements
		View.OnClickListener {
	private ActionBar actionBar;
	private DropDownListView listview;
	private MusicAdapter adpter;
	/**
	 * Used only as the name under which FileCache stores and looks up the first page's raw JSON.
	 */
	String cachefilename = "http://backend.example/getmusic_data.php";
	private int page = 0;
	private final int mSzie = 50;
	private List<JCbean> data = new ArrayList<JCbean>();
	/**
	 * Filled only when the provider query returns at least one row; otherwise it stays null.
	 */
	private List<ContentValues> listdata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setnotififull();
		ContentResolver reslver = getContentResolver();
		Cursor cursor2 = reslver.query(
				ContentProviderConstant.UserContentProvider_1.CONTENT_URI_2,
				null, null, null, null);
		if (cursor2 != null && cursor2.getCount() != 0) {
			// The cursor is handed to SqlHelper here; only the empty-cursor branch closes it in
			// this method.
			listdata = SqlHelper.getinitstanc(this).PriseCusorr2(cursor2);
		} else if (cursor2 != null) {
			cursor2.close();
		}
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setTitle(R.string.muen_title_music);
		actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_topbar));

		// The no-network layout has no list, so initview is skipped there and listview and adpter
		// stay null.
		if (!NetWorkUtil.getinitstance().isnetnow(this)
				&& !FileCache.fileexist(cachefilename)) {
			setContentView(R.layout.no_net);
		} else {
			setContentView(R.layout.list_ui);
			initview();
		}

	}

	InterstitialAD iad;

	private InterstitialAD getIAD() {
		if (this.iad == null) {

		}
		return this.iad;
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

	private void initview() {
		listview = (DropDownListView) findViewById(R.id.list);
		adpter = new MusicAdapter();
		adpter.setactivity(this);
		adpter.setdata(data);
		listview.setAdapter(adpter);

		// reuse the cached response if the last request is at most 30 minutes old
		long getlong = Sharedpreference.getinitstance(this).getlong(
				MusicResActivity.class.getName() + "m_Http");
		long sttime = System.currentTimeMillis() - getlong;
		if (getlong != 0 && (sttime / 1000 / 60) <= 30) {
			if (FileCache.fileexist(cachefilename)) {
				String str = FileCache.readFile(cachefilename);
				parsejson(str);
			} else {
				initdata(page);
			}
		} else {
			// The request answers through a callback, so an existing cache file is parsed and
			// shown at once. The page-0 response then replaces it and overwrites the file.
			initdata(page);
			Sharedpreference.getinitstance(this).setlong(
					MusicResActivity.class.getName() + "m_Http",
					System.currentTimeMillis());
			if (FileCache.fileexist(cachefilename)) {
				String str = FileCache.readFile(cachefilename);
				parsejson(str);
			}
		}
		listview.setOnDropDownListener(new DropDownListView.OnDropDownListener() {

			@Override
			public void onDropDown() {
				// A pull-down restarts from page 0, which makes the response replace the list
				// instead of appending to it.
				page = 0;
				initdata(page);
				Log.i("aa", "setOnDropDownListener");
			}

		});
		listview.setOnBottomStyle(true);
		listview.setAutoLoadOnBottom(true);
		listview.setDropDownStyle(false);
		listview.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("aa", "setOnBottomListener");
				// The page is advanced before the request; onFailure steps it back if the load
				// fails.
				page++;
				initdata(page);
			}

		});

	}

	/**
	 * Reads the field page, which is still 0 when initview calls this, so cached JSON always takes
	 * the replace-and-save branch.
	 */
	private void parsejson(String t) {
		// Ends the list's bottom-loading state first, so it is cleared even when parsing throws.
		listview.onBottomComplete();
		JbaseBean Basebean;
		try {
			Basebean = JSON.parseObject(t.toString(), JbaseBean.class);
			if (Basebean.J_return) {
				if (page == 0) {
					adpter.setdata(Basebean.J_data);
					FileCache.saveFile(t.toString(), cachefilename);
				} else {
					List<JCbean> jdata = (List<JCbean>) adpter.getdata();
					jdata.addAll(Basebean.J_data);
					adpter.setdata(jdata);
				}
				adpter.notifyDataSetChanged();
				try {
					int cnt = Basebean.J_data.size();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				ToastUtil.showToast(MusicResActivity.this,
						R.string.parse_getdata_err, 2000);
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		SoundControl.init(this).play();
		switch (v.getId()) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and returns true, so the default back handling is not run as
		// well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent;
			try {
				intent = new Intent();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The page parameter shadows the field, and the callbacks test this captured value. A response
	 * therefore lands in the branch of the page it asked for, even if a refresh has since reset
	 * the field.
	 */
	public void initdata(final int page) {
		final int mszie = 50;
		String path = "http://backend.example/getmusic_data.php?page="
				+ page + "&size=" + mszie;
		Log.i("aa", "path===" + path);
		FinalHttp http = new FinalHttp();
		http.get(path, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.showToast(MusicResActivity.this, strMsg, 2000);
				// A failed bottom load gives its page back, so the next one asks for it again.
				if (page > 0) MusicResActivity.this.page = page - 1;
				listview.onBottomComplete();
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				Log.i("aa", t.toString() + "<<<<<<back");
				listview.onBottomComplete();
				JbaseBean Basebean;
				try {
					Basebean = JSON.parseObject(t.toString(), JbaseBean.class);
					if (Basebean.J_return) {
						// Only page 0 is written to the cache, so the file always holds one first
						// page, never the appended list.
						if (page == 0) {
							adpter.setdata(Basebean.J_data);
							FileCache.saveFile(t.toString(), cachefilename);
						} else {
							List<JCbean> jdata = (List<JCbean>) adpter
									.getdata();
							jdata.addAll(Basebean.J_data);
							adpter.setdata(jdata);
						}
						adpter.notifyDataSetChanged();
						try {
							// A short page marks the end: with 120 items, pages 0 and 1 return 50
							// each and page 2 returns 20, which is below 50, so bottom loading is
							// switched off.
							if (Basebean.J_data.size() < mszie) {
								listview.setOnBottomStyle(false);
								listview.setAutoLoadOnBottom(false);
								listview.setDropDownStyle(false);
							}

						} catch (Exception e1) {
							e1.printStackTrace();
							listview.setOnBottomStyle(false);

							listview.setAutoLoadOnBottom(false);
							listview.setDropDownStyle(false);
							ToastUtil.showToast(MusicResActivity.this,
									R.string.parse_getdata_not, 2000);
						}

					} else {
						ToastUtil.showToast(MusicResActivity.this,
								R.string.parse_getdata_not, 2000);
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				}
				super.onSuccess(t);
			}

		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SoundControl.init(this).play();
		switch (item.getItemId()) {
		// The toolbar's up arrow closes the activity, the same as the back key.
		case android.R.id.home:
			Intent intent;
			try {
				intent = new Intent();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.finish();

			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
