// Stand-in for Tencent's video render view (a renderer that can't be had): a plain View usable in
// layouts. It keeps what the players tell it to show (a CDN URL or a TRTC user's id) and whether
// that is paused, and draws it as text on black so a screenshot shows the playback state.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TXCloudVideoView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String source;
    private boolean paused;

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
    }

    /** What plays here (a URL or a user id); null when nothing does. */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
        invalidate();
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (source != null) {
            canvas.drawText((paused ? "|| " : "> ") + source, 8, getHeight() / 2f, paint);
        }
    }
}
