// Stand-in for the Leonids library's ParticleSystem: a one-shot burst of a drawable's particles over the activity's content.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.Random;

/**
 * Draws one burst of a decoded drawable's particles on a full-size view added over the activity's
 * content view. oneShot fixes each particle's random direction, speed, scale and rotation speed
 * from the ranges set beforehand, so the setters must come first. A linear ValueAnimator counts
 * milliseconds up to timeToLive, and each tick redraws the view, moving particles in straight
 * lines and fading them together near the end. The animator's end, cancel included, removes the
 * view.
 */
public class ParticleSystem {
    private final ViewGroup parent;
    private final int maxParticles;
    private final Bitmap bitmap;
    private final long timeToLive;
    private final float dp;
    private final Random random = new Random();
    private float minScale = 1, maxScale = 1, minSpeed, maxSpeed, minRotation, maxRotation;
    private long fadeOut;
    private Interpolator fadeInterpolator = new LinearInterpolator();
    private ValueAnimator animator;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        parent = (ViewGroup) activity.findViewById(android.R.id.content);
        this.maxParticles = maxParticles;
        bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableRes);
        this.timeToLive = timeToLive;
        dp = activity.getResources().getDisplayMetrics().density;
    }

    public void setScaleRange(float min, float max) {
        minScale = min;
        maxScale = max;
    }

    /** Speeds in dp per millisecond, each particle in a random direction. */
    public void setSpeedRange(float min, float max) {
        minSpeed = min * dp;
        maxSpeed = max * dp;
    }

    /** Degrees per second. */
    public void setRotationSpeedRange(float min, float max) {
        minRotation = min;
        maxRotation = max;
    }

    /** Particles fade out over the last millis of their life. */
    public void setFadeOut(long millis, Interpolator interpolator) {
        fadeOut = millis;
        fadeInterpolator = interpolator;
    }

    /** Emits numParticles at once from the centre of emitter. */
    public void oneShot(View emitter, int numParticles) {
        int[] e = new int[2], p = new int[2];
        emitter.getLocationInWindow(e);
        parent.getLocationInWindow(p);
        final float x0 = e[0] - p[0] + emitter.getWidth() / 2f, y0 = e[1] - p[1] + emitter.getHeight() / 2f;
        final int n = Math.min(numParticles, maxParticles);
        // per particle: x speed, y speed, scale, rotation speed
        final float[][] parts = new float[n][4];
        for (float[] q : parts) {
            double angle = random.nextDouble() * 2 * Math.PI;
            float speed = between(minSpeed, maxSpeed);
            q[0] = (float) Math.cos(angle) * speed;
            q[1] = (float) Math.sin(angle) * speed;
            q[2] = between(minScale, maxScale);
            q[3] = between(minRotation, maxRotation);
        }
        final Matrix m = new Matrix();
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        final View layer = new View(parent.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                float t = (float) animator.getAnimatedValue();
                float fadeStart = timeToLive - fadeOut;
                paint.setAlpha(t <= fadeStart ? 255
                        : (int) (255 * (1 - fadeInterpolator.getInterpolation((t - fadeStart) / fadeOut))));
                for (float[] q : parts) {
                    m.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
                    m.postScale(q[2], q[2]);
                    m.postRotate(q[3] * t / 1000);
                    m.postTranslate(x0 + q[0] * t, y0 + q[1] * t);
                    canvas.drawBitmap(bitmap, m, paint);
                }
            }
        };
        parent.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        animator = ValueAnimator.ofFloat(0, timeToLive);
        animator.setDuration(timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> layer.invalidate());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parent.removeView(layer);
            }
        });
        animator.start();
    }

    /** Stops the burst and removes its particles. */
    public void cancel() {
        if (animator != null) animator.cancel();
    }

    private float between(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }
}
