/*
 * Fragment listing emoji entries that are fetched page by page from a web service, with the first
 * page cached on disk. onCreate inflates the layout and attaches an EmojeAdapter;
 * onActivityCreated reads type, tag and madeFlag from the arguments and calls initview. initview
 * chooses between network and cache from a timestamp kept in Sharedpreference. initdata asks for
 * one page of 20 and stores that timestamp; its callback replaces the adapter data for page 0,
 * saving it to the cache, or appends later pages, and parsejson does the same for cached text. The
 * page field is shared by pull-down refresh, bottom loading and the callbacks.
 */
package com.pridatra.npc.mushroom.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.solmelix.uitl.FileCache;
import com.solmelix.uitl.Sharedpreference;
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

public class EmojeFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";





    private EmojeAdapter adpter;
    private DropDownListView listview;
    private  int madeFlag;
    private int tag;
    private View view;
    /**
     * Default category, replaced by newInstance or by the obj_string argument in
     * onActivityCreated.
     */
    private String type = "http://www.jokeji.cn/list29_";

    /**
     * Only sets fields; onActivityCreated later reads type and tag again from the arguments
     * Bundle, and those values replace these.
     */
    public void newInstance(String title,int tag) {
        type = title;
        this.tag = tag;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated in onCreate
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Inflated here, with no parent, so that onCreateView can simply return it; if
            // anything in this block throws, view stays null.
            view = getActivity().getLayoutInflater().inflate(
                    R.layout.list_ui, null);
            listview = (DropDownListView) view.findViewById(R.id.list);
            adpter = new EmojeAdapter();
            adpter.setactivity(getActivity());
            // data starts empty, so the list shows nothing until the cache or the first response
            // fills it.
            adpter.setdata(data);
            listview.setAdapter(adpter);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        type = getArguments().getString("obj_string");
        tag = getArguments().getInt("num");
         madeFlag =getArguments().getInt("intentkey_value");
        initview();
    }

    private void initview() {
        // The field initializer runs while tag is still 0, so setting the key again here gives
        // each tab its own cached first page.
        cachefilename="http://api.example/emoje_controll/getegpullTypeEmoje_V2.php?page=1&type"+tag;

        // The timestamp key joins class name, tag and type; for example tag 2 and type x give the
        // class name followed by _Http_2x.
        long getlong = Sharedpreference.getinitstance(getActivity()).getlong(EmojeFragment.class.getName() + "_Http_"+tag+type);
        // Elapsed time is in milliseconds: 360000 ms gives 360000/1000/60 = 6 > 5, so the page is
        // refreshed, while exactly five minutes gives 5 and the cache is used.
        long sttime = System.currentTimeMillis() - getlong;
        // Cached data older than five minutes is refreshed from the network
        if (getlong == 0 || sttime / 1000 / 60 > 5*1) {
            // On a refresh the cached page is still shown at once; the network response replaces
            // it when it arrives.
            initdata(page,type);
            if (FileCache.fileexist(cachefilename)) {
                String str = FileCache.readFile(cachefilename);
                parsejson(str);
            }

        } else {
            if (FileCache.fileexist(cachefilename)) {
                String str = FileCache.readFile(cachefilename);
                parsejson(str);
            } else {
                initdata(page,type);
            }
        }
        listview.setOnDropDownListener(new DropDownListView.OnDropDownListener() {

            @Override
            public void onDropDown() {
                // Resetting page to 0 makes the response replace the list instead of appending to
                // it.
                page = 0;
                initdata(page,type);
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
                // page is raised before the request, and onFailure lowers it again.
                page++;
                initdata(page,type);
            }
        });

    }


    private void parsejson(String t) {
        // Used for cached text with the current page, which is 0 on the first load, so the cached
        // page replaces the adapter data and is written back to the cache.
        listview.onBottomComplete();
        try {
            JbaseBean Basebean = JSON.parseObject(t.toString(), JbaseBean.class);
            if (Basebean.J_return) {
                if (page == 0) {
                    adpter.setdata(Basebean.J_data);

                    FileCache.saveFile(t.toString(), cachefilename);
                } else {
                    // Appends to the adapter's own list, so later pages extend what is already
                    // shown.
                    List<JCbean> jdata = (List<JCbean>) adpter.getdata();
                    jdata.addAll(Basebean.J_data);
                    adpter.setdata(jdata);
                }
                adpter.setMadeFlag(madeFlag);
                adpter.notifyDataSetChanged();


            } else {
                ToastUtil.showToast(getActivity(), R.string.parse_getdata_err, 2000);
                listview.onBottomComplete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Index of the last requested page: 0 replaces the list and a value above 0 appends to it.
     */
    private int page = 0;
    String cachefilename ="http://api.example/emoje_controll/getegpullTypeEmoje_V2.php?page=1&type"+tag;

    public void initdata(int page,String type) {
        // The timestamp is stored when the request starts, not when it succeeds, so a failed load
        // also holds back a refresh for five minutes.
        Sharedpreference.getinitstance(getActivity()).setlong(EmojeFragment.class.getName() + "_Http_"+tag+type, System.currentTimeMillis());
        // type is wrapped in single quotes; page 2 with type abc gives page=2&size=20&type='abc'.
        String path = "http://api.example/emoje_controll/getegpullTypeEmoje_V2.php?page=" + page
                + "&size=20" + "&type=" + "'"+type+"'";
        Log.i("aa", "path===" + path);

        FinalHttp http = new FinalHttp();
        http.get(path, new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtil.showToast(getActivity(), strMsg, 2000);
                // A failed bottom load gives its page back, so the next one asks for it again.
                if (page > 0) EmojeFragment.this.page = page - 1;
                listview.onBottomComplete();
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(Object t) {
                Log.i("test", t.toString() + "<<<<<<back");
                listview.onBottomComplete();
                try {
                    JbaseBean Basebean = JSON.parseObject(t.toString(), JbaseBean.class);
                    if (Basebean.J_return) {
                        // page here is the parameter captured at request time, not the field, so
                        // each response goes to the page it asked for.
                        if (page == 0) {
                            adpter.setdata(Basebean.J_data);
                            FileCache.saveFile(t.toString(), cachefilename);
                        } else {
                            List<JCbean> jdata = (List<JCbean>) adpter.getdata();
                            jdata.addAll(Basebean.J_data);
                            adpter.setdata(jdata);
                        }
                        adpter.setMadeFlag(madeFlag);
                       adpter.notifyDataSetChanged();
                        try {
                            // Fewer than 20 entries marks the last page and turns bottom loading
                            // off; 13 rows stop it, while 20 rows keep it on.
                            if (Basebean.J_data.size() < 20) {
                                listview.setOnBottomStyle(false);
                                listview.setAutoLoadOnBottom(false);
                                listview.onBottomComplete();
                                listview.setDropDownStyle(false);
                            }
                        } catch (Exception e) {
                            // Any error while reading the page size also turns bottom loading off
                            // and shows the no-data message.
                            e.printStackTrace();
                            listview.setOnBottomStyle(false);
                            listview.setAutoLoadOnBottom(false);
                            listview.setDropDownStyle(false);
                            listview.onBottomComplete();
                            ToastUtil.showToast(getActivity(), R.string.parse_getdata_not, 2000);
                        }

                    } else {
                        ToastUtil.showToast(getActivity(), R.string.parse_getdata_not, 2000);
                        listview.onBottomComplete();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.onSuccess(t);
            }
        });
    }

    /**
     * Handed to the adapter in onCreate; a page 0 result replaces it with the response list.
     */
    private List<JCbean> data = new ArrayList<JCbean>();


}
