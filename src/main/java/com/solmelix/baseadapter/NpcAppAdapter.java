/*
 * Builds one row per item of the inherited data list, each item being a map of string fields, and
 * shows the app logo from "app_logo" through FinalBitmap. Tapping the logo looks up "app_packname"
 * on the device. If that package is installed, its first launcher activity is started. Otherwise
 * DownWebAcitivity opens with the item's "app_url", "app_name" and "app_comment".
 */
package com.solmelix.baseadapter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hotpost.www.jyxcodelibrary.R;
import com.solmelix.baseactivity.DownWebAcitivity;
import com.solmelix.bean.CacheView;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class NpcAppAdapter extends JAdapter implements View.OnClickListener {

    private CacheView cacheview;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vs = null;

        if (vs == null) {
            vs = activity.getLayoutInflater().inflate(R.layout.app_item_ui, null);
            cacheview = new CacheView();

            cacheview.Image1 = (ImageView) vs.findViewById(R.id.imageView);

            vs.setTag(cacheview);
        } else {
            cacheview = (CacheView) vs.getTag();
        }
        // Each data entry must be a Map<String, String>. The unchecked cast fails at this line or
        // later for anything else.
        Map<String, String> map = (Map<String, String>) data.get(position);
        FinalBitmap.create(activity).display(cacheview.Image1, map.get("app_logo"));
        // The row's map is stored as the image's tag so onClick can recover which app was tapped.
        cacheview.Image1.setTag(map);
        cacheview.Image1.setOnClickListener(this);
        return vs;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.imageView) {
            Map<String, String> map = (Map<String, String>) v.getTag();

            doStartApplicationWithPackageName(map);
        }

    }

    private void doStartApplicationWithPackageName(Map<String, String> map) {
        PackageInfo packageinfo = null;
        try {
            // An uninstalled package throws NameNotFoundException. packageinfo then stays null and
            // the download branch below is taken.
            packageinfo = activity.getPackageManager().getPackageInfo(map.get("app_packname"), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {

            Intent intent = new Intent();
            intent.setClass(activity, DownWebAcitivity.class);
            // Same key string as WebViewActivity.INTENTURLKEY.
            intent.putExtra("intenturlkey", map.get("app_url"));
            intent.putExtra("appname", map.get("app_name"));
            intent.putExtra("apptext", map.get("app_comment"));
            activity.startActivity(intent);
            return;
        }

        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = activity.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        // Only the first launcher activity found is used. A package with none is left unstarted
        // and nothing happens.
        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);

            // An explicit component starts exactly that activity rather than letting the system
            // choose.
            intent.setComponent(cn);
            activity.startActivity(intent);
        }
    }
}
