/*
 * Declares one callback method that hands a View to its implementer.
 */
package com.pridatra.npc.mushroom.view;

import android.view.View;

public interface DeleteViewOnclick {

    public abstract void deleteviewonclick(View delView);

}
