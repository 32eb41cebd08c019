/*
 * Draws a small tab showing a page number, pinned to one edge of a PDFView, that follows and
 * drives the document's scroll position. setupLayout must run first: it picks the edge and
 * background from the swipe direction and the reversed flag, adds the tab to the PDFView and
 * stores the view, which the later methods read. setScroll takes a fraction of the PDFView's
 * length and moves the tab there. Dragging the tab moves it and pushes the matching fraction back
 * through setPositionOffset. Both paths share relativeOffset, and a Handler hides the tab one
 * second after hideDelayed unless setScroll or a new touch cancels it.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.R;
import com.github.barteksc.pdfviewer.util.Util;

/**
 * Default implementation of scroll handle
 *
 * Handle appears on the right side or at the bottom (left side or top when reversed)
 * and hides itself when not used
 */
public class DefaultScrollHandle extends RelativeLayout implements ScrollHandle {

    /**
     * Sizes in dp that describe a vertical-swipe tab; setupLayout swaps them for horizontal
     * swiping. TEXT_SIZE is in dp as well.
     */
    private final static int HANDLE_WIDTH = 65, HANDLE_HEIGHT = 40;
    private final static int TEXT_SIZE = 16;

    /**
     * setPosition subtracts relativeOffset, and updateRelativeOffset recomputes it after every
     * move. dragOffset is the distance from the finger to the tab's leading edge, captured on
     * touch down.
     */
    private float relativeOffset = 0f,dragOffset;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler();

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private boolean reversed = false;

    private PDFView pdfView;

    protected Context context;

    protected TextView pageNumberView;

    /**
     * Default constructor
     *
     * @param context
     */
    public DefaultScrollHandle(Context context) {
        this(context, false);
    }

    /**
     * Constructor for reversing handle
     *
     * @param context
     * @param inverted - true if you need reversed handle
     */
    public DefaultScrollHandle(Context context, boolean inverted) {
        super(context);
        this.context = context;
        this.reversed = inverted;
        pageNumberView = new TextView(context);
        // Starts hidden; the first setScroll makes it visible.
        setVisibility(INVISIBLE);
        setTextColor(Color.BLACK);
        setTextSize(TEXT_SIZE);
    }

    @Override
    public void setupLayout(PDFView pdfView) {
        int align, width, height;
        Drawable background;
        // Vertical swiping puts the tab on the right edge, or the left when reversed. Horizontal
        // swiping puts it on the bottom, or the top when reversed, with width and height swapped.
        if (pdfView.isSwipeVertical()) {
            if (reversed) {
                align = RelativeLayout.ALIGN_PARENT_LEFT;
                background = ContextCompat.getDrawable(context, R.drawable.default_scroll_handle_left);
            } else {
                align = RelativeLayout.ALIGN_PARENT_RIGHT;
                background = ContextCompat.getDrawable(context, R.drawable.default_scroll_handle_right);
            }
            width = HANDLE_WIDTH;
            height = HANDLE_HEIGHT;
        } else {
            if (reversed) {
                align = RelativeLayout.ALIGN_PARENT_TOP;
                background = ContextCompat.getDrawable(context, R.drawable.default_scroll_handle_top);
            } else {
                align = RelativeLayout.ALIGN_PARENT_BOTTOM;
                background = ContextCompat.getDrawable(context, R.drawable.default_scroll_handle_bottom);
            }
            width = HANDLE_HEIGHT;
            height = HANDLE_WIDTH;
        }

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(background);
        } else {
            setBackground(background);
        }

        // Converts the dp sizes to pixels for the tab's layout.
        LayoutParams lp = new LayoutParams(Util.getDP(context, width), Util.getDP(context, height));
        lp.setMargins(0, 0, 0, 0);

        LayoutParams tvlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(pageNumberView, tvlp);

        lp.addRule(align);
        pdfView.addView(this, lp);

