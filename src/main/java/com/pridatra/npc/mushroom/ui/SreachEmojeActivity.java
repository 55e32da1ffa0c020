/*
 * Searches emoji by typed text and shows the results in pages of 20. The IME search action and the
 * menu search item both store the text in temp, reset page to 0, show a loading dialog and call
 * initdata. initdata URL-encodes the text and requests one page; a first page replaces the list
 * and is written to a single file cache, while later pages are appended. The bottom listener
 * advances page for more, and a failed request hands the page number back. When offline but a
 * cache file exists, the layout is still shown and filled from the cached JSON through parsejson.
 */
package com.pridatra.npc.mushroom.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solmelix.uitl.FileCache;
import com.solmelix.uitl.NetWorkUtil;
import com.solmelix.uitl.ToastUtil;
import com.solmelix.view.DropDownListView;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.adapter.EmojeAdapter;
import com.pridatra.npc.mushroom.db.ContentProviderConstant;
import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.db.JbaseBean;
import com.pridatra.npc.mushroom.db.SqlHelper;
import com.pridatra.npc.mushroom.ui.multi_image_selector.utils.DialogUtil;
import com.pridatra.npc.mushroom.util.SoundControl;
import com.qq.e.ads.interstitial.InterstitialAD;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 搜索界面，显示搜索列表
 * 
 */
public class SreachEmojeActivity extends AppCompatActivity implements  View.OnClickListener{
	InterstitialAD iad;
	private DropDownListView listview;
	private EmojeAdapter adpter;
	private EditText et_search;
	/**
	 * Zero-based page index, shared by the listeners and the callbacks; initdata's parameter of
	 * the same name shadows it.
	 */
	private int page=0;
	private List<JCbean> data=new ArrayList<JCbean>();
	private ActionBar actionBar;

	private List<ContentValues> listdata;
	/**
	 * Used only as the FileCache key and never requested; it holds no search text, so the cache
	 * keeps just the latest first page, whatever was searched.
	 */
	String cachefilename = "http://emoje-server.example/emoje_controll/getSearchEgpullEmoje_V2.php?temp=";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setnotififull();
		
		// A non-empty cursor is handed to PriseCusorr2 to fill listdata; an empty one is closed
		// here.
		Cursor cursor = getContentResolver().query(ContentProviderConstant.UserContentProvider_1.CONTENT_URI_2, null,
				null, null, null);
		if(cursor!=null&&cursor.getCount()!=0){
			listdata=SqlHelper.getinitstanc(this).PriseCusorr2(cursor);
		}else if(cursor!=null){
			cursor.close();
		}

		actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setTitle(R.string.title_sreach);
		actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_topbar));

		
		// The no_net layout is chosen only when the device is both offline and has no cached first
		// page.
		if(!NetWorkUtil.getinitstance().isnetnow(SreachEmojeActivity.this)&&!FileCache.fileexist(cachefilename)){
			setContentView(R.layout.no_net);
		}else{
			setContentView(R.layout.activity_sreach_ui);

			initview();
			// Offline, the cached first page of the last search is shown.
			if(!NetWorkUtil.getinitstance().isnetnow(SreachEmojeActivity.this)){
				// page is still 0 here, so parsejson replaces the list and writes the same text
				// back to the cache.
				parsejson(FileCache.readFile(cachefilename));
			}
		}
	}

	private InterstitialAD getIAD() {
		if (iad == null) {
		}
		return iad;
	}
	
	
	@SuppressLint("InlinedApi")
	public void setnotififull(){
		Window window=this.getWindow();
		 // 无title  
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			    } else {
			        getWindow().setFlags(
			                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
			                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			    }
		
	}
	
	
	private void initview() {

		listview=(DropDownListView) findViewById(R.id.list);

		adpter=new EmojeAdapter();
		adpter.setactivity(this);
		adpter.setdata(data);
		listview.setAdapter(adpter);
		listview.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
			@Override
			public void onDropDown() {
				// A pull-down reloads the first page for the current search text.
				page=0;
				initdata(page,temp);
				Log.i("aa", "setOnDropDownListener");
			}
		});
		
		
		// Bottom paging starts enabled; a short batch turns it off in onSuccess, and a new first
		// page turns it back on.
		listview.setOnBottomStyle(true);
		listview.setAutoLoadOnBottom(true);
		listview.setDropDownStyle(false);
		
		// Footer prompt shown before any search has been made.
		listview.setFooterDefaultText("请输入你需要搜索的表情");

		listview.setOnBottomListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("aa", "setOnBottomListener");
				// Before any search there is no text to ask for more of.
				if(TextUtils.isEmpty(temp)){
					listview.onBottomComplete();
					return;
				}
				// page advances before the request. If that page fails, onFailure sets it back,
				// e.g. page 2 fails, page returns to 1, and the next bottom load asks for 2 again.
				page++;
				initdata(page,temp);
				
			}
		});
		

		et_search=(EditText) findViewById(R.id.soview);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled=false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					// Stored in the field so later bottom and pull-down loads reuse the same text.
					temp=et_search.getText().toString();
					if(TextUtils.isEmpty(temp)){
						ToastUtil.showToast(getBaseContext(), "搜索条件未输入", Toast.LENGTH_LONG);
					}else{
						//发送搜索请求
						DialogUtil.showLoading(SreachEmojeActivity.this);
						page=0;
						initdata(page,temp);
					}

					// The search action is reported as handled even when the text is empty, so the
					// keyboard does not act on it further.
					handled=true;
				}
				
				return handled;
			}
		});
	}

	/**
	 * Applies a response the same way onSuccess does, but leaves paging controls alone and
	 * swallows exceptions silently; it serves the offline cached page.
	 */
	private void parsejson(String t) {
		try {
			JbaseBean Basebean=JSON.parseObject(t.toString(), JbaseBean.class);
			if(Basebean.J_return){
				if(page == 0){
					adpter.setdata(Basebean.J_data);
					FileCache.saveFile(t.toString(), cachefilename);
				}else{
					List<JCbean> jdata=(List<JCbean>) adpter.getdata();
					jdata.addAll(Basebean.J_data);
					adpter.setdata(jdata);
				}
				adpter.notifyDataSetChanged();


				try {
					Basebean.J_data.size();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else{
				// Unlike onSuccess, a false J_return here shows the parse_getdata_err message.
				ToastUtil.showToast(SreachEmojeActivity.this, R.string.parse_getdata_err, 2000);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	@Override
	public void onClick(View v) {
		SoundControl.init(this).play();
		switch (v.getId()) {
		
		default:
			break;
		}
	}


	
	//获取数据——搜索请求
	String temp;
	/**
	 * Requests one page of 20 for the given text. The callbacks compare the captured page
	 * parameter, not the field, so each response is placed by the page it asked for. For example,
	 * "cat face" is encoded by URLEncoder as cat+face.
	 */
	public void initdata(int page,final String temp){
		String query=temp;
		// Only non-null text is encoded to UTF-8 percent form; a null value passes through as is.
		if(temp!=null){
			try {
				query=URLEncoder.encode(temp, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// The size=20 here matches the under-20 end check in onSuccess.
		String path="http://emoje-server.example/emoje_controll/getSearchEgpullEmoje_V2.php?temp="+query+"&page="+page+"&size=20";
		Log.i("aa", "path==="+path);
		FinalHttp http=new FinalHttp();
		http.get(path, new AjaxCallBack<Object>() {
			
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.showToast(SreachEmojeActivity.this, strMsg, 2000);
				// A failed bottom load gives its page back, so the next one asks for it again.
				if(page>0) SreachEmojeActivity.this.page=page-1;
				// The bottom indicator and loading dialog are cleared on failure just as on
				// success, so the list can be scrolled to load again.
				listview.onBottomComplete();

				DialogUtil.dimiss();
				super.onFailure(t, errorNo, strMsg);
			}
			
			@Override
			public void onSuccess(Object t) {
				// The loading dialog is dismissed first, whatever the outcome of parsing.
				DialogUtil.dimiss();
				Log.i("aa",t.toString()+"<<<<<<back");
				listview.onBottomComplete();
				
				try {
					JbaseBean Basebean=JSON.parseObject(t.toString(), JbaseBean.class);
					if(Basebean.J_return){
						if(page == 0){
							adpter.setdata(Basebean.J_data);
							// A new search pages again until its own short batch.
							listview.setOnBottomStyle(true);
							listview.setAutoLoadOnBottom(true);
							// Only first pages are cached, so the file always holds one page of
							// the latest search.
							FileCache.saveFile(t.toString(),cachefilename);
						}else{
							List<JCbean> jdata=(List<JCbean>) adpter.getdata();
							jdata.addAll(Basebean.J_data);
							adpter.setdata(jdata);
						}
						adpter.notifyDataSetChanged();


						try {
							// For example, page 0 returns 20 items and paging stays on; page 1
							// returns 7 and paging turns off, so no further bottom loads fire
							// until a new search re-enables them.
							if(Basebean.J_data.size()<20){
								listview.setOnBottomStyle(false);
								listview.setAutoLoadOnBottom(false);
								listview.setDropDownStyle(false);
								
							}
						} catch (Exception e) {
							// Reached when a first page has a null J_data; paging is switched off
							// and the no-data message is shown.
							e.printStackTrace();
							
							listview.setOnBottomStyle(false);
							listview.setAutoLoadOnBottom(false);
							listview.setDropDownStyle(false);
							ToastUtil.showToast(SreachEmojeActivity.this, R.string.parse_getdata_not, 2000);
							
						}
						
					}else{
						ToastUtil.showToast(SreachEmojeActivity.this, R.string.parse_getdata_not, 2000);

					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
					// JSON that cannot be parsed, or a null J_data on a later page where addAll
					// throws, ends up here.
					ToastUtil.showToast(SreachEmojeActivity.this, R.string.parse_getdata_err, 2000);
				}
				
				
				super.onSuccess(t);
			}
			
			
		});
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_so, menu);
		// The menu_so menu supplies the app_bar_search item handled below.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The sound plays for every menu item, including the up arrow.
		SoundControl.init(this).play();
		Intent intent = new Intent();
		switch (item.getItemId()){
			case android.R.id.home:
				finish();
				break;
			case R.id.app_bar_search:
				// The no_net layout has no search field, so there is nothing to search with.
				if(et_search==null) break;
				// Same path as the keyboard search action: store the text, reset to the first page
				// and request it.
				temp=et_search.getText().toString();
				if(TextUtils.isEmpty(temp)){
					ToastUtil.showToast(getBaseContext(), "搜索条件未输入", Toast.LENGTH_LONG);
				}else{
					//发送搜索请求
					DialogUtil.showLoading(SreachEmojeActivity.this);
					page=0;
					initdata(page,temp);
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}


}
