package com.tencent.live;

import static com.example.unions_233_flutter.DartSide.map;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.tencent_live_package.R;
import com.example.unions_233_flutter.DartSide;
import com.example.unions_233_flutter.MainActivity;
import com.tencent.imsdk.v2.ImServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.BackendServer;

/**
 * Opens the live room as the app does: the stand-in backend (examples/backend/data.json) and IM
 * service, the app started, and the Dart side calling tencent_live_package's openLiveRoom.
 */
public class LiveRoom {
    public final BackendServer backend;
    public final DartSide dart;

    public LiveRoom() throws Exception {
        this(new File("examples/backend/data.json"));
    }

    /** The same with another data file for the backend. */
    public LiveRoom(File backendData) throws Exception {
        backend = new BackendServer(backendData);
        System.setProperty("backend.url", backend.start());
        ImServer.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dart = new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Opens the room and waits until it shows its pages or its failure view (or closes). */
    public TXLivePlayActivity open(int liveType, String liveId, String token) throws Exception {
        dart.call("tencent_live_package", "openLiveRoom", map("liveType", liveType, "liveId", liveId,
                "nickName", "学员小张", "avatar", "", "userId", "42", "javaToken", token, "unionId", "union-1"));
        TXLivePlayActivity room = (TXLivePlayActivity) DartSide.launchStartedActivity();
        waitFor(() -> room.isFinishing() || shown(room, R.id.commonfailview)
                || (shown(room, R.id.succeedview) && !shown(room, R.id.uploadview)));
        DartSide.runMainLooper(300);
        return room;
    }

    public static boolean shown(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** Clicks a view of the room once the fast-click window (1.5 s) has passed. */
    public static void click(TXLivePlayActivity room, int id) {
        DartSide.runMainLooper(1600);
        room.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the app's last toast. */
    public static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            DartSide.runMainLooper(20);
        }
        return true;
    }

    public void close() {
        backend.stop();
    }
}
