/*
 * Binds each template bean to a row with a network-loaded preview and the template's name, and
 * turns a tap on the row into the launch of an editing screen. getView stores the bean as the tag
 * of the row's clickable layout, and onClick reads it back from there, so the tapped row's bean
 * reaches the new screen together with madeFlag.
 */
package com.pridatra.npc.mushroom.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solmelix.baseadapter.JAdapter;
import com.solmelix.bean.CacheView;
import com.solmelix.uitl.Constants;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.ui.Made2FaceEmojeActivity;
import com.pridatra.npc.mushroom.ui.MadeEmojeActivity;
import com.pridatra.npc.mushroom.util.SoundControl;

/**
 * 表情模板列表：预览图和名字，点击打开模板的制作页面。
 * 制作页面取 bean.activity（类名），没有时 faceType 为 "2" 用双脸页面，否则用单脸页面。
 */
public class EmojeAdapter extends JAdapter implements View.OnClickListener {
    /**
     * Holder for the row being bound; each getView call either fills a new one or reads the one
     * kept in the recycled view's tag.
     */
    private CacheView cacheView;
    /**
     * 1 制作 GIF，0 制作 MP4
     */
    private int madeFlag = MadeEmojeActivity.MADEGIF;
    /**
     * 打开过制作页面后为 true
     */
    public boolean ischange;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated and has its child views looked up; a recycled row reuses
        // the holder set as its tag.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.emoje_item_ui, null);
            cacheView = new CacheView();
            cacheView.imageOne = (ImageView) convertView.findViewById(R.id.imageview);
            cacheView.textview1 = (TextView) convertView.findViewById(R.id.title);
            cacheView.L1 = (LinearLayout) convertView.findViewById(R.id.l1);
            convertView.setTag(cacheView);
        } else {
            cacheView = (CacheView) convertView.getTag();
        }
        JCbean mBean = (JCbean) data.get(position);
        // SOURCE keeps the downloaded file in Glide's disk cache, so scrolling back shows the
        // preview without fetching it again.
        Glide.with(activity).load("http://media.example/" + mBean.gifpath).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(cacheView.imageOne);
        cacheView.textview1.setText(mBean.name);
        // Set on every bind, not only on inflate, because a recycled row must carry the bean of
        // its new position.
        cacheView.L1.setTag(mBean);
        cacheView.L1.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        SoundControl.init(activity).play();
        JCbean mBean = (JCbean) v.getTag();
        Intent intent = new Intent();
        // An empty or null activity name falls back to the built-in screens: faceType "2" picks
        // the two-face screen, and any other value, null included, picks the one-face screen.
        if (TextUtils.isEmpty(mBean.activity)) {
            intent.setClass(activity, "2".equals(mBean.faceType) ? Made2FaceEmojeActivity.class : MadeEmojeActivity.class);
        } else {
            intent.setClassName(activity, mBean.activity);
        }
        intent.putExtra(Constants.INTENTKEY_VALUE, mBean);
        // Read at click time, so a setMadeFlag call changes only taps made after it.
        intent.putExtra(Constants.INTENTKEY_VALUE_J, madeFlag);
        activity.startActivity(intent);
        ischange = true;
    }

    public void setMadeFlag(int madeFlag) {
        this.madeFlag = madeFlag;
    }
}
