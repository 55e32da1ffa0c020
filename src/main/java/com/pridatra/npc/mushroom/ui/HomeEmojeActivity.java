/*
 * Shows emoji categories as a horizontal tab list above a swipeable pager, with one EmojeFragment
 * per category and a NewFragment as the last page. On creation it checks a saved timestamp: within
 * the five-minute window, and with a cached copy of the category response present, it builds the
 * pages from that file; otherwise it fetches the categories over HTTP. Both paths parse the JSON
 * into JbaseBean, append J_data to the list adapter's data and rebuild the shared fragments list
 * given to SectionsPagerAdapter. Click and page-selected listeners keep the list's highlighted
 * index and the pager's current page in step.
 */
package com.pridatra.npc.mushroom.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.baseframe.widgets.PagerSlidingTabStrip;
import com.solmelix.uitl.FileCache;
import com.solmelix.uitl.Sharedpreference;
import com.solmelix.uitl.ToastUtil;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.adapter.EmojeTypeAdpter;
import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.db.JbaseBean;
import com.pridatra.npc.mushroom.db.SqlHelper;
import com.pridatra.npc.mushroom.ui.multi_image_selector.utils.DialogUtil;
import com.pridatra.npc.mushroom.util.SoundControl;
import com.pridatra.npc.mushroom.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 表情首页
 */
