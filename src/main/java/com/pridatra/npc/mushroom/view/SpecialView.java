/*
 * A LinearLayout that fills itself from specialview_ui and asks the server for a holiday menu as
 * soon as it is built. When the request succeeds, it loads the first entry's icon into its image
 * view with Glide and keeps that entry. A tap on the image then starts the activity named by the
 * stored entry and passes the entry under "intentkey_mark". The HTTP callback writes bean and
 * onClick reads it, so a tap before a usable response does nothing.
 */
package com.pridatra.npc.mushroom.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.solmelix.uitl.ToastUtil;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.db.JbaseBean;

import java.util.Timer;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 显示节日菜单图标，点击后打开对应的页面
 */
public class SpecialView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private ImageView bubbleView;
    /**
     * The timer is never scheduled here; destroy cancels it and sets it to null, so a second call
     * to destroy does nothing.
     */
    Timer timer = new Timer();
    View.OnClickListener l;
    JCbean bean;
    public SpecialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.specialview_ui, this);
        initView();
        // Every construction, including each layout inflation, sends its own menu request.
        initmuenData("http://menu.example/emoje_controll/getMuen_holiday.php");
    }


    void initView() {
        bubbleView = (ImageView) findViewById(R.id.imageview);
        bubbleView.setOnClickListener(this);
    }

    public void startAnim() {
    }

    public void destroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageview:
                // Until the menu request brings a holiday there is nothing to open.
                if (bean == null) break;
                try{
                    Intent inent = new Intent();
                    // The activity class name comes from the server data. If no such activity
                    // exists in this app, startActivity throws, the catch below handles it, and
                    // the user sees a toast asking for the newest version.
                    inent.setClassName(mContext, bean.activity);
                    inent.putExtra("intentkey_mark", bean);
                    mContext.startActivity(inent);
                }catch (Exception e){
                    ToastUtil.showToast(mContext,"请去应用市场下载最新版本",1000);
                    e.printStackTrace();

                }
                break;
        }

    }

    public void setOnclick(OnClickListener l) {
        this.l = l;
    }


    private void initmuenData(String httpurl) {
        FinalHttp http = new FinalHttp();
        http.get(httpurl, new AjaxCallBack<Object>() {

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }

            @Override
            public void onSuccess(Object t) {
                Log.i("aa", t.toString() + "<<<<<<SpecialView");
                JbaseBean Basebean;
                // A parse error, or a response without J_data, is caught and printed, and the
                // current icon and bean stay as they were.
                try {
                    Basebean = JSON.parseObject(t.toString(), JbaseBean.class);
                    if (Basebean.J_return == true) {
                        // An empty list also leaves the icon and bean unchanged. When the list has
                        // entries, only the first one is used, for both the icon and the tap
                        // target.
                        if (Basebean.J_data.size() != 0) {
                            Glide.with(mContext).load(Basebean.J_data.get(0).icon).into(bubbleView);
                            bean = Basebean.J_data.get(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onSuccess(t);
            }
        });
    }

}
