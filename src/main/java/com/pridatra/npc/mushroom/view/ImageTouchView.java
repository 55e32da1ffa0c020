/*
 * Keeps its own copy of a bitmap and a Matrix that maps bitmap coordinates to view coordinates.
 * onDraw places the image on its first draw, then draws it and, while editable, the frame and
 * corner buttons. The four mapped corners in pts, filled by mapCorners, are shared by drawing and
 * hit testing; corner i sits at pts[2i], pts[2i+1], in the order top-left, top-right,
 * bottom-right, bottom-left of the bitmap. onTouchEvent picks a mode through hit() on ACTION_DOWN,
 * then moves the matrix, or scales and rotates it, on each move, and deletes or clicks on release.
 */
package com.pridatra.npc.mushroom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可拖动、缩放、旋转的贴图。图片用 Matrix 画在父布局范围内，编辑时画出边框、
 * 缩放旋转按钮（setControlLocation 指定的角：0 左上 1 右上 2 右下 3 左下）和对角的删除按钮。
 */
public class ImageTouchView extends View {
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] pts = new float[8];
    private final float radius;
    protected int frameColor = Color.WHITE;
    private int controlLocation = 2;
    /**
     * placed becomes true once the first fit is done; moved records whether the finger has
     * travelled more than half a radius since it went down.
     */
    private boolean editable = true, placed, moved;
    private DeleteViewOnclick deleteViewOnclick;
    private int mode;// 0 无 1 拖动 2 缩放旋转 3 删除
    private float lastX, lastY;

    public ImageTouchView(Context context) {
        super(context);
        // The button radius is 12dp; at density 3 that is 36 px, with a 6 px stroke and a touch
        // reach of 54 px.
        radius = 12 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(radius / 6);
    }

    public void setImageBitamp(Bitmap bitmap) {
        // 保存副本：调用方会回收它传进来的图片
        this.bitmap = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        invalidate();
    }

    public void setFrameColor(int color) {
        frameColor = color;
        invalidate();
    }

    public void setControlLocation(int location) {
        controlLocation = location;
        invalidate();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        invalidate();
    }

    /** 点一下贴图（调用方 setEnabled(true)）重新可编辑 */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setEditable(enabled);
    }

    public void setDeleteViewOnclick(DeleteViewOnclick onclick) {
        deleteViewOnclick = onclick;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 占满父布局给的区域，图片在其中移动
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        if (!placed && getWidth() > 0) {
            // 第一次显示时缩小到放得下并居中
            float s = Math.min(1f, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
            matrix.setScale(s, s);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * s) / 2, (getHeight() - bitmap.getHeight() * s) / 2);
            placed = true;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (!editable) {
            return;
        }
        mapCorners();
        paint.setColor(frameColor);
        // Joins each corner to the next and wraps corner 3 back to 0, so the frame follows a
        // rotated image.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(pts[i], pts[i + 1], pts[(i + 2) % 8], pts[(i + 3) % 8], paint);
        }
        // c is the index in pts of the control corner's x value.
        int c = controlLocation * 2;
        canvas.drawCircle(pts[c], pts[c + 1], radius, paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(pts[c], pts[c + 1], radius / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        if (deleteViewOnclick != null) {
            // (c + 4) % 8 is the opposite corner, so controlLocation 2 (bottom-right) puts delete
            // at the top-left; it is drawn only when a delete listener is set.
            int d = (c + 4) % 8;
            float r = radius / 2;
            paint.setColor(frameColor);
            canvas.drawCircle(pts[d], pts[d + 1], radius, paint);
            paint.setColor(Color.WHITE);
            canvas.drawLine(pts[d] - r, pts[d + 1] - r, pts[d] + r, pts[d + 1] + r, paint);
            canvas.drawLine(pts[d] - r, pts[d + 1] + r, pts[d] + r, pts[d + 1] - r, paint);
        }
    }

    private void mapCorners() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float[] src = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(pts, src);
    }

    private boolean near(int corner, float x, float y) {
        // A touch counts as on a button within 1.5 radii of its corner.
        return Math.hypot(x - pts[corner * 2], y - pts[corner * 2 + 1]) <= radius * 1.5f;
    }

    private int hit(float x, float y) {
        // Before the first draw has placed the image, nothing can be hit.
        if (bitmap == null || !placed) {
            return 0;
        }
        mapCorners();
        // The control button is tested before delete and the body, so it wins where they overlap.
        if (editable && near(controlLocation, x, y)) {
            return 2;
        }
        if (editable && deleteViewOnclick != null && near((controlLocation + 2) % 4, x, y)) {
            return 3;
        }
        // Maps the touch back into bitmap coordinates with the inverse matrix, so the body test
        // follows rotation and scale.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight() ? 1 : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // 点在图片和按钮以外时交给下面的控件
            mode = hit(x, y);
            if (mode == 0) {
                return false;
            }
            lastX = x;
            lastY = y;
            moved = false;
        }
        // When not editable, the drag logic is skipped and View's default handling takes the
        // event, including any click listener.
        if (!editable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // moved becomes true once the finger strays more than half a radius from a point
                // already reported, which separates a tap from a drag.
                moved |= Math.hypot(x - lastX, y - lastY) > radius / 2;
                if (mode == 1) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == 2) {
                    // 以图片中心为轴，按手指到中心的距离缩放、按角度旋转
                    float[] c = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
                    matrix.mapPoints(c);
                    double d0 = Math.hypot(lastX - c[0], lastY - c[1]);
                    // The d0 > 0 test avoids dividing by zero when the finger starts exactly at
                    // the centre. Moving from 100 px to 150 px away gives s = 1.5, and the change
                    // in angle becomes the rotation.
                    if (d0 > 0) {
                        float s = (float) (Math.hypot(x - c[0], y - c[1]) / d0);
                        matrix.postScale(s, s, c[0], c[1]);
                        matrix.postRotate((float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]) - Math.atan2(lastY - c[1], lastX - c[0])), c[0], c[1]);
                    }
                }
                // The last point is updated on every move, so each change is relative to the
                // previous event.
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Deletes only if the finger is still over the delete button when lifted, so
                // sliding off it cancels.
                if (mode == 3 && hit(x, y) == 3) {
                    deleteViewOnclick.deleteviewonclick(this);
                } else if (mode == 1 && !moved) {
                    performClick();
                }
                mode = 0;
                break;
        }
        // Consuming the event makes the later MOVE and UP events of the gesture come here.
        return true;
    }
}
