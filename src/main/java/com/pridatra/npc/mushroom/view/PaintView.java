/*
 * Draws finger strokes. The stroke in progress lives in mPath and is drawn over the bitmap on each
 * frame; on ACTION_UP it is drawn into mBitmap through mCanvas, then cleared. clear() wipes both.
 */
package com.pridatra.npc.mushroom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger painting board: each finished stroke is drawn onto a bitmap of the given size.
 */
public class PaintView extends View {
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath = new Path();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mX, mY;

    public PaintView(Context context, int width, int height) {
        super(context);
        // The bitmap size is fixed by the constructor and does not depend on the view's measured
        // size.
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 6dp wide, with round joins and caps so that curves look smooth.
        mPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves through the previous point to the midpoint of the previous and current
                // points, which smooths the line; from (0,0) to (10,4), the control point is (0,0)
                // and the end is (5,2).
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                // Finishes at the exact point where the finger lifted, before the stroke is drawn
                // into the bitmap.
                mPath.lineTo(x, y);
                mCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                break;
        }
        // Saved after every event, including DOWN, so the first MOVE curves from the point where
        // the touch began.
        mX = x;
        mY = y;
        invalidate();
        return true;
    }

    public void clear() {
        mBitmap.eraseColor(Color.TRANSPARENT);
        mPath.reset();
        invalidate();
    }
}
