/*
 * Shows a full-screen splash screen that, after a countdown of about five seconds, opens
 * MuenActivity and finishes itself. onCreate first requests runtime permissions and fills in the
 * version label. It then decides whether to load a splash ad: it uses a stored "adview_tag" flag,
 * or, when that flag is false, a remote check keyed by the package name and a store value from the
 * activity's meta-data. Before starting the countdown it seeds the question tables through the
 * content provider when the type table is empty, and it creates the storage folders last. A Timer
 * thread decrements a shared counter and hands navigation to a main-thread Handler; onDestroy
 * cancels both the task and the timer.
 */
package com.pridatra.npc.mushroom.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solmelix.permissionutil.EasyPermission;
import com.solmelix.uitl.Constants;
import com.solmelix.uitl.Sharedpreference;
import com.solmelix.uitl.XUtil;
import com.martin.pdmaster.PathDrawingView;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.db.ContentProviderConstant;
import com.pridatra.npc.mushroom.db.JbaseBean;
import com.pridatra.npc.mushroom.db.SqlHelper;
import com.pridatra.npc.mushroom.util.SoundControl;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Implements the ad and permission listener interfaces so the activity itself can be passed to
 * EasyPermission.with and to fetchSplashAD.
 */
public class WelComeActivity extends Activity implements SplashADListener, EasyPermission.PermissionCallback{
	private PathDrawingView pathDrawingView;

	private ImageView imageLogo;
	private RelativeLayout linearlayout;
	int playid;
	private ServiceConnection connection;
	private static final boolean AUTO_HIDE = true;
	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
	private static final int UI_ANIMATION_DELAY = 300;
	private final Handler mHideHandler = new Handler();

