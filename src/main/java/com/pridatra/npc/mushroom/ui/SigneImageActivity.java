/*
 * Runs a photo-collage screen. A picture from the camera or gallery is decoded on a worker thread
 * and scanned for faces with the platform FaceDetector. It is then placed as is or, if the user
 * agrees, cut down to the first face and masked into a template shape. Each picture, emoji or
 * drawn image becomes a movable ImageTouchView inside a full-size RelativeLayout wrapper on the
 * shared canvas layout, and the wrappers are kept in lists so they can be frozen, snapshotted or
 * cleared together. The worker threads shown here hand bitmaps or file paths to Handlers created
 * on the main thread, which then add views, show dialogs or open the preview and mosaic screens,
 * whose results come back through onActivityResult by request code.
 */
package com.pridatra.npc.mushroom.ui;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.solmelix.permissionutil.EasyPermission;
import com.solmelix.uitl.AdViewControl;
import com.solmelix.uitl.Constants;
import com.solmelix.uitl.FileCache;
import com.solmelix.uitl.Sharedpreference;
import com.solmelix.uitl.ToastUtil;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.adapter.MadeEmojeadpter;
import com.pridatra.npc.mushroom.adapter.TitleAdpater;
import com.pridatra.npc.mushroom.bean.JyxBean;
import com.pridatra.npc.mushroom.bean.ResBaseBean;
import com.pridatra.npc.mushroom.bean.ResTypeBean;
import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.db.SqlHelper;
import com.pridatra.npc.mushroom.ui.multi_image_selector.MultiImageSelector;
import com.pridatra.npc.mushroom.util.AdViewUtil;
import com.pridatra.npc.mushroom.util.BitmapUtil;
import com.pridatra.npc.mushroom.util.BlockFilter;
import com.pridatra.npc.mushroom.util.Constant;
import com.pridatra.npc.mushroom.util.OnFinishListener;
import com.pridatra.npc.mushroom.util.OnOpenCvCoreOneTimeLinstenr;
import com.pridatra.npc.mushroom.util.SoundControl;
import com.pridatra.npc.mushroom.util.VideoCapture;
import com.pridatra.npc.mushroom.util.VideoClip;
import com.pridatra.npc.mushroom.view.DeleteViewOnclick;
import com.pridatra.npc.mushroom.view.ImageTouchView;
import com.pridatra.npc.mushroom.view.MyViewpage;
import com.pridatra.npc.mushroom.view.OnClickItemEmojeResImageLinstener;
import com.pridatra.npc.mushroom.view.OnlickItemFileImage;
import com.pridatra.npc.mushroom.view.TxtTouchView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * The activity is its own listener for button clicks, overlay delete buttons, emoji picks from the
 * pager fragments, the native ad loader and the permission helper, so all of those callbacks work
 * on this activity's fields.
 */
public class SigneImageActivity extends FragmentActivity implements View.OnClickListener, OnlickItemFileImage, DeleteViewOnclick, NativeAD.NativeAdListener, EasyPermission.PermissionCallback,OnClickItemEmojeResImageLinstener {
    /**
     * Set in initPagerData; a click in the side list moves it to the page with the same index.
     */
    private MyViewpage mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Request code for the single-pick image selector; its result list arrives under
     * "select_result".
     */
    public static final int REQUEST_Pick_Image = 100;// 选择图片
    /**
     * Request code used when bat_5 opens DrawTxtActivity; the returned image file is loaded as a
     * new overlay and then deleted.
     */
    public static final int REQUEST_DRAW_IMAGE = 105;
    /**
     * Request code used when bat_3 opens TxtActivity; its result is handled the same way as
     * REQUEST_DRAW_IMAGE.
     */
    public static final int REQUEST_DRAW_TXT = 106;
    public final static int WOMANDEFLET = 0;
    public final static int MANDEFLET = 1;
    /**
     * Static, so it keeps the last merged video path across instances; it is written only after
     * VideoClip.videoMerge returns without an exception.
     */
    public static String getMp4filepath;
    /**
     * Holds the picture decoded by mReadImage, or its widened copy when fromartFace has to make
     * the width even; onDestroy recycles it.
     */
    Bitmap mBitmap;//原图
    /**
     * Holds the bitmap most recently loaded from a result file. Branches that give it to ImageV
     * set it to null afterwards so a later branch does not recycle the base image.
     */
    Bitmap nBitmap;//创建图
    /**
     * Decoded once in onCreate. Its size fixes the output size of initGifFrame, and its alpha
     * shape masks the face in createImage.
     */
    Bitmap faceBitmap;
    /**
     * Target file of the camera capture; set by selectPicFromCamera and read back when request
     * code 9 returns.
     */
    File Camereimagefile;// 拍照的文件

    /**
     * First ad returned by the loader; showAD only binds the button when this is non-null.
     */
    private NativeADDataRef adItem;

    private RelativeLayout abscontentview;// 相对布局，图片都放在这上面，点击截图
    private ImageView ImageV;// 图片显示控件

    private MadeEmojeadpter adpter;//表情
    /**
     * Replaced by a new instance on each showemojeDialog call, so every handler checks it for null
     * before dismissing.
     */
    ProDialogUtil dialog;//等待框

