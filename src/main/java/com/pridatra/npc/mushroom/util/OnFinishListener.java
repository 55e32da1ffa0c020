package com.pridatra.npc.mushroom.util;

/**
 * Told on the main thread once VideoCapture has written the whole video.
 */
public interface OnFinishListener {
    void OnFinish();
}