	/**
	 * Seconds left in the countdown, written only from Tisk on the timer thread; it reaches 0 on
	 * the sixth run, about five seconds after scheduling, because the first run is immediate (6 →
	 * 5 at 0 s, … → 0 at 5 s).
	 */
	int Time = 6;
	private Timer timer;
	/**
	 * Runs on the Timer's background thread, so it does not touch views or start activities
	 * itself; it only posts message 1 to UIhandler, once, on the tick that brings Time to 0.
	 */
	private TimerTask Tisk = new TimerTask() {
		public void run() {
			Time--;
			if (Time == 0) {
				UIhandler.sendEmptyMessage(1);
			}
		}
	};
	/**
	 * Created while the activity instance is built on the main thread, so handleMessage runs there
	 * and may start the next screen; message 1 is the only one acted on.
	 */
	private Handler UIhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Intent intent = new Intent();
					intent.setClass(WelComeActivity.this, MuenActivity.class);
					startActivity(intent);
					// Finishing removes the splash screen from the back stack, so pressing back in
					// the menu does not return here.
					WelComeActivity.this.finish();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why the title is
		// removed and the fullscreen flags are set before the layout is inflated below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// onCreate carries on without waiting for the permission answer, and the empty permission
		// callbacks mean the outcome does not change what happens next.
		initData();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_wel_come);
		linearlayout = (RelativeLayout) findViewById(R.id.pview);
		Sharedpreference.getinitstance(WelComeActivity.this).getint(WelComeActivity.class.getName()+ XUtil.GetNowdata());
		TextView Versionview = (TextView) findViewById(R.id.version);
		try {
			// For a versionName of "1.2" the label reads "1.2 for android"; if the package lookup
			// throws, the label keeps its layout text.
			Versionview.setText(getVersionName() + " for android");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SoundControl.init(this);
		pathDrawingView = (PathDrawingView) findViewById(R.id.pathdrawing);
		TextView view = (TextView) findViewById(R.id.text);
		imageLogo = (ImageView) findViewById(R.id.imagelogo);
		//从SharedPreferences里面拿到值判断是否需要请求接口
		boolean adview_tag=Sharedpreference.getinitstance(this).getBooleanf("adview_tag");
		// Once the flag is true this branch calls fetchSplashAD at once and skips the remote
		// check; in this class only getAdViewTag's success path sets it true, so later launches
		// keep fetching without asking the server.
		if(adview_tag){
			fetchSplashAD(this, linearlayout, imageLogo,"YOUR_APP_ID", "YOUR_POS_ID", this, 0);
		}else{
				try {
					// GET_META_DATA is needed for metaData to be filled; the "data_chinal" entry
					// from this activity's manifest declaration becomes the store parameter of the
					// remote check.
					ActivityInfo ai = getPackageManager().getActivityInfo(WelComeActivity.this.getComponentName(), PackageManager.GET_META_DATA);
					String msg = ai.metaData.getString("data_chinal");
					getAdViewTag(msg);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
		}

		//首次启动（类型表为空）时写入题目数据
		if (SqlHelper.getinitstanc(this).PriseCusorr2(getContentResolver().query(ContentProviderConstant.UserContentProvider_1.CONTENT_URI_2, null, null, null, null)).isEmpty()) insertdb();
		//倒计时结束后进入主菜单
		timer = new Timer();
		// With delay 0 and period 1000 ms the first tick runs immediately; because the seeding
		// above runs first on the main thread, a first launch starts the countdown later.
		timer.schedule(Tisk, 0, 1000);

		createSDDir();
	}

	public String getVersionName() throws PackageManager.NameNotFoundException {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
	}
	/**
	 * Creates the base folder from Constants plus NPCPanda and its cache subfolder under the
	 * storage root; mkdirs also makes missing parents and leaves folders that already exist as
	 * they are. It returns the cache folder.
	 */
	public File createSDDir(){
		File file=new File(Constants.FILE_PATH);
		File file_NPCPanda=new File(Constants.SDCARDPATH+"/NPCPanda");
		File file_NPCPanda_cache=new File(Constants.SDCARDPATH+"/NPCPanda/cache");

		file.mkdirs();
		file_NPCPanda.mkdirs();
		file_NPCPanda_cache.mkdirs();
		return file_NPCPanda_cache;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Cancelling the task stops further countdown ticks after the activity is gone, and
			// cancelling the timer ends its thread.
			if(Tisk!=null){
				Tisk.cancel();
				Tisk=null;
			}
			timer.cancel();

			pathDrawingView=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the user on this screen until the countdown ends; every
		// other key falls through to the default handling.
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				/**
				 * 屏蔽返回键
				 */
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onResume() {
		super.onResume();

	}
	/**
	 * 拉取开屏广告
	 * @param activity        展示广告的activity
	 * @param adContainer     展示广告的大容器
	 * @param skipContainer   跳过按钮（未使用）
	 * @param appId           应用ID
	 * @param posId           广告位ID
	 * @param adListener      广告状态监听器（未使用）
	 * @param fetchDelay      拉取广告的超时时长（未使用）
	 */
	private void fetchSplashAD(Activity activity, ViewGroup adContainer,
							   View skipContainer, String appId, String posId, SplashADListener adListener, int fetchDelay) {
		SplashAD splashAD = new SplashAD(activity, adContainer, appId, posId, null);
	}

	/**
	 * The ad callbacks only log under tag "aa"; navigation depends solely on the countdown, not on
	 * the ad being shown or dismissed.
	 */
	@Override
	public void onADDismissed() {
		Log.i("aa","=onADDismissed==");

	}

	@Override
	public void onNoAD(AdError adError) {

	}

	@Override
	public void onADPresent() {
		Log.i("aa","=onADPresent==");

	}

	@Override
	public void onADClicked() {
		Log.i("aa","=onADClicked==");

	}

	@Override
	public void onADTick(long millisUntilFinished) {
		Log.i("aa","=onADTick==");

	}
	private void copyDabaseToLocalDir() {
		try {
			InputStream is = getApplicationContext().getAssets().open("tesseract/eng.traineddata");
			File f = new File(Environment.getExternalStorageDirectory() + "/tesseract/tessdata/eng.traineddata");
			if (!f.exists()) {
				File xfile = new File(Environment.getExternalStorageDirectory()+ "/tesseract");
				if(!xfile.exists()){
					xfile.mkdir();
				}
				File file = new File(Environment.getExternalStorageDirectory() + "/tesseract/tessdata/eng.traineddata").getParentFile();
				if (!file.exists()) {
					file.mkdir();
				}
				FileOutputStream fout = new FileOutputStream(f);
				byte[] buff = new byte[1024];
				int len = 0;
				while ((len = is.read(buff)) > 0) {
					fout.write(buff, 0, len);
				}
				fout.close();
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Inserts the first category row into the type table, then reads it back by Name to get its
	 * _id, which every question row then carries. The loop runs for i = 1 through 156, and for i =
	 * 1 the image is image_url + "1.png". The read-back must find the row, since get(0) throws on
	 * an empty list. It ends by calling Jinsertdb, so one call seeds both categories.
	 */
	public void insertdb(){
		ContentValues Jvalue =new ContentValues();
		Jvalue.put("id",0);
		Jvalue.put("type",0);
		Jvalue.put("Name","蘑菇头");
		Jvalue.put("image_url", "http://images.example/mgt/zt_mgt_");
		Jvalue.put("stard_id",1);
		Jvalue.put("end_id",157);
		getContentResolver().insert(ContentProviderConstant.UserContentProvider_1.CONTENT_URI_2,Jvalue);
		String sql="select * from db_table_name_typesubject where Name = '蘑菇头'";
		Cursor cursor=SqlHelper.getSqlinstance(WelComeActivity.this).rawQuery(sql,null);
		final  List<ContentValues> listdata= SqlHelper.getinitstanc(WelComeActivity.this).PriseCusorr2(cursor);
		for (int i=1;i<157;i++){
			ContentValues value =new ContentValues();
			value.put("id",listdata.get(0).getAsInteger("_id"));
			value.put("type",1);
			value.put("image_id",i);
			value.put("image",listdata.get(0).getAsString("image_url")+i+".png");
			value.put("Name",listdata.get(0).getAsString("Name"));
			value.put("option",listdata.get(0).getAsString("Name"));
			value.put("tags","主题");
			value.put("real_Answer","true");
			value.put("c_Name",listdata.get(0).getAsString("Name"));
			getContentResolver().insert(ContentProviderConstant.UserContentProvider_1.CONTENT_URI_1,value);
		}
		Jinsertdb();
	}
	/**
	 * Follows the same steps as insertdb for the second category: type 1 on the category row and
	 * image numbers 1 through 69 on the question rows.
	 */
	public void Jinsertdb(){
		ContentValues Jvalue =new ContentValues();
		Jvalue.put("id",0);
		Jvalue.put("type",1);
		Jvalue.put("Name","装饰");
		Jvalue.put("image_url", "http://images.example/zs/photo_plus_ones_");
		Jvalue.put("stard_id",1);
		Jvalue.put("end_id",70);
		getContentResolver().insert(ContentProviderConstant.UserContentProvider_1.CONTENT_URI_2,Jvalue);
		String sql="select * from db_table_name_typesubject where Name = '装饰'";
		Cursor cursor=SqlHelper.getSqlinstance(WelComeActivity.this).rawQuery(sql,null);
		final  List<ContentValues> listdata= SqlHelper.getinitstanc(WelComeActivity.this).PriseCusorr2(cursor);
		for (int i=1;i<70;i++){
			ContentValues value =new ContentValues();
			value.put("id",listdata.get(0).getAsInteger("_id"));
			value.put("type",1);
			value.put("image_id",i);
			value.put("image",listdata.get(0).getAsString("image_url")+i+".png");
			value.put("Name",listdata.get(0).getAsString("Name"));
			value.put("option",listdata.get(0).getAsString("Name"));
			value.put("tags","主题");
			value.put("real_Answer","true");
			value.put("c_Name",listdata.get(0).getAsString("Name"));
			getContentResolver().insert(ContentProviderConstant.UserContentProvider_1.CONTENT_URI_1,value);

		}
	}
	/**
	 * 通过网络访问接口，得到广告是否显示的状态
	 */
	private void getAdViewTag(String store){
		Log.i("aa",store+"==========");
		// The query carries this app's package name and the store value, so the server can answer
		// per app and per channel.
		String path = "http://adcontrol.example/app_adview_contorll/getapp_adview_isdisplay.php?app_pagename="+getPackageName()+"&app_stroe="+store;
		FinalHttp fh = new FinalHttp();
		fh.get(path, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				Log.i("aa",t+"============reback");
				try {
					// A true J_return turns ads off by storing false; false stores true and
					// fetches the ad on this launch. A parse error is caught and leaves the flag
					// unchanged.
					JbaseBean bean =JSON.parseObject(t, JbaseBean.class);
					if(bean.J_return){
						Sharedpreference.getinitstance(WelComeActivity.this).setboolean("adview_tag",false);
					}else{
						Sharedpreference.getinitstance(WelComeActivity.this).setboolean("adview_tag",true);
						fetchSplashAD(WelComeActivity.this, linearlayout, imageLogo,"YOUR_APP_ID", "YOUR_POS_ID", WelComeActivity.this, 0);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// On failure only the message is logged; the flag stays false, so the next launch asks
			// the server again.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.i("aa",strMsg+"============reback");
			}
		});
	}
	 
	/**
	 * On Android 6.0 (API 23) and above the listed permissions are requested with request code 11;
	 * below that, permissions are granted at install time and nothing is requested here.
	 */
	private void initData() {
	       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android6及以上动态获取权限
			EasyPermission.with(this)
					.addRequestCode(11)
					.permissions(
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.ACCESS_NETWORK_STATE,
							Manifest.permission.ACCESS_WIFI_STATE,
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE ,
							Manifest.permission.INTERNET,
							Manifest.permission.CAMERA
					)
					.request();
		}
	}

	/**
	 * Both permission callbacks are empty, so granting or denying changes nothing in this
	 * activity; folder creation in onCreate goes ahead either way.
	 */
	@Override
	public void onPermissionGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onPermissionDenied(int requestCode, List<String> perms) {

	}
}
