/*
 * Shows one tracing page, chosen by the index in the launching intent, and lets the user draw with
 * a finger over a reference image while a path animation plays. A Timer started in onResume posts
 * to UIhandler, which starts the animation on the UI thread. Save captures the base view, and a
 * worker thread writes it as a JPEG. saveHandler then puts the new image at the top of the grid,
 * runs OCR on it, resets the canvas and rewrites today's JSON list. The cleaned OCR text is
 * compared with the entry's string and leads to either a particle burst or a crying dialog.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.solmelix.uitl.ExplosionField;
import com.solmelix.uitl.FileCache;
import com.solmelix.uitl.XUtil;
import com.martin.pdmaster.DrawIngInterface;
import com.martin.pdmaster.PathDrawingView;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Each page is its own instance: previous and next start a new DrawIngActivity with a wrapped
 * index and finish this one, so pages replace each other rather than stack.
 */
public class DrawIngActivity extends AppCompatActivity implements View.OnClickListener {

    private PathDrawingView pathDrawingView;
    /**
     * Index from the "intentkey_value_j" extra, default 0; it picks the same slot in
     * SvgID.txt_paths, SvgID.image_paths and the animes array.
     */
    private int position;
    private int mRawid;
    /**
     * Taken from "intentkey_mark" and only passed on unchanged when moving to the previous or next
     * page.
     */
    private int flag;
    private int imageId;
    private ImageView mDrawBgView;
    private RelativeLayout mSaveView;
    private FrameLayout mFrameLayout;
    private PaintView mPaintView;
    /**
     * Hidden folder under the external storage root that holds both the saved JPEGs and the
     * per-day JSON list; it is static so the static file helpers below can build the same paths.
     */
    public static String pathDirs=".temp_image";
    private ExplosionField mExplosionField;
    /**
     * True from onResume until onStop, so the animation listener shows the restart button only
     * while the page is visible.
     */
    private boolean isDraw = true;
    /**
     * Countdown read by the timer task. It is not reset in onResume, so the message that starts
     * the animation is sent only by the first timer of this instance.
     */
    int Time = 2;
    private SharedPreferences mSharedPreferences;

