/*
 * Shows each JCbean's imagepath as an image tile in a RecyclerView and starts VideoViewActivity
 * when a tile is tapped. Binding attaches the record to the image view's tag, and the single
 * onClick reads it back. The record's videopath is passed as the "name" extra, the same key
 * OnLineVideoAdapter uses.
 */
package com.pridatra.npc.mushroom.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solmelix.baseadapter.BaseRclvAdapter;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.ui.VideoViewActivity;

public class VideoAdapter extends BaseRclvAdapter<JCbean> implements View.OnClickListener {
    Context   mContext;

    public VideoAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.grid_view_item, parent, false);


        return new MyViewHolder(view);
    }

    @Override
    public void onBindContentItemView(RecyclerView.ViewHolder holder, int position) {

        MyViewHolder myViewHolder = (MyViewHolder) holder;
        JCbean jCbean = mList.get(position);
        // An exception thrown while starting the load is printed, and the tile stays without an
        // image. No error or fallback placeholder is set here.
        try {
            Glide.with(mContext)
                    .load(jCbean.imagepath).into(myViewHolder.mFm);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The tag and listener are set on every bind, so a recycled tile always opens the record
        // it currently shows.
        myViewHolder.mFm.setTag(jCbean);
        myViewHolder.mFm.setOnClickListener(this);
    }

    @Override
    public int getContentItemType(int position) {
        return 0;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView mFm;
        CardView cardView;

        public MyViewHolder(View view) {
            super(view);
            mFm = (ImageView) view.findViewById(R.id.imageview);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // Only the image view is registered, so its id is the only case handled.
            case R.id.imageview:
                JCbean jCbean = (JCbean) v.getTag();
                Intent intent  =new Intent();
                    intent.putExtra("name", jCbean.videopath);
                    intent.setClass(mContext, VideoViewActivity.class);
                mContext.  startActivity(intent);
                break;
        }
    }
}
