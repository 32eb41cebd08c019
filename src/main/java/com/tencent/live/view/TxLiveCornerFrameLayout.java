/*
 * The clip path is rebuilt whenever the size or the radii change, and only the children's drawing
 * is clipped to it.
 */
package com.tencent.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose content is clipped to rounded corners.
 */
public class TxLiveCornerFrameLayout extends FrameLayout {
    private final Path clipPath = new Path();
    /**
     * Eight values, an x and a y radius per corner, in Path.addRoundRect's order. All stay 0,
     * giving square corners, until setRadius is called.
     */
    private final float[] radii = new float[8];

    public TxLiveCornerFrameLayout(Context context) {
        super(context);
    }

    public TxLiveCornerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Corner radii in px: top left, top right, bottom right, bottom left. */
    public void setRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        float[] corners = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < 4; i++) {
            // The same x and y radius gives round corners; for example setRadius(8, 8, 0, 0) fills
            // {8, 8, 8, 8, 0, 0, 0, 0}.
            radii[2 * i] = corners[i];
            radii[2 * i + 1] = corners[i];
        }
        // Rebuilt here because onSizeChanged fires only when the size changes. Before layout the
        // size is 0 × 0, and onSizeChanged rebuilds the path later.
        updatePath(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath(w, h);
    }

    private void updatePath(int w, int h) {
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        // The clip is applied in dispatchDraw, so it covers the children; the layout's own
        // background is drawn before this and stays unclipped.
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