    private Toast mToast;
    private GridView drawpricesView;
    private RelativeLayout mRecodeView;
    private int screenWidth;
    private int screenHeight;
    private DrawGridAdapter mDrawAdapter;
    public static final String TT_SPREFER_NAME = "com.iflytek.setting";
    private String ttsValue;
    /**
     * Built during construction on the main thread, so handleMessage runs on the UI thread; the
     * timer thread posts here because the animator has to be started there.
     */
    private Handler UIhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    pathDrawingView.getSequentialPathAnimator().delay(300)
                            .duration(10000).start();
                    break;
                default:
                    break;
            }
        }
    };
    TimerTask Tisk;
    Timer mTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, since requestWindowFeature has to be called before
        // content is set.
        setnotififull();
        mkdir();
        super.onCreate(savedInstanceState);
        flag = getIntent().getIntExtra("intentkey_mark", 0);
        position = getIntent().getIntExtra("intentkey_value_j", 0);
        // An extra outside the range of these arrays throws here; all three arrays are read with
        // the same index.
        mRawid = SvgID.txt_paths[position];
        imageId = SvgID.image_paths[position];
        String[] animes = getResources().getStringArray(R.array.animes);
        ttsValue = animes[position];
        setContentView(R.layout.activity_drawing);
        mExplosionField = ExplosionField.attach2Window(this);
        pathDrawingView = (PathDrawingView) findViewById(R.id.pathdrawing);
        pathDrawingView.setRawSvg(mRawid);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.restart).setOnClickListener(this);
        findViewById(R.id.down_view).setOnClickListener(this);
        findViewById(R.id.up_view).setOnClickListener(this);
        mDrawBgView=(ImageView) findViewById(R.id.draw_bg_view);
        mSaveView=(RelativeLayout) findViewById(R.id.baseview);
        mDrawBgView.setImageResource(imageId);
        mFrameLayout = (FrameLayout) findViewById(R.id.tablet_view);

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(mDisplayMetrics);
        // The stored screen size is what each new PaintView is sized to, so it has to be set
        // before addDrawview runs.
        screenWidth = mDisplayMetrics.widthPixels;
        screenHeight = mDisplayMetrics.heightPixels;
        addDrawview();

        pathDrawingView.setDrawAnima(new DrawIngInterface(){

            @Override
            public void DrawingLinsener(boolean hasStart) {
                // The restart button appears when the listener reports false and the page is
                // visible; pressing it hides it again.
                if(!hasStart&&isDraw){
                    findViewById(R.id.restart).setVisibility(View.VISIBLE);
                }
            }
        });
        mSharedPreferences = getSharedPreferences(TT_SPREFER_NAME, MODE_PRIVATE);
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        drawpricesView=(GridView) findViewById(R.id.gview);
        // The adapter exists before date_bind_View, which fills it and attaches it to the grid.
        mDrawAdapter=new DrawGridAdapter();
        mDrawAdapter.setactivity(this);
        mRecodeView=(RelativeLayout) findViewById(R.id.baseview);
        date_bind_View();

    }

    /**
     * 界面跳转
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back:
                SoundControl.init(this).play();
                DrawIngActivity.this.finish();
                break;
            case R.id.clear:
                SoundControl.init(this).play();
                // The old canvas is exploded visually, then cleared and replaced by a fresh
                // PaintView, so each drawing starts on a new view.
                mExplosionField.explode(mPaintView);
                mPaintView.clear();
                mFrameLayout.removeView(mPaintView);
                addDrawview();
                break;
            case R.id.down_view:
                // Wraps forward: with 10 entries, position 9 gives po 10, which is above 9, so po
                // becomes 0.
                int po = position  + 1;
                if (po  > SvgID.txt_paths.length - 1) {
                    po = 0;
                }
                SoundControl.init(this).play();
                intent.setClass(this, DrawIngActivity.class);
                intent.putExtra("intentkey_mark", flag);
                intent.putExtra("intentkey_value_j", po);
                startActivity(intent);
                // Finishing after the start swaps this page for the new one, so Back does not walk
                // through every page viewed.
                finish();
                break;
            case R.id.restart:
                findViewById(R.id.restart).setVisibility(View.GONE);
                try {
                    // The same call the timer triggers; an exception from the animator is printed
                    // and the button stays hidden.
                    pathDrawingView.getSequentialPathAnimator().delay(300)
                            .duration(10000).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.up_view:
                // Wraps backward: position 0 gives -1, so p becomes txt_paths.length - 1, the last
                // entry.
                int p = position - 1;
                if (p < 0) {
                    p = SvgID.txt_paths.length - 1;
                }

                SoundControl.init(this).play();

                intent.setClass(this, DrawIngActivity.class);
                intent.putExtra("intentkey_mark", flag);
                intent.putExtra("intentkey_value_j", p);
                startActivity(intent);
                finish();
                break;
            case R.id.save:
                SoundControl.init(this).play();
                // The reference image is hidden for the capture so the saved bitmap holds only the
                // user's strokes over the base view, and shown again once the capture is taken.
                mDrawBgView.setVisibility(View.INVISIBLE);
                // The capture is taken here, on the UI thread that alone may touch the views; the
                // file writing runs off the main thread, and saveHandler brings the result back.
                final Bitmap bitmap = convertViewToBitmap(mSaveView);
                mDrawBgView.setVisibility(View.VISIBLE);
                new Thread(){
                    public void run() {
                        DrawIngActivity.this.saveImageToGallery(DrawIngActivity.this, bitmap,2);
                    }
                }.start();

                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button closes the page, the same as the back view.
            case android.R.id.home:
                DrawIngActivity.this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("InlinedApi")
    public void setnotififull() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("aa", "stop");
        // Pairs with the bind in onResume; a resume binds again only after this unbinds.
        unbindService(connection);
        connection = null;
        // The timer and its task are dropped here, so the next onResume sees mTimer null and
        // schedules a new one.
        if (Tisk != null) {
            Tisk.cancel();
            Tisk = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Cleared so that animation callbacks arriving while stopped do not show the restart
        // button.
        isDraw = false;
    }

    private ServiceConnection connection;

    @Override
    protected void onResume() {
        super.onResume();
        isDraw = true;
        // A resume with no stop before it (e.g. under a translucent screen) keeps the binding and
        // the timer.
        if (connection == null) {
            connection = new com.pridatra.npc.mushroom.util.ServiceConnection();
            Intent serviceIntent = new Intent(this, SoundService.class);
            bindService(serviceIntent, connection, BIND_AUTO_CREATE);
        }

        if (mTimer == null) {
            // The task runs on the Timer's own thread, first at once and then every 1000 ms, so it
            // only decrements Time and posts to the handler. Trace: Time 2 becomes 1 on the first
            // run and 0 on the second, about one second later, which sends message 1.
            mTimer = new Timer();
            Tisk = new TimerTask() {
                @Override
                public void run() {

                    Time--;
                    if (Time == 0) {
                        UIhandler.sendEmptyMessage(1);
                    }
                }

            };
            mTimer.schedule(Tisk, 0, 1000);
        }
    }

    /**
     * Drops any old drawing cache, re-measures the view at exactly its current width and height,
     * lays it out at the origin and builds a new cache. The result returned is a bitmap created
     * from that cache.
     */
    private Bitmap convertViewToBitmap(View view){
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        // 按当前宽高重新测量和布局后再生成绘图缓存
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(view.getWidth(),
                View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(view.getHeight(),
                View.MeasureSpec.EXACTLY);
        view.measure(measuredWidth, measuredHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return Bitmap.createBitmap(bitmap);
    }


    /**
     * Creates only the single hidden folder directly under the storage root; the result of mkdir
     * is not checked.
     */
    private void mkdir() {
        File appDir = new File(Environment.getExternalStorageDirectory(), pathDirs);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
    }
    /**
     * Runs on the worker thread started by Save. It writes the bitmap as a JPEG at quality 100
     * under a name made from the current time in milliseconds, and recreates the folder if it has
     * gone.
     */
    public void saveImageToGallery(Context context, Bitmap bmp, int flag) {
        File appDir = new File(Environment.getExternalStorageDirectory(), pathDirs);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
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
        // Only a written file is posted to saveHandler; a failed write is logged and adds nothing.
        Message msg=new Message();
        msg.what=1;
        msg.obj=file.getAbsolutePath();
        saveHandler.sendMessage(msg);

    }
    /**
     * Created on the main thread, so the adapter, views and OCR task are all touched on the UI
     * thread. The new entry goes to index 0 so the newest image is listed first.
     */
    private Handler saveHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String imagepath=msg.obj.toString();
            DrawImageBean mBean=new DrawImageBean();
            mBean.mRawid=mRawid;
            mBean.datatime=XUtil.GetNowdata();
            mBean.imagepath=imagepath;
            mDrawAdapter.data.add(0,mBean);
            mDrawAdapter.notifyDataSetChanged();
            // The OCR result comes back through ocrListener, which compares it with ttsValue.
            new OcrTask(DrawIngActivity.this, ocrListener, imagepath).execute();
            mExplosionField.explode(mPaintView);
            mPaintView.clear();
            mFrameLayout.removeView(mPaintView);
            addDrawview();
            try {
                // The whole list is rewritten each save into one file per day, keyed by the
                // current date; it is serialised here, on the UI thread that alone changes it.
                final String json=JSONArray.toJSONString(mDrawAdapter.data);
                new Thread(){
                    public void run() {
                        Log.i("aa",json);
                        // The JSON is written to the same folder and file-name formula that
                        // getdrawimageJson checks and readFile reads, so the next launch the same
                        // day reloads this list.
                        saveDrawimageJson(json, Environment.getExternalStorageDirectory()+"/"+pathDirs,
                                XUtil.GetNowdata());
                        super.run();
                    };
                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Each canvas fills the screen-size area recorded in onCreate and takes focus so it receives
     * input at once.
     */
    private void addDrawview() {
        mPaintView = new PaintView(this, screenWidth, screenHeight);
        mFrameLayout.addView(mPaintView);
        mPaintView.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled here as well, for the case where the activity is destroyed
        // without passing through onStop's cleanup.
        if (Tisk != null) {
            Tisk.cancel();
            Tisk = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        pathDrawingView = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void showTip(String str) {
        mToast.setText(str);
        mToast.show();
    }
    /**
     * Reports only whether today's list file exists at the path saveDrawimageJson writes to; it
     * does not check the content.
     */
    public static boolean getdrawimageJson(Context mContent){
        String filepath=Environment.getExternalStorageDirectory()+"/"+ pathDirs+"/"+FileCache.formatFileName(XUtil.GetNowdata());
        File file = new File(filepath);
        return file.exists();
    }
    /**
     * Saves one bean as JSON through FileCache under "<package>_<date>" and returns that name,
     * even when the save threw.
     */
    public static String addDrawimageJson(Context mContent,String imagepath,int mRawid){
        String date=XUtil.GetNowdata();
        DrawImageBean bean=new DrawImageBean();
        bean.datatime=date;
        bean.imagepath=imagepath;
        bean.mRawid=mRawid;
        try {
            String result=JSON.toJSONString(bean);
            Log.i("AdViewControl", "result============"+result);
            FileCache.saveFile(result,mContent.getPackageName()+"_"+date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mContent.getPackageName()+"_"+date;
    }
    /**
     * Synchronized so two save threads cannot interleave delete, create and write on the same
     * day's file. The old file is deleted and recreated, so the append-mode stream writes into an
     * empty file and the file holds only the latest list.
     */
    public static synchronized void saveDrawimageJson(String str,String appdir,String filename) {
        File f = new File(appdir+"/"+FileCache.formatFileName(filename));
        if(f.exists()){
            f.delete();
        }
        try {
            f.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try (FileOutputStream fos = new FileOutputStream(f, true)) {
            fos.write(str.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 读取文件内容，并转为String
     * @param appdir
     * @param fileName
     * @return
     */
    public static String readFile(String appdir,String fileName){
        // Each line is read back with "\n" appended, the last one included. A missing or
        // unreadable file prints the error and returns what was read so far, which is empty if
        // nothing was read.
        String filepath=appdir+"/"+FileCache.formatFileName(fileName);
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
    /**
     * Binds today's saved tracings to the grid, or an empty list when today's file does not exist
     * or cannot be parsed.
     */
    private void date_bind_View(){
        if (getdrawimageJson(DrawIngActivity.this)) {
            String jsonarray=readFile(Environment.getExternalStorageDirectory()+"/"+ pathDirs, XUtil.GetNowdata());
            Log.i("aa", jsonarray);
            List<DrawImageBean> datas=null;
            try {
                datas=JSON.parseArray(jsonarray,DrawImageBean.class);
            } catch (Exception e) {
                // A partial file, e.g. from a write cut short, reads as an empty list.
                e.printStackTrace();
            }
            // A null parse result and a thrown parse error both fall back to an empty list, so the
            // adapter never holds null.
            mDrawAdapter.setdata(datas!=null?datas:new ArrayList<DrawImageBean>());
        }else{
            Log.i("aa", "false===========");
            mDrawAdapter.setdata( new ArrayList<DrawImageBean>());
        }
        drawpricesView.setAdapter(mDrawAdapter);
        mDrawAdapter.notifyDataSetChanged();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 returning result 1 closes this page; other results are ignored.
        if (requestCode==1&&resultCode==1) {//返回去
            DrawIngActivity.this.finish();
        }
    }
    /**
     * Converts OCR text to digits before comparing it with ttsValue. Look-alike letters become
     * digits: "Iz" becomes "12" and "SO" becomes "50". The dash-like characters, including "一",
     * "—" and "——", become "-", and "--" is reduced to "-".
     */
    private OcrTask.OcrTaskListener ocrListener=new OcrTask.OcrTaskListener() {

        @Override
        public void onOcrFinished(String result) {
            Log.i("aa", result+"==???????=="+ttsValue);
            // Empty OCR text counts as a wrong answer and shows the crying dialog.
            if(TextUtils.isEmpty(result)){
                showemojeDialog(0);
            }else {
                String s=result.replace("i", "1")
                        .replace("I", "1").replace("o", "0").replace("O", "0")
                        .replace("z", "2").replace("Z", "2").replace("s", "5")
                        .replace("S", "5").replace("q", "9").replace("g", "9")
                        .replace("B", "8").replace("b", "6").replace("D", "0")
                        .replace("Q", "0").replace("a", "0").replace("P", "9")
                        .replace("p", "9").replace("--", "-").replace("一", "-")
                        .replace("——","-").replace("—", "-");
                String regEx="[^0-9-]"  ;
                Pattern p = Pattern.compile(regEx);
                // The cleaned value must be the entry's own digits (the same filter on ttsValue,
                // e.g. "1" for the first entry); a wrong one gets the crying dialog, not the burst.
                if (!p.matcher(s).replaceAll("").trim().equals(p.matcher(ttsValue).replaceAll(""))) {
                    showemojeDialog(0);
                    return;
                }
                // mPs is a field of this listener object, so it survives between results; the
                // previous burst is cancelled before a new one starts.
                if (mPs!=null) {
                    mPs.cancel();
                    mPs=null;
                }
                // Up to 500 star particles, each living 4000 ms; oneShot then emits 70 of them
                // once from center_view.
                mPs=new ParticleSystem(DrawIngActivity.this, 500, R.mipmap.star_pink, 4000);
                mPs.setScaleRange(0.7f, 1.3f);
                mPs.setSpeedRange(0.1f, 0.25f);
                mPs.setRotationSpeedRange(90, 180);
                mPs.setFadeOut(200, new AccelerateInterpolator());
                mPs.oneShot(findViewById(R.id.center_view), 70);
            }

        }

        @Override
        public void onOcrFailed(String errorDescription) {
            Toast.makeText(DrawIngActivity.this, errorDescription, Toast.LENGTH_LONG).show();
            Log.i("aa", errorDescription);
        }

        ParticleSystem mPs;
        @Override
        public void onImageLoaded(Bitmap bitmap) {

        }
    };
    /**
     * A mark of 1 plays the joke sound with the good icon; every other value, including the 0 used
     * in this class, plays the crying sound and icon. The width is widened to the display width
     * after show, so it applies to the dialog's live window.
     */
    private void showemojeDialog(int mark){
        ImageDialog dialog = new ImageDialog(this,R.style.MyDialog);
        dialog.show();
        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth(); // 设置宽度
        dialog.getWindow().setAttributes(lp);
        if (mark==1) {
            SoundControl.init(this).playJoke();
            dialog.startAnim(R.mipmap.good_icon);
        }else{
            SoundControl.init(this).playCry();
            dialog.startAnim(R.mipmap.cry_icon);
        }

    }

}
