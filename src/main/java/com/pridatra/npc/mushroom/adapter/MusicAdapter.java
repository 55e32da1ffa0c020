/*
 * Lists audio entries (JCbean) with their name and duration. The play icon and the whole row both
 * carry the bean as a tag. Either click derives a file name from musicpath and calls downloadfile.
 * That method uses a copy already stored under the output_audio folder if there is one, and
 * otherwise downloads the file there with FinalHttp. Once the file is available, the play icon
 * starts PlayerService with the file's path. The row click instead returns the bean to the caller
 * as an activity result and closes the activity.
 */
package com.pridatra.npc.mushroom.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmelix.baseadapter.JAdapter;
import com.solmelix.bean.CacheView;
import com.solmelix.uitl.Constants;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.ui.PlayerService;
import com.pridatra.npc.mushroom.util.AdViewUtil;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class MusicAdapter extends JAdapter implements View.OnClickListener {
    private CacheView cacheView;
    private int index;
    JCbean mBean;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.music_item_ui, null);
            cacheView = new CacheView();
            cacheView.imageOne = (ImageView) convertView.findViewById(R.id.play);
            cacheView.R1 = (RelativeLayout) convertView.findViewById(R.id.R1);
            cacheView.T1 = (TextView) convertView.findViewById(R.id.name);
            cacheView.T2=(TextView) convertView.findViewById(R.id.size);
            convertView.setTag(cacheView);
        } else {
            cacheView = (CacheView) convertView.getTag();
        }
        // Each row reads the bean at its own position from data and tags both clickable views with
        // it.
        final JCbean mBean = (JCbean) data.get(position);
        cacheView.imageOne.setTag(mBean);
        cacheView.imageOne.setOnClickListener(this);
        cacheView.R1.setTag(mBean);
        cacheView.R1.setOnClickListener(this);
        cacheView.T1.setText(mBean.name);
        // The fixed label is followed by time_size and two apostrophes; for example, time_size 12
        // shows the label then "12''".
        cacheView.T2.setText("时长："+mBean.time_size+"''");
        return convertView;
    }

    public void setindex(int index) {
        this.index = index;
    }

    public void setBean(JCbean mBean) {
        this.mBean = mBean;
    }

    @Override
    public void onClick(View v) {
        // Both clickable views are tagged in getView, so the tag is always the JCbean of the
        // clicked row.
        JCbean mBean= (JCbean) v.getTag();
        // The same derived name is used for the existence check and for the download target, so a
        // file downloaded once is found by later clicks.
        String filename=AdViewUtil.getHttpFileName(mBean.musicpath);
        switch (v.getId()){
            case R.id.R1:
            // Flag 0 selects the branch that returns a result.
            downloadfile(mBean,mBean.musicpath,filename,0);
                break;
            case R.id.play:
                downloadfile(mBean,mBean.musicpath,filename,1);
                break;
        }
    }

    // flag 1 plays the audio, any other value returns the bean to the calling activity
    private void downloadfile(final JCbean mBean, String path,String filename, final int flag) {
        // This path must match the download target used below; otherwise cached files would never
        // be found.
        File file=new File(Constants.SDCARDPATH + "/NPCPanda/output_audio/"+filename);
        Intent intent=new Intent();
        // When the file is already on storage, the action runs immediately and no request is made.
        if(file.exists()) {
            Log.i("aa", "file===exist========" + file.getAbsolutePath());
            switch (flag){
                case 1:
                    intent.putExtra("url", file.getAbsolutePath());
                    // PlayerService receives the local file path under "url" and 0 under "MSG".
                    intent.putExtra("MSG", 0);
                    intent.setClass(activity, PlayerService.class);
                    activity.startService(intent);
                    break;
                default:
                    intent.putExtra("name", mBean);
                    // Result code 1 with the bean under "name" goes to the caller's
                    // onActivityResult. finish() then closes the list.
                    activity.setResult(1, intent);
                    activity.finish();
                    break;
            }
        }else {
            FinalHttp fh = new FinalHttp();
            // The download writes to the same path that the existence check looks at, so the next
            // click takes the cached branch.
            fh.download(path, Constants.SDCARDPATH + "/NPCPanda/output_audio/" + filename, new AjaxCallBack<File>() {
                @Override
                public void onSuccess(File file) {
                    super.onSuccess(file);
                    Log.i("aa", "=====down=2===" + file.getPath());
                    Intent intent = new Intent();
                    // This runs only after the download finishes and repeats the cached-file
                    // actions for the same flag.
                    switch (flag) {
                        case 1:
                            intent.putExtra("url", file.getAbsolutePath());
                            intent.putExtra("MSG", 0);
                            intent.setClass(activity, PlayerService.class);
                            activity.startService(intent);
                            break;
                        default:
                            intent.putExtra("name", mBean);
                            activity.setResult(1, intent);
                            activity.finish();
                            break;
                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    Log.i("aa", strMsg + "===========");
                }
            });
        }
    }
}
