/*
 * Transparent overlay laid over an activity's content that turns a view into flying, fading dots.
 * explode() samples the view's pixels into particles and starts a one-second animator; the
 * animator and its particles sit in a shared map that onDraw walks each frame, placing every dot
 * by the animator's progress. When an animator ends, its entry is removed, so several bursts can
 * overlap and each clears itself.
 */
package com.solmelix.uitl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 盖在窗口上的透明层: explode(view)把view的像素拆成粒子向四周飞散并淡出
 */
public class ExplosionField extends View {

	/**
	 * Start position in overlay pixels, velocity in pixels per whole animation, radius and sampled
	 * colour.
	 */
	private static class Particle {
		float x, y, vx, vy, radius;
		int color;
	}

	/**
	 * Each running animator maps to its own particles; onDraw reads the animator's current value
	 * to place them.
	 */
	private final Map<ValueAnimator, List<Particle>> explosions = new HashMap<ValueAnimator, List<Particle>>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Random random = new Random();

	public ExplosionField(Context context) {
		super(context);
	}

	/**
	 * Added at full size over the content view, so its origin matches the content area's origin.
	 */
	public static ExplosionField attach2Window(Activity activity) {
		ExplosionField field = new ExplosionField(activity);
		((ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT)).addView(field,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return field;
	}

	public void explode(View view) {
		float density = getResources().getDisplayMetrics().density;
		// The view must already be laid out, since a zero width or height makes createBitmap
		// throw.
		int w = view.getWidth(), h = view.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int[] viewLoc = new int[2], fieldLoc = new int[2];
		view.getLocationOnScreen(viewLoc);
		// The difference between the two screen positions turns view pixel coordinates into
		// overlay coordinates.
		getLocationOnScreen(fieldLoc);
		// 每4dp取一个像素, 透明的不取
		int step = Math.max(1, (int) (4 * density));
		List<Particle> particles = new ArrayList<Particle>();
		for (int x = step / 2; x < w; x += step) {
			for (int y = step / 2; y < h; y += step) {
				int color = bitmap.getPixel(x, y);
				if (Color.alpha(color) == 0) {
					continue;
				}
				Particle p = new Particle();
				p.x = viewLoc[0] - fieldLoc[0] + x;
				p.y = viewLoc[1] - fieldLoc[1] + y;
				// Horizontal drift spreads evenly over ±200 dp across the animation.
				p.vx = (random.nextFloat() - 0.5f) * 400 * density;
				// Vertical drift runs from 300 dp up to 100 dp down, so most dots fly upward
				// first.
				p.vy = (random.nextFloat() - 0.75f) * 400 * density;
				// Radius lies between half a step and a full step.
				p.radius = step / 2f + random.nextFloat() * step / 2f;
				p.color = color;
				particles.add(p);
			}
		}
		// The snapshot is needed only for sampling.
		bitmap.recycle();
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Dropping the entry stops drawing these dots; the invalidate clears the last
				// frame.
				explosions.remove(animation);
				invalidate();
			}
		});
		// Registered before start so the first update already finds its particles.
		explosions.put(animator, particles);
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The t² gravity term pulls every dot a further 400 dp down by the end, bending the upward
		// throws back.
		float gravity = 400 * getResources().getDisplayMetrics().density;
		for (Map.Entry<ValueAnimator, List<Particle>> entry : explosions.entrySet()) {
			float t = (Float) entry.getKey().getAnimatedValue();
			for (Particle p : entry.getValue()) {
				paint.setColor(p.color);
				// Opacity falls linearly from the pixel's own alpha to zero.
				paint.setAlpha((int) (Color.alpha(p.color) * (1 - t)));
				// Dots shrink to half their radius by the end.
				canvas.drawCircle(p.x + p.vx * t, p.y + p.vy * t + gravity * t * t, p.radius * (1 - t / 2), paint);
			}
		}
	}
}
