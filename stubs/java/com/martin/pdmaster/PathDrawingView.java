// Stand-in for the pdmaster library's PathDrawingView: android-pathview's PathView drawing an SVG outline from a raw resource.
package com.martin.pdmaster;

import android.content.Context;
import android.util.AttributeSet;

import com.eftimoff.androipathview.PathView;

public class PathDrawingView extends PathView {
    private DrawIngInterface drawAnima;

    public PathDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRawSvg(int rawId) {
        setSvgResource(rawId);
    }

    public void setDrawAnima(DrawIngInterface drawAnima) {
        this.drawAnima = drawAnima;
    }

    @Override
    public AnimatorSetBuilder getSequentialPathAnimator() {
        return super.getSequentialPathAnimator()
                .listenerStart(() -> { if (drawAnima != null) drawAnima.DrawingLinsener(true); })
                .listenerEnd(() -> { if (drawAnima != null) drawAnima.DrawingLinsener(false); });
    }
}
