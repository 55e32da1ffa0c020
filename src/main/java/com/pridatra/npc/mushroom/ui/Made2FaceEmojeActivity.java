/*
 * Turns a template of per-frame body images and two face templates into an animated face swap made
 * from two user photos, saved as a GIF or, in video mode, as an MP4 with optional background
 * music. onCreate sizes three synchronized bitmap lists to the template's frame range and starts
 * one download thread per frame, which fills the lists by index. Picking two photos (request code
 * 1) runs mReadface on a worker thread: it crops a face from each photo, and initGifFrame masks
 * both faces into every frame and lays them under the body. The finished frame list goes to
 * handler, whose worker thread either encodes a GIF or saves the frames as files and posts message
 * 3 to gifhandler, which drives VideoCapture and the audio merge. The progress dialog, gifbitmaps
 * and cacheFilePaths are shared across these threads and handlers.
 */
package com.pridatra.npc.mushroom.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.solmelix.uitl.AdViewControl;
import com.solmelix.uitl.Constants;
import com.solmelix.uitl.HandleFile;
import com.solmelix.uitl.Sharedpreference;
import com.solmelix.uitl.ToastUtil;
import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.adapter.MadeEmojeadpter;
import com.pridatra.npc.mushroom.bean.JyxBean;
import com.pridatra.npc.mushroom.db.JCbean;
import com.pridatra.npc.mushroom.db.SqlHelper;
import com.pridatra.npc.mushroom.ui.multi_image_selector.MultiImageSelector;
import com.pridatra.npc.mushroom.util.AdViewUtil;
import com.pridatra.npc.mushroom.util.BitmapUtil;
import com.pridatra.npc.mushroom.util.BlockFilter;
import com.pridatra.npc.mushroom.util.GifMakeUtil;
import com.pridatra.npc.mushroom.util.OnFinishListener;
import com.pridatra.npc.mushroom.util.OnOpenCvCoreOneTimeLinstenr;
import com.pridatra.npc.mushroom.util.SoundControl;
import com.pridatra.npc.mushroom.util.VideoCapture;
import com.pridatra.npc.mushroom.util.VideoClip;
import com.pridatra.npc.mushroom.view.DeleteViewOnclick;
import com.pridatra.npc.mushroom.view.HorizontalListView;
import com.pridatra.npc.mushroom.view.OnlickItemFileImage;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Also serves as the click listener for its own buttons, as the receiver of file-item and
 * delete-view callbacks, and as the listener for the native ad request made in showadview.
 */
