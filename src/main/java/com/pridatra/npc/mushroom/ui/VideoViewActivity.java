/*
 * Plays the path or URL given under the extra "name" in a VideoView that has a MediaController for
 * pause and seek.
 */
package com.pridatra.npc.mushroom.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pridatra.npc.mushroom.R;

/**
 * Plays the local path or URL under the extra "name", with playback controls.
 */
public class VideoViewActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_view_ui);
		VideoView videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra("name"));
		// VideoView accepts start before the source is prepared and begins playback once it is
		// ready.
		videoView.start();
	}
}
