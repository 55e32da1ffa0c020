/*
 * Shows saved drawing-text history read from one folder on external storage, and lets the user
 * clear that folder. onCreate sets up the window and list, then initdata shows a progress dialog
 * and scans the folder on a background thread. There getFiles turns each file without an extension
 * into a FileBean, using readFile and a JSON parse. The list is posted to UIhandler, which fills
 * the adapter on the main thread and closes the dialog. The clear button asks for confirmation
 * before deleteFiles empties the folder, and onResume and onStop bind and unbind the sound service
 * through the shared connection field.
 */
package com.pridatra.npc.mushroom.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.adapter.DrawTextHistoryAdapter;
import com.pridatra.npc.mushroom.bean.DrawImageBean;
import com.pridatra.npc.mushroom.bean.FileBean;
import com.pridatra.npc.mushroom.util.SoundControl;
import com.pridatra.npc.mushroom.util.SoundService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class DrawTextImageHistoryActivity extends AppCompatActivity implements
        View.OnClickListener {
    private ListView listview;
    /**
     * Handles only what == 1, whose obj is the List<FileBean> built by getFiles on the worker
     * thread; the adapter and list view are touched only here, on the main thread.
     */
    private Handler UIhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adapter.setdata((List<FileBean>) msg.obj);
                    listview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    try {
                        // Jumps to the last row, which is position -1 when no file was found; any
                        // exception is only logged, so the dialog below still gets closed.
                        listview.setSelection(adapter.getCount() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (baseprogressBar != null)
                        baseprogressBar.cancel();
                    break;

                default:
                    break;
            }
        }

    };
    private DrawTextHistoryAdapter adapter;
    /**
     * Set in initdata and cancelled by UIhandler once the file list arrives; the null check there
     * covers a message handled before initdata ran.
     */
    ProgressDialog baseprogressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because requestWindowFeature is only
        // accepted before any content is added to the window.
        setnotififull();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_ui);
        listview = (ListView) findViewById(R.id.listview);
        // The adapter is created before initdata starts the scan, because UIhandler uses it as
        // soon as the message arrives.
        adapter = new DrawTextHistoryAdapter();
        adapter.setactivity(this);
        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        initdata();
    }

    private void initdata() {
        baseprogressBar = new ProgressDialog(this);
        baseprogressBar.setMessage(getString(R.string.data_loading));
        baseprogressBar.show();
        // The directory scan and file reads run off the main thread; their result reaches the UI
        // only through the message sent to UIhandler.
        new Thread() {
            @Override
            public void run() {
                // The folder is the external storage root plus DrawIngActivity.pathDirs, which is
                // the same path deleteFiles clears.
                List<FileBean> datas = getFiles(Environment.getExternalStorageDirectory() + "/"
                                + DrawIngActivity.pathDirs
                );
                Message msg = new Message();
                msg.what = 1;
                msg.obj = datas;
                UIhandler.sendMessage(msg);
                super.run();
            }

        }.start();
    }

    /**
     * 读jsoncache文件
     *
     * @param filePath
     * @return
     */
    List<FileBean> getFiles(String filePath) {
        // Returns an empty list, never null, when the folder is missing or cannot be listed; only
        // direct children are read, not subfolders.
        List<FileBean> fliebeans = new ArrayList<FileBean>();
        File root = new File(filePath);
        if (root.exists()) {
            File[] files = root.listFiles();
            if (files != null) {
                for (File file : files) {
                    // A bean is made for every entry, but it is added only when the file passes
                    // the checks below and its text parses.
                    FileBean bean = new FileBean();

                    // Only plain files whose name has no dot are read, so an entry named sketch1
                    // is kept while sketch1.png or cache.json is skipped.
                    if (!file.isDirectory() && !TextUtils.isEmpty(file.getName())
                            && !TextUtils.isEmpty(file.getAbsolutePath()) && !file.getName().contains(".")) {
                        bean.filename = file.getName();
                        Log.i("aa", bean.filename + "=================");
                        bean.path = file.getAbsolutePath();
                        String jsonarray = readFile(file.getAbsolutePath());
                        Log.i("aa", jsonarray);
                        // Each entry file holds a JSON array of DrawImageBean objects; a file that
                        // does not parse (e.g. a write cut short) is left out of the list.
                        try {
                            bean.drawImageBeenlist = JSON.parseArray(jsonarray, DrawImageBean.class);
                            fliebeans.add(bean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
        return fliebeans;
    }


    /**
     * Joins every line with a trailing newline, so a file with lines a and b comes back as
     * "a\nb\n"; on a read error the text gathered so far, possibly empty, is returned instead of
     * an exception.
     */
    public static String readFile(String filepath) {
        File file = new File(filepath);
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {// 构造一个BufferedReader类来读取文件
            String s = null;
            while ((s = br.readLine()) != null) {// 使用readLine方法，一次读一行
                sb.append(s + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Both buttons play the click sound before acting.
                SoundControl.init(this).play();
                finish();

                break;
            case R.id.clear:
                SoundControl.init(this).play();
                // Files are deleted only from the positive button; the negative button just closes
                // the dialog and leaves the folder as it is.
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.tip_title))
                        .setMessage(R.string.delete_file_tip)
                        .setNegativeButton(R.string.delete_flase, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();

                            }
                        })
                        .setPositiveButton(R.string.delete_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                deleteFiles(Environment.getExternalStorageDirectory() + "/"
                                                + DrawIngActivity.pathDirs
                                );
                            }
                        }).show();


                break;


            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow closes the screen like the back button, but without the click sound.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("InlinedApi")
    public void setnotififull() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }


    /**
     * Null means no binding is held: onResume creates and binds a new connection, and onStop
     * unbinds it and clears the field.
     */
    private ServiceConnection connection;

    /**
     * 当切换application 也就是关掉了程序就停止服务
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.i("aa", "stop");

        unbindService(connection);
        // Clearing the field lets the next onResume bind again.
        connection = null;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume with no stop before it (e.g. under a translucent screen) keeps the binding.
        if (connection == null) {
            connection = new com.pridatra.npc.mushroom.util.ServiceConnection();
            Intent intent = new Intent(this, SoundService.class);
            bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }


    /**
     * Runs on the main thread and deletes only the folder's direct children. The result is set and
     * the activity finishes only when the folder exists and can be listed; the progress dialog is
     * closed either way.
     */
    void deleteFiles(String filePath) {
        // This dialog is local and cancelled at the end of the same call, because the deletion
        // runs synchronously on the calling thread.
        ProgressDialog progressBar = new ProgressDialog(this);
        progressBar.setMessage(getString(R.string.clear_progess));
        progressBar.show();

        File root = new File(filePath);
        if (root.exists()) {
            File[] files = root.listFiles();
            if (files != null) {
                for (File file : files) {
                    // The result of delete is not checked; a subfolder that still has files in it
                    // stays behind.
                    file.delete();
                }
                // Result code 1 goes back to the activity that opened this screen.
                setResult(1);
                finish();
            }
        }
        progressBar.cancel();
    }

}
