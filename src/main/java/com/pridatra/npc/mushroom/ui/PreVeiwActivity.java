/*
 * Shows the image at the file path under INTENTKEY_VALUE, decoded by BitmapUtil.getImage, in a
 * single image view with no other controls.
 */
package com.pridatra.npc.mushroom.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.pridatra.npc.mushroom.R;
import com.pridatra.npc.mushroom.util.BitmapUtil;
import com.solmelix.uitl.Constants;

/**
 * 预览 intentkey_value 里的图片
 */
public class PreVeiwActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares its layout with the GIF player, which holds the imageView looked up below.
        setContentView(R.layout.activity_show_image);
        ((ImageView) findViewById(R.id.imageView)).setImageBitmap(BitmapUtil.getImage(getIntent().getStringExtra(Constants.INTENTKEY_VALUE)));
    }
}
