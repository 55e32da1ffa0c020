/*
 * Runs an arithmetic drawing screen: a timer posts a random one-digit sum or difference, the child
 * writes the answer on a PaintView inside mFrameLayout, and Save snapshots both the board and
 * mRecodeView on worker threads. Each saved file's path comes back to saveHandler on the UI
 * thread. That handler sends the board image to OcrTask, or puts the other image first in the grid
 * adapter and rewrites today's JSON list. ocrListener cleans up the recognised text, compares it
 * with ttsValue and shows a star burst or a crying dialog. The sound service binding and the timer
 * are created in onResume and released in onStop.
 */
package com.pridatra.npc.mushroom.ui;

import ae.threef.ocr.tasks.OcrTask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.solmelix.uitl.ExplosionField;
import com.solmelix.uitl.FileCache;
import com.solmelix.uitl.XUtil;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.adapter.DrawGridAdapter;
import com.pridatra.npc.mushroom.bean.DrawImageBean;
import com.pridatra.npc.mushroom.util.SoundControl;
import com.pridatra.npc.mushroom.util.SoundService;
import com.pridatra.npc.mushroom.util.SvgID;
import com.pridatra.npc.mushroom.view.PaintView;
import com.plattysoft.leonids.ParticleSystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CountTestActivity extends AppCompatActivity implements View.OnClickListener {
    private PaintView mPaintView;
    private ExplosionField mExplosionField;
    /**
     * Display size read in onCreate; every PaintView built by addDrawview gets these dimensions.
     */
    private int screenWidth;
    private int screenHeight;
    private FrameLayout mFrameLayout;
    private TextView mTextDrawNumber;
    private RelativeLayout mRecodeView;
    private SharedPreferences mSharedPreferences;
    public static final String TT_SPREFER_NAME = "com.iflytek.setting";
    private GridView drawpricesView;
    private DrawGridAdapter mDrawAdapter;
    /**
     * Index into SvgID.txt_paths that up_view and down_view step from, wrapping at both ends.
     */
    private int position;
    /**
     * Passed on unchanged as intentkey_mark when moving to DrawIngActivity.
     */
    private int flag;
    private boolean isDraw = true;
    /**
     * Folder directly under the external storage root that holds the snapshots and each day's JSON
     * list.
     */
    public static String pathDir = "draw_image";
    private ServiceConnection connection;
    Timer mTimer;
    TimerTask Tisk;
    /**
     * Countdown of timer ticks before the first question: it starts at 2 and is never reset, so
     * message 1 is sent at most once per activity instance, even across later resumes.
     */
    int Time = 2;

    /**
     * Created on the UI thread while the activity is constructed, so handleMessage runs there;
     * what=1 from the timer thread shows a new question.
     */
    private Handler UIhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    remoundNumber();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Handles each saved file's path on the UI thread: what=1 adds the image to the grid, and any
     * other value (saveImageToGallery sends 2) starts OCR on it.
     */
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both senders set obj to the absolute path of the file just written.
            String imagepath = msg.obj.toString();
            if (msg.what == 1) {
                DrawImageBean mBean = new DrawImageBean();
                mBean.datatime = XUtil.GetNowdata();
                mBean.imagepath = imagepath;
                Log.i("aa", imagepath + "============");
                // Inserting at index 0 keeps the newest snapshot first, both in the grid and in
                // the saved JSON.
                mDrawAdapter.data.add(0, mBean);
                mDrawAdapter.notifyDataSetChanged();

                // The board is reset only once the gallery image is saved: the old PaintView
                // explodes, is cleared and removed, and a fresh one takes its place.
                mExplosionField.explode(mPaintView);
                mPaintView.clear();
                mFrameLayout.removeView(mPaintView);
                addDrawview();

                try {
                    // The whole list is serialised each time, here on the UI thread that alone
                    // changes it, and written under today's date, so each day's file always holds
                    // that day's full list.
                    final String json = JSONArray.toJSONString(mDrawAdapter.data);
                    new Thread() {
                        public void run() {
                            Log.i("aa", json);
                            saveDrawimageJson(json, Environment.getExternalStorageDirectory() + "/" + pathDir, XUtil.GetNowdata());
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                // OCR runs on the board snapshot with ocrListener, which handles its result.
                new OcrTask(CountTestActivity.this, ocrListener, imagepath).execute();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, since requestWindowFeature is rejected once content has
        // been set.
        setnotififull();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_test_ui);
        mExplosionField = ExplosionField.attach2Window(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.up_view).setOnClickListener(this);
        findViewById(R.id.down_view).setOnClickListener(this);
        mFrameLayout = (FrameLayout) findViewById(R.id.tablet_view);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        screenWidth = mDisplayMetrics.widthPixels;
        screenHeight = mDisplayMetrics.heightPixels;
        // Needs mFrameLayout and the screen size, so it stays after both are set.
        addDrawview();
        mTextDrawNumber = (TextView) findViewById(R.id.textView1);
        mRecodeView = (RelativeLayout) findViewById(R.id.baseview);
        mSharedPreferences = getSharedPreferences(TT_SPREFER_NAME, MODE_PRIVATE);

        drawpricesView = (GridView) findViewById(R.id.gview);
        // The adapter must exist before date_bind_View fills it from today's file.
        mDrawAdapter = new DrawGridAdapter();
        mDrawAdapter.setactivity(this);
        date_bind_View();
    }

    @Override
    public void onClick(View v) {
        // Only the up_view and down_view cases use this intent.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back:
                SoundControl.init(CountTestActivity.this).play();
                finish();
                break;
            case R.id.clear:
                SoundControl.init(CountTestActivity.this).play();
                // Same reset as after a gallery save, but nothing is written.
                mExplosionField.explode(mPaintView);
                mPaintView.clear();
                mFrameLayout.removeView(mPaintView);
                addDrawview();
                break;
            case R.id.save:
                SoundControl.init(CountTestActivity.this).play();


                // The two snapshots are taken here, on the UI thread that alone may touch the views.
                // Their files are written on separate threads that may finish in either order. Each
                // posts its own message to saveHandler, one for OCR and one for the gallery.
                final Bitmap board = convertViewToBitmap(mFrameLayout);
                final Bitmap recode = convertViewToBitmap(mRecodeView);
                new Thread() {
                    public void run() {
                        saveImageToGallery(CountTestActivity.this, board, 2);
                    }
                }.start();
                new Thread() {
                    public void run() {

                        saveImageToGallery(CountTestActivity.this, recode, 0);
                    }
                }.start();
                break;
            case R.id.up_view: {
                // Below zero wraps to the last path, e.g. position 0 with 12 paths gives 11.
                int previous = position - 1;
                if (previous < 0) {
                    previous = SvgID.txt_paths.length - 1;
                }
                SoundControl.init(CountTestActivity.this).play();
                intent.setClass(CountTestActivity.this, DrawIngActivity.class);
                intent.putExtra("intentkey_mark", flag);
                intent.putExtra("intentkey_value_j", previous);
                startActivity(intent);
                // Finishing replaces this screen with the next one instead of stacking them.
                finish();

                break;
            }
            case R.id.down_view: {
                int next = position + 1;
                // Past the last index wraps to 0, e.g. position 11 with 12 paths gives 0.
                if (next > SvgID.txt_paths.length - 1) {
                    next = 0;
                }
                SoundControl.init(CountTestActivity.this).play();
                intent.setClass(CountTestActivity.this, DrawIngActivity.class);
                intent.putExtra("intentkey_mark", flag);
                intent.putExtra("intentkey_value_j", next);
                startActivity(intent);
                finish();
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the title bar, then sets a translucent status bar on KitKat and later, or the
     * translucent navigation flag on older versions; onCreate calls it before super.onCreate.
     */
    @SuppressLint("InlinedApi")
    public void setnotififull() {
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("aa", "stop");
        // This releases the binding made in onResume; onResume binds again only after this.
        unbindService(connection);
        // Null marks the binding as released, so the next onResume binds a new connection.
        connection = null;
        if (Tisk != null) {
            Tisk.cancel();
            Tisk = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        isDraw = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        isDraw = true;
        // A resume with no stop before it (e.g. under a translucent screen) keeps the binding and
        // the timer.
        if (connection == null) {
            connection = new com.pridatra.npc.mushroom.util.ServiceConnection();
            Intent intent = new Intent(this, SoundService.class);
            bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }

        if (mTimer == null) {
            mTimer = new Timer();
            Tisk = new TimerTask() {
                public void run() {

                    // Runs on the Timer thread; only the message crosses over to the UI thread,
                    // through UIhandler.
                    Time = Time - 1;
                    if (Time == 0) {
                        UIhandler.sendEmptyMessage(1);
                    }
                }
            };
            // No delay and a 1000 ms period: ticks at 0 s and 1 s take Time from 2 to 1 to 0, so
            // the first question appears about one second after the first resume.
            mTimer.schedule(Tisk, 0, 1000);
        }
    }

    /**
     * Lays the view out at its current size and returns a bitmap made from its drawing cache; it
     * touches the view, so it must run on the UI thread.
     */
    private Bitmap convertViewToBitmap(View view) {
        // Dropping the old cache first makes buildDrawingCache capture what is drawn now, not an
        // earlier snapshot.
        view.destroyDrawingCache();
        // 设置cache是否可用
        view.setDrawingCacheEnabled(false);
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(
                view.getWidth(), View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(
                view.getHeight(), View.MeasureSpec.EXACTLY);
        // EXACTLY specs pin the measure to the current width and height, and laying out at the
        // origin keeps that size.
        view.measure(measuredWidth, measuredHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return Bitmap.createBitmap(bitmap);
    }

    /**
     * Writes bmp as a quality-100 JPEG into pathDir. Flag 2 always overwrites recode.jpg, and any
     * other flag gets a new file named by the current milliseconds. On a write error the exception
     * is logged and no message is sent.
     */
    public void saveImageToGallery(Context context, Bitmap bmp, int flag) {
        File appDir = new File(Environment.getExternalStorageDirectory(), pathDir);
        if (!appDir.exists()) {
            // mkdir creates only this one level, directly under the external storage root.
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        if (flag == 2) {
            fileName = "recode.jpg";
        }
        File file = new File(appDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The message is sent only when the file was written. flag 2 maps to what=2 (OCR) and
        // anything else maps to what=1 (gallery).
        if (flag == 2) {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = file.getAbsolutePath();
            saveHandler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = file.getAbsolutePath();
            saveHandler.sendMessage(msg);
        }
    }

    /**
     * Each call adds a new screen-sized PaintView and gives it focus; callers that reset the board
     * remove the old one first.
     */
    private void addDrawview() {
        mPaintView = new PaintView(this, screenWidth, screenHeight);
        mFrameLayout.addView(mPaintView);
        mPaintView.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // onStop has usually cancelled these already, and the null checks then skip the second
        // cancel.
        if (Tisk != null) {
            Tisk.cancel();
            Tisk = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * True when today's list file exists; its name is formatFileName applied to
     * XUtil.GetNowdata(), the same path saveDrawimageJson writes and readFile reads.
     */
    public static boolean getdrawimageJson(Context mContent) {
        String filepath = Environment.getExternalStorageDirectory() + "/" + pathDir + "/"
                + com.solmelix.uitl.FileCache.formatFileName(XUtil.GetNowdata());
        File file = new File(filepath);
        return file.exists();
    }

    /**
     * Saves one bean as JSON through FileCache.saveFile under packageName_date and returns that
     * name; the name is returned even when the save throws, because the exception is only logged.
     */
    public static String addDrawimageJson(Context mContent, String imagepath, int mRawid) {
        String date = XUtil.GetNowdata();
        DrawImageBean bean = new DrawImageBean();
        bean.datatime = date;
        bean.imagepath = imagepath;
        bean.mRawid = mRawid;
        try {
            String json = JSON.toJSONString(bean);
            Log.i("AdViewControl", "result============" + json);

            com.solmelix.uitl.FileCache.saveFile(json, mContent.getPackageName() + "_" + date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mContent.getPackageName() + "_" + date;
    }

    /**
     * Replaces the file outright by deleting, creating and then writing it. The class-level lock
     * makes saves from worker threads run one after another, so their delete and write steps never
     * interleave.
     */
    public static synchronized void saveDrawimageJson(String json, String appdir, String filename) {
        File f = new File(appdir + "/" + com.solmelix.uitl.FileCache.formatFileName(filename));
        if (f.exists()) {
            f.delete();
        }
        try {
            // A failure here is only logged; the stream below still tries to open the file.
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // getBytes uses the platform default charset, the same one FileReader uses in
        // readFile. The stream is closed even when the write fails.
        try (FileOutputStream output = new FileOutputStream(f, true)) {
            // Append mode on a file that was just recreated empty still writes from its start.
            output.write(json.getBytes());
            //将String字符串以字节流的形式写入到输出流中
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the file's lines, each followed by a newline, so the text ends in one. If opening or
     * reading fails, whatever was read so far is returned, possibly an empty string.
     */
    public static String readFile(String appdir, String fileName) {
        String filepath = appdir + "/" + com.solmelix.uitl.FileCache.formatFileName(fileName);
        File file = new File(filepath);
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String s = null;
            while ((s = br.readLine()) != null) {
                sb.append(s + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Loads today's list into the adapter, or an empty list when no file exists, then attaches the
     * adapter to the grid.
     */
    private void date_bind_View() {

        if (getdrawimageJson(this)) {
            String jsonarray = readFile(Environment.getExternalStorageDirectory() + "/" + pathDir, XUtil.GetNowdata());
            Log.i("aa", jsonarray);
            List<DrawImageBean> datas = null;
            try {
                // A null result from parseArray is turned into an empty list below.
                datas = JSON.parseArray(jsonarray, DrawImageBean.class);
            } catch (Exception e) {
                // A partial file, e.g. from a write cut short, reads as an empty list.
                e.printStackTrace();
            }
            mDrawAdapter.setdata(datas != null ? datas : new ArrayList<DrawImageBean>());
        } else {
            Log.i("aa", "false===========");
            mDrawAdapter.setdata(new ArrayList<DrawImageBean>());
        }
        drawpricesView.setAdapter(mDrawAdapter);
        mDrawAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 together with result code 1 closes this screen as well.
        if (requestCode == 1 && resultCode == 1) {
            finish();
        }

    }

    /**
     * Picks two digits 0..9 and a coin toss between + and -, then shows the question and stores
     * the answer text in ttsValue. For example, 3 - 7 shows "3 - 7 = " and stores "-4". Sums range
     * 0..18 and differences -9..9.
     */
    private void remoundNumber() {
        Random rd = new Random();
        int firstNumber = rd.nextInt(10);
        int secondNumber = rd.nextInt(10);

        int make = rd.nextInt(2);
        switch (make) {
            case 0:
                String chat1 = firstNumber + " + " + secondNumber + " = ";
                mTextDrawNumber.setText(chat1);
                ttsValue = (firstNumber + secondNumber) + "";
                break;
            case 1:
                String chat2 = firstNumber + " - " + secondNumber + " = ";
                mTextDrawNumber.setText(chat2);
                ttsValue = (firstNumber - secondNumber) + "";
                break;
            default:
                break;
        }
    }

    /**
     * Expected answer as text; it stays null until the first question, and any OCR result compared
     * with it before then fails.
     */
    private String ttsValue;

    /**
     * mark 1 plays the happy sound with the good icon, and any other value plays the crying sound
     * with the cry icon. The width is set after show so that the dialog spans the display.
     */
    private void showemojeDialog(int mark) {
        final ImageDialog dialog = new ImageDialog(CountTestActivity.this, R.style.MyDialog);
        dialog.show();
        WindowManager windowManager = getWindowManager();
        Display d = windowManager.getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = d.getWidth(); //宽度为屏幕的宽度
        dialog.getWindow().setAttributes(lp);
        if (mark == 1) {
            SoundControl.init(CountTestActivity.this).playJoke();
            dialog.startAnim(R.mipmap.good_icon);
        } else {
            SoundControl.init(CountTestActivity.this).playCry();
            dialog.startAnim(R.mipmap.cry_icon);
        }
    }


    /**
     * The current star burst; it is cancelled before a new one starts, so only one runs at a time.
     */
    private ParticleSystem mPs;
    private OcrTask.OcrTaskListener ocrListener = new OcrTask.OcrTaskListener() {

        @Override
        public void onImageLoaded(Bitmap bitmap) {

        }

        @Override
        public void onOcrFinished(String codeResult) {
            Log.i("aa", codeResult + "==???????==" + ttsValue);
            // Empty or null OCR text ends here, with no dialog and no burst.
            if (!TextUtils.isEmpty(codeResult)) {
                // Maps letters that OCR confuses with digits onto those digits and folds the dash
                // variants into '-', e.g. "1O" becomes "10" and "S" becomes "5".
                codeResult = codeResult.replace("i", "1").replace("I", "1").replace("o", "0").replace("O", "0").replace("z", "2").replace("Z", "2").replace("s", "5").replace("S", "5")
                        .replace("q", "9").replace("g", "9").replace("B", "8").replace("b", "6").replace("D", "0").replace("Q", "0").replace("a", "0")
                        .replace("P", "9").replace("p", "9").replace("--", "-").replace("一", "-").replace("——", "-").replace("—", "-");

                // Drops everything but digits and '-', so "= 1 0" becomes "10" and matches a
                // ttsValue of "10".
                String regEx = "[^0-9-]";
                Pattern p = Pattern.compile(regEx);

                Matcher m = p.matcher(codeResult);
                codeResult = m.replaceAll("").trim();

                // A wrong answer gets the crying dialog; only the expected answer gets the burst.
                if (!codeResult.equals(ttsValue)) {
                    showemojeDialog(0);
                    return;
                }

                if (mPs != null) {
                    mPs.cancel();
                    mPs = null;
                }
                // Up to 500 pink stars, each living 4000 ms; oneShot below emits 70 of them from
                // center_view.
                mPs = new ParticleSystem(CountTestActivity.this, 500, R.mipmap.star_pink, 4000);
                mPs.setScaleRange(0.7f, 1.3f);
                mPs.setSpeedRange(0.1f, 0.25f);
                mPs.setRotationSpeedRange(90, 180);
                mPs.setFadeOut(200, new AccelerateInterpolator());
                mPs.oneShot(findViewById(R.id.center_view), 70);
            }
        }

        @Override
        public void onOcrFailed(String errorDescription) {

            // The error text is shown to the user as a long toast and also logged.
            Toast.makeText(CountTestActivity.this, errorDescription, Toast.LENGTH_LONG).show();
            Log.i("aa", errorDescription);
        }

    };
}
