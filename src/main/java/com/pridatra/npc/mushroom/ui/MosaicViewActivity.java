/*
 * Loads the image at the path under INTENTKEY_VALUE and applies a block mosaic on each press of
 * bat_1. On save it passes the current bitmap to TxtActivity.finishWithImage.
 */
package com.pridatra.npc.mushroom.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.util.BitmapUtil;
import com.pridatra.npc.mushroom.util.BlockFilter;
import com.solmelix.uitl.Constants;

/**
 * 给 intentkey_value 里的图片打马赛克，保存后以 RESULT_OK 把新文件放在 intentkey_mark 里返回
 */
public class MosaicViewActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imageView;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mosaic);
        imageView = findViewById(R.id.imageView);
        bitmap = BitmapUtil.getImage(getIntent().getStringExtra(Constants.INTENTKEY_VALUE));
        imageView.setImageBitmap(bitmap);
        findViewById(R.id.bat_1).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bat_1) {
            // Each press filters the previous result, so repeated presses build on one another
            // instead of starting again from the loaded image.
            bitmap = BlockFilter.changeToBlock(bitmap);
            imageView.setImageBitmap(bitmap);
        } else {
            // Saves whichever bitmap is current, which is the unfiltered image if bat_1 was never
            // pressed.
            TxtActivity.finishWithImage(this, bitmap);
        }
    }
}
