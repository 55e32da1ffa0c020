/*
 * Declares one callback that passes a ContentValues record and an int.
 */
package com.pridatra.npc.mushroom.view;

import android.content.ContentValues;

public interface OnlickItemFileImage {

    public void onlickitemfileimage(ContentValues value, int masicamark);

}
