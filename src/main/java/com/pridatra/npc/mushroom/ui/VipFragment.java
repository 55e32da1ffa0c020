/*
 * Fragment showing a pageable DropDownListView of JCbean items fetched from the server, with a
 * file cache of the response. The root view is kept in a WeakReference and reused across
 * onCreateView calls. initview chooses between the cache and the network using a timestamp that
 * initdata writes to shared preferences under a key built from class name, tag and type. The page
 * field is the shared cursor: pulling down sets it to 0, a bottom load raises it, and a failed
 * bottom load lowers it. parsejson applies cached JSON the same way a network page 0 is applied.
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class VipFragment extends Fragment {
    private DropDownListView listview;
    private EmojeAdapter adpter;
    protected WeakReference<View> mRootView;
    private  int tag;
    private String type="http://www.jokeji.cn/list29_";
    /**
     * Built by the field initializer while tag is still 0; initview overwrites it before any cache
     * read or write.
     */
    String cachefilename = "http://api.example/getegpullTypeEmoje.php?page=1&type" + tag;
    private static final String ARG_SECTION_NUMBER = "section_number";
    private int page=0;
    private List<JCbean>  data=new ArrayList<JCbean>();
    public VipFragment() {
    }
    /**
     * Stores url as type and tag on this instance; it has to run before onCreateView because
     * initview builds its cache file name and timestamp key from them.
     */
    public void newInstance(String url,int tag) {
        this.type=url;
        this.tag=tag;
        EmojeFragment fragment = new EmojeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_NUMBER, url);
        fragment.setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view that is still referenced is reused, so list state and adapter survive while the
        // fragment's view is recreated.
        if (mRootView == null || mRootView.get() == null) {
            View view = inflater.inflate(R.layout.list_ui, null);
            mRootView = new WeakReference<>(view);
            listview = (DropDownListView) view.findViewById(R.id.list);
            adpter = new EmojeAdapter();
            adpter.setactivity(getActivity());
            adpter.setdata(data);
            listview.setAdapter(adpter);
            initview();
        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container before being returned for reattachment.
            ViewGroup parent = (ViewGroup) mRootView.get().getParent();
            if (parent != null) {
                parent.removeView(mRootView.get());
            }
        }
        return mRootView.get();
    }

    private void initview(){
        cachefilename = "http://api.example/emoje_controll/getegpullTypeEmoje_V2.php?page=1&type" + tag;
        long gettime = Sharedpreference.getinitstance(getActivity()).getlong(EmojeFragment.class.getName()+ "_Http_"+tag+type);
        long sttime = System.currentTimeMillis() - gettime;
        // Elapsed minutes, truncated: 7 minutes (420000 ms) gives 7 and refetches, while 5 minutes
        // 59 seconds gives 5, which is not above 5, so the cache is used.
        int mm = (int) (sttime / 1000 / 60);
        // 超过5分钟未请求则重新拉取，否则优先使用缓存
        if (gettime==0||mm > 5) {
            // When stale, the request starts and any cached copy is shown meanwhile; a successful
            // page 0 response then replaces it.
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
        // Pulling down resets the cursor to 0, so the next response replaces the list instead of
        // appending.
        listview.setOnDropDownListener(new DropDownListView.OnDropDownListener() {
            public void onDropDown() {
                page=0;
                initdata(page,type);
                Log.i("aa", "setOnDropDownListener");
            }
        });
        listview.setOnBottomStyle(true);
        listview.setAutoLoadOnBottom(true);
        listview.setDropDownStyle(false);
        listview.setOnBottomListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("aa", "setOnBottomListener");
                // The page number goes up before the request and goes back down if the request
                // fails.
                page=page+1;
                initdata(page,type);
            }
        });

    }


    /**
     * Page 0 replaces the adapter data and rewrites the cache file; any other page value appends
     * to the adapter's current list.
     */
    private void parsejson(String t) {
        listview.onBottomComplete();
        try {
            JbaseBean  Basebean = JSON.parseObject(t.toString(), JbaseBean.class);
            if (Basebean.J_return) {
                if (page == 0) {
                    adpter.setdata(Basebean.J_data);
                    FileCache.saveFile(t.toString(), cachefilename);
                } else {
                    List<JCbean> jdata = (List<JCbean>) adpter.getdata();
                    jdata.addAll(Basebean.J_data);
                    adpter.setdata(jdata);
                }
                adpter.notifyDataSetChanged();
            } else {
                ToastUtil.showToast(getActivity(), R.string.parse_getdata_err, 2000);
                listview.onBottomComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //从服务器获取表情列表
    public void initdata(int page,String type) {
        // The timestamp is written when the request starts, so a request that fails still counts
        // as recent for the next five minutes.
        Sharedpreference.getinitstance(getActivity()).setlong(EmojeFragment.class.getName() + "_Http_" + tag+ type, System.currentTimeMillis());
        // The page parameter shadows the field; pages hold 20 items and type is sent wrapped in
        // single quotes.
        String path="http://api.example/getegpullTypeEmoje.php?page="+page+"&size=20&type='"+type+"'";
        Log.i("aa","path==="+path);
        FinalHttp http = new FinalHttp();
        http.get(path,new AjaxCallBack<Object>(){
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtil.showToast(getActivity(), strMsg, 2000);
                // A failed bottom load gives its page back, so the next one asks for it again.
                if (page > 0) VipFragment.this.page = page - 1;
                listview.onBottomComplete();
                super.onFailure(t, errorNo, strMsg);
            }
            @Override
            public void onSuccess(Object t) {
                Log.i("test", t.toString() + "<<<<<<back");
                listview.onBottomComplete();
                try {
                    JbaseBean  Basebean = JSON.parseObject(t.toString(), JbaseBean.class);
                    if (Basebean.J_return) {
                        FileCache.saveFile(t.toString(), cachefilename);
                        if (page == 0) {
                            adpter.setdata(Basebean.J_data);
                        } else {
                            // The adapter's current list is extended in place and set back, so
                            // earlier pages stay above the new items.
                            List<JCbean> jdata = (List<JCbean>) adpter.getdata();
                            jdata.addAll(Basebean.J_data);
                            adpter.setdata(jdata);
                        }
                        adpter.notifyDataSetChanged();
                        try {
                            // A short page ends paging: 7 items turn off both the bottom button
                            // and automatic bottom loading.
                            if (Basebean.J_data.size() < 20) {
                                listview.setOnBottomStyle(false);
                                listview.setAutoLoadOnBottom(false);
                                listview.onBottomComplete();
                                listview.setDropDownStyle(false);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            listview.setOnBottomStyle(false);
                            listview.setAutoLoadOnBottom(false);
                            listview.setDropDownStyle(false);
                            listview.onBottomComplete();
                            ToastUtil.showToast(getActivity(), R.string.parse_getdata_not, 2000);
                        }

                    }else{ ToastUtil.showToast(getActivity(), R.string.parse_getdata_not, 2000);
                        listview.onBottomComplete();}
                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.onSuccess(t);
            }

        });
    }
}
