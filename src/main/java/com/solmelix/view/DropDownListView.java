/*
 * ListView with a footer button for loading more, plus an optional pull-down gesture at the top. A
 * footer click, or with auto-load a scroll to the end, switches the button to a loading text,
 * disables it and calls the bottom listener once; the caller must call onBottomComplete to restore
 * the button and allow the next load. When the drop-down style is on, a press with the first row
 * visible that is dragged down more than a fifth of the height and released calls the drop-down
 * listener. The touch still reaches the ListView, so scrolling is unchanged.
 */
package com.solmelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.hotpost.www.jyxcodelibrary.R;

/**
 * 底部带"更多"按钮的ListView: 点击按钮或(开启自动加载时)滚动到底部调用OnBottomListener,
 * 加载完成后调用onBottomComplete; 开启下拉样式时在顶部下拉并松开调用OnDropDownListener
 */
public class DropDownListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {

	public interface OnDropDownListener {
		void onDropDown();
	}

	private Button footerButton;
	private String footerDefaultText;
	/**
	 * True from the start because the constructor already adds the footer.
	 */
	private boolean isOnBottomStyle = true;
	private boolean isAutoLoadOnBottom;
	private boolean isDropDownStyle;
	/**
	 * Set while a load runs; blocks further loads until onBottomComplete.
	 */
	private boolean isOnBottomLoading;
	private View.OnClickListener onBottomListener;
	private OnDropDownListener onDropDownListener;
	/**
	 * -1 means the current press did not start with the first row visible.
	 */
	private float downY = -1;

	public DropDownListView(Context context) {
		this(context, null);
	}

	public DropDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footerDefaultText = context.getString(R.string.drop_down_list_footer_default_text);
		footerButton = new Button(context);
		footerButton.setText(footerDefaultText);
		footerButton.setOnClickListener(this);
		// Adding the footer here means callers need not add it.
		addFooterView(footerButton);
		// Uses super so auto-load hears scrolling; a later setOnScrollListener call from a caller
		// replaces this listener and auto-load stops.
		super.setOnScrollListener(this);
	}

	public void setOnBottomStyle(boolean isOnBottomStyle) {
		// Adds or removes only on a real change, so the footer is never added twice.
		if (this.isOnBottomStyle != isOnBottomStyle) {
			if (isOnBottomStyle) {
				addFooterView(footerButton);
			} else {
				removeFooterView(footerButton);
			}
		}
		this.isOnBottomStyle = isOnBottomStyle;
	}

	public void setAutoLoadOnBottom(boolean isAutoLoadOnBottom) {
		this.isAutoLoadOnBottom = isAutoLoadOnBottom;
	}

	public void setDropDownStyle(boolean isDropDownStyle) {
		this.isDropDownStyle = isDropDownStyle;
	}

	public void setOnBottomListener(View.OnClickListener onBottomListener) {
		this.onBottomListener = onBottomListener;
	}

	public void setOnDropDownListener(OnDropDownListener onDropDownListener) {
		this.onDropDownListener = onDropDownListener;
	}

	public void setFooterDefaultText(String text) {
		// While a load runs, the button keeps the loading text and shows the new text after
		// onBottomComplete.
		footerDefaultText = text;
		if (!isOnBottomLoading) {
			footerButton.setText(text);
		}
	}

	/**
	 * 底部加载中: 按钮显示加载文字并不可点, 通知OnBottomListener
	 */
	private void onBottom() {
		// Nothing happens when the footer is hidden, a load is running or no listener is set.
		if (isOnBottomStyle && !isOnBottomLoading && onBottomListener != null) {
			isOnBottomLoading = true;
			footerButton.setText(R.string.drop_down_list_footer_loading_text);
			footerButton.setEnabled(false);
			// The listener receives the footer button as the clicked view.
			onBottomListener.onClick(footerButton);
		}
	}

	/**
	 * 底部加载完成, 按钮恢复
	 */
	public void onBottomComplete() {
		// Must be called after every load, or the button stays disabled and no further loads
		// start.
		isOnBottomLoading = false;
		footerButton.setText(footerDefaultText);
		footerButton.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		onBottom();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 只在滚动过之后(第一项已移出)且最后一项可见时自动加载
		if (isAutoLoadOnBottom && firstVisibleItem > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
			onBottom();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isDropDownStyle && onDropDownListener != null) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Arms the pull only if the press starts with the first row visible.
					downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
					break;
				case MotionEvent.ACTION_UP:
					// 在顶部下拉超过高度的1/5后松开
					if (downY >= 0 && getFirstVisiblePosition() == 0 && ev.getY() - downY > getHeight() / 5) {
						onDropDownListener.onDropDown();
					}
					// Cleared after every release, so each pull needs a fresh press.
					downY = -1;
					break;
			}
		}
		// The touch always goes on to the ListView, so normal scrolling still works during a pull.
		return super.onTouchEvent(ev);
	}
}
