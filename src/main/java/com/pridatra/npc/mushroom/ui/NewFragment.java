/*
 * Fragment that shows a paged list of emoji entries, 20 per request, fetched as JSON over HTTP.
 * The list view and adapter are built in onCreate and handed back unchanged by onCreateView. The
 * first fetch and the listeners are set up in onActivityCreated. Pull-down resets the page field
 * to 0, and reaching the bottom advances it. initdata's callback replaces the data for page 0 and
 * appends it for later pages. Unlike the music screen, nothing is cached.
 */
package com.pridatra.npc.mushroom.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.solmelix.uitl.ToastUtil;
import com.solmelix.view.DropDownListView;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.adapter.EmojeAdapter;
import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.db.JbaseBean;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class NewFragment extends Fragment {
	private EmojeAdapter adpter;
	private DropDownListView listview;
	private static final String ARG_SECTION_NUMBER = "section_number";
	private int page = 0;
	private List<JCbean> data = new ArrayList<JCbean>();
	private View view;
	private int tag;

	/**
	 * The title goes into the arguments bundle, but tag is set only on this instance's field.
	 */
	public static NewFragment newInstance(String title, int tag) {
		NewFragment fragment = new NewFragment();
		fragment.tag = tag;
		Bundle args = new Bundle();
		args.putString(ARG_SECTION_NUMBER, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the view inflated in onCreate, or null if inflation threw there.
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Inflated without a parent, so the container passed to onCreateView does not supply
			// layout parameters.
			view = getActivity().getLayoutInflater().inflate(
					R.layout.list_ui, null);
			listview = (DropDownListView) view.findViewById(R.id.list);
			adpter = new EmojeAdapter();
			adpter.setactivity(getActivity());
			adpter.setdata(data);
			listview.setAdapter(adpter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreate has built listview, which initview needs for its listeners.
		initview();
	}

	private void initview() {

		initdata(page);

		listview.setOnDropDownListener(new DropDownListView.OnDropDownListener() {

			@Override
			public void onDropDown() {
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
				// The page is advanced before the request; a failed load gives it back in
				// onFailure.
				page++;
				initdata(page);
			}

		});

	}

	/**
	 * The callbacks compare the captured page parameter, not the field, to choose between
	 * replacing and appending.
	 */
	public void initdata(final int page) {
		final int mSzie = 20;
		String path = "http://backend.example/get_egpull_ls.php?page="
				+ page + "&size=" + mSzie;
		Log.i("aa", "path===" + path);
		FinalHttp http = new FinalHttp();
		http.get(path, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtil.showToast(getActivity(), strMsg, 2000);
				// A failed bottom load gives its page back, so the next one asks for it again.
				if (page > 0) NewFragment.this.page = page - 1;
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
						if (page == 0) {
							adpter.setdata(Basebean.J_data);
						} else {
							List<JCbean> jdata = (List<JCbean>) adpter
									.getdata();
							jdata.addAll(Basebean.J_data);
							adpter.setdata(jdata);
						}
						adpter.notifyDataSetChanged();
						try {

							// Fewer than 20 items marks the last page, so bottom loading is
							// switched off: 45 items arrive as 20, 20 and then 5.
							if (Basebean.J_data.size() < mSzie) {
								listview.setOnBottomStyle(false);
								listview.setAutoLoadOnBottom(false);
								listview.setDropDownStyle(false);

							}

						} catch (Exception e1) {
							e1.printStackTrace();
							listview.setOnBottomStyle(false);

							listview.setAutoLoadOnBottom(false);
							listview.setDropDownStyle(false);
							ToastUtil.showToast(getActivity(),
									R.string.parse_getdata_not, 2000);
						}

					} else {
						ToastUtil.showToast(getActivity(),
								R.string.parse_getdata_not, 2000);
					}

				} catch (Exception e1) {
					e1.printStackTrace();
					ToastUtil.showToast(getActivity(),
							R.string.parse_getdata_err, 2000);
				}
				super.onSuccess(t);
			}

		});
	}
}
