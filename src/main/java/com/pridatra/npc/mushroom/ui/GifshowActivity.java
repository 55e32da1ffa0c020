/*
 * Plays a GIF from the local file path given under INTENTKEY_VALUE in a single image view.
 */
package com.pridatra.npc.mushroom.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pridatra.npc.mushroom.R;
import com.solmelix.uitl.Constants;

import java.io.File;

/**
 * 播放 intentkey_value 里做好的 gif
 */
public class GifshowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        // asGif makes Glide decode the file as an animated GIF, so it plays instead of showing a
        // single frame.
        Glide.with(this).load(new File(getIntent().getStringExtra(Constants.INTENTKEY_VALUE))).asGif()
                .into((ImageView) findViewById(R.id.imageView));
    }
}
