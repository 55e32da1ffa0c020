/*
 * Builds a sticker bitmap from a drawable resource with a caption centred below it, drawn in the
 * inherited frame colour, and hands it to the inherited touch view. Changing the frame colour
 * rebuilds the bitmap so the caption keeps the new colour.
 */
package com.pridatra.npc.mushroom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 文字贴图：图片 res 下面写上文字，文字用边框颜色，可像 ImageTouchView 一样拖动、缩放、旋转
 */
public class TxtTouchView extends ImageTouchView {
    private int res;
    private String text;

    public TxtTouchView(Context context) {
        super(context);
    }

    public void setImageResource(int res, String text) {
        this.res = res;
        // A null caption becomes an empty string, so after the first call text is never null and
        // setFrameColor will rebuild.
        this.text = text == null ? "" : text;
        Bitmap icon = BitmapFactory.decodeResource(getResources(), res);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(frameColor);
        // Text size is 24 dp turned into pixels, e.g. 48 px at density 2.
        paint.setTextSize(24 * getResources().getDisplayMetrics().density);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The width fits the wider of icon and caption, plus one pixel for the truncated fraction,
        // e.g. icon 100 and text 140.6 give 141.
        int w = (int) Math.max(icon.getWidth(), paint.measureText(this.text)) + 1;
        // The extra height is the font's line height, since ascent is negative and descent
        // positive.
        Bitmap bitmap = Bitmap.createBitmap(w, icon.getHeight() + (int) Math.ceil(fm.descent - fm.ascent), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(icon, (w - icon.getWidth()) / 2f, 0, null);
        paint.setTextAlign(Paint.Align.CENTER);
        // A baseline at icon height minus ascent puts the caption's top at the icon's bottom edge.
        canvas.drawText(this.text, w / 2f, icon.getHeight() - fm.ascent, paint);
        setImageBitamp(bitmap);
    }

    @Override
    public void setFrameColor(int color) {
        super.setFrameColor(color);
        // Before setImageResource has run, the colour only goes to super and no bitmap is built.
        if (text != null) {
            setImageResource(res, text);
        }
    }
}