public class Made2FaceEmojeActivity extends FragmentActivity implements
        View.OnClickListener, OnlickItemFileImage, DeleteViewOnclick,
        NativeAD.NativeAdListener {
    /**
     * First ad returned by onADLoaded. showAD binds it to the bat_4 view and keeps it for click
     * reporting.
     */
    private NativeADDataRef adItem;
    /**
     * Preview view. Glide loads the template animation into it, and the Intent_FaceMark result
     * replaces it with a static image.
     */
    private ImageView ImageV;
    private JCbean Jcbean;
    private HorizontalListView hlistview;
    private MadeEmojeadpter adpter;
    /**
     * Every failed Glide download posts message 1 here. Each message shows the no-network snackbar
     * and toast, then finishes the activity, so a frame whose three downloads all fail posts three
     * times.
     */
    private Handler ExceptionHanlder = new Handler() {

        public void handleMessage(android.os.Message msg) {

            try {
                Snackbar.make(hlistview, R.string.net_nowork_exit, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();

                ToastUtil.showToast(getBaseContext(), R.string.net_nowork_exit, Toast.LENGTH_LONG);
                Made2FaceEmojeActivity.this.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }


        ;
    };
    /**
     * Resized copies of the user's two cropped faces for the frame in progress. initGifFrame
     * recycles the previous pair before it makes the next one.
     */
    private Bitmap mloacalbitmap1;
    private Bitmap mloacalbitmap2;
    // Filled by the download threads and read by the decode thread, hence synchronized.
    private List<Bitmap> bodybitmaps = Collections.synchronizedList(new LinkedList<Bitmap>());
    /**
     * Face template per frame for the first user face, indexed like bodybitmaps.
     */
    private List<Bitmap> facebitmaps = Collections.synchronizedList(new LinkedList<Bitmap>());
    /**
     * Face template per frame for the second user face, indexed like bodybitmaps.
     */
    private List<Bitmap> face2bitmaps = Collections.synchronizedList(new LinkedList<Bitmap>());
    /**
     * Container that deleteviewonclick removes views from.
     */
    private ViewGroup abscontentview;
    /**
     * Routes a file path in msg.obj to a preview screen: what 1 opens PreVeiwActivity with request
     * code 10086, and what 2 opens MosaicViewActivity with request code 10087.
     */
    private Handler jHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            Intent intent = new Intent();
            switch (msg.what) {
                case 1:
                    intent.setClass(Made2FaceEmojeActivity.this, PreVeiwActivity.class);
                    intent.putExtra("intentkey_value", msg.obj.toString());
                    Made2FaceEmojeActivity.this.startActivityForResult(intent, 10086);
                    break;
                case 2:
                    intent.setClass(Made2FaceEmojeActivity.this, MosaicViewActivity.class);
                    intent.putExtra("intentkey_value", msg.obj.toString());
                    Made2FaceEmojeActivity.this.startActivityForResult(intent, 10087);
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };
    String[] perms = {Manifest.permission.CAMERA};
    /**
     * Largest number of faces FaceDetector searches for in one photo. machFace keeps only the
     * first face found.
     */
    private int numberOfFace = 5;
    private PointF myMidPoint;
    private int imageWidth;
    private int imageHeight;
    /**
     * Only the cropped face at index 0 is kept.
     */
    private String key_ = "Key_";
    /**
     * MADEGIF or MADEMP4 from the launching intent. It decides whether the music button shows and
     * whether handler writes a GIF or a video.
     */
    private int madeflag;
    /**
     * Time of the last back press that was not followed quickly by a second one. onKeyDown
     * compares against it.
     */
    public long firstTime;
    /**
     * Holds the width-padded copy that machFace makes for an odd-width photo. onDestroy recycles
     * it.
     */
    Bitmap mBitmap;
    /**
     * Latest composed frame from initGifFrame, or the image picked through the Intent_FaceMark
     * result. Both result paths recycle it before replacing it.
     */
    Bitmap nBitmap;
    /**
     * Progress dialog created by showemojeDialog. updataDialog and closeDialog do nothing while it
     * is null.
     */
    ProDialogUtil dialog;
    /**
     * Silent video written by VideoCapture. When music is chosen it is the input to the audio
     * merge, and it is deleted afterwards.
     */
    File mp4file;
    /**
     * Music chosen in MusicResActivity (result 999). Its time_size sets how many frame paths the
     * video gets, and its musicpath decides whether a merge happens.
     */
    JCbean mp4BgMusicBean;
    private final int Intent_FaceMark = 20;
    /**
     * Frame rate worked out on handler's worker thread and read by gifhandler when message 3
     * arrives.
     */
    int mTemptime;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both calls run before any layout or download so the helper instance and the output
        // folders exist first.
        SqlHelper.getSqlinstance(this);
        createSDDir();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.
                    FLAG_TRANSLUCENT_STATUS);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                this.getWindow().setFlags(WindowManager.LayoutParams.
                        FLAG_TRANSLUCENT_NAVIGATION,
                        WindowManager.LayoutParams.
                                FLAG_TRANSLUCENT_NAVIGATION);

            }

        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Template bean from the caller. Its gifpath, frame range, path tags and point strings
        // drive every later step, so a missing extra fails at the first gifpath access.
        Jcbean = (JCbean) getIntent().getSerializableExtra("intentkey_value");
        setContentView(R.layout.mian_home);
        // Defaults to MADEGIF, the GIF path. MADEMP4 enables the music button and the music prompt, and routes
        // output to video.
        madeflag = getIntent().getIntExtra("intentkey_value_j", MadeEmojeActivity.MADEGIF);
        findViewById(R.id.b1).setOnClickListener(this);
        if (madeflag == MadeEmojeActivity.MADEMP4) {
            findViewById(R.id.bat_3).setVisibility(View.VISIBLE);
            findViewById(R.id.bat_3).setOnClickListener(this);
        } else {
            findViewById(R.id.bat_3).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.bat_1).setOnClickListener(this);
        findViewById(R.id.bat_2).setOnClickListener(this);
        findViewById(R.id.bat_4).setOnClickListener(this);

        findViewById(R.id.back).setOnClickListener(this);
        abscontentview = (ViewGroup) findViewById(R.id.abs);
        ImageV = (ImageView) findViewById(R.id.imageView);
        hlistview = (HorizontalListView) findViewById(R.id.horizon_listview);
        // 缓存到本地
        if (Jcbean.gifpath.endsWith(".gif")) {
            Glide.with(this).load("" + Jcbean.gifpath).asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(ImageV);


        } else {
            Glide.with(this).load("" + Jcbean.gifpath).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(ImageV);

        }


        // Adapter for the frame strip. It gets the bean and one entry per frame id.
        adpter = new MadeEmojeadpter();
        adpter.setactivity(this);
        List<String> listdata = new ArrayList<String>();
        // For each frame id from start_id to end_id, one strip entry is added and a null
        // placeholder goes into each bitmap list, so later set(index) calls find the slot. For
        // example, start_id 1 and end_id 8 give 8 entries and slots 0 to 7.
        for (int i = Integer.parseInt(Jcbean.start_id); i <= Integer.parseInt(Jcbean.end_id); i++) {
            listdata.add(Jcbean.body_path_tag);
            bodybitmaps.add(null);
            facebitmaps.add(null);
            face2bitmaps.add(null);

        }
        adpter.setBean(Jcbean);
        adpter.setdata(listdata);
        hlistview.setAdapter(adpter);

        // A tap on a strip item plays the click sound and redraws the strip with that position
        // selected.
        hlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                SoundControl.init(Made2FaceEmojeActivity.this).play();
                adpter.setindex(position);
                adpter.notifyDataSetChanged();
            }
        });

        // Frame id i gets its three download paths by appending i to each tag, and its bitmaps are
        // stored at position i - 1.
        for (int i = Integer.parseInt(Jcbean.start_id); i <= Integer.parseInt(Jcbean.end_id); i++) {
            String bodypath = Jcbean.body_path_tag + i;
            String facepath = Jcbean.face_path_tag + i;
            String face2path = Jcbean.face_2_path_tag + i;
            downimage(i - 1, bodypath, facepath, face2path);
        }
        // Starts the ad request, then prompts for the two photos. In video mode a second prompt
        // offers background music.
        showadview();
        showNormalDialog();
        if (madeflag == MadeEmojeActivity.MADEMP4) {
            showNormalCheckMusic();
        }
        // Posted to run after onCreate returns. It loads gifpath again under a fixed URL prefix
        // into the same preview view.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(Made2FaceEmojeActivity.this)
                        .load("http://cdn.example/" + Jcbean.gifpath)
                        .into(ImageV);
            }
        });
    }

    /**
     * Starts one thread per call. It blocks on three Glide loads in turn, each at original size,
     * and stores each result at index in its list. A failure in one load posts to ExceptionHanlder
     * and the next load is still tried, so that list slot stays null.
     */
    private void downimage(final int index, final String bodypath, final String facepath, final String facepath2) {
        Log.i("aa", bodypath + "========bodypath=====");
        Log.i("aa", facepath + "========facepath=====");
        new Thread() {
            @Override
            public void run() {
                try {

                    Bitmap cachebitmap = Glide.with(Made2FaceEmojeActivity.this)
                            .load(bodypath).asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get();

                    bodybitmaps.set(index, cachebitmap);

                } catch (Exception e) {
                    ExceptionHanlder.sendEmptyMessage(1);
                    e.printStackTrace();
                }
                try {
                    Bitmap cachebitmap = Glide.with(Made2FaceEmojeActivity.this).
                            load(facepath).asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).
                            get();

                    facebitmaps.set(index, cachebitmap);

                } catch (Exception e) {
                    ExceptionHanlder.sendEmptyMessage(1);
                    e.printStackTrace();
                }

                try {
                    Bitmap cachebitmap = Glide.with(Made2FaceEmojeActivity.this).
                            load(facepath2).asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).
                            get();

                    face2bitmaps.set(index, cachebitmap);

                } catch (Exception e) {
                    ExceptionHanlder.sendEmptyMessage(1);
                    e.printStackTrace();
                }
                super.run();
            }

        }.start();

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        SoundControl.init(this).play();
        switch (v.getId()) {

            case R.id.back:
                Made2FaceEmojeActivity.this.finish();
                break;
            case R.id.b1:
                intent.setClass(Made2FaceEmojeActivity.this, EmojeListActivity.class);
                startActivityForResult(intent, 15);
                break;

            case R.id.bat_2:
                showNormalDialog();
                break;

            case R.id.bat_3:

                intent.setClass(Made2FaceEmojeActivity.this, MusicResActivity.class);
                startActivityForResult(intent, 999);
                break;

        }

    }

    @SuppressLint("NewApi")
    @Override
    public void onlickitemfileimage(ContentValues cfile, int masicamark) {

    }

    @Override
    public void deleteviewonclick(View Sview) {
        // Takes the given view out of the abs container.
        abscontentview.removeView(Sview);

    }


    /**
     * view 转 Bitmap
     */
    private Bitmap convertViewToBitmap(View v) {
        // Dropping the old cache and turning caching off makes the next buildDrawingCache render
        // the view as it is now.
        v.destroyDrawingCache();

        v.setDrawingCacheEnabled(false);

        // Measures the view at exactly its present size and lays it out at the origin, so the
        // cache matches what is on screen.
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(v.getWidth(),

                View.MeasureSpec.EXACTLY);

        int measuredHeight = View.MeasureSpec.makeMeasureSpec(v.getHeight(),

                View.MeasureSpec.EXACTLY);

        v.measure(measuredWidth, measuredHeight);

        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

        v.buildDrawingCache();

        Bitmap bitmap = v.getDrawingCache();

        // Returns a copy, because the view owns the cache bitmap and it is replaced on the next
        // cache build.
        return Bitmap.createBitmap(bitmap);

    }

    /**
     * Creates Constants.FILE_PATH and the NPCPanda folder with its output, cachebitmap and
     * output_audio subfolders. mkdirs has no effect on folders that already exist, and the
     * returned File is the output_audio folder.
     */
    public File createSDDir() {
        File sddir = new File(Constants.FILE_PATH);
        sddir.mkdirs();
        sddir = new File(Constants.SDCARDPATH + "/NPCPanda");
        sddir.mkdirs();
        sddir = new File(Constants.SDCARDPATH + "/NPCPanda/output");
        sddir.mkdirs();
        sddir = new File(Constants.SDCARDPATH + "/NPCPanda/cachebitmap");
        sddir.mkdirs();
        sddir = new File(Constants.SDCARDPATH + "/NPCPanda/output_audio");
        sddir.mkdirs();
        return sddir;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the request code. Codes 10, 11 and 15 come back with no further action.
        if (requestCode == 10) {

            if (data != null) {
                data.getData();

            }
        } else if (requestCode == 11) {

        } else if (requestCode == 12) {
            try {

                // The catch also covers a result with no data intent, because data is read without
                // a null check.
                JyxBean jbean = (JyxBean) data.getSerializableExtra("intentkey_value");
                addTextTouchView(jbean);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == 15) {

        } else if (requestCode == 10087) {
            // Mosaic result: on RESULT_OK the last composed frame is released.
            if (resultCode == RESULT_OK) {
                data.getStringExtra("intentkey_mark");
                if (nBitmap != null) {
                    nBitmap.recycle();
                    nBitmap = null;
                }
            }
        } else if (requestCode == Intent_FaceMark) {

            // The face-mark screen returns an image path. The old nBitmap is recycled before the
            // decoded image takes its place in the preview.
            if (resultCode == RESULT_OK) {
                String facepath = data.getStringExtra("intentkey_value");
                if (nBitmap != null) {
                    nBitmap.recycle();
                    nBitmap = null;
                }
                nBitmap = BitmapUtil.getImage(facepath);
                ImageV.setImageBitmap(nBitmap);
            }
        } else if (requestCode == 999) {
            // The music picker signals success with result code 1, not RESULT_OK, and a null bean
            // leaves the previous choice in place.
            if (resultCode == 1) {
                JCbean mpbBg = (JCbean) data.getSerializableExtra("name");
                if (mpbBg != null) {

                    mp4BgMusicBean = mpbBg;
                }
            }
        } else if (requestCode == 1) {

            // Result from the photo selector started in showNormalDialog with count(2). The dialog
            // opens before the paths are read, and the first two paths are passed to mReadface as
            // the two faces.
            if (resultCode == RESULT_OK) {
                showemojeDialog();
                updataDialog(10);
                List<String> imageloacal = data.getStringArrayListExtra("select_result");
                mReadface(imageloacal.get(0), imageloacal.get(1));
            }

        }
        // Forwards to the base class after the custom handling, so fragments still get their
        // results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void addTextTouchView(JyxBean bean) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            // A second back press within 2800 ms finishes the activity. Other keys get the
            // default handling.
            if (secondTime - firstTime > 2800) {
                firstTime = secondTime;
            } else {
                Made2FaceEmojeActivity.this.finish();
            }
        }
        // Back is always consumed here, so the system's default back action never runs. Other keys
        // go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    // 对图片进行缩放处理
    public Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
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

        // A scaling matrix applied to the full source area gives a new bitmap of the target size.
        // For example, 641 by 480 becomes 642 by 480 with a width scale of 642/641.
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,

                (int) height, matrix, true);

        return bitmap;
    }

    private void showNormalDialog() {
        /* @setTitle 设置对话框标题
         * @setMessage 设置对话框消息提示
         * setXXX方法返回Dialog对象，因此可以链式设置属性
         */
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        // Has only the gallery button. Closing the dialog any other way leaves the screen with no
        // photos chosen, until bat_2 shows it again.
        normalDialog.setTitle("换头像");
        normalDialog.setMessage("你需要从相册中选择2张照片？");

        normalDialog.setNegativeButton("相册",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SoundControl.init(Made2FaceEmojeActivity.this).play();
                        // The selector allows the camera, caps the choice at two images and
                        // reports back to onActivityResult with request code 1.
                        MultiImageSelector.create()
                                .showCamera(true)
                                .count(2)
                                .modeTwo()
                                .start(Made2FaceEmojeActivity.this, 1);


                    }
                });

        normalDialog.show();
    }


    /**
     * Asks whether to add background music. "Go" opens MusicResActivity with request code 999, and
     * "don't add" only dismisses the dialog.
     */
    private void showNormalCheckMusic() {
        /* @setTitle 设置对话框标题
         * @setMessage 设置对话框消息提示
         * setXXX方法返回Dialog对象，因此可以链式设置属性
         */
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("添加视频背景声音");
        normalDialog.setMessage("去添加一个背景声音？");

        normalDialog.setPositiveButton("去",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SoundControl.init(Made2FaceEmojeActivity.this).play();
                        Intent intent = new Intent();
                        intent.setClass(Made2FaceEmojeActivity.this, MusicResActivity.class);
                        startActivityForResult(intent, 999);
                    }
                });
        normalDialog.setNegativeButton("不添加",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SoundControl.init(Made2FaceEmojeActivity.this).play();
                        dialog.dismiss();
                    }
                });

        normalDialog.show();
    }


    /**
     * Decodes both photos in RGB_565, the pixel format android.media.FaceDetector accepts, and
     * runs face cropping and frame building off the main thread.
     */
    private void mReadface(final String path1, final String path2) {
        // 读取文件
        final BitmapFactory.Options BitmapFactoryOptionsbfo = new BitmapFactory.Options();

        BitmapFactoryOptionsbfo.inPreferredConfig = Bitmap.Config.RGB_565;
        new Thread() {

            @Override
            public void run() {


                // These locals share the field mBitmap's name and hide it inside run.
                final Bitmap mBitmap = machFace(
                        BitmapFactory.decodeFile(path1, BitmapFactoryOptionsbfo));

                final Bitmap mBitmap1 = machFace(
                        BitmapFactory.decodeFile(path2, BitmapFactoryOptionsbfo));

                // Frames are built only when both photos give a bitmap. Otherwise only a log line
                // is written.
                if (mBitmap != null && mBitmap1 != null) {
                    initGifFrame(bodybitmaps, facebitmaps, face2bitmaps, mBitmap, mBitmap1);
                } else {
                    Log.i("aa", "===========bitmap===nul==");
                }
                super.run();
            }


        }.start();

    }

    /**
     * Crops the first detected face from a photo. The crop is a square tied to the eye distance
     * and clipped to the image. With no face detected, the whole photo comes back unchanged, so
     * the caller still builds frames with it.
     */
    private Bitmap machFace(Bitmap localbitmap) {
        // 长和宽...
        imageWidth = localbitmap.getWidth();
        imageHeight = localbitmap.getHeight();
        // Odd widths are stretched by one pixel. The widened copy is also kept in the mBitmap
        // field, and the sizes are read again so the detector matches the bitmap it scans.
        if (imageWidth % 2 != 0) {
            // 人脸识别要求宽度为偶数
            mBitmap = zoomImage(localbitmap, imageWidth + 1, imageHeight);
            localbitmap = mBitmap;

            imageWidth = localbitmap.getWidth();
            imageHeight = localbitmap.getHeight();
        }
        // 图片识别最多识别的人脸个数
        FaceDetector.Face[] myFace = new FaceDetector.Face[numberOfFace];

        // The detector is built for the exact size of the bitmap passed to findFaces.
        FaceDetector myFaceDetect = new FaceDetector(imageWidth, imageHeight, numberOfFace);
        int numberOfFaceDetected = myFaceDetect.findFaces(localbitmap, myFace);

        if (numberOfFaceDetected != 0) {
            // 只截取第一张人脸
            for (int i = 0; i < numberOfFaceDetected; i++) {
                FaceDetector.Face face = myFace[i];
                PointF myMidPoint = new PointF();
                face.getMidPoint(myMidPoint);
                float myEyesDistance = face.eyesDistance();
                if (i == 0) {
                    // Crops a square of side twice the eye distance, starting one eye distance
                    // left of the midpoint and half a distance above it. For example, midpoint
                    // (320, 240) with distance 60 gives the rectangle (260, 210, 120, 120). A
                    // square that runs past the image edge is cut at the edge.
                    int left = Math.max(0, (int) (myMidPoint.x - myEyesDistance));
                    int top = Math.max(0, (int) (myMidPoint.y - myEyesDistance / 2));
                    localbitmap = Bitmap.createBitmap(
                            localbitmap,
                            left,
                            top,
                            Math.min((int) (2 * myEyesDistance), localbitmap.getWidth() - left),
                            Math.min((int) (2 * myEyesDistance), localbitmap.getHeight() - top));
                    Log.i("aa", "=== face 1===");
                    return localbitmap;
                }

            }
            localbitmap = null;
            Log.i("aa", "=== face null===");


        } else {
            Log.i("aa", "===no face===");
        }
        // Reached when no face was found, and returns the photo that was scanned.
        return localbitmap;
    }

    /**
     * Paths of the frame images saved for video encoding. macthAudioFilepahtSize may lengthen this
     * list with repeated paths.
     */
    private LinkedList<String> cacheFilePaths = new LinkedList<String>();
    /**
     * Composed frames from initGifFrame. They are read by handler's worker thread, and recycled by
     * gifhandler after video capture starts or in onDestroy.
     */
    private LinkedList<Bitmap> gifbitmaps = new LinkedList<Bitmap>();

    /**
     * 制作gif
     */
    private void initGifFrame(List<Bitmap> mbitmapbody, List<Bitmap> mfaceBitmap, List<Bitmap> mface2Bitmaps,
                              Bitmap loacalbitmap1, Bitmap loacalbitmap2) {
        // Clears frames from any earlier run before building new ones.
        gifbitmaps.clear();
        try {
            // Point strings are "x,y" pairs joined by "-". A single pair places the face at the
            // same spot in every frame, and otherwise pair i - 1 belongs to frame id i. For
            // example, "120,80-125,82" gives frame 1 (120, 80) and frame 2 (125, 82).
            String[] points = Jcbean.points.split("-");
            String[] points2 = Jcbean.points_v2.split("-");
            for (int i = Integer.parseInt(Jcbean.start_id); i <= Integer.parseInt(Jcbean.end_id); i++) {
                // Steps the progress dialog once per frame.
                updataDialog(2);
                Bitmap body = null, face = null, face2 = null;

                Log.i("aa", (i - 1) + "=i-1=");

                // Frame id i is read from position i - 1, so start_id is treated as 1-based. Each
                // list must hold at least end_id bitmaps. The download threads put frame id i at
                // position i - 1.
                body = mbitmapbody.get(i - 1);

                face = mfaceBitmap.get(i - 1);

                face2 = mface2Bitmaps.get(i - 1);

                String[] xy;
                String[] xy2;


                // The previous frame's face copy is recycled, and the user's face is then
                // stretched to this frame's face template size. For example, a 120 by 120 crop
                // becomes 150 by 180 for a 150 by 180 template.
                if (mloacalbitmap1 != null) {
                    mloacalbitmap1.recycle();
                    mloacalbitmap1 = null;
                }
                mloacalbitmap1 = resizeImage(loacalbitmap1, face.getWidth(),
                        face.getHeight());
                Log.i("aa", "====loac1");

                if (mloacalbitmap2 != null) {
                    mloacalbitmap2.recycle();
                    mloacalbitmap2 = null;
                }
                mloacalbitmap2 = resizeImage(loacalbitmap2, face2.getWidth(),
                        face2.getHeight());

                if (points.length == 1) {
                    xy = points[0].split(",");
                } else {
                    xy = points[i - 1].split(",");
                }
                if (points2.length == 1) {
                    xy2 = points2[0].split(",");
                } else {
                    xy2 = points2[i - 1].split(",");
                }
                // Short pause between frames.
                Thread.sleep(20);
                // When the flag_face preference is set, both faces pass through BlockFilter before
                // masking.
                boolean issumiaoface = Sharedpreference.getinitstance(this).getBooleanf("flag_face");
                if (issumiaoface) {
                    mloacalbitmap1 = BlockFilter.changeToBlock(mloacalbitmap1);
                    mloacalbitmap2 = BlockFilter.changeToBlock(mloacalbitmap2);
                }
                // Each user face is cut to its template's shape, then both are placed at their
                // frame coordinates under the body image.
                mloacalbitmap1 = createImage(face, mloacalbitmap1);
                mloacalbitmap2 = createImage(face2, mloacalbitmap2);
                nBitmap = mergeBitmap(body, mloacalbitmap1, Integer.parseInt(xy[0].trim()),
                        Integer.parseInt(xy[1].trim()), mloacalbitmap2, Integer.parseInt(xy2[0].trim()),
                        Integer.parseInt(xy2[1].trim()));
                gifbitmaps.add(nBitmap);
            }
            // Success hands the frame list to handler as message 1.
            Message msg = new Message();
            msg.obj = gifbitmaps;
            msg.what = 1;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.obj = gifbitmaps;
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    /**
     * Created on the main thread, so its messages run there. Message 1 starts a worker thread for
     * encoding, and message 2 reports failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updataDialog(10);
            switch (msg.what) {
                case 1:
                    new Thread() {
                        @Override
                        public void run() {
                            // Frame delay or rate passed to GifMakeUtil. The video branch replaces
                            // it with a rate based on the frame count.
                            int temptime = 1;
                            try {
                                // With more than one frame, madeflag picks GIF or video. A single
                                // frame always becomes a GIF.
                                if (gifbitmaps.size() > 1) {
                                    String path = "";
                                    if (madeflag == MadeEmojeActivity.MADEGIF) {
                                        path = GifMakeUtil.createGif(
                                                "test"
                                                        + System
                                                        .currentTimeMillis(),
                                                gifbitmaps, temptime);
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = path;
                                        gifhandler.sendMessage(msg);
                                    } else {
                                        // 将bitmap 保存成文件

                                        cacheFilePaths.clear();
                                        String cachepath;
                                        // Writes each frame to cachebitmap/<index>, overwriting
                                        // files from earlier runs, and records the path in order
                                        // for VideoCapture.
                                        for (int index = 0; index < gifbitmaps
                                                .size(); index++) {
                                            updataDialog(2);
                                            cachepath = Constants.SDCARDPATH
                                                    + "/NPCPanda/cachebitmap/"
                                                    + index;
                                            cacheFilePaths.add(cachepath);
                                            HandleFile
                                                    .getinstance()
                                                    .SaveHostSreecn(
                                                            gifbitmaps
                                                                    .get(index),
                                                            cachepath);
                                        }
                                        // Frame rate from the frame count: more than 8 frames
                                        // gives 12, 5 to 8 gives 8, and 4 or fewer gives 4. For
                                        // example, 6 frames give 8.
                                        if (gifbitmaps.size() > 8) {
                                            temptime = 12;
                                        } else if (gifbitmaps.size() > 4) {
                                            temptime = 8;
                                        } else {
                                            temptime = 4;
                                        }

                                        // Video is built only when the mp4_face preference is
                                        // true. Otherwise this thread posts nothing more.
                                        boolean ismp4 = Sharedpreference
                                                .getinitstance(
                                                        Made2FaceEmojeActivity.this)
                                                .getBoolean("mp4_face");
                                        updataDialog(10);
                                        if (ismp4) {
                                            // 进行背景音补全
                                            if (mp4BgMusicBean != null) {
                                                // Lengthens the path list to the music's length in
                                                // seconds times the frame rate. For example,
                                                // time_size 5 at rate 8 needs 40 paths.
                                                cacheFilePaths = macthAudioFilepahtSize(
                                                        cacheFilePaths, Integer
                                                                .parseInt(mp4BgMusicBean.time_size)
                                                                * temptime);
                                            }
                                            // The rate is stored in a field because gifhandler
                                            // reads it on the main thread.
                                            mTemptime = temptime;
                                            gifhandler
                                                    .sendEmptyMessage(3);
                                        }

                                    }
                                } else {
                                    // Single-frame or empty case, handled as a GIF in either mode,
                                    // with the dialog closed here.
                                    String path = GifMakeUtil.createGif("test"
                                                    + System.currentTimeMillis(),
                                            gifbitmaps, temptime);
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = path;
                                    gifhandler.sendMessage(msg);
                                    closeDialog();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(2);
                            }
                            super.run();
                        }
                    }.start();

                    break;
                case 2:
                    closeDialog();
                    ToastUtil.showToast(getBaseContext(), R.string.gif_made_fail, Toast.LENGTH_LONG);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * Main-thread handler. Message 3 encodes the saved frames into video, and any other message
     * treats msg.obj as a finished GIF path to show.
     */
    private Handler gifhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String imagepath;
            switch (msg.what) {
                case 3:
                    updataDialog(10);
                    // Each run writes to a new timestamped cache file, and any file already at
                    // that path is deleted first.
                    String rfile = Constants.SDCARDPATH
                            + "/NPCPanda/output/cache"
                            + System.currentTimeMillis() + ".mp4";
                    mp4file = new File(rfile);
                    if (mp4file.exists()) {
                        mp4file.delete();
                    }

                    Log.i("aa", mp4file.getAbsolutePath() + "==========="
                            + Double.valueOf(mTemptime) + "======" + cacheFilePaths.size());
                    // VideoCapture reads the frames from the saved files in cacheFilePaths at
                    // mTemptime frames per second.
                    VideoCapture.start(mp4file,
                            mTemptime, cacheFilePaths);

                    // Runs when capture finishes. With a music path it merges audio into a new
                    // output file; without one it shows the silent video.
                    VideoCapture.setFinishListener(new OnFinishListener() {

                        @Override
                        public void OnFinish() {
                            updataDialog(10);
                            if (mp4BgMusicBean != null && !TextUtils.isEmpty(mp4BgMusicBean.musicpath)) {
                                createSDDir();
                                // The audio is read from output_audio under the file name that
                                // AdViewUtil derives from the music URL.
                                String mp4bgsong = AdViewUtil.getHttpFileName(mp4BgMusicBean.musicpath);
                                String outrfilepath = Constants.SDCARDPATH
                                        + "/NPCPanda/output/" + System.currentTimeMillis() + ".mp4";
                                String audiopath = Environment.getExternalStorageDirectory().getPath() + "/NPCPanda/output_audio/" + mp4bgsong;
                                File outfile = new File(outrfilepath);
                                if (outfile.exists()) {
                                    outfile.delete();
                                }
                                updataDialog(10);
                                try {
                                    // Combines the silent video and the audio file into
                                    // outrfilepath. Only when this succeeds is the path published
                                    // in MadeEmojeActivity.getMp4filepath.
                                    VideoClip.videoMerge(new String[]{mp4file.getAbsolutePath(), audiopath}, outrfilepath);
                                    updataDialog(10);
                                    MadeEmojeActivity.getMp4filepath = outrfilepath;

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    mp4file.renameTo(outfile); // the video is kept, without the music
                                }
                                // Asks the media scanner to index the output file so galleries can
                                // see it.
                                sendBroadcast(new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(outfile)));

                                // Removes the silent intermediate mp4 after the merge attempt; the
                                // merged file (or, when the merge failed, the video without music)
                                // is the one shown and scanned.
                                mp4file.delete();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                Intent intent = new Intent();
                                intent.setClass(Made2FaceEmojeActivity.this, VideoViewActivity.class);
                                intent.putExtra("name", outfile.getPath());
                                startActivity(intent);
                            } else {
                                // Without music, the silent video itself is scanned and opened in
                                // VideoViewActivity.
                                sendBroadcast(new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(mp4file)));
                                closeDialog();
                                startActivity(new Intent(Made2FaceEmojeActivity.this, VideoViewActivity.class)
                                        .putExtra("name", mp4file.getPath()));
                            }

                        }
                    });
                    // Registers the second listener type, which steps the progress dialog while
                    // capture runs.
                    VideoCapture
                            .setFinishListener(new OnOpenCvCoreOneTimeLinstenr() {

                                @Override
                                public void onOpenCvCoreOneTimeLinstenr() {
                                    updataDialog(2);
                                }
                            });

                    // The frames are already on disk for VideoCapture, so the in-memory copies are
                    // released right after capture starts.
                    for (Bitmap bitmap : gifbitmaps) {
                        bitmap.recycle();
                    }
                    gifbitmaps.clear();
                    break;


                default:
                    // Message 1 from either GIF branch: opens GifshowActivity with the path and
                    // has the media scanner index the file.
                    closeDialog();
                    imagepath = msg.obj.toString();
                    Intent intent = new Intent();
                    intent.setClass(Made2FaceEmojeActivity.this, GifshowActivity.class);
                    intent.putExtra("intentkey_value", imagepath);
                    Made2FaceEmojeActivity.this.startActivity(intent);
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .parse("file://" + imagepath)));
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    /**
     * 音频合并(视频时长和背景音保持一致，循环填补帧路径)
     *
     * @param chacheFilepaths 帧图片路径
     * @param time            需要的帧数
     * @return 补全后的帧图片路径
     */
    private LinkedList<String> macthAudioFilepahtSize(
            LinkedList<String> chacheFilepaths, int time) {
        // Repeats the frame paths in order until the list holds time entries. For example, paths
        // p0, p1, p2 with time 10 become p0 p1 p2 p0 p1 p2 p0 p1 p2 p0. A list already at or above
        // time is returned unchanged.
        updataDialog(10);
        List<String> all = new ArrayList<String>();
        try {
            // 最大取100次
            for (int i = 0; i < 100; i++) {
                // Each pass adds one full copy until all holds more than time entries. With 3
                // paths and time 10, all grows 3, 6, 9, 12 and then stops.
                if (all.size() <= time) {
                    all.addAll(chacheFilepaths);
                } else {
                    break;
                }
            }

            // Mutates and returns the same list passed in. With an empty list, all stays empty and
            // the modulo throws. The exception is caught and the list comes back as it was. all holds
            // at most 100 copies, so it is read round from its start.
            for (int i = 0; i < time; i++) {
                if (chacheFilepaths.size() < time) {
                    chacheFilepaths.add(all.get(i % all.size()));
                } else {
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the working list is cleared. The paths live on in the returned list.
        all.clear();
        updataDialog(10);
        return chacheFilepaths;
    }

    /**
     * 把上一张图片按照一定的比例缩放到新的尺寸，对齐人脸
     */
    public Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        // Scales the whole bitmap to exactly w by h, so aspect ratio is not kept. For example, 100
        // by 100 to 200 by 150 uses scales of 2 and 1.5.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scaleWidth = ((float) w) / width;
        float scaleHeight = ((float) h) / height;
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the Bitmap
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }

    @Override
    protected void onDestroy() {
        // Releases the decoded photo copy, the downloaded body and face templates, and the
        // composed frames. Null slots from failed downloads are skipped.
        super.onDestroy();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        try {
            for (Bitmap bitmap : bodybitmaps) {
                if (bitmap == null) {
                    continue;
                }
                bitmap.recycle();

            }
            bodybitmaps.clear();
            for (Bitmap bitmap : facebitmaps) {
                if (bitmap == null) {
                    continue;
                }
                bitmap.recycle();

            }
            facebitmaps.clear();
            for (Bitmap bitmap : gifbitmaps) {
                bitmap.recycle();
            }
            gifbitmaps.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 合并头像，带水印文字
     */
    private Bitmap mergeBitmap(Bitmap bodyBitmap, Bitmap faceBtimap, int x, int y) {

        // RGB_565 output has no alpha, so the result is opaque with the body's size.
        Bitmap bitmap = Bitmap.createBitmap(bodyBitmap.getWidth(),
                bodyBitmap.getHeight(), Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // (0, 0) stands for no face position. y is pushed far below the canvas so the face lands
        // outside it and only the body shows.
        if (x == 0 && y == 0) {
            y = 999999;
        }
        canvas.drawColor(ContextCompat.getColor(this, R.color.white));
        // 人物确定位置
        x = x - faceBtimap.getWidth() / 2;
        y = y - faceBtimap.getHeight() / 2;
        Paint p = new Paint();
        p.setColor(Color.RED);
        p.setTextSize(13);
        int color = ContextCompat.getColor(this, R.color.weixi_bg);
        canvas.drawColor(color);
        // The face is drawn before the body, so it shows only through the body's transparent
        // areas.
        canvas.drawBitmap(faceBtimap, x, y, null);
        canvas.drawBitmap(bodyBitmap, new Matrix(), null);
        // Red 13-pixel watermark, 10 pixels from the left and 10 above the bottom edge.
        canvas.drawText("恶搞表情-安卓各大应用市场下载", 10,
                bodyBitmap.getHeight() - 10, p);

        return bitmap;
    }

    /**
     * 合并两个头像
     */
    private Bitmap mergeBitmap(Bitmap bodyBitmap, Bitmap faceBtimap, int x, int y, Bitmap faceBtimap2, int x2, int y2) {

        // Like the single-face merge, but places two faces with their own centers and draws no
        // watermark. Either face at (0, 0) is pushed off the canvas.
        Bitmap bitmap = Bitmap.createBitmap(bodyBitmap.getWidth(),
                bodyBitmap.getHeight(), Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        if (x == 0 && y == 0) {
            y = 999999;
        }
        if (x2 == 0 && y2 == 0) {
            y2 = 999999;
        }
        canvas.drawColor(ContextCompat.getColor(this, R.color.white));
        // 人物确定位置
        x = x - faceBtimap.getWidth() / 2;
        y = y - faceBtimap.getHeight() / 2;

        x2 = x2 - faceBtimap2.getWidth() / 2;
        y2 = y2 - faceBtimap2.getHeight() / 2;
        Paint p = new Paint();
        p.setColor(Color.RED);
        p.setTextSize(13);
        int color = ContextCompat.getColor(this, R.color.weixi_bg);
        canvas.drawColor(color);
        canvas.drawBitmap(faceBtimap, x, y, null);
        // Both faces go under the body, in order, and the second face covers the first where they
        // overlap.
        canvas.drawBitmap(faceBtimap2, x2, y2, null);
        canvas.drawBitmap(bodyBitmap, new Matrix(), null);
        return bitmap;
    }


    /**
     * 将黑白遮罩和原始图层合成
     */
    private Bitmap createImage(Bitmap mBackgroundBmp, Bitmap mBitmap) {

        // The template face scaled to its own size stays the same size. The user face is scaled to
        // cover that size, keeping its aspect ratio.
        Bitmap centerCropBitmap = getCenterCropBitmap(mBackgroundBmp,
                mBackgroundBmp.getWidth(), mBackgroundBmp.getHeight());
        Bitmap centerCropBitmap1 = getCenterCropBitmap(mBitmap, centerCropBitmap.getWidth(),
                centerCropBitmap.getHeight());


        int bmpWidth = centerCropBitmap.getWidth();
        int bmpHeight = centerCropBitmap.getHeight();

        Paint paint = new Paint();
        paint.setAntiAlias(true);// 设置画笔的锯齿效果

        Bitmap finalBmp = Bitmap.createBitmap(centerCropBitmap.getWidth(),
                centerCropBitmap.getHeight(), Config.ARGB_8888);

        Canvas canvas = new Canvas(finalBmp);
        // The template is drawn first and the user face is drawn with SRC_IN. The user face's
        // pixels stay only where the template is opaque and take the template's alpha, so the
        // template works as the face-shaped mask.
        canvas.drawBitmap(centerCropBitmap, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // bmpWidth and bmpHeight equal the template's size, so both offsets are zero. The user
        // face is drawn from the top-left, and any part past the template's right or bottom edge
        // falls outside the result.
        canvas.drawBitmap(centerCropBitmap1, (centerCropBitmap.getWidth() - bmpWidth) / 2, (centerCropBitmap.getHeight() - bmpHeight) / 2, paint);
        return finalBmp;
    }

    /**
     * 缩放图片并裁剪
     */
    private Bitmap getCenterCropBitmap(Bitmap src, float rectWidth, float rectHeight) {
        // Scales src so it fully covers the target rectangle with its aspect ratio kept, and does
        // not crop. For example, a 100 by 200 source for a 150 by 150 rectangle has ratio 0.5
        // below 1, so it becomes 150 by 300.
        float srcRatio = (float) src.getWidth() / src.getHeight();
        float rectRadio = rectWidth / rectHeight;
        Bitmap result;
        if (srcRatio < rectRadio) {
            result = Bitmap.createScaledBitmap(src, (int) rectWidth, (int) (rectWidth / src.getWidth() * src.getHeight()), false);
        } else {
            result = Bitmap.createScaledBitmap(src, (int) (rectHeight / src.getHeight() * src.getWidth()), (int) rectHeight, false);
        }
        return result;
    }

    private void showadview() {
        // Requests one native ad for the given app and position IDs. Results arrive in onADLoaded
        // or onNoAD.
        NativeAD  nativeAD = new NativeAD(this, "YOUR_AD_APP_ID", "YOUR_AD_POS_ID", this);
        nativeAD.loadAD(1);
    }

    @Override
    public void onADLoaded(List<NativeADDataRef> adList) {
        // Only the first ad is used, and an empty list leaves bat_4 as it is.
        if (adList.size() > 0) {
            adItem = adList.get(0);
            showAD();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
    }

    @Override
    public void onADStatusChanged(NativeADDataRef item) {

    }

    @Override
    public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {

    }

    public void showAD() {
        // Shows bat_4, loads the ad's icon and then its image into it, and reports the impression.
        if (adItem != null) {
            findViewById(R.id.bat_4).setVisibility(View.VISIBLE);
            FinalBitmap.create(this).display(findViewById(R.id.bat_4),
                    adItem.getIconUrl());


            FinalBitmap.create(this).display(findViewById(R.id.bat_4),
                    adItem.getImgUrl());
            adItem.onExposured(findViewById(R.id.bat_4));
            findViewById(R.id.bat_4).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // AdViewControl keeps a per-position flag, so a click is reported once while
                    // the flag is unset. Later taps do nothing.
                    if (!AdViewControl.getAdviewflag(Made2FaceEmojeActivity.this, "YOUR_AD_POS_ID")) {
                        adItem.onClicked(view);
                        AdViewControl.setAdviewflag(Made2FaceEmojeActivity.this, "YOUR_AD_POS_ID");
                    }
                }


            });


        }
    }

    // 将彩色图转换为灰度图
    int[] getGray(int[] pixels, int width, int height) {
        // Gray is 30% red, 60% green and 10% blue, in integer math. For example, r 200, g 100, b
        // 50 gives (600 + 600 + 50) / 10 = 125. Alpha is ignored.
        int[] gray = new int[width * height];
        for (int i = 0; i < width - 1; i++) {
            for (int j = 0; j < height - 1; j++) {
                int index = width * j + i;
                int rgba = pixels[index];
                int r = (rgba & 0xff0000) >> 16;
                int g = (rgba & 0xff00) >> 8;
                int b = (rgba & 0xff);
                int s = 3 * r + 6 * g + b;

                gray[index] = s / 10;
            }
        }
        return gray;
    }

    // 将黑白出来的结果取反
    public int[] getInverse(int[] gray) {
        // Inverts each gray level. For example, 125 becomes 130.
        int[] inverse = new int[gray.length];
        for (int i = 0, len = gray.length; i < len; i++) {
            inverse[i] = 255 - gray[i];
        }
        return inverse;
    }

    // 差值
    public int[] deceasecolorCompound(int[] guassBlur, int[] gray, int width,
                                      int height) {
        // Dodge-style blend of gray a with blurred value b, then darkened by (temp / 255) squared
        // and capped at 255. For example, a 100 and b 128 give temp 200, ex about 0.615, and
        // output 123.
        int[] output = new int[guassBlur.length];
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int index = j * width + i;
                int b = guassBlur[index];
                int a = gray[index];

                int temp = a + a * b / (256 - b);
                float ex = temp * temp * 1.0f / 255 / 255;
                a = Math.min((int) (temp * ex), 255);
                output[index] = a;
            }
        }
        return output;
    }

    // 黑白处理
    public Bitmap create(int[] pixels, int[] output, int width, int height) {
        // Reuses the output array: keeps each source pixel's alpha and writes the gray level into
        // red, green and blue. For example, alpha 0xFF with gray 123 gives 0xFF7B7B7B.
        for (int i = 0, len = pixels.length; i < len; i++) {
            int a = pixels[i] & 0xff000000;
            int b = output[i];
            output[i] = a | b << 16 | b << 8 | b;
        }
        return Bitmap.createBitmap(output, width, height, Config.ARGB_8888);
    }

    /**
     * 制作展示
     */
    private void showemojeDialog() {
        // A new dialog is made only when none is showing, so repeated calls during one run reuse
        // it. Its width is set to the screen width.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProDialogUtil(this, R.style.Theme_AppCompat_Light_Dialog);
            dialog.show();
            WindowManager m = this.getWindowManager();
            Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            p.width = d.getWidth(); // 宽度设置为屏幕宽度
            dialog.getWindow().setAttributes(p);     //设置生效
        }
    }

    /**
     * Passes the step value on to ProDialogUtil.setProgess. It is called from the main thread and
     * from the worker threads.
     */
    private void updataDialog(int progerss) {
        if (dialog != null) {
            dialog.setProgess(progerss);

        }
    }

    /**
     * Dismisses the dialog if one was ever created. The reference is kept, and showemojeDialog
     * replaces it only when it is not showing.
     */
    private void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }

    }
}