public class HomeEmojeActivity extends AppCompatActivity implements View.OnClickListener {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ViewPager mViewPager;
    /**
     * Shared with SectionsPagerAdapter by reference, and ordered as category pages first and
     * NewFragment last. It is cleared before every rebuild, so page m lines up with item m of the
     * list adapter.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private EmojeTypeAdpter adpter;
    private HorizontalListView hlistview;
    private android.support.v7.app.ActionBar actionBar;
    /**
     * Read once in onCreate; it picks the title and is copied into each category page's arguments.
     */
    int flag;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SqlHelper.getSqlinstance(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // KITKAT and newer get a translucent status bar; older versions only set the translucent
        // navigation flag.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // requestWindowFeature must run before setContentView, because the framework throws if it
        // is called after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_emoje_home);
        hlistview = (HorizontalListView) findViewById(R.id.horizon_listview);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagestrip);
        // This defaults to MADEGIF when the extra is absent. MADEGIF selects the gif title, and any other
        // value selects the mp4 title. The same value is handed on to every EmojeFragment as
        // "intentkey_value".
        flag = getIntent().getIntExtra("intentkey_mark", MadeEmojeActivity.MADEGIF);
        adpter = new EmojeTypeAdpter();
        adpter.setactivity(this);
        // Starts empty so both parse paths can fetch this same list with getdata() and append the
        // categories to it in place.
        adpter.setdata(new ArrayList<JCbean>());
        hlistview.setAdapter(adpter);
        // mViewPager is assigned further down, but this listener only runs on a later user click,
        // by which time it is set. The last pager position, NewFragment, has no list item to
        // click.
        hlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                adpter.setIndex(position);
                adpter.notifyDataSetChanged();
                mViewPager.setCurrentItem(position);
            }
        });
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        if (flag == MadeEmojeActivity.MADEGIF) {
            actionBar.setTitle(R.string.muen_title_gif);
        } else {
            actionBar.setTitle(R.string.muen_title_mp4);
        }
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.mipmap.bg_topbar));
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.vPager);
        // The reverse link of the list click: swiping to page n highlights list item n and scrolls
        // the list to it.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                adpter.setIndex(position);
                adpter.notifyDataSetChanged();
                hlistview.setSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The key is built from EmojeListActivity's class name, so it shares a timestamp with that
        // key. A stored 0 is treated as no earlier request and goes to the refresh branch.
        long getlong = Sharedpreference.getinitstance(this).getlong(EmojeListActivity.class.getName() + "emjoe_Http");
        long sttime = System.currentTimeMillis() - getlong;
        // The minute count uses integer division, so 5 min 59 s counts as 5 and still falls inside
        // the window. Outside it the categories are requested again.
        if (getlong != 0 && sttime / 1000 / 60 <= 5) {
            // The endpoint URL string is also the FileCache key under which successful responses
            // are saved.
            if (FileCache.fileexist("http://emoji-api.example/getegpullType.php?")) {
                // 有缓存数据 不在重新请求数据
                String cache = FileCache.readFile("http://emoji-api.example/getegpullType.php?");
                parsecachejson(cache);
            } else {
                initmuenData("http://emoji-api.example/getegpullType.php?");
            }
        } else {
            // 缓存时间已过 记录本次时间
            Sharedpreference.getinitstance(this).setlong(EmojeListActivity.class.getName() + "emjoe_Http",
                    System.currentTimeMillis());
            // For example, a timestamp stored 6 minutes ago gives 6 > 5, so the new time is
            // written and the request is made. The time is recorded before the request, so a
            // failed fetch still opens a new window in which onCreate reads the cache if a file
            // exists.
            initmuenData("http://emoji-api.example/getegpullType.php?");

        }

    }

    // 获取表情类型 数据
    private void initmuenData(String httpurl) {
        DialogUtil.showLoading(this);
        FinalHttp http = new FinalHttp();
        http.get(httpurl, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtil.showToast(HomeEmojeActivity.this, strMsg, 2000);
                DialogUtil.dimiss();
                super.onFailure(t, errorNo, strMsg);

            }

            @Override
            public void onSuccess(Object t) {
                DialogUtil.dimiss();
                Log.i("aa", t.toString() + "<<<<<<back");
                JbaseBean Basebean;
                try {
                    Basebean = JSON.parseObject(t.toString(), JbaseBean.class);
                    if (Basebean.J_return) {
                        // The raw body is cached only when J_return is true, so a rejected
                        // response never replaces a good cached one.
                        FileCache.saveFile(t.toString(), "http://emoji-api.example/getegpullType.php?");
                        List<JCbean> jdata = (List<JCbean>) adpter.getdata();
                        // Appends to whatever the adapter's list already holds, and the loop below
                        // builds a page for every item in it.
                        jdata.addAll(Basebean.J_data);
                        adpter.setdata(jdata);
                        fragments.clear();
                        for (int m = 0; m < adpter.getdata().size(); m++) {
                            JCbean jbean = (JCbean) adpter.getdata().get(m);
                            EmojeFragment fragment = new EmojeFragment();
                            // Category m gets the tag number m + 99, so the first is 99 and the
                            // third is 101. The same name, number and flag also go into the
                            // arguments Bundle set on the fragment.
                            fragment.newInstance(jbean.name, m + 99);
                            Bundle args = new Bundle();
                            args.putString("obj_string", jbean.name);
                            args.putInt("num", m + 99);
                            args.putInt("intentkey_value", flag);
                            fragment.setArguments(args);
                            fragments.add(fragment);
                        }
                        // Added after the category loop, so it is always the last page. Its title
                        // comes from the fallback in getPageTitle.
                        NewFragment oneFragment = new NewFragment();
                        fragments.add(oneFragment);
                        mSectionsPagerAdapter.setdata(fragments);
                        mViewPager.setAdapter(mSectionsPagerAdapter);
                        // The tab strip is bound only after the pager has its adapter, so it can
                        // read the page count and titles.
                        mPagerSlidingTabStrip.setViewPager(mViewPager);
                        // A limit equal to the page count keeps every page alive, so none is
                        // recreated when swiping between distant tabs.
                        mViewPager.setOffscreenPageLimit(fragments.size());
                        adpter.notifyDataSetChanged();
                        try {
                            Basebean.J_data.size();

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(HomeEmojeActivity.this, R.string.parse_getdata_not, 2000);
                        }
                    } else {

                        ToastUtil.showToast(HomeEmojeActivity.this, R.string.parse_getdata_not, 2000);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    ToastUtil.showToast(HomeEmojeActivity.this, R.string.parse_getdata_err, 2000);
                }
                super.onSuccess(t);
            }
        });
    }

    // 解析缓存数据
    private void parsecachejson(String json) {
        JbaseBean Basebean;
        try {
            Basebean = JSON.parseObject(json.toString(), JbaseBean.class);
            if (Basebean.J_return) {
                FileCache.saveFile(json.toString(), "http://emoji-api.example/getegpullType.php?");
                List<JCbean> jdata = (List<JCbean>) adpter.getdata();
                jdata.addAll(Basebean.J_data);
                adpter.setdata(jdata);
                fragments.clear();
                for (int m = 0; m < adpter.getdata().size(); m++) {
                    JCbean jbean = (JCbean) adpter.getdata().get(m);
                    EmojeFragment fragment = new EmojeFragment();
                    fragment.newInstance(jbean.name, m + 99);
                    Bundle args = new Bundle();
                    args.putString("obj_string", jbean.name);
                    args.putInt("num", m + 99);
                    args.putInt("intentkey_value", flag);
                    fragment.setArguments(args);
                    fragments.add(fragment);
                }
                NewFragment oneFragment = new NewFragment();
                fragments.add(oneFragment);
                mSectionsPagerAdapter.setdata(fragments);
                mViewPager.setAdapter(mSectionsPagerAdapter);
                mViewPager.setOffscreenPageLimit(fragments.size());
                mPagerSlidingTabStrip.setViewPager(mViewPager);
                adpter.notifyDataSetChanged();
                try {
                    Basebean.J_data.size();

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(HomeEmojeActivity.this, R.string.parse_getdata_not, 2000);
                }
            } else {
                ToastUtil.showToast(HomeEmojeActivity.this, R.string.parse_getdata_not, 2000);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Serves pre-built fragment instances from the list passed to setdata. setdata must be called
     * before the adapter is attached, since getCount reads data.size() and data starts null.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        List<Fragment> data;

        public void setdata(List<Fragment> jdata) {
            data = jdata;
        }

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return data.get(position);
        }

        @Override
        public int getCount() {
            // Show total pages.
            return data.size();
        }

        /**
         * Titles come from the list adapter's category names by position. The NewFragment position
         * has no matching item, so get throws and the catch supplies "最新表情".
         */
        @Override
        public CharSequence getPageTitle(int position) {
            String name = "";
            try {
                JCbean bean = (JCbean) adpter.getdata().get(position);
                name = bean.name;
            } catch (Exception e) {
                e.printStackTrace();
                name = "最新表情";
            }
            return name;

        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_so, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every menu selection plays the click sound first. Home closes the activity, search opens
     * SreachEmojeActivity, and all ids still fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SoundControl.init(this).play();
        Intent intent = new Intent();
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.app_bar_search:
                intent.setClass(this, SreachEmojeActivity.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
