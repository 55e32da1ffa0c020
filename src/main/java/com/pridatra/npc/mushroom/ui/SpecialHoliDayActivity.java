/*
 * Shows one themed list of emoji entries loaded from a URL that the starting intent supplies.
 * onCreate reads a JCbean extra and puts its title on the action bar. Only when the network check
 * passes does it inflate the list, bind an EmojeAdapter to the data list in initview, and call
 * initdata with the bean's url. initdata makes a single GET and parses the JSON into a JbaseBean;
 * page is never changed here, so the result always replaces the adapter data. The back key returns
 * result code 1 or 0, depending on the adapter's ischange flag.
 */
package com.pridatra.npc.mushroom.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.solmelix.uitl.NetWorkUtil;
import com.solmelix.uitl.Sharedpreference;
import com.solmelix.uitl.ToastUtil;
import com.solmelix.view.DropDownListView;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.adapter.EmojeAdapter;
import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.db.JbaseBean;
import com.pridatra.npc.mushroom.util.SoundControl;
import com.qq.e.ads.interstitial.InterstitialAD;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 显示发送表情的列表界面
 * 
 */
public class SpecialHoliDayActivity extends AppCompatActivity implements  View.OnClickListener{
	InterstitialAD iad;
	private DropDownListView listview;
	private EmojeAdapter adpter;
	private int page=0;
	private List<JCbean> data=new ArrayList<JCbean>();
	private ActionBar actionBar;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Runs before any setContentView, because requestWindowFeature inside setnotififull must
		// be called before content is set.
		setnotififull();
		
		// The caller must put a JCbean under this key; its title and url drive the whole screen.
		JCbean bean=(JCbean) getIntent().getSerializableExtra("intentkey_mark");

		actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setTitle(bean.title);
		actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_topbar));


		// When offline, initview and initdata are skipped, so listview and adpter stay null for
		// the activity's lifetime.
		if(!NetWorkUtil.getinitstance().isnetnow(SpecialHoliDayActivity.this)){
			setContentView(R.layout.no_net);
		}else {
			setContentView(R.layout.list_ui);
			initview();
			initdata(bean.url);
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
			
			    // On KitKat and newer the status bar is made translucent; older versions get the
			    // translucent-navigation flag instead.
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


		Sharedpreference.getinitstance(this).getlong(EmojeListActivity.class.getName()+"_Http");
		// Footer, auto-load and pull-down are all switched off because this screen makes only one
		// request.
		listview.setOnBottomStyle(false);
		listview.setAutoLoadOnBottom(false);
		listview.setDropDownStyle(false);


	}
	
	
	
	@Override
	public void onClick(View v) {
		// Every click plays the sound; no view ids are handled, so the sound is all that happens.
		SoundControl.init(this).play();
		switch (v.getId()) {
		
		
		default:
			break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try{
				final Intent intent = new Intent();
				// Result code 1 tells the caller the adapter reported a change, 0 that it did not;
				// the empty Intent carries no extras.
				if(adpter.ischange){
					setResult(1, intent);
				}else{
					setResult(0, intent);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// On the no_net layout adpter is null, and the exception is caught above, so the
			// activity still finishes.
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	
	//获取数据
	public void initdata(String path){
		FinalHttp http=new FinalHttp();
		http.get(path, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.showToast(SpecialHoliDayActivity.this, strMsg, 2000);
				super.onFailure(t, errorNo, strMsg);
			}
			
			@Override
			public void onSuccess(Object t) {
				Log.i("aa",t.toString()+"<<<<<<back");
				// The bottom indicator is cleared before parsing, so it also clears when parsing
				// fails.
				listview.onBottomComplete();
				
				try {
					JbaseBean Basebean=JSON.parseObject(t.toString(), JbaseBean.class);
					if(Basebean.J_return){
						if(page == 0){
							adpter.setdata(Basebean.J_data);
						}else{
							List<JCbean> jdata=(List<JCbean>) adpter.getdata();
							jdata.addAll(Basebean.J_data);
							adpter.setdata(jdata);
						}
						adpter.notifyDataSetChanged();


						try {
							// A batch under 20 items means the list has ended; here the controls
							// are already off from initview, so this only keeps them off.
							if(Basebean.J_data.size()<20){
								listview.setOnBottomStyle(false);
								listview.setAutoLoadOnBottom(false);
								listview.setDropDownStyle(false);
								
							}
						} catch (Exception e) {
							// Reached when J_data is null and size() throws; paging stays off and
							// the no-data message is shown.
							e.printStackTrace();
							
							listview.setOnBottomStyle(false);
							listview.setAutoLoadOnBottom(false);
							listview.setDropDownStyle(false);
							ToastUtil.showToast(SpecialHoliDayActivity.this, R.string.parse_getdata_not, 2000);
							
						}
						
					}else{
						// When J_return is false the list is left unchanged and only a toast
						// appears.
						ToastUtil.showToast(SpecialHoliDayActivity.this, R.string.parse_getdata_not, 2000);
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
					// Malformed JSON, or any other failure while applying the result, lands here.
					ToastUtil.showToast(SpecialHoliDayActivity.this, R.string.parse_getdata_err, 2000);
				}
				
				
				super.onSuccess(t);
			}
			
			
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id){
			// The up arrow finishes without calling setResult, so the caller gets RESULT_CANCELED
			// rather than the back key's explicit code.
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
