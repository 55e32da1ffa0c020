/*
 * Lets the user draw with a finger on a PaintView sized to the screen. On save it renders the view
 * into a bitmap and hands it to TxtActivity.finishWithImage, which writes the file and returns its
 * path to the caller.
 */
package com.pridatra.npc.mushroom.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.view.PaintView;

/**
 * 手指涂鸦，存成图片，文件路径以 RESULT_OK 放在 intentkey_mark 里返回
 */
public class DrawTxtActivity extends AppCompatActivity implements View.OnClickListener {
    private PaintView paintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_txt);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        paintView = new PaintView(this, dm.widthPixels, dm.heightPixels);
        ((ViewGroup) findViewById(R.id.draw_pad)).addView(paintView);
        findViewById(R.id.clear).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only clear and save have this listener, so any other id reaching this point is save.
        if (v.getId() == R.id.clear) {
            paintView.clear();
            return;
        }
        // Uses the view's laid-out size rather than the screen size it was built with, so the
        // bitmap covers exactly the view's area.
        Bitmap bitmap = Bitmap.createBitmap(paintView.getWidth(), paintView.getHeight(), Bitmap.Config.ARGB_8888);
        paintView.draw(new Canvas(bitmap));
        TxtActivity.finishWithImage(this, bitmap);
    }
}
