/*
 * Plays a music track in a loop for as long as the service exists: playback starts in onCreate and
 * the player is released in onDestroy.
 */
package com.pridatra.npc.mushroom.util;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.pridatra.npc.mushroom.R;

/**
 * 背景音乐：画画页面绑定时开始循环播放，全部解绑后停止
 */
public class SoundService extends Service {
    private MediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        player = MediaPlayer.create(this, R.raw.bg_music);
        player.setLooping(true);
        player.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A plain Binder; the binding keeps the service in use, and clients have nothing to call
        // through it.
        return new Binder();
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
