package com.pridatra.npc.mushroom.ui;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays a music file in the background. Started with the file's path under "url" and 0 under
 * "MSG", which plays it; a new start replaces the track playing.
 */
public class PlayerService extends Service {
	private MediaPlayer mediaPlayer;

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent.getIntExtra("MSG", -1) == 0) {
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(intent.getStringExtra("url"));
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Not restarted with a null intent after the process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mediaPlayer.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
