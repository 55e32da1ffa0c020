/*
 * Lists every image path from MediaStore, newest first, as a grid and lets the user choose some of
 * them. When showCamera is set, position 0 is a camera tile and every image position is shifted by
 * one. Taps go through pick(), which keeps the selected list within count and calls refresh() to
 * redraw highlights and the done button's counter. The done button returns selected in
 * EXTRA_RESULT. A photo taken from the camera tile is inserted at the front of the list and picked
 * like a tapped image.
 */
package com.pridatra.npc.mushroom.ui.multi_image_selector;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pridatra.npc.mushroom.R;
import com.solmelix.uitl.Constants;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片选择页：手机里的图片按时间倒序排成网格，showCamera 时第一格拍照
 */
public class MultiImageSelectorActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Request code that matches the camera intent to its result in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 100;
    private ArrayList<String> images = new ArrayList<>();
    /**
     * Chosen paths in the order they were tapped; this list is what the done button returns.
     */
    private ArrayList<String> selected = new ArrayList<>();
    private boolean showCamera;
    /**
     * Most images that may be chosen: 2 in MODE_TWO, otherwise EXTRA_SELECT_COUNT with a default
     * of 9.
     */
    private int count;
    private int mode;
    /**
     * Tile height in pixels, a third of the screen width; it also sets how wide the selection
     * frame is.
     */
    private int size;
    /**
     * File the camera app was asked to write to; onActivityResult reads it back.
     */
    private File cameraFile;
    private Button done;
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // One extra cell for the camera tile when shown, so 20 images with the camera give 21
            // cells.
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = convertView == null ? new ImageView(MultiImageSelectorActivity.this) : (ImageView) convertView;
            iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (showCamera && position == 0) {
                // A reused view may still have a Glide load pending, which would later replace the
                // camera icon, so it is cancelled first.
                Glide.clear(iv);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                iv.setImageResource(android.R.drawable.ic_menu_camera);
                // A reused view may carry the padding of a checked tile, so the padding is reset
                // here.
                iv.setPadding(0, 0, 0, 0);
                iv.setBackgroundColor(ContextCompat.getColor(MultiImageSelectorActivity.this, R.color.colorgray));
                return iv;
            }
            // Skips the camera cell, so with the camera shown, position 5 shows images[4].
            String path = images.get(position - (showCamera ? 1 : 0));
            boolean checked = selected.contains(path);
            // A checked tile is inset so the accent background shows as a frame; with a 1080 px
            // wide screen, size is 360 and the frame is 30 px.
            int pad = checked ? size / 12 : 0;
            iv.setPadding(pad, pad, pad, pad);
            iv.setBackgroundColor(checked ? ContextCompat.getColor(MultiImageSelectorActivity.this, R.color.colorAccent) : Color.TRANSPARENT);
            Glide.with(MultiImageSelectorActivity.this).load(new File(path)).centerCrop().into(iv);
            return iv;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        // Defaults are camera shown and MODE_MULTI.
        showCamera = getIntent().getBooleanExtra(MultiImageSelector.EXTRA_SHOW_CAMERA, true);
        mode = getIntent().getIntExtra(MultiImageSelector.EXTRA_SELECT_MODE, MultiImageSelector.MODE_MULTI);
        count = mode == MultiImageSelector.MODE_TWO ? 2 : getIntent().getIntExtra(MultiImageSelector.EXTRA_SELECT_COUNT, 9);
        size = getResources().getDisplayMetrics().widthPixels / 3;
        // Only the DATA column is asked for, so getString(0) is the file path; sorting by
        // DATE_ADDED descending puts the newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves images empty, so only the camera tile (if shown) appears.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
        GridView grid = findViewById(R.id.gridview);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        done = findViewById(R.id.save);
        done.setOnClickListener(this);
        // Must run after done is assigned, since refresh() writes the counter text into the
        // button.
        refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (showCamera && position == 0) {
            // The name comes from the current time in milliseconds; mkdirs makes sure the folder
            // exists before the camera app writes there.
            cameraFile = new File(Constants.DIR_PATH, System.currentTimeMillis() + ".jpg");
            cameraFile.getParentFile().mkdirs();
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_CAMERA);
        } else {
            pick(images.get(position - (showCamera ? 1 : 0)));
        }
    }

    private void pick(String path) {
        // In single mode a tap adds the path and submits at once, so the activity finishes on the
        // first pick.
        if (mode == MultiImageSelector.MODE_SINGLE) {
            selected.add(path);
            onClick(done);
        } else if (!selected.remove(path)) {
            if (selected.size() < count) {
                selected.add(path);
            } else {
                // The list is full, so the tap is refused and a message shows the limit.
                Toast.makeText(this, getString(R.string.picker_max, count), Toast.LENGTH_SHORT).show();
            }
        }
        refresh();
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        done.setText(getString(R.string.picker_done, selected.size(), count));
    }

    @Override
    public void onClick(View v) {
        // MODE_TWO needs exactly count (2) images, other modes at least one; for example, MODE_TWO
        // with one chosen shows picker_need with 2 and stays open.
        int need = mode == MultiImageSelector.MODE_TWO ? count : 1;
        if (selected.size() < need) {
            Toast.makeText(this, getString(R.string.picker_need, need), Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, selected));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on this request, a successful capture, and a capture file that is really on
        // disk.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            // Asks the media scanner to add the new photo, so later MediaStore queries include it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraFile)));
            // Index 0 keeps the newest-first order, so the photo appears right after the camera
            // tile.
            images.add(0, cameraFile.getPath());
            pick(cameraFile.getPath());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
