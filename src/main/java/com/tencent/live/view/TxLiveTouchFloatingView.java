/*
 * A drag adds the finger's movement to the view's position and clamps the result to the parent. An
 * orientation change discards the dragged position and moves the view back to the start point for
 * the new orientation.
 */
package com.tencent.live.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.live.util.TxLiveScreenUtils;

/**
 * A floating window the user drags around inside its parent. It starts at its portrait or
 * landscape start point, and goes back there when the orientation changes.
 */
public class TxLiveTouchFloatingView extends FrameLayout {
    /**
     * 0 until setInitLocation is called.
     */
    private int portraitX, portraitY, landscapeX, landscapeY;
    /**
     * Screen coordinates of the previous touch event. Raw values are used because the view moves
     * under the finger, so local coordinates would shift with it.
     */
    private float lastRawX, lastRawY;

    public TxLiveTouchFloatingView(Context context) {
        super(context);
    }

    public TxLiveTouchFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Start points in px from the parent's top left corner. */
    public void setInitLocation(Activity activity, int portraitX, int portraitY, int landscapeX, int landscapeY) {
        this.portraitX = portraitX;
        this.portraitY = portraitY;
        this.landscapeX = landscapeX;
        this.landscapeY = landscapeY;
        moveToStart(TxLiveScreenUtils.isLandscape(activity));
    }

    private void moveToStart(boolean landscape) {
        // setX and setY move the view by translation, not by layout.
        setX(landscape ? landscapeX : portraitX);
        setY(landscape ? landscapeY : portraitY);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        moveToStart(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Requires the parent to be a View.
                View parent = (View) getParent();
                float x = getX() + event.getRawX() - lastRawX;
                float y = getY() + event.getRawY() - lastRawY;
                // Stays inside the parent.
                setX(Math.max(0, Math.min(x, parent.getWidth() - getWidth())));
                setY(Math.max(0, Math.min(y, parent.getHeight() - getHeight())));
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
        }
        // Returning true for every event, DOWN included, keeps the whole gesture coming to this
        // view.
        return true;
    }
}
