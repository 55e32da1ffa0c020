/*
 * A swipe-back screen that, after the base setup, calls setnotififull and shows activity_practice;
 * its click handler does nothing.
 */
package com.pridatra.npc.mushroom.ui;

import android.os.Bundle;
import android.view.View;

import com.solmelix.baseactivity.BaseSwipeBackActivity;
import com.pridatra.npc.mushroom.R;

public class SvgListActivity extends BaseSwipeBackActivity implements  View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setnotififull();
		setContentView(R.layout.activity_practice);
	}




	@Override
	public void onClick(View v) {
	}
}
