/*
 * Shows one drawable in a dialog that scales it up from nothing to full size around its center,
 * back down again, and then dismisses itself.
 */
package com.pridatra.npc.mushroom.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Shows an icon that grows to its size and shrinks away once, then closes itself.
 */
public class ImageDialog extends Dialog {
    private ImageView mImageView;

    public ImageDialog(Context context, int theme) {
        super(context, theme);
        mImageView = new ImageView(context);
        setContentView(mImageView);
    }

    /**
     * Does not call show, so the dialog must already be showing for the animation to be seen.
     */
    public void startAnim(int res) {
        mImageView.setImageResource(res);
        ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(800);
        // One repeat in REVERSE mode plays the animation forward and then backward, 800 ms each
        // way, so the dialog closes after about 1600 ms.
        anim.setRepeatCount(1);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mImageView.startAnimation(anim);
    }
}
