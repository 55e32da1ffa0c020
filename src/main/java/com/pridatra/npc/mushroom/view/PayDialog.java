/*
 * A dialog with the MyDialog style that shows pay_dialog_ui and turns taps on its two text views
 * into an index for a registered listener. A tap on the weixin view reports 0 and a tap on the
 * zhifubo view reports 1, and the dialog is dismissed first in both cases. setOnItemClickListener
 * must be called before either view can be tapped, because onClick calls the listener directly.
 */
package com.pridatra.npc.mushroom.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solmelix.view.impl.OnItemClickListener;
import com.solmelix.view.photoview.PhotoView;
import com.pridatra.npc.mushroom.R;

public class PayDialog extends Dialog implements View.OnClickListener {
    private OnItemClickListener mLs;
    private Context context;
    PhotoView photoView;
    private TextView weixinView,zhifuboView;

    public PayDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    public PayDialog(Context context, int theme) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dialog_ui);

        // These lookups only work after setContentView, because findViewById searches the layout
        // that was just set.
        weixinView = (TextView) findViewById(R.id.weixin);
        zhifuboView = (TextView) findViewById(R.id.zhifubo);

        weixinView.setOnClickListener(this);
        zhifuboView.setOnClickListener(this);

    }

    public void setOnItemClickListener(OnItemClickListener ls) {
        mLs = ls;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.weixin:
                // The dialog closes before the listener runs, so the listener never acts while the
                // dialog is still showing.
                dismiss();
                mLs.onItemClick(0);
                break;

            case R.id.zhifubo:
                dismiss();
                mLs.onItemClick(1);
                break;
        }
    }
}
