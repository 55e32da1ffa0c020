package com.pridatra.npc.mushroom.util;

/**
 * Told on the main thread each time VideoCapture has encoded one frame.
 */
public interface OnOpenCvCoreOneTimeLinstenr {
    void onOpenCvCoreOneTimeLinstenr();
}
