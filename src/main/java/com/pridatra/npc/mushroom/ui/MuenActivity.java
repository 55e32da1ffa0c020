/*
 * Builds the main menu grid from a string array, one entry per screen in SCREENS, and on a tap
 * opens the screen at the same index with the extras that screen expects. While the menu starts,
 * it also downloads the sticker resource list and saves it to the file cache under the request
 * address.
 */
package com.pridatra.npc.mushroom.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solmelix.uitl.Constants;
import com.solmelix.uitl.FileCache;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.adapter.MuenAdapter;
import com.pridatra.npc.mushroom.util.Constant;
import com.pridatra.npc.mushroom.util.SoundControl;
import com.pridatra.npc.mushroom.view.SpecialView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 主菜单：各功能入口（名字见 R.array.core_muen_names，与 SCREENS 一一对应）和节日图标
 */
public class MuenActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * onItemClick indexes this array by grid position, so its order must follow the names array,
     * and a position past its last index would throw.
     */
    private static final Class<?>[] SCREENS = {HomeEmojeActivity.class, HomeEmojeActivity.class,
            OnLineVideoActivity.class, UserInfosActivity.class, GridViewActivity.class, GridViewActivity.class,
            SigneImageActivity.class, DrawIngActivity.class, CountTestActivity.class};
    private MuenAdapter adpter;
    private SpecialView specialView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muen);
        specialView = (SpecialView) findViewById(R.id.specialview);
        List<ContentValues> data = new ArrayList<ContentValues>();
        for (String name : getResources().getStringArray(R.array.core_muen_names)) {
            ContentValues value = new ContentValues();
            value.put("Name", name);
            data.add(value);
        }
        adpter = new MuenAdapter();
        adpter.setactivity(this);
        adpter.setdata(data);
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(adpter);
        gridView.setOnItemClickListener(this);
        initFightRes();
    }

    // 斗图贴纸资源列表存入缓存，贴纸页面（SigneImageActivity）从缓存读取
    private void initFightRes() {
        // Only success is handled, so a failed request leaves the cache unchanged.
        new FinalHttp().get(Constant.getFight_Emoje_Res, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                FileCache.saveFile(t, Constant.getFight_Emoje_Res);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SoundControl.init(this).play();
        // Marks the tapped entry as selected in the adapter before the next screen opens.
        adpter.setindex(position);
        adpter.notifyDataSetChanged();
        Intent intent = new Intent(this, SCREENS[position]);
        // Position 0 sends 1 and position 1 sends 0, so the first entry opens the GIF maker and
        // the second the MP4 maker; positions 4 and 5 send 0 and 1 to the works list, for videos
        // and GIFs.
        if (position < 2) {
            // 表情首页：1 制作 GIF，0 制作 MP4
            intent.putExtra(Constants.INTENTKEY_MARK, 1 - position);
        } else if (SCREENS[position] == GridViewActivity.class) {
            // 作品：0 视频，1 GIF
            intent.putExtra(Constants.INTENTKEY_VALUE, position - 4);
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        specialView.destroy();
        super.onDestroy();
    }
}
