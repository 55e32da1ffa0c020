/*
 * Builds an animated GIF or, in MP4 mode, a video by pasting a face from a user photo into each
 * frame of a sticker template, and lets the user stack picture and text overlays on a preview area
 * to save as a JPEG. On start it loads body and face frames with Glide, one thread per frame, into
 * shared lists, then asks for a photo from the camera or gallery, which is decoded and run through
 * FaceDetector on a worker thread. If a face is found the user may crop to it, and initGifFrame
 * masks the photo into every face frame and merges it behind the body frame. The frames then pass
 * through three Handlers: handler encodes a GIF or writes frame files, gifhandler opens the GIF
 * viewer or records the MP4 and optionally merges music, and jHandler routes saved snapshots to
 * the preview or mosaic screens. Worker threads and the UI thread share bodybitmaps, facebitmaps,
 * gifbitmaps, mBitmap and the progress dialog field.
 */
package com.pridatra.npc.mushroom.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.solmelix.permissionutil.EasyPermission;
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
import com.pridatra.npc.mushroom.view.ImageTouchView;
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
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MadeEmojeActivity extends FragmentActivity implements View.OnClickListener, OnlickItemFileImage, DeleteViewOnclick, NativeAD.NativeAdListener, EasyPermission.PermissionCallback {

	/**
	 * Time of the last back press that did not close the screen; onKeyDown compares the next press
	 * against it.
	 */
	public long firstTime;

	private HorizontalListView hlistview;
	private ImageView ImageV;
	private MadeEmojeadpter adpter;
	/**
	 * Either MADEMP4 or MADEGIF from the launching intent, defaulting to MADEGIF; it decides
	 * whether the music button shows and whether handler writes a GIF or frame files for a video.
	 */
	private int madeflag;
	private NativeADDataRef adItem;
	private ViewGroup abscontentview;
	/**
	 * Template read from the intent: start_id and end_id bound the frame ids, the path tags plus
	 * an id give each frame's body and face URLs, points holds the face centres and gifpath the
	 * preview. It is used without a null check, so the intent must carry it.
	 */
	private JCbean Jcbean;
	private int imageWidth, imageHeight;
	/**
	 * mloacalbitmap holds the masked face of the frame being built and is recycled at the start of
	 * the next frame; nBitmap is the last merged frame, and later the image shown in ImageV after
	 * a mosaic or face result.
	 */
	Bitmap mloacalbitmap, nBitmap;
	/**
	 * Progress dialog, replaced by a new one each time showemojeDialog runs; progress goes through
	 * updataDialog, which ignores null.
	 */
	ProDialogUtil dialog;
	/**
	 * The decoded user photo, written on the decode thread and recycled in onDestroy.
	 */
	Bitmap mBitmap;
	/**
	 * Set by fromartFace from findFaces and read by renlianshibei, together with myFace, to walk
	 * the detected faces.
	 */
	int numberOfFaceDetected;
	private FaceDetector myFaceDetect;
	private FaceDetector.Face[] myFace;
	float myEyesDistance;
	private PointF myMidPoint;
	/**
	 * Background music picked in MusicResActivity (request 999); when set in MP4 mode the frame
	 * list is padded to its length and the audio is merged into the recording.
	 */
	JCbean mp4BgMusicBean;

	public static final int MADEMP4 = 0;
	public static final int MADEGIF = 1;
	/**
	 * Static, so it outlives this activity; set only after a successful music merge, to the merged
	 * file path.
	 */
	public static String getMp4filepath;
	/**
	 * Intermediate recording in NPCPanda/output, named cache plus a timestamp; it is the final
	 * file when no music is chosen.
	 */
	File mp4file;
	/**
	 * Time factor chosen by handler for the MP4 path and handed to VideoCapture.start.
	 */
	int mTemptime;

	String[] perms = { "android.permission.CAMERA" };
	private String key_ = "Key_";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SqlHelper.getSqlinstance(this);//初始化数据库
		initPermissionData();
		// Creates the output, cache and audio folders before anything writes to them.
		createSDDir();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// Android requires window features to be requested before content is set, so this stays
		// ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Jcbean = (JCbean) getIntent().getSerializableExtra("intentkey_value");
		setContentView(R.layout.mian_home);

		findViewById(R.id.b1).setOnClickListener(this);

		madeflag = getIntent().getIntExtra("intentkey_value_j", MADEGIF);
		if (madeflag == MADEMP4) {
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
		adpter = new MadeEmojeadpter();
		adpter.setactivity(this);
		// One list entry and two null placeholders per frame id, so the download threads can fill
		// their slot by index rather than append in finishing order. Ids 1 to 6, for example, give
		// six slots in each list.
		List<String> listdata = new ArrayList<>();
		for (int i = Integer.parseInt(Jcbean.start_id); i <= Integer.parseInt(Jcbean.end_id); i++) {
			listdata.add(Jcbean.body_path_tag);
			bodybitmaps.add(null);
			facebitmaps.add(null);
		}
		adpter.setBean(Jcbean);
		adpter.setdata(listdata);
		hlistview.setAdapter(adpter);
		hlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SoundControl.init(MadeEmojeActivity.this).play();
				adpter.setindex(position);
				adpter.notifyDataSetChanged();
			}
		});
		// Starts one download thread per id, using the path tag plus the id. Frame id i goes to
		// index i - 1 of the lists, whatever order the downloads finish in.
		for (int i = Integer.parseInt(Jcbean.start_id); i <= Integer.parseInt(Jcbean.end_id); i++) {
			String bodypath = Jcbean.body_path_tag + i;
			String facepath = Jcbean.face_path_tag + i;
			downimage(i - 1, bodypath, facepath);
		}
		// The ad loads asynchronously and onADLoaded turns bat_4 into it; the photo chooser opens
		// at once, while the frame downloads are still running.
		showadview();
		showNormalDialog();
		if (madeflag == MADEMP4) {
			showNormalCheckMusic();
		}
		Log.i("aa", "http://media.example/" + Jcbean.gifpath + "===gifpath");
		// Loads the template's preview animation into ImageV from the media host plus gifpath.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Glide.with(MadeEmojeActivity.this).load("http://media.example/" + Jcbean.gifpath).into(ImageV);
			}
		});
	}

	/**
	 * Called by any failed frame download: shows the no-network message and closes the screen.
	 * Each failed body or face load sends its own message, so this can run several times.
	 */
	private Handler ExceptionHanlder = new Handler() {

		public void handleMessage(android.os.Message msg) {
			try {
				Snackbar.make(hlistview, R.string.net_nowork_exit, Snackbar.LENGTH_LONG).setAction("Action", null).show();
				ToastUtil.showToast(getBaseContext(), R.string.net_nowork_exit, Toast.LENGTH_LONG);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		};
	};
	// Filled by the download threads and read by the decode thread, hence synchronized.
	private List<Bitmap> bodybitmaps = Collections.synchronizedList(new LinkedList<Bitmap>());
	private List<Bitmap> facebitmaps = Collections.synchronizedList(new LinkedList<Bitmap>());
	/**
	 * Receives the path of a saved snapshot from saveImageToGallery; what is the flag passed
	 * there: 1 opens PreVeiwActivity (request 10086), 2 opens MosaicViewActivity (request 10087),
	 * other values open nothing.
	 */
	private Handler jHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			Intent intent = new Intent();
			switch (msg.what) {
			case 1:
				intent.setClass(MadeEmojeActivity.this, PreVeiwActivity.class);
				intent.putExtra("intentkey_value", msg.obj.toString());
				startActivityForResult(intent, 10086);
				break;
			case 2:
				intent.setClass(MadeEmojeActivity.this, MosaicViewActivity.class);
				intent.putExtra("intentkey_value", msg.obj.toString());
				startActivityForResult(intent, 10087);
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Runs on its own thread because Glide's into(width, height).get() blocks until the image is
	 * loaded; both loads use the full original size. Body and face are tried independently, so a
	 * failed body still attempts the face, and each failure leaves null in its slot and messages
	 * ExceptionHanlder.
	 */
	private void downimage(final int index, final String bodypath, final String facepath) {

		new Thread() {
			public void run() {
				Bitmap cachebitmap;
				try {
					cachebitmap = Glide.with(MadeEmojeActivity.this).load(bodypath).asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
					bodybitmaps.set(index, cachebitmap);
				} catch (Exception e) {
					ExceptionHanlder.sendEmptyMessage(1);
					e.printStackTrace();
				}
				try {
					cachebitmap = Glide.with(MadeEmojeActivity.this).load(facepath).asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
					facebitmaps.set(index, cachebitmap);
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
		SoundControl.init(MadeEmojeActivity.this).play();
		switch (v.getId()) {
		case R.id.b1:
			intent.setClass(MadeEmojeActivity.this, EmojeListActivity.class);
			startActivityForResult(intent, 15);

			break;
		case R.id.back:
			finish();
			break;
		case R.id.bat_2:
			showNormalDialog();
			break;
		case R.id.bat_4:
			// Every overlay leaves edit mode before the snapshot, so the saved image shows them as
			// they look when not being edited.
			for (ImageTouchView Iview : imageviews) {
				Iview.setEditable(false);
			}
			for (TxtTouchView Iview : txtviews) {
				Iview.setEditable(false);
			}
			// The view is drawn here on the UI thread; only the file is written on the thread.
			final Bitmap shot = convertViewToBitmap(abscontentview);
			new Thread() {
				public void run() {
					saveImageToGallery(shot, 1);
					super.run();
				}
			}.start();

			break;
		case R.id.bat_1:
			// Removes every overlay from the canvas area and forgets them; the base image in
			// ImageV stays.
			for (ImageTouchView Iview : imageviews) {
				abscontentview.removeView(Iview);
			}
			for (TxtTouchView Iview : txtviews) {
				abscontentview.removeView(Iview);
			}
			imageviews.clear();
			txtviews.clear();

			break;
		case R.id.bat_3:
			intent.setClass(MadeEmojeActivity.this, MusicResActivity.class);
			startActivityForResult(intent, 999);

			break;
		default:
			break;
		}
	}

	/**
	 * Overlays currently in abscontentview; kept in step with the view tree by bat_1,
	 * deleteviewonclick and the mosaic result.
	 */
	private List<ImageTouchView> imageviews = new ArrayList<ImageTouchView>();
	private List<TxtTouchView> txtviews = new ArrayList<TxtTouchView>();

	@SuppressLint("NewApi")
	@Override
	public void onlickitemfileimage(ContentValues cfile, int masicamark) {
		String imagepath = cfile.getAsString("image");
		int type = 0;
		if (cfile.containsKey("type")) {
			type = cfile.getAsInteger("type");
		}
		Bitmap bitmap = FinalBitmap.create(this).getBitmapFromMemoryCache(imagepath);
		for (int i = 0; i < imageviews.size(); i++) {
			ImageTouchView tView = imageviews.get(i);
			// Overlays made here are tagged with the Integer type, which is why the tag parses
			// back with Integer.parseInt.
			if (Integer.parseInt(tView.getTag().toString()) == type && type == 1) {
				tView.setImageBitamp(bitmap);
				return;
			} else if (Integer.parseInt(tView.getTag().toString()) == type && type == 3) {
				tView.setImageBitamp(bitmap);
				return;
			}
		}
		ImageTouchView Sview = new ImageTouchView(this);
		Sview.setControlLocation(2);
		Sview.setImageBitamp(bitmap);
		if (type == 1) {
			Sview.setDeleteViewOnclick(null);
		} else {
			Sview.setDeleteViewOnclick(MadeEmojeActivity.this);
		}
		Sview.setTag(type);
		Sview.setOnClickListener(null);
		Sview.setFrameColor(ContextCompat.getColor(this, R.color.paint_white));
		abscontentview.addView(Sview);
		Log.i("aa", abscontentview.getChildCount() + "<<<<<abscontentview.getChildCount()");
		imageviews.add(Sview);

	}

	@Override
	public void deleteviewonclick(View Sview) {
		abscontentview.removeView(Sview);
		try {
			if (imageviews.contains(Sview)) {
				imageviews.remove(Sview);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (txtviews.contains(Sview)) {
				txtviews.remove(Sview);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Renders a view at its current size: the old cache is dropped, the view is measured with
	 * EXACTLY specs of its own width and height, laid out at the origin and drawn into a fresh
	 * drawing cache, and a bitmap is made from that cache. As it touches the view it must run on
	 * the UI thread, as the bat_4 case does.
	 */
	private Bitmap convertViewToBitmap(View v) {
		v.destroyDrawingCache();
		v.setDrawingCacheEnabled(false);
		int measuredWidth = View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY);
		int measuredHeight = View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY);
		v.measure(measuredWidth, measuredHeight);
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		v.buildDrawingCache();
		Bitmap bitmap = v.getDrawingCache();
		return Bitmap.createBitmap(bitmap);
	}

	/**
	 * mkdirs creates each folder and any missing parents and leaves existing ones alone; the
	 * return value is the last folder, output_audio.
	 */
	public File createSDDir() {
		File dir = new File(Constants.FILE_PATH);
		dir.mkdirs();
		dir = new File(Constants.SDCARDPATH + "/" + "NPCPanda");
		dir.mkdirs();
		dir = new File(Constants.SDCARDPATH + "/NPCPanda/output");
		dir.mkdirs();
		dir = new File(Constants.SDCARDPATH + "/NPCPanda/cachebitmap");
		dir.mkdirs();
		dir = new File(Constants.SDCARDPATH + "/NPCPanda/output_audio");
		dir.mkdirs();
		return dir;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 9) {
			// The camera writes to the file chosen in selectPicFromCamera and the result intent is
			// not read; only a file that exists is decoded.
			if (Camereimagefile != null && Camereimagefile.exists()) {
				Uri.fromFile(Camereimagefile);
				mReadImage(Camereimagefile.getPath());
			}

		} else if (requestCode == 10) {
			if (data != null) {
				Uri originalUri = data.getData();
				if (originalUri != null) {
					sendPicByUri(originalUri);
				}
			}

		} else if (requestCode == 11) {
			try {
				// data is not null-checked; a missing intent or extra throws and is caught, so the
				// pick simply adds nothing.
				Bitmap bitmap = data.getExtras().getParcelable("data");
				ImageTouchView Sview = new ImageTouchView(this);
				Sview.setControlLocation(2);
				Sview.setImageBitamp(bitmap);
				Sview.setDeleteViewOnclick(this);
				Sview.setFrameColor(getResources().getColor(R.color.colorPrimaryDark));
				abscontentview.addView(Sview);

				imageviews.add(Sview);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == 12) {
			try {
				JyxBean jbean = (JyxBean) data.getSerializableExtra("intentkey_value");
				addTextTouchView(jbean);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (requestCode == 15) {

		} else if (requestCode == 10087) {
			// The mosaic screen returns the edited image path under "intentkey_mark"; the previous
			// nBitmap is recycled, the new image becomes the base and every overlay is removed.
			if (resultCode == Activity.RESULT_OK) {
				String filepath = data.getStringExtra("intentkey_mark");
				if (nBitmap != null) {
					nBitmap.recycle();
					nBitmap = null;
				}
				nBitmap = BitmapUtil.getImage(filepath);
				ImageV.setImageBitmap(nBitmap);
				try {
					for (ImageTouchView image : imageviews) {
						abscontentview.removeView(image);
					}
					for (TxtTouchView txt : txtviews) {
						abscontentview.removeView(txt);
					}
					imageviews.clear();
					txtviews.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} else if (requestCode == Intent_FaceMark) {
			if (resultCode == Activity.RESULT_OK) {
				String facepath = data.getStringExtra("intentkey_value");
				if (nBitmap != null) {
					nBitmap.recycle();
					nBitmap = null;
				}
				nBitmap = BitmapUtil.getImage(facepath);
				ImageV.setImageBitmap(nBitmap);
			}

		} else if (requestCode == 999) {

			// MusicResActivity reports a pick with result code 1, not RESULT_OK; a null bean keeps
			// the earlier choice.
			if (resultCode == 1) {
				JCbean mpbBg = (JCbean) data.getSerializableExtra("name");
				if (mpbBg != null) {
					mp4BgMusicBean = mpbBg;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Target file of the last camera request, checked when request 9 returns.
	 */
	File Camereimagefile;

	/**
	 * Request code 0X14, that is 20, for the face result; it has to differ from every other
	 * request code dispatched in onActivityResult.
	 */
	private final int Intent_FaceMark = 0X14;

	/**
	 * A bean with no tag creates a new text overlay tagged with the current time in milliseconds;
	 * a bean carrying a tag edits every text overlay whose tag equals it, changing text and colour
	 * in place. bean.color is a colour resource id resolved through ContextCompat.
	 */
	private void addTextTouchView(JyxBean bean) {
		if (bean.tag == null) {
			TxtTouchView Sview = new TxtTouchView(this);
			Sview.setControlLocation(2);
			Sview.setFrameColor(ContextCompat.getColor(this, bean.color));
			Sview.setImageResource(R.drawable.npc_logo, bean.Txt);
			Sview.setDeleteViewOnclick(this);
			Sview.setTag(System.currentTimeMillis());
			abscontentview.addView(Sview);
			txtviews.add(Sview);
		} else {
			for (TxtTouchView Iview : txtviews) {
				if (Iview.getTag().equals(bean.tag)) {
					Iview.setImageResource(R.drawable.npc_logo, bean.Txt);
					Iview.setFrameColor(ContextCompat.getColor(this, bean.color));
					Iview.invalidate();
				}

			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			// A second back press within 2800 ms closes the screen. Other keys get the default
			// handling.
			if ((secondTime - firstTime) > 2800) {
				firstTime = secondTime;
			} else {
				finish();
			}
		}
		// Returning true for back keeps the system from closing the screen on the first press.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Scales to exactly newWidth by newHeight through a scale matrix, ignoring aspect ratio.
	 * Example: 641x480 to 642x480 scales width by 642/641 and height by 1.
	 */
	public Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
		return bitmap;
	}

	/**
	 * Needs mounted external storage; the photo goes to NPCPanda/<millis>.jpg, remembered in
	 * Camereimagefile because the camera's result intent is not read.
	 */
	protected void selectPicFromCamera() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(MadeEmojeActivity.this, R.string.no_sdcard_str, Toast.LENGTH_SHORT).show();
			return;
		}
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/NPCPanda/");
		if (!file.exists() && !file.isDirectory()) {
			file.mkdirs();
		}
		String fileName = file.getPath() + "/" + System.currentTimeMillis() + ".jpg";
		Camereimagefile = new File(fileName);
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE").putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Camereimagefile));
		startActivityForResult(intent, 9);
	}

	protected void selectPicFromLocal() {
		Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent("android.intent.action.GET_CONTENT");
			intent.setType("image/*");
		} else {
			intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 10);
	}

	/**
	 * Resolves a gallery Uri to a file path: a content Uri is looked up in the MediaStore DATA
	 * column of its first row, and when the query returns no cursor the Uri's own path is taken as
	 * a file path. A null path, the text "null", or a missing file shows the no-picture toast
	 * instead of decoding.
	 */
	protected void sendPicByUri(Uri selectedImage) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, R.string.no_picture_str, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			mReadImage(picturePath);
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, R.string.no_picture_str, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			mReadImage(selectedImage.getPath());
		}

	}

	/**
	 * Photo chooser: the positive button takes a new photo with the camera, the negative one picks
	 * from the gallery; both end in mReadImage through onActivityResult.
	 */
	private void showNormalDialog() {
		AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
		normalDialog.setTitle("换头像");
		normalDialog.setMessage("你可以从？");
		normalDialog.setPositiveButton("相机", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SoundControl.init(MadeEmojeActivity.this).play();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					selectPicFromCamera();
				} else {
					selectPicFromCamera();
				}
			}
		});
		normalDialog.setNegativeButton("相册", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SoundControl.init(MadeEmojeActivity.this).play();
				selectPicFromLocal();
			}
		});
		normalDialog.show();

	}

	/**
	 * Shown only in MP4 mode; the positive button opens the music picker with request 999, the
	 * negative one just closes the dialog and leaves mp4BgMusicBean as it is.
	 */
	private void showNormalCheckMusic() {
		AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
		normalDialog.setTitle("添加视频背景声音");
		normalDialog.setMessage("去添加一个背景声音？");
		normalDialog.setPositiveButton("去", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SoundControl.init(MadeEmojeActivity.this).play();
				Intent intent = new Intent();
				intent.setClass(MadeEmojeActivity.this, MusicResActivity.class);
				startActivityForResult(intent, 999);
			}
		});
		normalDialog.setNegativeButton("不添加", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SoundControl.init(MadeEmojeActivity.this).play();
				dialog.dismiss();
			}
		});
		normalDialog.show();

	}

	/**
	 * Runs on the decode thread. With no face found it builds the frames from the whole photo on
	 * this same thread; otherwise it posts the photo to dialoghandler so the question is asked on
	 * the UI thread. Example: a 641x480 photo is widened to 642x480 before detection.
	 */
	private void fromartFace(Bitmap localbitmap) {
		imageWidth = localbitmap.getWidth();
		imageHeight = localbitmap.getHeight();
		if (imageWidth % 2 != 0) {
			// FaceDetector needs an even width
			mBitmap = zoomImage(localbitmap, imageWidth + 1, imageHeight);
			localbitmap = mBitmap;
			imageWidth = localbitmap.getWidth();
			imageHeight = localbitmap.getHeight();
		}
		// FaceDetector requires the bitmap to match the width and height given to its constructor,
		// so a new detector is sized to each photo; myFace holds up to numberOfFace results.
		myFace = new FaceDetector.Face[numberOfFace];
		myFaceDetect = new FaceDetector(imageWidth, imageHeight, numberOfFace);
		numberOfFaceDetected = myFaceDetect.findFaces(localbitmap, myFace);
		if (numberOfFaceDetected == 0) {
			initGifFrame(bodybitmaps, facebitmaps, localbitmap);
		} else {
			Message msg = new Message();
			msg.obj = localbitmap;
			msg.what = 1;
			dialoghandler.sendMessage(msg);
		}

	}

	/**
	 * Runs on the UI thread: dismisses the decode progress dialog, then asks whether to use the
	 * detected face.
	 */
	private Handler dialoghandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			Bitmap bitmap = (Bitmap) msg.obj;
			checkBitmapDialog(bitmap);
			super.handleMessage(msg);
		};
	};

	/**
	 * Yes shows a new progress dialog and crops to the first face; No uses the whole photo. Both
	 * build the frames inside the click handler, so on the UI thread.
	 */
	private void checkBitmapDialog(final Bitmap bitmap) {
		AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
		normalDialog.setTitle("人脸识别提示");
		normalDialog.setMessage("识别到人脸，请问是否用人脸替换原图？");
		normalDialog.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SoundControl.init(MadeEmojeActivity.this).play();
				showemojeDialog();
				updataDialog(10);
				renlianshibei(bitmap);
			}
		});
		normalDialog.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SoundControl.init(MadeEmojeActivity.this).play();
				initGifFrame(bodybitmaps, facebitmaps, bitmap);
			}
		});
		normalDialog.show();
	}

	private void renlianshibei(Bitmap bitmap) {
		// Reads myFace and numberOfFaceDetected from the last fromartFace call.
		for (int i = 0; i < numberOfFaceDetected; i++) {
			FaceDetector.Face face = myFace[i];
			PointF myMidPoint = new PointF();
			face.getMidPoint(myMidPoint);
			myEyesDistance = face.eyesDistance();
			if (i == 0) {
				// Crops a square with side 2 × eye distance. It is centred horizontally on the eye
				// midpoint and starts half an eye distance above it. Example: midpoint (200, 150)
				// and distance 40 give a box at (160, 130), 80x80. Only the first face is used. A
				// box that runs past the photo edge is cut at the edge.
				int left = Math.max(0, (int) (myMidPoint.x - myEyesDistance)), top = Math.max(0, (int) (myMidPoint.y - myEyesDistance / 2));
				Bitmap mBitmap = Bitmap.createBitmap(bitmap, left, top, Math.min((int) (myEyesDistance * 2), bitmap.getWidth() - left), Math.min((int) (myEyesDistance * 2), bitmap.getHeight() - top));
				initGifFrame(bodybitmaps, facebitmaps, mBitmap);
			}

		}
	}

	/**
	 * Most faces FaceDetector looks for, and the length of myFace.
	 */
	private int numberOfFace = 5;

	/**
	 * Shows the progress dialog, then decodes on a worker thread. RGB_565 is requested because
	 * FaceDetector.findFaces only accepts bitmaps in that format.
	 */
	private void mReadImage(final String path) {
		showemojeDialog();
		final BitmapFactory.Options BitmapFactoryOptionsbfo = new BitmapFactory.Options();
		BitmapFactoryOptionsbfo.inPreferredConfig = Bitmap.Config.RGB_565;
		new Thread() {
			@Override
			public void run() {
				mBitmap = BitmapFactory.decodeFile(path, BitmapFactoryOptionsbfo);
				fromartFace(mBitmap);

			}

		}.start();
	}

	/**
	 * Asks for storage, network, phone, location, internet and camera permissions together on
	 * Android 6.0 and later with request code 11; both callbacks below do nothing, so the screen
	 * carries on whatever the answer.
	 */
	private void initPermissionData() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			EasyPermission.with(this).addRequestCode(11).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.CAMERA).request();
		}
	}

	@Override
	public void onPermissionGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onPermissionDenied(int requestCode, List<String> perms) {

	}

	/**
	 * Runs on the UI thread. what 1 means gifbitmaps is ready and the encoding starts on a new
	 * thread; what 2 is the failure path from initGifFrame or the encoder, closing the progress
	 * dialog and showing the failure toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updataDialog(10);
				new Thread() {

					public void run() {
						try {
							int temptime = 1;
							// With two or more frames, GIF mode encodes a GIF with frame time 1
							// and sends its path to gifhandler; MP4 mode writes each frame as a
							// file under cachebitmap, named by its index so earlier runs are
							// overwritten, and hands over with what 3. Fewer than two frames are
							// always encoded as a GIF, whatever the mode.
							if (gifbitmaps.size() > 1) {
								if (madeflag == MADEGIF) {
									String path = GifMakeUtil.createGif("test" + System.currentTimeMillis(), gifbitmaps, temptime);
									Message msg = new Message();
									msg.what = 1;
									msg.obj = path;
									gifhandler.sendMessage(msg);
								} else {
									Log.i("aa", "===========");
									cacheFilePaths.clear();
									for (int index = 0; index < gifbitmaps.size(); index++) {
										updataDialog(2);
										String cachepath = Constants.SDCARDPATH + "/" + "NPCPanda" + "/cachebitmap/" + index;
										Log.i("aa", "===========" + cachepath);
										cacheFilePaths.add(cachepath);
										HandleFile.getinstance().SaveHostSreecn(gifbitmaps.get(index), cachepath);
									}
									updataDialog(10);
									// Time factor from the frame count: 9 or more frames give 12,
									// 5 to 8 give 8, up to 4 give 4. Example: 6 frames give 8, and
									// with music whose time_size is 3 the path list is padded to 3
									// × 8 = 24 entries, the six frames repeated four times.
									if (gifbitmaps.size() > 8) {
										temptime = 12;
									} else if (gifbitmaps.size() > 4) {
										temptime = 8;
									} else {
										temptime = 4;
									}
									updataDialog(10);
									if (mp4BgMusicBean != null) {
										Log.i("aa", "====no_null==mp4BgMusicBean=====");
										cacheFilePaths = macthAudioFilepahtSize(cacheFilePaths, Integer.parseInt(mp4BgMusicBean.time_size) * temptime);//匹配音频时间和图片动画播放的时间
										updataDialog(10);
									}
									mTemptime = temptime;
									gifhandler.sendEmptyMessage(3);
								}
							} else {
								String path = GifMakeUtil.createGif("test" + System.currentTimeMillis(), gifbitmaps, temptime);
								Message msg = new Message();
								msg.what = 1;
								msg.obj = path;
								gifhandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2);
						}

						super.run();
					};

				}.start();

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
	 * Frame file paths for the recorder in play order; cleared and refilled on each MP4 run and
	 * possibly padded to the music length.
	 */
	private LinkedList<String> cacheFilePaths = new LinkedList<String>();
	/**
	 * Runs on the UI thread. what 3 records the MP4 from cacheFilePaths; any other what carries a
	 * GIF path, opens GifshowActivity and asks the media scanner to index the file.
	 */
	private Handler gifhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				// The recording goes first to a cache file; the music merge writes a second file
				// beside it.
				String rfile = Constants.SDCARDPATH + "/NPCPanda/output/cache" + System.currentTimeMillis() + ".mp4";
				Log.i("aa", "========rfile===" + mp4BgMusicBean);
				mp4file = new File(rfile);
				if (mp4file.exists()) {
					mp4file.delete();
				}
				updataDialog(10);//更新进度条
				updataDialog(10);
				updataDialog(10);
				Log.i("aa", mp4file.getAbsolutePath() + "===========" + Double.valueOf(mTemptime) + "======" + cacheFilePaths.size());
				/**
				 * Start record 开始录制
				 */
				VideoCapture.start(mp4file, mTemptime, cacheFilePaths);
				Log.i("aa", "========mp4file===" + mp4file.getAbsolutePath());
				/**
				 * [录制完成] 回调 方法 回调成功之后，将文件定位到视频合成的方法里面，然后返回 合成好的视频的文件路径
				 */
				VideoCapture.setFinishListener(new OnFinishListener() {

					@Override
					public void OnFinish() {
						Log.i("aa", "========0k===");
						// With music, the audio is read from output_audio under the file name
						// taken from the music URL, so that file must already be on the device for
						// the merge to produce sound.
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
								VideoClip.videoMerge(new String[] { mp4file.getAbsolutePath(), audiopath }, outrfilepath);
								getMp4filepath = outrfilepath;
							} catch (IOException e) {
								e.printStackTrace();
								mp4file.renameTo(outfile); // the video is kept, without the music
							}

							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outfile)));
							// The intermediate file is removed only after the merge. The merged
							// file (or, when the merge failed, the video without music) is what the
							// viewer opens.
							mp4file.delete();
							if (dialog != null) {
								dialog.dismiss();
							}
							Intent intent = new Intent();
							intent.setClass(MadeEmojeActivity.this, VideoViewActivity.class);
							intent.putExtra("name", outfile.getPath());
							startActivity(intent);
						} else {
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mp4file)));
							if (dialog != null) {
								dialog.dismiss();
							}
							startActivity(new Intent(MadeEmojeActivity.this, VideoViewActivity.class).putExtra("name", mp4file.getPath()));
						}

					}
				});
				// The second listener, of the other listener type, calls updataDialog(2) each time
				// the recorder invokes it.
				VideoCapture.setFinishListener(new OnOpenCvCoreOneTimeLinstenr() {

					@Override
					public void onOpenCvCoreOneTimeLinstenr() {
						updataDialog(2);
					}
				});
				// The frames are already on disk, and the recorder was given only their paths, so
				// the bitmaps are recycled here and the list emptied.
				for (Bitmap src : gifbitmaps) {
					src.recycle();
				}
				gifbitmaps.clear();
				break;

			default:
				if (dialog != null) {
					dialog.dismiss();

				}
				String imagepath = msg.obj.toString();
				Intent intent = new Intent();
				intent.setClass(MadeEmojeActivity.this, GifshowActivity.class);
				intent.putExtra("intentkey_value", imagepath);
				startActivity(intent);
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imagepath)));
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Null-safe, so any stage may report progress whether or not a dialog was made.
	 */
	private void updataDialog(int progerss) {
		if (dialog != null) {
			dialog.setProgess(progerss);
		}
	}

	/**
	 * Pads the list in place by repeating its own entries in order until it holds time entries.
	 * Example: [p0, p1, p2] with time 8 becomes p0 p1 p2 p0 p1 p2 p0 p1. A list already at or over
	 * time is returned unchanged and never truncated. The list must not be empty, or the modulo
	 * throws.
	 */
	private LinkedList<String> macthAudioFilepahtSize(LinkedList<String> chacheFilepaths, int time) {
		List<String> all = new ArrayList<String>();
		// Builds a pool by concatenating copies of the list until it holds more than time entries,
		// at most 100 copies.
		for (int i = 0; i < 100; i++) {
			if (all.size() > time) {
				break;
			} else {
				all.addAll(chacheFilepaths);
			}
		}

		for (int m = 0; m < time; m++) {
			if (chacheFilepaths.size() < time) {
				chacheFilepaths.add(all.get(m % all.size()));
			} else {
				break;
			}
		}
		all.clear();
		return chacheFilepaths;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		try {
			for (Bitmap bitmap : bodybitmaps) {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			bodybitmaps.clear();
			for (Bitmap bitmap : facebitmaps) {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			facebitmaps.clear();
			for (Bitmap src : gifbitmaps) {
				src.recycle();
			}
			gifbitmaps.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG to NPCPanda/<millis>.jpg, then sends the path to
	 * jHandler with flag as what; the message is sent even when writing failed. Called on a worker
	 * thread; only the Handler message reaches the UI thread.
	 */
	public void saveImageToGallery(Bitmap bmp, int flag) {
		// 生成路径
		File appDir = new File(Environment.getExternalStorageDirectory(), "NPCPanda");
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		// 保存图片
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Message msg = new Message();
		msg.what = flag;
		msg.obj = file.getAbsolutePath();
		jHandler.sendMessage(msg);
	}

	/**
	 * Finished frames in order, filled by initGifFrame and read by handler's encoder thread;
	 * recycled after MP4 frame export or in onDestroy.
	 */
	private LinkedList<Bitmap> gifbitmaps = new LinkedList<Bitmap>();

	/**
	 * Builds one frame per frame id: the photo is scaled to the face frame's size, passed through
	 * BlockFilter.changeToBlock when the flag_face preference is on, masked by the face frame and
	 * drawn behind the body frame at that frame's point. points is a dash-separated list of x,y
	 * pairs: "120,80-130,82" puts frame 1's face centre at (120, 80) and frame 2's at (130, 82).
	 * Any exception, such as a null frame from a failed download or a bad point, sends what 2 to
	 * handler; success sends what 1.
	 */
	private void initGifFrame(List<Bitmap> mbitmapbody, List<Bitmap> mfaceBitmap, Bitmap loacalbitmap) {
		gifbitmaps.clear();
		try {
			String[] points = Jcbean.points.split("-");
			updataDialog(10);
			for (int i = Integer.parseInt(Jcbean.start_id); i <= Integer.parseInt(Jcbean.end_id); i++) {
				Log.i("aa", (i - 1) + "=i-1=");
				updataDialog(1);
				Bitmap body = mbitmapbody.get(i - 1);
				Bitmap face = mfaceBitmap.get(i - 1);
				if (mloacalbitmap != null) {
					mloacalbitmap.recycle();
					mloacalbitmap = null;
				}
				// Stretching the photo to exactly the face frame's size means createImage's
				// scaling leaves it at that size, so the mask covers it one to one.
				mloacalbitmap = resizeImage(loacalbitmap, face.getWidth(), face.getHeight());
				String[] xy;
				if (points.length == 1) {
					xy = points[0].split(",");//只有一个表情目录时需要重头
				} else {
					xy = points[i - 1].split(",");
				}
				Thread.sleep(5L);
				boolean issumiaoface = Sharedpreference.getinitstance(this).getBooleanf("flag_face");
				if (issumiaoface) {
					mloacalbitmap = BlockFilter.changeToBlock(mloacalbitmap);
				}
				mloacalbitmap = createImage(face, mloacalbitmap);
				nBitmap = mergeBitmap(body, mloacalbitmap, Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
				gifbitmaps.add(nBitmap);
			}
			updataDialog(10);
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
	 * Draws a body-sized RGB_565 frame: background fill, then the face centred on (x, y), then the
	 * body on top, so the body's transparent parts show the face behind it. Example: an 80x80 face
	 * at point (120, 80) gets its top-left at (80, 40). The point (0, 0) means no face in that
	 * frame and pushes it far below the bitmap; the second drawColor covers the white fill with
	 * weixi_bg.
	 */
	private Bitmap mergeBitmap(Bitmap bodyBitmap, Bitmap faceBtimap, int x, int y) {
		Bitmap bitmap = Bitmap.createBitmap(bodyBitmap.getWidth(), bodyBitmap.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		if (x == 0 && y == 0) {
			y = 999999;//移出屏幕
		}
		canvas.drawColor(ContextCompat.getColor(this, R.color.white));
		int x1 = x - faceBtimap.getWidth() / 2;
		int y1 = y - faceBtimap.getHeight() / 2;
		Paint p = new Paint();
		p.setColor(Color.RED);
		p.setTextSize(13);
		int color = ContextCompat.getColor(this, R.color.weixi_bg);
		canvas.drawColor(color);
		canvas.drawBitmap(faceBtimap, x1, y1, null);
		canvas.drawBitmap(bodyBitmap, new Matrix(), null);
		return bitmap;

	}

	/**
	 * Same exact, aspect-ignoring scaling as zoomImage, with int target sizes.
	 */
	public Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = ((float) w) / width;
		float scaleHeight = ((float) h) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return resizedBitmap;
	}

	/**
	 * Masks the photo with the face frame: the frame is drawn first, then the photo with SRC_IN,
	 * so photo pixels survive only where the frame is opaque and the rest stays transparent in the
	 * ARGB_8888 result. The output has the frame's size, and the photo is first scaled to cover
	 * that size.
	 */
	private Bitmap createImage(Bitmap mBackgroundBmp, Bitmap mBitmap) {
		Bitmap centerCropBitmap = getCenterCropBitmap(mBackgroundBmp, mBackgroundBmp.getWidth(), mBackgroundBmp.getHeight());
		Bitmap centerCropBitmap1 = getCenterCropBitmap(mBitmap, centerCropBitmap.getWidth(), centerCropBitmap.getHeight());
		int bmpWidth = centerCropBitmap.getWidth();
		int bmpHeight = centerCropBitmap.getHeight();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap finalBmp = Bitmap.createBitmap(centerCropBitmap.getWidth(), centerCropBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(finalBmp);
		canvas.drawBitmap(centerCropBitmap, 0, 0, paint);
		// keep the picture only where the face mask is drawn
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(centerCropBitmap1, (centerCropBitmap.getWidth() - bmpWidth) / 2, (centerCropBitmap.getHeight() - bmpHeight) / 2, paint);
		return finalBmp;
	}

	/**
	 * Scales src keeping its aspect ratio so it covers the rectangle, without cropping: the
	 * relatively shorter side is fitted and the other grows. Example: 100x200 into 80x80 gives
	 * 80x160; 200x100 into 80x80 gives 160x80.
	 */
	private Bitmap getCenterCropBitmap(Bitmap src, float rectWidth, float rectHeight) {
		float srcRatio = ((float) src.getWidth()) / src.getHeight();
		float rectRadio = rectWidth / rectHeight;
		if (srcRatio < rectRadio) {
			return Bitmap.createScaledBitmap(src, (int) rectWidth, (int) (rectWidth / src.getWidth() * src.getHeight()), false);
		} else {
			return Bitmap.createScaledBitmap(src, (int) (rectHeight / src.getHeight() * src.getWidth()), (int) rectHeight, false);
		}
	}

	private void showadview() {
		NativeAD nAD = new NativeAD(this, "YOUR_APP_ID", "YOUR_POS_ID", this);
		nAD.loadAD(1);
	}

	@Override
	public void onADLoaded(List<NativeADDataRef> adList) {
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
	public void onADError(NativeADDataRef item, AdError adError) {
	}

	/**
	 * Turns the bat_4 button into the ad: shows it, loads the ad icon and then the ad image into
	 * it, reports the exposure and swaps its click listener. The ad click is reported only while
	 * AdViewControl has no flag stored for this position, and the flag is then set.
	 */
	public void showAD() {
		if (adItem != null) {
			findViewById(R.id.bat_4).setVisibility(View.VISIBLE);
			FinalBitmap.create(this).display(findViewById(R.id.bat_4), adItem.getIconUrl());
			FinalBitmap.create(this).display(findViewById(R.id.bat_4), adItem.getImgUrl());
			adItem.onExposured(findViewById(R.id.bat_4));
			findViewById(R.id.bat_4).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!AdViewControl.getAdviewflag(MadeEmojeActivity.this, "YOUR_POS_ID")) {
						adItem.onClicked(v);
						AdViewControl.setAdviewflag(MadeEmojeActivity.this, "YOUR_POS_ID");
					}
					MadeEmojeActivity.this.onClick(v); // the button still takes the snapshot

				}
			});
		}

	}

	/**
	 * Grey value from 3/10 red, 6/10 green and 1/10 blue, with pixels stored row by row at row ×
	 * width + column. Example: (100, 200, 50) gives (300 + 1200 + 50) / 10 = 155.
	 */
	int[] getGray(int[] pixels, int width, int height) {
		int g, gray[];
		gray = new int[width * height];
		// 灰度化位图
		for (int i = 0; i < width - 1; i++) {
			for (int j = 0; j < height - 1; j++) {
				int index = j * width + i;
				// 图像的灰度化方法
				g = 3 * ((pixels[index] & 0xff0000) >> 16) + 6 * ((pixels[index] & 0xff00) >> 8) + ((pixels[index] & 0x0000ff) >> 0);
				gray[index] = g / 10;
			}
		}
		return gray;
	}

	/**
	 * Inverts each grey value, so 155 becomes 100.
	 */
	public int[] getInverse(int[] gray) {
		int[] inverse = new int[gray.length];
		int size = gray.length;
		for (int i = 0; i < size; i++) {
			inverse[i] = 255 - gray[i];
		}
		return inverse;
	}

	/**
	 * 3x3 blur with weights 1 2 1 / 2 4 2 / 1 2 1, which sum to 16, so an even area of 100 stays
	 * 100. Border pixels lack a full neighbourhood and are set to 0.
	 */
	public int[] guassBlur(int[] inverse, int width, int height) {
		int a, b, c, d, e, f, g, h, i;
		int[] guassBlur = new int[inverse.length];
		for (int m = 0; m < width; m++) {
			for (int n = 0; n < height; n++) {
				int temp = n * width + m;
				if (m == 0 || m == width - 1 || n == 0 || n == height - 1) {
					guassBlur[temp] = 0x000000;
					continue;
				}
				a = inverse[(n - 1) * width + (m - 1)];
				b = inverse[(n - 1) * width + m];
				c = inverse[(n - 1) * width + (m + 1)];
				d = inverse[n * width + (m - 1)];
				e = inverse[n * width + m];
				f = inverse[n * width + (m + 1)];
				g = inverse[(n + 1) * width + (m - 1)];
				h = inverse[(n + 1) * width + m];
				i = inverse[(n + 1) * width + (m + 1)];
				int sum = a + 2 * b + c + 2 * d + 4 * e + 2 * f + g + 2 * h + i;
				sum = sum / 16;
				guassBlur[temp] = sum;
			}
		}

		return guassBlur;

	}

	/**
	 * Colour-dodge blend of grey a with blurred inverse b, darkened by (temp / 255) squared and
	 * capped at 255. b stays within 0 to 255, so 256 - b is never zero. Example: a = 100 and b =
	 * 155 give temp = 100 + 15500 / 101 = 253 and output 253 × 0.984, about 249.
	 */
	public int[] deceasecolorCompound(int[] guassBlur, int[] gray, int width, int height) {
		int[] output = new int[guassBlur.length];
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				int index = j * width + i;
				int b = guassBlur[index];
				int a = gray[index];
				int temp = a + (a * b) / (256 - b);
				float ex = temp * temp * 1f / 255 / 255;
				a = (int) (temp * ex);
				a = Math.min(a, 255);
				output[index] = a;
			}

		}
		return output;
	}

	/**
	 * Rebuilds ARGB pixels from each source pixel's alpha and the computed grey in all three
	 * colour channels, overwriting output in place.
	 */
	public Bitmap create(int[] pixels, int[] output, int width, int height) {
		int gray;
		int size = pixels.length;
		for (int i = 0; i < size; i++) {
			gray = output[i];
			output[i] = ((pixels[i] & 0xff000000) | (gray << 16) | (gray << 8) | (gray << 0));
		}
		// 新建图片
		return Bitmap.createBitmap(output, width, height, Bitmap.Config.ARGB_8888);

	}

	/**
	 * Sketch-style pipeline over the bitmap's pixel array: grey, invert, blur, dodge blend, then a
	 * new ARGB_8888 bitmap from the result.
	 */
	public Bitmap createPencli(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		int[] gray = getGray(pixels, width, height);
		int[] inverse = getInverse(gray);
		int[] guassBlur = guassBlur(inverse, width, height);
		int[] output = deceasecolorCompound(guassBlur, gray, width, height);
		return create(pixels, output, width, height);
	}

	/**
	 * Creates a fresh progress dialog as wide as the screen and stores it in dialog, so later
	 * updataDialog calls reach this one.
	 */
	private void showemojeDialog() {
		dialog = new ProDialogUtil(this, R.style.Theme_AppCompat_Light_Dialog);
		dialog.show();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();//设置宽度
		dialog.getWindow().setAttributes(lp);
	}
}
