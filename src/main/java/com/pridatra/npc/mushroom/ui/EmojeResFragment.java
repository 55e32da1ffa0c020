/*
 * Shows one group of stickers in a grid. The bean passed through newInstance is expanded into a
 * flat list of image paths, the grid displays each path with FinalBitmap, and a tap sends the path
 * at that position to the registered listener. The same list backs both the adapter and the click
 * handler, so grid positions map straight to paths.
 */
package com.pridatra.npc.mushroom.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solmelix.baseadapter.JAdapter;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.bean.ResInfoBean;
import com.pridatra.npc.mushroom.bean.ResTypeBean;
import com.pridatra.npc.mushroom.util.SoundControl;
import com.pridatra.npc.mushroom.view.OnClickItemEmojeResImageLinstener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 一类贴图（参数 "obj_" 的 ResTypeBean）：每个 ResInfoBean 的图片是 path + 编号（start 到 end），
 * 点击一张图把它的地址交给监听
 */
public class EmojeResFragment extends Fragment {
    private OnClickItemEmojeResImageLinstener linstener;

    /**
     * An instance method, so it must be called on the fragment before it creates its view;
     * onCreateView reads these arguments and throws a NullPointerException if they are absent.
     */
    public void newInstance(ResTypeBean bean) {
        Bundle b = new Bundle();
        b.putSerializable("obj_", bean);
        setArguments(b);
    }

    public void setOnItemResEmojeLinstener(OnClickItemEmojeResImageLinstener linstener) {
        this.linstener = linstener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emoje_res_ui, container, false);
        ResTypeBean bean = (ResTypeBean) getArguments().getSerializable("obj_");
        final List<String> paths = new ArrayList<>();
        for (ResInfoBean info : bean.data) {
            // start and end are parsed as decimal integers and both ends are included: path "p/"
            // with start "1" and end "3" gives "p/1", "p/2", "p/3". A start above end adds
            // nothing, and a non-numeric value throws NumberFormatException.
            for (int i = Integer.parseInt(info.start); i <= Integer.parseInt(info.end); i++) {
                paths.add(info.path + i);
            }
        }
        JAdapter adapter = new JAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.made_emoje_item_ui, null);
                }
                FinalBitmap.create(activity).display(convertView.findViewById(R.id.imageView1), (String) data.get(position));
                return convertView;
            }
        };
        adapter.setactivity(getActivity());
        adapter.setdata(paths);
        GridView gridView = (GridView) view.findViewById(R.id.gridview);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                SoundControl.init(getActivity()).play();
                // With no listener set, a tap only plays the sound.
                if (linstener != null) {
                    linstener.onClickitemEmojeResimageLinstener(paths.get(position), false);
                }
            }
        });
        return view;
    }
}
