package com.pridatra.npc.mushroom;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pridatra.npc.mushroom.bean.ResTypeBean;
import com.pridatra.npc.mushroom.ui.DrawTxtActivity;
import com.pridatra.npc.mushroom.ui.MosaicViewActivity;
import com.pridatra.npc.mushroom.ui.MuenActivity;
import com.pridatra.npc.mushroom.ui.SigneImageActivity;
import com.pridatra.npc.mushroom.ui.TxtActivity;
import com.pridatra.npc.mushroom.ui.multi_image_selector.MultiImageSelector;
import com.pridatra.npc.mushroom.ui.multi_image_selector.MultiImageSelectorActivity;
import com.pridatra.npc.mushroom.util.Constant;
import com.pridatra.npc.mushroom.view.MyViewpage;
import com.solmelix.uitl.Constants;
import com.solmelix.uitl.FileCache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The face sticker editor, from the menu's sticker entry; the picker it opens; the overlays' delete control. */
public class StickerEditorTest extends AppTest {

    /** The device's pictures, as the media store lists them (newest first). */
    public static class Images extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        /** A scan (the camera's output file) answers with the file's own uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String p : paths) c.addRow(new Object[]{p});
            return c;
        }
    }

    @Before
    public void deviceImages() throws Exception {
        device();
    }

    /** The device: three pictures in its media store. */
    static void device() throws Exception {
        Images.paths.clear();
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE})
            Images.paths.add(photo(color, 120, 80, new File(Constants.SDCARDPATH + "/DCIM/" + color + ".jpg")).getPath());
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
    }

    @Test
    public void editorAddsStickersPhotosMosaicTextAndDrawingThenClears() throws Exception {
        SigneImageActivity editor = openEditor();
        RelativeLayout abs = editor.findViewById(R.id.abs);
        ListView titles = editor.findViewById(R.id.listtable);
        assertEquals(3, titles.getAdapter().getCount());
        assertEquals("装饰", ((ResTypeBean) titles.getAdapter().getItem(1)).name);
        assertEquals(12, stickers(editor, 0).getAdapter().getCount());
        titles.performItemClick(null, 1, 1);
        assertEquals(1, ((MyViewpage) editor.findViewById(R.id.mPager)).getCurrentItem());

        // a sticker: shown through FinalBitmap, the tap reads it back from the memory cache
        GridView page = stickers(editor, 1);
        assertEquals(16, page.getAdapter().getCount());
        page.performItemClick(page.getChildAt(0), 0, 0);
        assertEquals(2, abs.getChildCount());

        // a camera photo with no face: the whole photo
        cameraPhoto(editor, Color.YELLOW);
        waitFor(() -> abs.getChildCount() == 3, 10000);

        // a picked photo: the picker lists the device's pictures after its camera cell, one tap returns it
        editor.findViewById(R.id.bat_2).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
        GridView grid = picker.findViewById(R.id.gridview);
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 2, 2);
        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList(Images.paths.get(1)), shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> abs.getChildCount() == 4, 10000);

        // a mosaic replaces the picture and takes the overlays into it
        editor.findViewById(R.id.bat_4).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null, 10000);
        Intent mosaic = shadowOf(editor).getNextStartedActivity();
        MosaicViewActivity mosaicScreen = Robolectric.buildActivity(MosaicViewActivity.class, mosaic).setup().get();
        mosaicScreen.findViewById(R.id.bat_1).performClick();
        mosaicScreen.findViewById(R.id.save).performClick();
        returned(editor, mosaic, mosaicScreen);
        assertEquals(1, abs.getChildCount());
        Bitmap picture = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageView)).getDrawable()).getBitmap();

        // text and a drawing on top of it come back as image files and become overlays; the files are removed
        editor.findViewById(R.id.bat_3).performClick();
        Intent txt = shadowOf(editor).getNextStartedActivity();
        TxtActivity txtScreen = Robolectric.buildActivity(TxtActivity.class, txt).setup().get();
        ((EditText) txtScreen.findViewById(R.id.txt_edit)).setText("你好");
        ((ViewGroup) txtScreen.findViewById(R.id.txt_colors)).getChildAt(1).performClick();
        txtScreen.findViewById(R.id.save).performClick();
        File txtFile = returned(editor, txt, txtScreen);
        assertEquals(2, abs.getChildCount());
        assertFalse(txtFile.exists());

        editor.findViewById(R.id.bat_5).performClick();
        Intent draw = shadowOf(editor).getNextStartedActivity();
        DrawTxtActivity drawScreen = Robolectric.buildActivity(DrawTxtActivity.class, draw).setup().get();
        View pad = ((ViewGroup) drawScreen.findViewById(R.id.draw_pad)).getChildAt(0);
        stroke(pad, 20, 20, 200, 120);
        drawScreen.findViewById(R.id.save).performClick();
        File drawFile = returned(editor, draw, drawScreen);
        assertEquals(3, abs.getChildCount());
        assertFalse(drawFile.exists());
        frame();
        screenshot(editor, "sticker_editor");
        assertFalse(picture.isRecycled());

        editor.findViewById(R.id.bat_6).performClick();
        assertEquals(1, abs.getChildCount());
    }

    /** The delete control (the corner facing the scale control) removes its overlay; a tap on the picture doesn't; after a preview a tap brings the controls back. */
    @Test
    public void overlayDeleteControlRemovesItsOverlay() throws Exception {
        SigneImageActivity editor = openEditor();
        RelativeLayout abs = editor.findViewById(R.id.abs);
        GridView page = stickers(editor, 0);
        page.performItemClick(page.getChildAt(0), 0, 0);
        page.performItemClick(page.getChildAt(1), 1, 1);
        assertEquals(3, abs.getChildCount());
        frame();
        screenshot(editor, "sticker_overlays");
        View top = abs.getChildAt(2);
        // the 128 px sticker sits in the middle of the canvas, unscaled
        float left = (abs.getWidth() - 128) / 2f, upper = (abs.getHeight() - 128) / 2f;
        tap(abs, left + 64, upper + 64);
        assertEquals(3, abs.getChildCount());
        tap(abs, left, upper);
        assertEquals(2, abs.getChildCount());
        assertEquals(-1, abs.indexOfChild(top));
        // the preview's snapshot hides the controls; a tap on the overlay brings them back
        editor.findViewById(R.id.bat_7).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null, 10000);
        frame();
        tap(abs, left, upper);
        assertEquals(2, abs.getChildCount());
        frame();
        tap(abs, left, upper);
        assertEquals(1, abs.getChildCount());
    }

    /** A face the detector finds is offered; "yes" cuts it into the face mask (an oval), the overlay. */
    @Test
    @Config(shadows = OneFace.class)
    public void faceIsCutIntoTheFaceMask() throws Exception {
        SigneImageActivity editor = cutTheOfferedFace();
        frame();
        editor.findViewById(R.id.bat_7).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null, 10000);
        Bitmap shot = BitmapFactory.decodeFile(shadowOf(editor).getNextStartedActivity().getStringExtra(Constants.INTENTKEY_VALUE));
        int cx = shot.getWidth() / 2, cy = shot.getHeight() / 2;
        float s = Math.min(1f, Math.min(shot.getWidth() / 200f, shot.getHeight() / 240f));
        assertNear(Color.CYAN, shot.getPixel(cx, cy));
        assertNear(Color.WHITE, shot.getPixel(cx - 120, cy)); // narrower than the photo
        assertNear(Color.WHITE, shot.getPixel((int) (cx - 90 * s), (int) (cy - 110 * s))); // outside the oval
    }

    /** The detector finds one face, eyes 40 px apart, in the middle of the 300x200 photo. */
    @Implements(FaceDetector.class)
    public static class OneFace {
        @Implementation
        protected int fft_detect(Bitmap bitmap) {
            return 1;
        }

        @Implementation
        protected void fft_get_face(FaceDetector.Face face, int i) {
            ReflectionHelpers.setField(face, "mMidPointX", 150f);
            ReflectionHelpers.setField(face, "mMidPointY", 90f);
            ReflectionHelpers.setField(face, "mEyesDist", 40f);
        }
    }

    /** A face at the photo's top left corner: "yes" cuts the part inside the photo into the mask. */
    @Test
    @Config(shadows = EdgeFace.class)
    public void faceAtThePhotoEdgeIsCut() throws Exception {
        cutTheOfferedFace();
    }

    /** Opens the editor, takes a cyan camera photo, answers "yes" to the face offered and waits for its overlay. */
    private SigneImageActivity cutTheOfferedFace() throws Exception {
        SigneImageActivity editor = openEditor();
        RelativeLayout abs = editor.findViewById(R.id.abs);
        cameraPhoto(editor, Color.CYAN);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> abs.getChildCount() == 2, 10000);
        return editor;
    }

    /** The detector finds one face, eyes 40 px apart, at the photo's top left corner. */
    @Implements(FaceDetector.class)
    public static class EdgeFace extends OneFace {
        @Implementation
        protected void fft_get_face(FaceDetector.Face face, int i) {
            ReflectionHelpers.setField(face, "mMidPointX", 10f);
            ReflectionHelpers.setField(face, "mMidPointY", 10f);
            ReflectionHelpers.setField(face, "mEyesDist", 40f);
        }
    }

    /** The picker keeps at most `count` pictures; modeTwo asks for exactly two. */
    @Test
    public void pickerHonoursTheCount() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MultiImageSelector.create().showCamera(false).count(2).start(host, 1);
        MultiImageSelectorActivity picker = next(host, MultiImageSelectorActivity.class);
        GridView grid = picker.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) grid.performItemClick(null, i, i);
        assertEquals(picker.getString(R.string.picker_max, 2), ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        picker.findViewById(R.id.save).performClick();
        assertEquals(Arrays.asList(Images.paths.get(1), Images.paths.get(2)),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));

        MultiImageSelector.create().showCamera(false).count(9).modeTwo().start(host, 2);
        picker = next(host, MultiImageSelectorActivity.class);
        grid = picker.findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.save).performClick();
        assertFalse(picker.isFinishing());
        assertEquals(picker.getString(R.string.picker_need, 2), ShadowToast.getTextOfLatestToast());
        for (int i = 1; i < 3; i++) grid.performItemClick(null, i, i);
        assertEquals(picker.getString(R.string.picker_max, 2), ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.save).performClick();
        assertEquals(2, shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result").size());
    }

    /** The menu's sticker entry, once the menu has cached the sticker list. */
    static SigneImageActivity openEditor() throws Exception {
        MuenActivity menu = startApp();
        waitFor(() -> FileCache.readFile(Constant.getFight_Emoje_Res) != null, 10000);
        GridView entries = menu.findViewById(R.id.gridview);
        entries.performItemClick(null, 6, 6);
        SigneImageActivity editor = next(menu, SigneImageActivity.class);
        while (shadowOf(editor).getNextStartedActivity() != null) ; // the permission request
        return editor;
    }

    /** Takes a 300x200 photo of one colour with the editor's camera button. */
    static void cameraPhoto(SigneImageActivity editor, int color) throws Exception {
        editor.findViewById(R.id.bat_1).performClick();
        Intent camera = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(color, 300, 200, new File(out.getPath()));
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** Lets a frame pass, so added views are laid out and drawn. */
    static void frame() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** A sticker page's grid, once its first pictures are in. */
    private GridView stickers(SigneImageActivity editor, int index) throws Exception {
        final Fragment page = ((FragmentStatePagerAdapter) ((MyViewpage) editor.findViewById(R.id.mPager)).getAdapter()).getItem(index);
        waitFor(() -> {
            GridView grid = page.getView() == null ? null : page.getView().findViewById(R.id.gridview);
            return grid != null && grid.getChildCount() > 1
                    && ((ImageView) grid.getChildAt(1).findViewById(R.id.imageView1)).getDrawable() != null;
        }, 10000);
        return page.getView().findViewById(R.id.gridview);
    }

    /** Hands a finished screen's result back to the editor; returns the file it named. */
    private File returned(SigneImageActivity editor, Intent request, Activity screen) {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        File file = new File(shadowOf(screen).getResultIntent().getStringExtra(Constants.INTENTKEY_MARK));
        assertTrue(file.length() > 0);
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        return file;
    }

    private static void tap(View v, float x, float y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void stroke(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 4; i++) touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    static void assertNear(int expected, int actual) {
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(actual), d < 30);
    }

    static File photo(int color, int w, int h, File f) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }
}
