/*
 * Page for a not-installed app: shows the name and description passed in the intent and, on the
 * download button, opens UpdataDialog with the URL from the intent. The back arrow in the action
 * bar closes it, as does the edge swipe inherited from the base class.
 */
package com.solmelix.baseactivity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.hotpost.www.jyxcodelibrary.R;
import com.solmelix.view.UpdataDialog;

/**
 * 未安装应用的下载页: 显示应用名和介绍, 点击下载弹出UpdataDialog
 */
public class DownWebAcitivity extends BaseSwipeBackActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because it requests a window feature.
		setnotififull();
		setContentView(R.layout.down_web_ui);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The same "appname" extra serves as both the title and the name text.
		actionBar.setTitle(getIntent().getStringExtra("appname"));
		((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra("appname"));
		((TextView) findViewById(R.id.text)).setText(getIntent().getStringExtra("apptext"));
		findViewById(R.id.down_web_bt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		UpdataDialog dialog = new UpdataDialog(this);
		dialog.show();
		// The URL comes from the extra under WebViewActivity.INTENTURLKEY; it is only stored and
		// used when the dialog's confirm button is pressed.
		dialog.seturl(getIntent().getStringExtra(WebViewActivity.INTENTURLKEY), getPackageName());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// Every menu item is reported as handled; only the home arrow does anything.
		return true;
	}
}
