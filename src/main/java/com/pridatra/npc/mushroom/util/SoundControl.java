/*
 * Lazily creates one shared SoundPool that holds three sound effects and plays each of them on
 * request.
 */
package com.pridatra.npc.mushroom.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.pridatra.npc.mushroom.R;

/**
 * 音效：点击、答对（joke）、答错（cry），整个应用共用一个实例
 */
public class SoundControl {
    private static SoundControl soundControl;
    /**
     * At most three sounds can play at the same time.
     */
    private SoundPool soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
    private int clickId, jokeId, cryId;

    private SoundControl(Context context) {
        // load works in the background, so a play call made before a sample has finished loading
        // makes no sound.
        clickId = soundPool.load(context, R.raw.click, 1);
        jokeId = soundPool.load(context, R.raw.joke, 1);
        cryId = soundPool.load(context, R.raw.cry, 1);
    }

    public static synchronized SoundControl init(Context context) {
        if (soundControl == null) {
            // Keeps the application context so that the singleton does not hold an activity; later
            // calls ignore the context they pass.
            soundControl = new SoundControl(context.getApplicationContext());
        }
        return soundControl;
    }

    public void play() {
        // Left and right volume 1, priority 1, no loop, normal speed.
        soundPool.play(clickId, 1, 1, 1, 0, 1);
    }

    public void playJoke() {
        soundPool.play(jokeId, 1, 1, 1, 0, 1);
    }

    public void playCry() {
        soundPool.play(cryId, 1, 1, 1, 0, 1);
    }
}
