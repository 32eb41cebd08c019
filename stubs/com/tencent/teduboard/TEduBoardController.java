// Stand-in for Tencent's interactive whiteboard SDK (a renderer and sync service that can't be had).
// It keeps the app id, user, signature and class (room) it is initialised with and every piece of
// board data synced to it, which its render view (BoardView) holds and draws as a count on white.
// init answers on the main looper with onInit, or with onError when a test has called
// failNextInit(code, msg) before (once).
package com.tencent.teduboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TEduBoardController {
    public interface Listener {
        void onInit();

        void onError(int code, String msg);
    }

    private static int nextInitError;
    private static String nextInitMsg;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BoardView view;
    private Listener listener;
    private String sdkAppId;
    private String userId;
    private String userSig;
    private String classId;

    /** The next init of any board fails with this code and message. */
    public static void failNextInit(int code, String msg) {
        nextInitError = code;
        nextInitMsg = msg;
    }

    public TEduBoardController(Context context) {
        view = new BoardView(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void init(String sdkAppId, String userId, String userSig, String classId) {
        this.sdkAppId = sdkAppId;
        this.userId = userId;
        this.userSig = userSig;
        this.classId = classId;
        final int error = nextInitError;
        final String msg = nextInitMsg;
        nextInitError = 0;
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (error != 0) {
                listener.onError(error, msg);
            } else {
                listener.onInit();
            }
        });
    }

    public String getClassId() {
        return classId;
    }

    public BoardView getBoardRenderView() {
        return view;
    }

    public void addSyncData(byte[] data) {
        view.data.add(data);
        view.invalidate();
    }

    public void uninit() {
        listener = null;
    }

    public static class BoardView extends View {
        private final List<byte[]> data = new ArrayList<>();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public BoardView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
        }

        /** The board data synced so far, in order. */
        public List<byte[]> getSyncData() {
            return data;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawText("board: " + data.size(), 8, getHeight() / 2f, paint);
        }
    }
}
