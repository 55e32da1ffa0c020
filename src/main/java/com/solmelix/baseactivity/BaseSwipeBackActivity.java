/*
 * Base activity that closes itself when a touch starts near the left edge and is released well to
 * the right, and offers a helper that hides the title and makes the status bar translucent.
 */
package com.solmelix.baseactivity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * Activity基类: 从屏幕左边缘向右滑动超过1/3宽度时关闭页面
 */
public class BaseSwipeBackActivity extends AppCompatActivity {

	/**
	 * -1 means the current gesture did not start in the edge zone.
	 */
	private float downX = -1;

	@SuppressLint("InlinedApi")
	public void setnotififull() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int width = getWindow().getDecorView().getWidth();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Only a press in the left tenth arms the swipe, e.g. x below 108 on a 1080-wide
			// window; any other press resets to -1.
			downX = ev.getX() < width / 10 ? ev.getX() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_UP && downX >= 0 && ev.getX() - downX > width / 3) {
			// Reached when an armed gesture is released more than a third of the width to the
			// right, e.g. from x 50 past x 410.
			finish();
			// Returning true without super keeps the release from reaching the views below.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
