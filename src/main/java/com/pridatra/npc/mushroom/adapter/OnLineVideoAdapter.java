/*
 * Binds JCbean records into RecyclerView rows showing a cover image, a round avatar, a title, a
 * nickname and text, and opens VideoViewActivity when a row is tapped. When the stored flag
 * "adview_tag" is true, some rows also request a native express ad into the row's ad container.
 * The adapter is its own ad listener, so a loaded ad comes back through onADLoaded. The ad request
 * and its callbacks share the fields container and nativeExpressADView, so each callback works on
 * the container set by the latest showadview call.
 */
package com.pridatra.npc.mushroom.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solmelix.baseadapter.BaseRclvAdapter;
import com.solmelix.uitl.Sharedpreference;
import com.solmelix.view.CircularImageView;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.ui.VideoViewActivity;
import com.pridatra.npc.mushroom.util.AdViewUtil;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class OnLineVideoAdapter extends BaseRclvAdapter<JCbean> implements View.OnClickListener, NativeExpressAD.NativeExpressADListener {
    Context   mContext;

    public OnLineVideoAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.online_video_item, parent, false);


        return new MyViewHolder(view);
    }

    @Override
    public void onBindContentItemView(RecyclerView.ViewHolder holder, int position) {

        MyViewHolder myViewHolder = (MyViewHolder) holder;
        JCbean jCbean = mList.get(position);
        // The row's imagepath goes to the large cover view and its image to the round avatar. The
        // no_data placeholder shows when loading fails or the path is null.
        Glide.with(mContext)
                .load(jCbean.imagepath)
                .error(R.mipmap.no_data)
                .fallback(R.mipmap.no_data)
                .into(myViewHolder.mFm);
        Glide.with(mContext)
                .load(jCbean.image)
                .error(R.mipmap.no_data)
                .fallback(R.mipmap.no_data)
                .into(myViewHolder.heard);
        // The record rides on the click target's tag, so the one shared onClick can tell which row
        // was tapped without a listener per row.
        myViewHolder.onclickview.setTag(jCbean);
        myViewHolder.onclickview.setOnClickListener(this);
        myViewHolder.content.setText(jCbean.content);
        myViewHolder.nick.setText(jCbean.nickname);
        myViewHolder.title.setText(jCbean.name);
        // A recycled holder drops the ad it showed for another row.
        myViewHolder.L2.removeAllViews();
        myViewHolder.L2.setVisibility(View.GONE);
        // Ads appear only while the stored boolean "adview_tag" is true, and then only at
        // positions 0, 11, 22 and so on. For example, position 22 gives 22%11==0 and issues a
        // fresh request, but position 23 does not.
        if(Sharedpreference.getinitstance(mContext).getBooleanf("adview_tag"))
        {
            if(position%11==0) {
                showadview(myViewHolder.L2);
            }
        }
    }

    @Override
    public int getContentItemType(int position) {
        // Every row gets type 0, so all rows share one holder class and layout.
        return 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView mFm;
        CircularImageView heard;
        TextView nick;
        TextView  content;
        View onclickview;
        LinearLayout L2;
        public MyViewHolder(View view) {
            super(view);
            title  = (TextView) view.findViewById(R.id.title);
            mFm = (ImageView) view.findViewById(R.id.imageview);
            nick  = (TextView) view.findViewById(R.id.nickname);
            heard= (CircularImageView) view.findViewById(R.id.logo);
            content = (TextView) view.findViewById(R.id.content);
            // L2 is the ad container. It is emptied and hidden on every bind and shown only once
            // an ad loads into it.
            L2 = (LinearLayout) view.findViewById(R.id.adviewlyout);
            onclickview = view.findViewById(R.id.onclickview);
        }


    }

    @Override
    public void onClick(View v) {
        // Only the row's onclickview is registered with this listener. Its record's videopath is
        // sent as the "name" extra.
        switch (v.getId())
        {
            case R.id.onclickview:
                JCbean jCbean = (JCbean) v.getTag();
                Intent intent  =new Intent();
                intent.putExtra("name", jCbean.videopath);
                intent.setClass(mContext, VideoViewActivity.class);
                mContext.  startActivity(intent);
                break;
        }
    }

    /**
     * Each showadview call replaces this loader and retargets container. Load and close callbacks
     * therefore act on the container of the most recent request.
     */
    NativeExpressAD    nativeExpressAD ;
    private ViewGroup container;
    private NativeExpressADView nativeExpressADView;

    private void showadview(final ViewGroup childview){
        container = childview;
        try {
            // Asks for a 480 by 320 ad and loads one ad. A NumberFormatException is logged and
            // shown as a toast asking for valid width and height values, and no load happens.
            ADSize adSize = new ADSize(480, 320);
            nativeExpressAD = new NativeExpressAD(mContext, adSize, "YOUR_QQ_APP_ID",
                    AdViewUtil.QQ_GDTADVIEW_CHAPINGID_6, this);
            nativeExpressAD.loadAD(1);
        } catch (NumberFormatException e) {
            Log.w("aa", "ad size invalid.");
            Toast.makeText(mContext, "请输入合法的宽高数值", Toast.LENGTH_SHORT).show();
            return;
        }

    }
    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i("aa", "onADLoaded: " + adList.size());
        // Any ad already shown is destroyed before it is replaced. The container is then made
        // visible and emptied so it holds only the new ad. Only the first ad is taken, matching
        // the request for one.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
        nativeExpressADView = adList.get(0);
        container.addView(nativeExpressADView);
        // Rendering starts after the view is attached to the container.
        nativeExpressADView.render();
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        // On close, the container is emptied and hidden, but only if it holds a view. A null
        // container means no ad was ever requested.
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
            container.setVisibility(View.GONE);

        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }
}