    /**
     * Written on the worker thread in fromartFace and read on the main thread by renlianshibei
     * after the user has answered the dialog.
     */
    int numberOfFaceDetected;//检测到的人脸数
    /**
     * Sized by numberOfFace; only the first numberOfFaceDetected entries are filled.
     */
    private FaceDetector.Face myFace[];//检测到的人脸
    private FaceDetector myFaceDetect;//用于侦测位图中的人脸
    private PointF myMidPoint;
    /**
     * Overwritten for every detected face in renlianshibei, so it ends up with the last face's
     * value.
     */
    float myEyesDistance;
    /**
     * Created on the main thread, so messages posted from the decoding thread are handled there
     * and views can be added safely. Message 1 closes the progress dialog and places
     * mloacalbitmap; message 2 reports a failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Reads the field rather than msg.obj; both callers set the field to the same
                    // bitmap they put in the message.
                    mAddBitmapView(mloacalbitmap);
                    break;
                case 2:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ToastUtil.showToast(getBaseContext(), R.string.gif_made_fail, Toast.LENGTH_LONG);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Any message shows the no-network toast and closes the screen; the try keeps a failure in
     * finish or the toast from escaping the handler.
     */
    private Handler ExceptionHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                ToastUtil.showToast(getBaseContext(), R.string.net_nowork_exit, Toast.LENGTH_LONG);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Receives the snapshot path from saveImageToGallery. Flag 1 opens the preview under request
     * 10086, and flag 2 opens the mosaic editor under 10087, whose result replaces the base image.
     */
    private Handler jHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            switch (msg.what) {
                case 1://预览
                    intent.setClass(SigneImageActivity.this, PreVeiwActivity.class);
                    intent.putExtra("intentkey_value", msg.obj.toString());
                    startActivityForResult(intent, 10086);
                    break;
                case 2://马赛克
                    intent.setClass(SigneImageActivity.this, MosaicViewActivity.class);
                    intent.putExtra("intentkey_value", msg.obj.toString());
                    startActivityForResult(intent, 10087);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Wrappers built by initparamsView whose child 0 is an ImageTouchView; bat_4 and bat_7 cast
     * that child, and bat_6 and deleteviewonclick remove wrappers from this list.
     */
    private List<RelativeLayout> imageviews = new ArrayList<>();
    /**
     * Entries are expected to hold a TxtTouchView as child 0, because bat_4 and bat_7 cast it that
     * way.
     */
    private List<RelativeLayout> txtviews = new ArrayList<>();
    String[] perms =
            {
                    permission.CAMERA
            };

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The database helper, the permission request and the output folders are all set up before
        // any view is built or any file is written.
        SqlHelper.getSqlinstance(this);
        initPermissionData();
        createSDDir();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // On KitKat and later the status bar is made translucent; older versions get a translucent
        // navigation bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // The window feature must be requested before setContentView, otherwise the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.singn_home);
        // The "mp4_face" preference only decides whether bat_3 is visible. The listener is
        // attached in both cases, but an INVISIBLE view receives no clicks.
        boolean ismp4 = Sharedpreference.getinitstance(SigneImageActivity.this).getBoolean("mp4_face");
        if (ismp4) {
            findViewById(R.id.bat_3).setVisibility(View.VISIBLE);
            findViewById(R.id.bat_3).setOnClickListener(this);
        } else {
            findViewById(R.id.bat_3).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.bat_1).setOnClickListener(this);
        findViewById(R.id.bat_2).setOnClickListener(this);
        findViewById(R.id.bat_3).setOnClickListener(this);
        findViewById(R.id.bat_4).setOnClickListener(this);
        findViewById(R.id.bat_5).setOnClickListener(this);
        findViewById(R.id.bat_6).setOnClickListener(this);
        findViewById(R.id.bat_7).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        abscontentview = (RelativeLayout) findViewById(R.id.abs);
        ImageV = (ImageView) findViewById(R.id.imageView);
        // The emoji adapter starts with an empty list.
        adpter = new MadeEmojeadpter();
        adpter.setactivity(this);
        List<String> listdata = new ArrayList<>();
        adpter.setdata(listdata);

        faceBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.face_modle);
        // The ad loads asynchronously and later rebinds bat_4 in showAD. readCacheRes builds the
        // category pager and side list from the cached JSON.
        showadview();
        readCacheRes();
    }


    @Override
    public void onClick(View v) {
        // One Intent is shared by the cases that start another screen; the other cases ignore it.
        Intent intent = new Intent();
        // The click sound plays for every button, including back.
        SoundControl.init(this).play();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bat_1:
                selectPicFromCamera();
                break;
            case R.id.bat_2:// 选择图库
                // Opens the selector with the camera tile and a limit of one picture; the path
                // returns under REQUEST_Pick_Image.
                MultiImageSelector.create()
                        .showCamera(true)
                        .count(1)
                        .single()
                        .start(this, REQUEST_Pick_Image);
                break;
            case R.id.bat_3:
                intent.setClass(SigneImageActivity.this, TxtActivity.class);
                startActivityForResult(intent, REQUEST_DRAW_TXT);
                break;
            case R.id.bat_4:
                // Frames and handles are switched off first so they are not captured in the
                // snapshot. Flag 2 routes the saved file to the mosaic screen. Once an ad loads,
                // showAD's listener reports the ad click and then runs this case.
                for (RelativeLayout Iview : imageviews) {
                    // The cast relies on initparamsView having put the ImageTouchView at index 0
                    // of each wrapper.
                    ImageTouchView view = (ImageTouchView) Iview.getChildAt(0);
                    view.setEditable(false);
                }
                for (RelativeLayout Iview : txtviews) {
                    TxtTouchView view = (TxtTouchView) Iview.getChildAt(0);
                    view.setEditable(false);
                }
                // The view is drawn here on the UI thread; only the file is written on the thread.
                final Bitmap mosaicShot = convertViewToBitmap(abscontentview);
                new Thread() {
                    public void run() {
                        saveImageToGallery(mosaicShot, 2);
                    }
                }.start();
                break;
            case R.id.bat_5:
                intent.setClass(SigneImageActivity.this, DrawTxtActivity.class);
                startActivityForResult(intent, REQUEST_DRAW_IMAGE);
                break;
            case R.id.bat_6:
                // Removes every tracked overlay from the canvas and then empties both lists, so
                // later snapshots contain only the base image.
                for (RelativeLayout Iview : imageviews) {
                    abscontentview.removeView(Iview);
                }
                for (RelativeLayout Iview : txtviews) {
                    abscontentview.removeView(Iview);
                }
                imageviews.clear();
                txtviews.clear();
                break;
            case R.id.bat_7:
                // Same freeze-and-snapshot steps as bat_4, but flag 1 sends the file to the
                // preview screen. Overlays stay non-editable afterwards.
                for (RelativeLayout Iview : imageviews) {
                    ImageTouchView view = (ImageTouchView) Iview.getChildAt(0);
                    view.setEditable(false);
                }
                for (RelativeLayout Iview : txtviews) {
                    TxtTouchView view = (TxtTouchView) Iview.getChildAt(0);
                    view.setEditable(false);
                }
                final Bitmap previewShot = convertViewToBitmap(abscontentview);
                new Thread() {
                    public void run() {
                        saveImageToGallery(previewShot, 1);
                    }
                }.start();
                break;
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onlickitemfileimage(ContentValues cfile, int masicamark) {
    }

    @Override
    public void deleteviewonclick(View Sview) {
        // The parent is the wrapper from initparamsView, so removing it takes away the view
        // together with its frame and handles.
        RelativeLayout rview = (RelativeLayout) Sview.getParent();
        abscontentview.removeView(rview);
        try {
            // contains is checked before remove(Object), and each list is tried separately, so a
            // view in either list is dropped.
            if (imageviews.contains(rview)) {
                imageviews.remove(rview);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (txtviews.contains(rview)) {
                txtviews.remove(rview);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Snapshots a view at its current size. The old cache is destroyed first so earlier content
     * cannot be returned. The view is then measured at exactly its width and height and laid out
     * at the origin before the cache is built.
     */
    private Bitmap convertViewToBitmap(View v) {
        v.destroyDrawingCache();

        v.setDrawingCacheEnabled(false);

        int measuredWidth =
                View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY);
        int measuredHeight =
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY);

        v.measure(measuredWidth, measuredHeight);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        Bitmap bitmap = v.getDrawingCache();

        // The drawing cache belongs to the view and is thrown away by the next
        // destroyDrawingCache, so a separate copy is returned.
        return Bitmap.createBitmap(bitmap);
    }

    /**
     * mkdirs also creates missing parents, and its false result for folders that already exist is
     * ignored, so repeated calls are harmless. The returned File is the output_audio folder.
     */
    public File createSDDir() {
        File dir = new File(Constants.FILE_PATH);
        dir.mkdirs();
        dir = new File(Constants.SDCARDPATH + "/NPCPanda");
        dir.mkdirs();
        dir = new File(Constants.SDCARDPATH + "/NPCPanda/output");
        dir.mkdirs();
        dir = new File(Constants.SDCARDPATH + "/NPCPanda/cachebitmap");
        dir.mkdirs();
        dir = new File(Constants.SDCARDPATH + "/NPCPanda/output_audio");
        dir.mkdirs();
        return dir;

    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked. A capture that wrote no file is skipped by the exists
        // test.
        if (requestCode == 9) {
            if (Camereimagefile != null && Camereimagefile.exists()) {
                mReadImage(Camereimagefile.getPath());
            }
        } else if (requestCode == 11) {
            try {
                // This branch expects the small "data" thumbnail bitmap in the extras. The view is
                // added straight to the canvas without a wrapper and without a list entry.
                Bundle extras = data.getExtras();
                // 获得图片
                Bitmap bitmap = (Bitmap) extras.getParcelable("data");
                ImageTouchView Sview = new ImageTouchView(this);
                Sview.setControlLocation(2);
                Sview.setImageBitamp(bitmap);
                Sview.setDeleteViewOnclick(this);
                Sview.setFrameColor(getResources().getColor(R.color.colorPrimaryDark));
                abscontentview.addView(Sview);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 12) {
            try {
                // The text bean arrives under "intentkey_value"; addTextTouchView decides whether
                // it produces a view.
                JyxBean jbean = (JyxBean) data.getSerializableExtra("intentkey_value");
                addTextTouchView(jbean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 10087) {
            if (resultCode == RESULT_OK) {
                // The mosaic screen returns the path of its edited image under "intentkey_mark".
                String filepath = data.getStringExtra("intentkey_mark");
                if (nBitmap != null) {
                    nBitmap.recycle();
                    nBitmap = null;
                }
                nBitmap = BitmapUtil.getImage(filepath);
                ImageV.setImageBitmap(nBitmap);
                nBitmap = null; // ImageV shows it: the overlay branches must not recycle it
                try {
                    // The overlays were part of the snapshot sent to the mosaic screen, so they
                    // are cleared to keep them from showing twice over the new base image.
                    for (RelativeLayout image : imageviews) {
                        abscontentview.removeView(image);
                    }
                    for (RelativeLayout txt : txtviews) {
                        abscontentview.removeView(txt);
                    }
                    imageviews.clear();
                    txtviews.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The returned file is temporary and is deleted once it has been decoded.
                File df = new File(filepath);
                if (df.exists()) {
                    df.delete();
                }
            }
        } else if (requestCode == REQUEST_DRAW_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The drawn image becomes a new movable overlay rather than the base image.
                String filepath = data.getStringExtra("intentkey_mark");
                if (nBitmap != null) {
                    nBitmap.recycle();
                    nBitmap = null;
                }
                nBitmap = BitmapUtil.getImage(filepath);
                mAddBitmapView(nBitmap);
                File df = new File(filepath);
                if (df.exists()) {
                    df.delete();
                }
            }
        } else if (requestCode == REQUEST_DRAW_TXT) {
            if (resultCode == RESULT_OK) {
                String filepath = data.getStringExtra("intentkey_mark");
                if (nBitmap != null) {
                    nBitmap.recycle();
                    nBitmap = null;
                }
                nBitmap = BitmapUtil.getImage(filepath);
                mAddBitmapView(nBitmap);
                File df = new File(filepath);
                if (df.exists()) {
                    df.delete();
                }
            }
        } else if (requestCode == Intent_FaceMark) {
            if (resultCode == RESULT_OK) {
                // The face screen returns its file under "intentkey_value", not "intentkey_mark".
                String facepath = data.getStringExtra("intentkey_value");
                if (nBitmap != null) {
                    nBitmap.recycle();
                    nBitmap = null;
                }
                nBitmap = BitmapUtil.getImage(facepath);
                ImageV.setImageBitmap(nBitmap);
                nBitmap = null; // ImageV shows it: the overlay branches must not recycle it
                File df = new File(facepath);
                if (df.exists()) {
                    df.delete();
                }
            }
        } else if (requestCode == 999) {
            // The music picker reports success with result code 1, not RESULT_OK. A null bean
            // keeps the earlier choice.
            if (resultCode == 1) {
                JCbean mpbBg = (JCbean) data.getSerializableExtra("name");
                if (mpbBg != null) {
                    mp4BgMusicBean = mpbBg;
                }
            }
        } else if (requestCode == REQUEST_Pick_Image) {
            if (resultCode == RESULT_OK) {
                // The selector runs in single mode, so only the first path is read.
                List<String> path = data
                        .getStringArrayListExtra("select_result");
                mReadImage(path.get(0));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void addTextTouchView(JyxBean bean) {
        // Only beans whose tag is null produce a view. It is given the current time as its tag and
        // added straight to the canvas.
        if (bean.tag == null) {
            TxtTouchView Sview = new TxtTouchView(this);
            Sview.setControlLocation(2);
            Sview.setFrameColor(ContextCompat.getColor(this, bean.color));
            Sview.setImageResource(R.drawable.npc_logo, bean.Txt);
            Sview.setDeleteViewOnclick(this);
            Sview.setTag(System.currentTimeMillis());
            abscontentview.addView(Sview);
        }
    }


    /**
     * Time of the last counted back press. It starts at 0, so the first press only records the
     * time.
     */
    public long firstTime;

    /**
     * Exit needs two back presses within 2.8 seconds. For example, presses at 10000 ms and 12000
     * ms differ by 2000, so the screen finishes. A press at 14000 ms after one at 10000 ms differs
     * by 4000, so it only restarts the timing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2800) {
                firstTime = secondTime;// 更新firstTime
            } else {// 两次按键间隔不超过2.8秒时，退出
                finish();
            }
        }
        // Back is consumed; other keys get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Width and height are scaled by separate factors, so the aspect ratio can change. For
     * example, 641x480 to 642x480 scales the width by about 1.0016 and leaves the height at 1.
     */
    public Bitmap zoomImage(Bitmap bgimage, double newWidth,
                            double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
        return bitmap;
    }

    protected void selectPicFromCamera() {
        // Without mounted external storage there is nowhere to write the capture, so the method
        // stops after a toast.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, R.string.no_sdcard_str,
                    Toast.LENGTH_SHORT).show();

            return;
        }
        File file = new File(Environment.getExternalStorageDirectory()
                .getPath() + "/NPCPanda/");
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }
        // Naming the file by the current time in milliseconds gives each capture its own file.
        String fileName = file.getPath() + "/" + System.currentTimeMillis() + ".jpg";

        Camereimagefile = new File(fileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(Camereimagefile));

        // Request code 9 brings control back to onActivityResult, which reads the file from
        // Camereimagefile.
        startActivityForResult(intent, 9);

    }

    /**
     * Offers to choose background music. Confirming opens MusicResActivity under request 999,
     * whose result sets mp4BgMusicBean.
     */
    private void showNormalCheckMusic() {

        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("添加视频背景声音");
        normalDialog.setMessage("去添加一个背景声音？");
        normalDialog.setPositiveButton("去",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoundControl.init(SigneImageActivity.this).play();
                        Intent intent = new Intent();
                        intent.setClass(SigneImageActivity.this, MusicResActivity.class);
                        startActivityForResult(intent, 999);

                    }
                });
        normalDialog.setNegativeButton("不添加",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoundControl.init(SigneImageActivity.this).play();
                        dialog.dismiss();
                    }
                });
        // 显示
        normalDialog.show();
    }


    /**
     * 检测人脸
     *
     * @param localbitmap 待检测的图片
     */
    private void fromartFace(Bitmap localbitmap, String path) {

        // Runs on the worker thread started by mReadImage. FaceDetector only accepts RGB_565
        // bitmaps, which is why mReadImage decodes in that format.
        imageWidth = localbitmap.getWidth();
        imageHeight = localbitmap.getHeight();
        if (imageWidth % 2 != 0) {
            // FaceDetector 需要偶数宽度
            mBitmap = zoomImage(localbitmap, imageWidth + 1, imageHeight);
            localbitmap = mBitmap;
            imageWidth = localbitmap.getWidth();
            imageHeight = localbitmap.getHeight();
        }
        // The detector reports at most numberOfFace faces, and the array has that length.
        myFace = new FaceDetector.Face[numberOfFace];
        myFaceDetect = new FaceDetector(imageWidth, imageHeight, numberOfFace);
        numberOfFaceDetected = myFaceDetect.findFaces(localbitmap, myFace);
        // With no faces the picture goes straight to placement. Otherwise the bitmap is posted to
        // dialoghandler, because the question dialog must be shown on the main thread.
        if (numberOfFaceDetected == 0) {
            initResImageFrame(localbitmap);
        } else {
            Message msg = new Message();
            msg.obj = localbitmap;
            msg.what = 1;
            dialoghandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the main thread. "Yes" opens a new progress dialog and crops the first face; "use
     * original" places the whole picture.
     */
    private void checkBitmapDialog(final Bitmap bitmap) {
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("人脸识别提示");
        normalDialog.setMessage("识别到人脸，请问是否用人脸替换原图？");
        normalDialog.setPositiveButton("是",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoundControl.init(SigneImageActivity.this).play();
                        showemojeDialog();
                        updataDialog(10);
                        renlianshibei(bitmap);
                    }
                });
        normalDialog.setNegativeButton("使用原图",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoundControl.init(SigneImageActivity.this).play();
                        initResImageFrame(bitmap);
                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * Relies on numberOfFaceDetected and myFace as left by the last fromartFace run on the same
     * picture.
     */
    private void renlianshibei(Bitmap bitmap) {
        for (int i = 0; i < numberOfFaceDetected; i++) {
            FaceDetector.Face face = myFace[i];
            PointF myMidPoint = new PointF();
            face.getMidPoint(myMidPoint);
            myEyesDistance = face.eyesDistance();
            updataDialog(50);
            // 按人脸中心点和眼间距离截取第一张人脸
            if (i == 0) {
                // The crop is a square twice the eye distance on each side. It is centred
                // horizontally on the face midpoint and starts half an eye distance above it. For
                // example, midpoint (400,300) and eye distance 60 give x=340, y=270, 120x120. Only
                // the first face is cut out. The other faces only advance the progress value. A
                // square that runs past the picture's edge is cut at the edge.
                int left = Math.max(0, (int) (myMidPoint.x - myEyesDistance));
                int top = Math.max(0, (int) (myMidPoint.y - myEyesDistance / 2));
                Bitmap mBitmap = Bitmap.createBitmap(bitmap,
                        left,
                        top,
                        Math.min((int) (myEyesDistance * 2), bitmap.getWidth() - left),
                        Math.min((int) (myEyesDistance * 2), bitmap.getHeight() - top));
                // The face crop is passed on with the template, which fixes its final size and
                // shape.
                initGifFrame(faceBitmap, mBitmap);
            }
        }
    }

    /**
     * The most recent bitmap waiting to be placed. Each new frame recycles the previous one before
     * replacing it, and handler message 1 reads it.
     */
    private Bitmap mloacalbitmap;

    /**
     * May run on the worker thread (no faces found) or on the main thread (dialog button). Either
     * way the view work happens later in handler.
     */
    private void initResImageFrame(Bitmap loacalbitmap) {
        if (mloacalbitmap != null) {
            mloacalbitmap.recycle();
            mloacalbitmap = null;
        }
        mloacalbitmap = loacalbitmap;
        Message msg = new Message();
        msg.obj = loacalbitmap;
        msg.what = 1;
        handler.sendMessage(msg);
    }

    private void initGifFrame(Bitmap faceBitmap, Bitmap loacalbitmap) {
        if (mloacalbitmap != null) {
            mloacalbitmap.recycle();
            mloacalbitmap = null;
        }
        // The crop is stretched to exactly the template size. For example, a 120x120 face and a
        // 300x400 template give a 300x400 image, scaled by 2.5 across and about 3.33 down.
        mloacalbitmap = resizeImage(loacalbitmap, faceBitmap.getWidth(), faceBitmap.getHeight());
        // The "flag_face" preference switches on the block filter before masking.
        boolean issumiaoface = Sharedpreference.getinitstance(this).getBooleanf("flag_face");
        if (issumiaoface) {
            mloacalbitmap = BlockFilter.changeToBlock(mloacalbitmap);
        }
        // Only pixels lying under the template's non-transparent area survive createImage.
        mloacalbitmap = createImage(faceBitmap, mloacalbitmap);
        Message msg = new Message();
        msg.obj = mloacalbitmap;
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Passed to VideoCapture.start as the video duration.
     */
    int mTemptime;//记录gif 时间

    private void mReadImage(final String path) {
        // The progress dialog is shown on the main thread before the worker thread starts, so the
        // worker only has to decode and detect.
        showemojeDialog();
        final BitmapFactory.Options BitmapFactoryOptionsbfo = new BitmapFactory.Options();
        BitmapFactoryOptionsbfo.inPreferredConfig = Bitmap.Config.RGB_565;
        updataDialog(10);
        new Thread() {
            public void run() {
                mBitmap = BitmapFactory.decodeFile(path, BitmapFactoryOptionsbfo);
                fromartFace(mBitmap, path);
            }
        }.start();
    }


    /**
     * Closes the progress dialog and, on the main thread, asks whether to use the detected face or
     * the whole picture.
     */
    private Handler dialoghandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dialog != null) {
                dialog.dismiss();
            }
            Bitmap bitmap = (Bitmap) msg.obj;
            checkBitmapDialog(bitmap);
            super.handleMessage(msg);
        }
    };

    /**
     * Dialogs that have not been created yet are skipped, so calling this before showemojeDialog
     * is harmless.
     */
    private void updataDialog(int progerss) {
        if (dialog != null) {
            dialog.setProgess(progerss);
        }
    }


    /**
     * Upper limit on faces per detection; it sizes both myFace and the FaceDetector.
     */
    private int numberOfFace = 5;

    private String key_ = "Key_";
    private int imageWidth, imageHeight;
    /**
     * Request code whose result replaces the base image with the returned face picture.
     */
    private final int Intent_FaceMark = 20;

    /**
     * 匹配声音
     */
    private LinkedList<String> macthAudioFilepahtSize(LinkedList<String> chacheFilepaths, int time) {
        // Pads the list by cycling its own entries until it holds time paths, and returns the same
        // list. For example, [a,b] with time 5 builds all as [a,b,a,b,a,b] and appends a, b and a,
        // giving [a,b,a,b,a]. A list that already has time or more entries is returned unchanged.
        // When time is positive the list must not be empty, because the modulo divides by its
        // size.
        List<String> all = new ArrayList<>();
        // Copying stops once all is longer than time, and after at most 100 rounds. The modulo
        // below still cycles when fewer copies were made.
        for (int i = 0; i < 100; i++) {
            if (all.size() > time) {
                break;
            }
            all.addAll(chacheFilepaths);
        }
        for (int m = 0; m < time; m++) {
            if (chacheFilepaths.size() < time) {
                chacheFilepaths.add(all.get(m % all.size()));
            }
        }

        all.clear();
        return chacheFilepaths;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the decoded picture and any GIF frames still held. The try keeps a failure
        // while recycling from interrupting the teardown.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        try {
            for (Bitmap src : gifbitmaps) {
                src.recycle();
            }
            gifbitmaps.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on a worker thread. The bitmap is written as a JPEG at quality 100 into the NPCPanda
     * folder, named by the current millisecond. mkdir makes only that one folder under the storage
     * root.
     */
    public void saveImageToGallery(Bitmap bmp, int flag) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "NPCPanda");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        // try-with-resources closes the stream even when compress or flush fails. Errors are only
        // printed.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is sent in every case, including when the write failed, and jHandler picks the
        // next screen from the flag.
        Message msg = new Message();
        msg.what = flag;
        msg.obj = file.getAbsolutePath();
        jHandler.sendMessage(msg);
    }


    /**
     * 将两张bitmap合成一张
     *
     * @param bodyBitmap
     * @param faceBtimap
     * @return Bitmap
     */
    private Bitmap mergeBitmap(Bitmap bodyBitmap, Bitmap faceBtimap, int x, int y) {
        // Places the face centred on (x, y) behind the body. For example, x=200 and y=150 with a
        // 100x80 face draw it at (150, 110). The body is drawn last, so the face shows only where
        // the body is transparent.
        Bitmap bitmap = Bitmap.createBitmap(bodyBitmap.getWidth(), bodyBitmap.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // When both coordinates are 0, y becomes 999999, so the face lands far below the canvas
        // and is not seen.
        if (x == 0 && y == 0) {
            y = 999999;
        }
        canvas.drawColor(ContextCompat.getColor(this, R.color.white));
        int x1 = (x - faceBtimap.getWidth() / 2);
        int y1 = (y - faceBtimap.getHeight() / 2);
        Paint p = new Paint();
        p.setColor(Color.RED);
        p.setTextSize(13);
        int color = ContextCompat.getColor(this, R.color.weixi_bg);
        // This fill covers the white fill above, so the weixi_bg colour is the background that
        // remains.
        canvas.drawColor(color);
        canvas.drawBitmap(faceBtimap, x1, y1, null);
        canvas.drawBitmap(bodyBitmap, new Matrix(), null);
        return bitmap;
    }


    /**
     * Stretches to exactly w by h with separate factors and bilinear filtering, without keeping
     * the aspect ratio.
     */
    public Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        Bitmap BitmapOrg = bitmap;
        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        int newWidth = w;
        int newHeight = h;

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0,
                width, height, matrix, true);

        return resizedBitmap;
    }

    private Bitmap createImage(Bitmap mBackgroundBmp, Bitmap mBitmap) {
        // The background keeps its own size, because it is scaled to its own width and height. The
        // image is then scaled so it covers that size.
        mBackgroundBmp = getCenterCropBitmap(mBackgroundBmp, mBackgroundBmp.getWidth(), mBackgroundBmp.getHeight());
        mBitmap = getCenterCropBitmap(mBitmap, mBackgroundBmp.getWidth(), mBackgroundBmp.getHeight());
        // 获取图片的宽高
        int bmpWidth = mBackgroundBmp.getWidth();
        int bmpHeight = mBackgroundBmp.getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap finalBmp = Bitmap.createBitmap(mBackgroundBmp.getWidth(), mBackgroundBmp.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(finalBmp);

        // 绘制背景
        canvas.drawBitmap(mBackgroundBmp, 0, 0, paint);

        // 交集
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // 绘制图片
        canvas.drawBitmap(mBitmap, (mBackgroundBmp.getWidth() - bmpWidth) / 2, (mBackgroundBmp
                .getHeight() - bmpHeight) / 2, paint);

        return finalBmp;
    }

    /**
     * Scales src, keeping its aspect ratio, until it covers rectWidth x rectHeight; nothing is cut
     * away here. A narrower source is matched on width and any other on height. For example,
     * 200x100 into 300x400 gives a ratio of 2, which is more than 0.75, so the result is 800x400.
     * 100x200 into 300x300 gives 300x600.
     */
    private Bitmap getCenterCropBitmap(Bitmap src, float rectWidth, float rectHeight) {
        Bitmap dst;
        float srcRatio = (float) src.getWidth() / src.getHeight();
        float rectRadio = rectWidth / rectHeight;
        if (srcRatio < rectRadio) {
            dst = Bitmap.createScaledBitmap(src, (int) rectWidth, (int) (rectWidth / src.getWidth() * src.getHeight()), false);
        } else {
            dst = Bitmap.createScaledBitmap(src, (int) (rectHeight / src.getHeight() * src.getWidth()), (int) rectHeight, false);
        }
        return dst;
    }


    private void showadview() {
        // Requests a single native ad; the result arrives in onADLoaded or one of the error
        // callbacks.
        NativeAD nativeAD = new NativeAD(this, "YOUR_AD_APP_ID", "YOUR_AD_POS_ID", this);
        int count = 1; // 一次拉取广告的数量
        nativeAD.loadAD(count);
    }


    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        // Only the first ad is used. An empty list leaves bat_4 with the listener set in onCreate.
        if (list.size() > 0) {
            adItem = list.get(0);
            showAD();
        }
    }

    /**
     * Load failures, status changes and ad errors leave bat_4 with its plain snapshot listener.
     */
    @Override
    public void onNoAD(AdError adError) {
    }

    @Override
    public void onADStatusChanged(NativeADDataRef item) {
    }

    @Override
    public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
    }

    /**
     * Once an ad loads, button bat_4 shows it; a click reports the ad and then takes the snapshot.
     * AdViewControl's flag lets a click be reported only once per ad position.
     */
    public void showAD() {
        if (adItem != null) {// 广告数据可能为null
            findViewById(R.id.bat_4).setVisibility(View.VISIBLE);
            FinalBitmap.create(SigneImageActivity.this).display(findViewById(R.id.bat_4), adItem.getIconUrl());
            FinalBitmap.create(SigneImageActivity.this).display(findViewById(R.id.bat_4), adItem.getImgUrl());
            // 将广告关联到视图，统计广告曝光
            adItem.onExposured(findViewById(R.id.bat_4));
            // 点击广告
            findViewById(R.id.bat_4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!AdViewControl.getAdviewflag(SigneImageActivity.this, "YOUR_AD_POS_ID")) {
                        adItem.onClicked(view);
                        AdViewControl.setAdviewflag(SigneImageActivity.this, "YOUR_AD_POS_ID");
                    }
                    SigneImageActivity.this.onClick(view); // the button still takes the snapshot
                }
            });
        }

    }

    /**
     * Builds a grey image. The alpha comes from pixels, and the grey level taken from output is
     * copied into red, green and blue. For example, alpha 0xFF and grey 0x80 give 0xFF808080. Grey
     * values must lie in 0–255 to stay inside their channels. output is overwritten in place and
     * must hold width*height values.
     */
    public Bitmap create(int[] pixels, int[] output, int width, int height) {
        int size = pixels.length;
        for (int i = 0; i < size; i++) {
            int gray = output[i];
            int pixel = pixels[i] & 0xff000000 | (gray << 16) | (gray << 8) | gray;
            output[i] = pixel;
        }
        return Bitmap.createBitmap(output, width, height, Bitmap.Config.ARGB_8888);
    }


    private void showemojeDialog() {
        // Each call creates a new dialog and replaces the field. The width is changed only after
        // show, when the dialog's window attributes exist, and is set to the full display width.
        dialog = new ProDialogUtil(this, R.style.Theme_AppCompat_Light_Dialog);
        dialog.show();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        dialog.getWindow().setAttributes(lp);
    }


    /**
     * 申请权限
     */
    private void initPermissionData() {
        // Runtime permissions exist from Marshmallow on, so older versions skip the request. Both
        // result callbacks are empty, so a grant or a denial does not change anything here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission.with(this).addRequestCode(11).permissions(
                    permission.WRITE_EXTERNAL_STORAGE,
                    permission.ACCESS_NETWORK_STATE,
                    permission.ACCESS_WIFI_STATE,
                    permission.READ_PHONE_STATE,
                    permission.ACCESS_FINE_LOCATION,
                    permission.ACCESS_COARSE_LOCATION,
                    permission.READ_PHONE_STATE,
                    permission.WRITE_EXTERNAL_STORAGE,
                    permission.INTERNET,
                    permission.CAMERA

            ).request();
        }

    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {

    }


    /**
     * Frame file paths that VideoCapture turns into a video.
     */
    private LinkedList<String> cacheFilePaths = new LinkedList<String>();

    /**
     * Message 3 encodes cacheFilePaths into an mp4 in the output folder and may add background
     * music when encoding finishes. Any other message treats obj as a GIF path, opens it in
     * GifshowActivity and hands it to the media scanner.
     */
    private Handler gifhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                // The first encode goes to a time-stamped cache file, so an earlier file is never
                // overwritten. Any same-named file is removed first.
                String rfile = Constants.SDCARDPATH + "/NPCPanda/output/cache" + System.currentTimeMillis() + ".mp4";
                Log.i("aa", "========rfile===" + mp4BgMusicBean);
                mp4file = new File(rfile);
                if (mp4file.exists()) {
                    mp4file.delete();
                }
                updataDialog(10);
                updataDialog(10);
                updataDialog(10);
                Log.i("aa", mp4file.getAbsolutePath() + "===========" + Double.valueOf(mTemptime) + "======" + cacheFilePaths.size());
                // The duration comes from mTemptime, and the frames are read from the paths in
                // cacheFilePaths.
                VideoCapture.start(mp4file, Double.valueOf(mTemptime), cacheFilePaths);
                Log.i("aa", "========mp4file===" + mp4file.getAbsolutePath());
                VideoCapture.setFinishListener(new OnFinishListener() {
                    @Override
                    public void OnFinish() {
                        Log.i("aa", "========0k===");
                        // With background music chosen, the silent mp4 is merged with the audio
                        // file in output_audio, named after the music URL's file name. The merged
                        // file is scanned and the silent one deleted (a failed merge keeps the
                        // silent one under the merged name). Without music, the silent mp4 itself
                        // is scanned.
                        if (mp4BgMusicBean != null && !TextUtils.isEmpty(mp4BgMusicBean.musicpath)) {
                            updataDialog(10);
                            createSDDir();
                            String mp4bgsong = AdViewUtil.getHttpFileName(mp4BgMusicBean.musicpath);
                            Log.i("aa", mp4bgsong + "=====mp4bgsong");
                            String outrfilepath = Constants.SDCARDPATH + "/NPCPanda/output/" + System.currentTimeMillis() + ".mp4";
                            Log.i("aa", outrfilepath + "=====outrfilepath");
                            String audiopath = Environment.getExternalStorageDirectory().getPath() + "/NPCPanda/output_audio/" + mp4bgsong;
                            Log.i("aa", audiopath + "=====audiopath");
                            File outfile = new File(outrfilepath);
                            if (outfile.exists()) {
                                outfile.delete();
                            }
                            updataDialog(10);
                            try {
                                VideoClip.videoMerge(new String[]{mp4file.getAbsolutePath(), audiopath}, outrfilepath);
                                getMp4filepath = outrfilepath;
                            } catch (IOException e) {
                                e.printStackTrace();
                                mp4file.renameTo(outfile); // the video is kept, without the music
                            }
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outfile)));
                            mp4file.delete();
                            updataDialog(10);
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mp4file)));
                        }
                    }
                });
                VideoCapture.setFinishListener(new OnOpenCvCoreOneTimeLinstenr() {
                    @Override
                    public void onOpenCvCoreOneTimeLinstenr() {
                        // Moves the progress dialog to 2 when this one-time OpenCV callback fires.
                        updataDialog(2);
                    }
                });
                // The capture reads frames from the paths list, so the in-memory frames are
                // released here.
                for (Bitmap src : gifbitmaps) {
                    src.recycle();
                }
                gifbitmaps.clear();
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
                String imagepath = msg.obj.toString();
                Intent intent = new Intent();
                intent.setClass(SigneImageActivity.this, GifshowActivity.class);
                intent.putExtra("intentkey_value", imagepath);
                startActivity(intent);
                // The media scanner is told about the GIF so it shows up in the gallery.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + imagepath)));
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Frames held in memory; they are recycled either after a video capture starts or in
     * onDestroy.
     */
    private LinkedList<Bitmap> gifbitmaps = new LinkedList<Bitmap>();

    /**
     * The silent capture file. It is deleted once a music merge has been attempted.
     */
    File mp4file;

    /**
     * Chosen music; null or an empty musicpath means the silent video is kept as the result.
     */
    JCbean mp4BgMusicBean;//mp4背景音乐

    /**
     * Loads an image at its original size with a blocking Glide call in the background. Any
     * failure returns null, which mAddBitmapView ignores, and the placement itself runs on the
     * main thread in onPostExecute.
     */
    class BitmapTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap cachebitmap = null;
            try {
                cachebitmap = Glide.with(SigneImageActivity.this).
                        load(strings[0]).
                        asBitmap().
                        into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cachebitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            mAddBitmapView(bitmap);
            super.onPostExecute(bitmap);
        }
    }


    @Override
    public void onClickitemEmojeResimageLinstener(String imagepath, boolean isBack) {
        Log.i("aa", imagepath + "======image");
        // The emoji is taken from the FinalBitmap memory cache by its path. If the cache returns
        // null, mAddBitmapView adds nothing.
        Bitmap bitmap = FinalBitmap.create(this).getBitmapFromMemoryCache(imagepath);
        mAddBitmapView(bitmap);
    }

    /**
     * Null bitmaps are skipped. Each overlay is wrapped, added on top of the canvas and recorded
     * in imageviews, so the snapshot and clear buttons can reach it.
     */
    private void mAddBitmapView(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                ImageTouchView Sview = new ImageTouchView(this);
                Sview.setControlLocation(2);
                Sview.setImageBitamp(bitmap);
                Sview.setDeleteViewOnclick(this);
                // Tapping an overlay calls setEnabled(true) on it.
                Sview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageTouchView) v).setEnabled(true);
                    }
                });
                Sview.setFrameColor(ContextCompat.getColor(this, R.color.md_deep_orange_600));
                RelativeLayout rView = initparamsView(abscontentview, Sview);
                abscontentview.addView(rView);
                Log.i("aa", abscontentview.getChildCount() + "<<<<<abscontentview.getChildCount()");
                imageviews.add(rView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One fragment per resource category, in the order of the cached list.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * setdata must be called before the adapter is given to the pager, since getItem and getCount
     * read the list directly. Every page has the same title.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        List<Fragment> data;

        public void setdata(List<Fragment> jdata) {
            data = jdata;
        }

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return data.get(position);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "最新表情";
        }
    }

    public void readCacheRes() {
        // The JSON cached under Constant.getFight_Emoje_Res is parsed into a ResBaseBean. Its
        // J_data list drives both the pager and the side list in the same order, so a list
        // position equals a page index.
        String cache = FileCache.readFile(Constant.getFight_Emoje_Res);
        ResBaseBean basebean = JSON.parseObject(cache, ResBaseBean.class);
        initPagerData(basebean.J_data);
        initLayout(basebean.J_data);
    }

    ListView listView;

    /**
     * A click in the list moves the pager to the same index and redraws the list with that row
     * highlighted.
     */
    private void initLayout(final List<ResTypeBean> _data) {
        listView = (ListView) findViewById(R.id.listtable);
        final TitleAdpater tAdapter = new TitleAdpater();
        tAdapter.setactivity(this);
        tAdapter.setdata(_data);
        listView.setAdapter(tAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mViewPager.setCurrentItem(position);
                listView.setSelection(position);
                tAdapter.setIndex(position);
                tAdapter.notifyDataSetChanged();
            }
        });
    }


    private void initPagerData(List<ResTypeBean> m_data) {
        mViewPager = (MyViewpage) findViewById(R.id.mPager);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Each fragment gets its bean both through newInstance and through the "obj_" argument,
        // and reports emoji clicks back to this activity.
        for (ResTypeBean bean : m_data) {
            EmojeResFragment fragment = new EmojeResFragment();
            fragment.setOnItemResEmojeLinstener(this);
            fragment.newInstance(bean);
            Bundle _b = new Bundle();
            _b.putSerializable("obj_", bean);
            fragment.setArguments(_b);
            fragments.add(fragment);
        }
        mSectionsPagerAdapter.setdata(fragments);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Setting the limit to the number of pages keeps every category fragment alive, so moving
        // between tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(fragments.size());
    }



    /**
     * Wraps a view in a RelativeLayout that fills the canvas. The lp passed to addView replaces
     * svlp, so the child fills the wrapper and is centred in it.
     */
    private RelativeLayout initparamsView(RelativeLayout fview, ImageTouchView Mview) {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);//子View充满外层布局
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);//在外层布局中居中显示
        //固定位置
        RelativeLayout.LayoutParams svlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);//子View按内容大小
        svlp.addRule(RelativeLayout.CENTER_IN_PARENT);//居中显示
        Mview.setLayoutParams(svlp);
        int w = fview.getWidth();//获取布局中间区域宽度
        int h = fview.getHeight();//获取布局中间区域高度
        int cw = Mview.getWidth() / 2;//获取子View的宽度为了使其能够在中间显示
        int ch = Mview.getHeight() / 2;
        RelativeLayout rl = new RelativeLayout(this);//构建一个RelativeLayout将子View包含在其中
        rl.setLayoutParams(param);//外层布局充满父布局
        rl.addView(Mview, lp);
        return rl;
    }


}
