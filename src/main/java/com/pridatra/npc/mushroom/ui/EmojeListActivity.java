/*
 * Activity listing emoji entries from a paged web service, with a cached first page, that tells
 * its caller whether the adapter changed anything. onCreate queries a content provider, sets up
 * the action bar, and shows the list layout only when the network is up or a cache file exists;
 * otherwise it shows a no-network layout. initview chooses cache or network by a five-minute
 * timestamp in Sharedpreference, and initdata and parsejson fill the adapter, replacing data for
 * page 0 and appending later pages. Leaving through the back key or the home arrow sets result 1
 * when adpter.ischange is true, otherwise 0.
 */
package com.pridatra.npc.mushroom.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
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
import com.solmelix.uitl.FileCache;
import com.solmelix.uitl.NetWorkUtil;
import com.solmelix.uitl.Sharedpreference;
import com.solmelix.uitl.ToastUtil;
import com.solmelix.view.DropDownListView;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.adapter.EmojeAdapter;
import com.pridatra.npc.mushroom.db.ContentProviderConstant;
import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.db.JbaseBean;
import com.pridatra.npc.mushroom.db.SqlHelper;
import com.pridatra.npc.mushroom.util.SoundControl;
import com.qq.e.ads.interstitial.InterstitialAD;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class EmojeListActivity extends AppCompatActivity implements
        View.OnClickListener {
    private DropDownListView listview;
    private EmojeAdapter adpter;
    private ActionBar actionBar;
    /**
     * Filled from the provider rows when the query returns any; stays null otherwise.
     */
    private List<ContentValues> listdata;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is called later in this
        // method.
        setnotififull();

        // Asks for every row of the provider URI, with no projection, selection or sort order.
        Cursor cursor = getContentResolver().query(
                ContentProviderConstant.UserContentProvider_1.CONTENT_URI_2,
                null, null, null, null

        );


            if (cursor != null) {
                // A cursor with rows is handed to SqlHelper.PriseCusorr2; only an empty cursor is
                // closed here.
                if(cursor.getCount()!=0){
                    listdata = SqlHelper.getinitstanc(this).PriseCusorr2(cursor);
                }else{
                    cursor.close();
                }

            }
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.muen_title_mp4);
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this,R.mipmap.bg_topbar));
        // The list layout is used when either source can fill it, and initview runs only after it
        // is set because it looks up R.id.list.
        if(NetWorkUtil.getinitstance().isnetnow(this)
                ||FileCache.fileexist(cachefilename)){
            setContentView(R.layout.list_ui);
            initview();
        }else{
            setContentView(R.layout.no_net);
        }



    }
    InterstitialAD iad;

    private InterstitialAD getIAD() {
        if (iad == null) {
        }
        return iad;
    }
    @SuppressLint("InlinedApi")
    public void setnotififull() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
    private void initview() {
        listview = (DropDownListView)findViewById(R.id.list);
        adpter = new EmojeAdapter();
        adpter.setactivity(this);
        // data starts empty, so nothing shows until the cache or the first response arrives.
        adpter.setdata(data);
        listview.setAdapter(adpter);

        // The key is the class name plus _Http with no category part, so this screen keeps a
        // single timestamp.
        long getlong = Sharedpreference.getinitstance(this).getlong(EmojeListActivity.class.getName()+"_Http");
        // Elapsed time is in milliseconds; seven minutes is 420000 ms, 420000/1000/60 = 7 > 5, so
        // the network is asked again.
        long sttime =System.currentTimeMillis()-getlong;
        // Cached data older than five minutes is refreshed from the network
        if(getlong == 0||sttime/1000/60>5*1){
            initdata(page);
            // The timestamp is written only on this refresh path, right after the request starts;
            // initdata writes none, so pull-down and bottom loads do not move it.
            Sharedpreference.getinitstance(this).setlong(EmojeListActivity.class.getName()+"_Http",System.currentTimeMillis());
            // The cached page is still shown at once, and the network response replaces it when it
            // arrives.
            if(FileCache.fileexist(cachefilename)){
                String str=FileCache.readFile(cachefilename);
                parsejson(str);
            }

        }else{
            if(FileCache.fileexist(cachefilename)){
                String str=FileCache.readFile(cachefilename);
                parsejson(str);
            }else{
                initdata(page);
            }
        }
        listview.setOnDropDownListener(new DropDownListView.OnDropDownListener(){

            @Override
            public void onDropDown() {
                // Resetting page to 0 makes the response replace the list rather than append to
                // it.
                page=0;
                initdata(page);
                Log. i("aa","setOnDropDownListener");
            }});
        listview.setOnBottomStyle(true);
        listview.setAutoLoadOnBottom(true);
        listview.setDropDownStyle(false);
        listview.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("aa","setOnBottomListener");
                // page is raised before the request, and onFailure lowers it again if the load
                // fails.
                page++;
                initdata(page);
            }});

    }


    private void parsejson(String t) {
        // Used only for cached text; unlike the network path it neither checks the page size nor
        // calls onBottomComplete.
        try {
            JbaseBean Basebean= JSON.parseObject(t.toString(), JbaseBean.class);
            if(Basebean.J_return){
                if(page==0){
                    adpter.setdata(Basebean.J_data);

                    // Page 0 text is written back to the same cache file it was read from.
                    FileCache.saveFile(t.toString(),cachefilename);
                }else{
                    List<JCbean>jdata =(List<JCbean>) adpter.getdata();
                    jdata.addAll(Basebean.J_data);
                    adpter.setdata(jdata);
                }
                adpter.notifyDataSetChanged();
                try {
                    Basebean.J_data.size();
                }catch (Exception e){e.printStackTrace();}

            }else{
                ToastUtil.showToast(this, R.string.parse_getdata_err,2000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }
    /**
     * Index of the last requested page: 0 replaces the list and a value above 0 appends to it.
     */
    private int page=0;
    /**
     * Cache key used by onCreate, initview and both page 0 branches; it stays the same whatever
     * page is loaded.
     */
    String cachefilename="http://api.example/get_egpull_ls.php?page=1";
        @Override
        public void onClick(View v) {
            // Every click plays the sound, and the switch handles no ids.
            SoundControl.init(this).play();
            switch (v.getId()) {


            }
        }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that finish always follows: result 1 when the adapter reports a
        // change, 0 otherwise.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                Intent intent = new Intent();
                if(adpter.ischange){
                    setResult(1,intent);
                }else{
                    setResult(0,intent);
                }

            }catch (Exception e){e.printStackTrace();}
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Stores no timestamp; initview does that on its refresh path.
     */
    public void initdata(int page){
        // Page 3 asks for page=3&size=20, with no category filter.
        String path ="http://api.example/get_egpull_ls.php?page="+page+"&size=20";
        Log. i("aa","path==="+path);

        FinalHttp http = new FinalHttp();
        http.get(path,new AjaxCallBack<Object>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtil.showToast(EmojeListActivity.this, strMsg,2000);
                // A failed bottom load gives its page back, so the next one asks for it again.
                if(page>0) EmojeListActivity.this.page=page-1;
                listview.onBottomComplete();
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(Object t) {
                Log. i("aa",t.toString()+"<<<<<<back");
                listview.onBottomComplete();
                try {
                    JbaseBean Basebean= JSON.parseObject(t.toString(), JbaseBean.class);
                    if(Basebean.J_return){
                        // page here is the parameter captured at request time, so a late response
                        // still goes to the page it asked for.
                        if(page==0){
                            adpter.setdata(Basebean.J_data);
                            FileCache.saveFile(t.toString(),cachefilename);
                        }else{
                            List<JCbean>jdata =(List<JCbean>) adpter.getdata();
                            // Appends to the adapter's own list, so later pages extend what is
                            // already shown.
                            jdata.addAll(Basebean.J_data);
                            adpter.setdata(jdata);
                        }
                        adpter.notifyDataSetChanged();
                        try {
                            // Fewer than 20 entries marks the last page and turns bottom loading
                            // off; 13 rows stop it, while 20 keep it on.
                            if(Basebean.J_data.size()<20){
                                listview.setOnBottomStyle(false);
                                listview.setAutoLoadOnBottom(false);
                                listview.setDropDownStyle(false);
                            }
                        }catch (Exception e){
                            // Any error while reading the page size also turns bottom loading off
                            // and shows the no-data message.
                            e.printStackTrace();
                            listview.setOnBottomStyle(false);
                            listview.setAutoLoadOnBottom(false);
                            listview.setDropDownStyle(false);
                            ToastUtil.showToast(EmojeListActivity.this, R.string.parse_getdata_not,2000);
                        }

                    }else{
                        ToastUtil.showToast(EmojeListActivity.this, R.string.parse_getdata_not,2000);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onSuccess(t);
            }
        });
    }

    /**
     * Handed to the adapter in initview; a page 0 result replaces it with the response list.
     */
    private List<JCbean>data = new ArrayList<JCbean>();
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sound plays for every menu item, not only home.
        SoundControl.init(this).play();
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent();
                try {
                    // Same result rule as the back key: 1 when the adapter reports a change, else
                    // 0, and a null adapter is only logged.
                    if(adpter.ischange){
                        setResult(1,intent);
                }else{
                    setResult(0,intent);
                }
            }catch (Exception e){e.printStackTrace();}
             finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

}