        // Stored last, so destroyLayout and the position methods depend on setupLayout having run.
        this.pdfView = pdfView;
    }

    @Override
    public void destroyLayout() {
        pdfView.removeView(this);
    }

    @Override
    public void setScroll(float position) {
        // Showing the tab, or cancelling a pending hide, keeps it visible while scrolling; it
        // hides again only after a later hideDelayed call.
        if (!shown()) {
            show();
        } else {
            handler.removeCallbacks(hideRunnable);
        }
        // Converts the fraction to pixels along the swipe axis; for example, 0.25 of a view 2000
        // pixels tall is 500.
        setPosition((pdfView.isSwipeVertical() ? pdfView.getHeight() : pdfView.getWidth()) * position);
    }

    private void setPosition(float pos) {
        // A NaN or infinite position leaves the tab where it is.
        if (Float.isInfinite(pos) || Float.isNaN(pos)) {
            return;
        }
        float pdfViewSize;
        float handlePos;
        if (pdfView.isSwipeVertical()) {
            pdfViewSize = pdfView.getHeight();
            handlePos=pos-relativeOffset;
        } else {
            pdfViewSize = pdfView.getWidth();
            handlePos = pos-relativeOffset;
        }
        // Clamps to the range [0, pdfViewSize − Util.getDP(context, HANDLE_HEIGHT)]. For example, a
        // size of 1000 with Util.getDP returning 120 gives a maximum of 880.
        if (handlePos < 0) {
            handlePos = 0;
        } else if (handlePos > pdfViewSize - Util.getDP(context, HANDLE_HEIGHT)) {
            // HANDLE_HEIGHT is the tab's length along the scroll axis in both orientations,
            // because setupLayout swaps width and height for horizontal swiping.
            handlePos = pdfViewSize - Util.getDP(context, HANDLE_HEIGHT);
        }
        if (pdfView.isSwipeVertical()) {
            setY(handlePos);
        } else {
            setX(handlePos);
        }
        // Recomputed after each move so the next setPosition and the drag handler work from the
        // new position.
        updateRelativeOffset();
        invalidate();
    }

    private void updateRelativeOffset() {
        float offset;
        float size;
        float pdfViewSize;
        if (pdfView.isSwipeVertical()) {
            offset = getY();
            size = getHeight();
            pdfViewSize = pdfView.getHeight();
        } else {
            offset = getX();
            size = getWidth();
            pdfViewSize = pdfView.getWidth();
        }
        // With offset 500, relativeOffset 0, a 2000-pixel view and a 120-pixel tab, this gives 500
        // / 2000 * 120 = 30. Dividing by the tab size, as onTouchEvent does, yields (offset + old
        // relativeOffset) / pdfViewSize, here 0.25. Before layout the tab size is 0, so the result
        // is 0.
        relativeOffset=(offset+relativeOffset)/pdfViewSize*size;
    }

    @Override
    public void setPageNum(int pageNumber) {
        String text = String.valueOf(pageNumber);
        // Calls setText only when the shown text differs from the new number.
        if (!pageNumberView.getText().equals(text)) {
            pageNumberView.setText(text);
        }
    }

    @Override
    public boolean shown() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void hideDelayed() {
        // Runs 1000 ms later unless setScroll or a touch down removes it first with
        // removeCallbacks.
        handler.postDelayed(hideRunnable, 1000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches pass to the default handling when there is no pdfView, no pages, or pdfView.documentFitsView()
        // is true.
        if (!isPdfScrollable()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN:
                // Halts any fling in progress and cancels a pending hide before the drag starts.
                pdfView.stopFling();
                handler.removeCallbacks(hideRunnable);
                if (pdfView.isSwipeVertical()) {
                    // For example, a touch at raw Y 700 on a tab whose top is at 650 gives
                    // dragOffset 50, which keeps the grip point under the finger.
                    dragOffset = event.getRawY() - getY();
                }else{
                    dragOffset = event.getRawX() - getX();
                }
                // falls through to move the handle right away
            case MotionEvent.ACTION_MOVE:
                if (pdfView.isSwipeVertical()) {
                    // Adding relativeOffset cancels its subtraction in setPosition, so the tab's
                    // edge lands at the raw coordinate minus dragOffset, clamped. With raw Y 720
                    // and dragOffset 50, that is 670.
                    setPosition(event.getRawY() - dragOffset+relativeOffset);
                    // relativeOffset divided by the tab height equals (tab offset + previous
                    // relativeOffset) / PDFView height, which is the fraction handed to pdfView.
                    pdfView.setPositionOffset(relativeOffset / getHeight(), false);
                }else{
                    setPosition(event.getRawX() - dragOffset+relativeOffset);
                    pdfView.setPositionOffset(relativeOffset / getWidth(), false);
                }


                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting or cancelling schedules the hide rather than hiding at once.
                hideDelayed();
                break;
            default:
                // Other actions get the default handling.
                return super.onTouchEvent(event);
        }
        // Every handled action is reported as consumed.
        return true;
    }

    private boolean isPdfScrollable() {
        return pdfView != null && pdfView.getPageCount() > 0 && !pdfView.documentFitsView();
    }

    public void setTextColor(int color) {
        pageNumberView.setTextColor(color);
    }

    public void setTextSize(int size) {
        // The size is in dip, so the number scales with screen density.
        pageNumberView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

}
