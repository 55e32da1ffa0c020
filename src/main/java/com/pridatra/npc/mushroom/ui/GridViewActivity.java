/*
 * Lists the works saved on the device, newest first, as either MP4 videos or GIFs chosen by the
 * intent extra, and handles the long-press menu items the adapters attach to each tile. Menu
 * actions share the file with another app, upload a video on a background thread, or delete the
 * file and rebuild the list. The data list is handed to the adapter once in onCreate and refilled
 * in place by initdata, so the adapter always reads the same list object.
 */
package com.pridatra.npc.mushroom.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.solmelix.baseadapter.JAdapter;
import com.solmelix.uitl.Constants;
import com.solmelix.uitl.Sharedpreference;
import com.solmelix.uitl.ToastUtil;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.adapter.AudioAdapter;
import com.pridatra.npc.mushroom.adapter.GridAdapter;
import com.pridatra.npc.mushroom.bean.FileBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

/**
 * The works made on this device, newest first: the MP4s in NPCPanda/output (intentkey_value 0,
 * the default) or the GIFs in the app folder (1). The adapters' long-press menus act here.
 */
public class GridViewActivity extends AppCompatActivity {
	/**
	 * 0 shows MP4s with AudioAdapter and any other value shows GIFs with GridAdapter; it also
	 * picks the folder, the file suffix and the share MIME type.
	 */
	private int mark;
	private JAdapter adpter;
	private List<FileBean> data = new ArrayList<FileBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_view_ui);
		mark = getIntent().getIntExtra(Constants.INTENTKEY_VALUE, 0);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(mark == 0 ? R.string.media_works_mp4 : R.string.media_works_gif);
		actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_topbar));
		adpter = mark == 0 ? new AudioAdapter() : new GridAdapter();
		adpter.setactivity(this);
		adpter.setdata(data);
		((GridView) findViewById(R.id.gridview)).setAdapter(adpter);
		initdata();
	}

	private void initdata() {
		// listFiles returns null when the folder does not exist or cannot be read, and the list is
		// then left empty.
		File dir = new File(mark == 0 ? Constants.SDCARDPATH + "/NPCPanda/output" : Constants.DIR_PATH);
		File[] files = dir.listFiles();
		data.clear();
		if (files != null) {
			// Sorts by last-modified time, larger first: files changed at 200 and 100 come out in
			// the order 200, 100.
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
				}
			});
			for (File file : files) {
				// Files with another suffix in the same folder are skipped, so a GIF never appears
				// in the MP4 list and an MP4 never appears in the GIF list.
				if (file.getName().endsWith(mark == 0 ? ".mp4" : ".gif")) {
					FileBean bean = new FileBean();
					bean.filename = file.getName();
					bean.path = file.getAbsolutePath();
					bean.imagepath = bean.path;
					data.add(bean);
				}
			}
		}
		// Needed after every refill, including after a delete, because the list is changed in
		// place.
		adpter.notifyDataSetChanged();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The adapters hang the pressed tile on each item; its tag is the file's bean.
		FileBean bean = (FileBean) item.getActionView().getTag();
		switch (item.getItemId()) {
		case R.id.action_publish:
			publish(bean);
			break;
		case R.id.action_share_qq:
			share(bean, "com.tencent.mobileqq", null);
			break;
		case R.id.action_share_qqzone:
			share(bean, "com.qzone", null);
			break;
		case R.id.action_wechat:
			share(bean, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
			break;
		case R.id.action_wechatmoment:
			share(bean, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
			break;
		case R.id.action_delete:
			// The list is rebuilt from the folder right after, so the tile disappears only if the
			// file was really removed.
			new File(bean.path).delete();
			initdata();
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Hands the file to the app's share screen (the whole package when cls is null).
	 */
	private void share(FileBean bean, String pkg, String cls) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mark == 0 ? "video/mp4" : "image/gif");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(bean.path)));
		// With only a package set, the system picks that app's activity that handles ACTION_SEND;
		// with a class name, the given screen is opened directly.
		if (cls == null) {
			intent.setPackage(pkg);
		} else {
			intent.setClassName(pkg, cls);
		}
		// Checked first because startActivity throws when nothing can handle the intent; the user
		// sees a toast instead.
		if (intent.resolveActivity(getPackageManager()) == null) {
			ToastUtil.showToast(this, R.string.media_app_missing, 2000);
		} else {
			startActivity(intent);
		}
	}

	/**
	 * Posts the video's bytes under the saved OpenId; the backend answers J_return. It then shows
	 * in UserInfosActivity.
	 */
	private void publish(final FileBean bean) {
		final String path = "http://api.example/video_publish.php?openId="
				+ Sharedpreference.getinitstance(this).getstring("OpenId") + "&name=" + bean.filename;
		// The network and file work runs on its own thread, and the result is posted back to the
		// UI thread for the toast.
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "video/mp4");
					OutputStream out = conn.getOutputStream();
					InputStream in = new FileInputStream(bean.path);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
					in.close();
					out.close();
					// The \A delimiter makes Scanner return the whole response body as a single
					// token.
					String t = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
					// Any exception, including a body that is not JSON, leaves ok false; a missing
					// J_return key also reads as false, so both cases show the failure toast.
					ok = JSON.parseObject(t).getBooleanValue("J_return");
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean published = ok;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(GridViewActivity.this,
								published ? R.string.media_publish_ok : R.string.media_publish_fail, 2000);
					}
				});
			}
		}.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
