package com.example.unions_233_flutter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.BackendServer;
import standin.CastReceiver;
import standin.HubServer;

/**
 * The start: launches the app under Robolectric and plays the Dart side from a calls file, one a
 * line: "channel method [json]", "view type [json]", "wait ms", "receiver name" (puts a stand-in
 * casting receiver on the network, or shows what it kept), "click viewIdName" (in the dialog on
 * top, else in the activity on top) or "screen file.png" (prints what the activity on top shows
 * and saves its picture). Activities the app starts are launched; toasts are printed.
 * ${hubUrl} and ${backendUrl}
 * stand for the stand-in hub and backend it starts (the backend from examples/backend/data.json,
 * or -DbackendData=...); the app's setting backend.url points at that backend. Run: mvn -B -ntp -q test -Dtest=Start -Dcalls=examples/signalr.calls
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private Activity top;
    private int toastsShown;

    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls");
        if (file == null) throw new IllegalArgumentException("name the calls file: -Dcalls=examples/signalr.calls");
        HubServer hub = new HubServer("register", "connect", "dismissConnect");
        Map<String, String> settings = new HashMap<>();
        settings.put("${hubUrl}", hub.startAndGetUrl());
        BackendServer backend = new BackendServer(new File(System.getProperty("backendData", "examples/backend/data.json")));
        settings.put("${backendUrl}", backend.start());
        System.setProperty("backend.url", settings.get("${backendUrl}"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        top = activity;
        // the phone's external storage is mounted: the video plug-in downloads into it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageState(activity.getExternalFilesDir(null), Environment.MEDIA_MOUNTED);
        // and the user has let the app use it (the handout reader asks)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        System.out.println("started " + Application.getInstance().getClass().getName() + ", " + activity.getClass().getName());
        FlutterEngine engine = activity.getFlutterEngine();
        engine.getDartExecutor().addDartListener((channel, call) -> System.out.println("  -> Dart " + channel + " " + call));
        int viewId = 0;
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            for (Map.Entry<String, String> setting : settings.entrySet()) line = line.replace(setting.getKey(), setting.getValue());
            System.out.println(line);
            String[] parts = line.split("\\s+", 3);
            Object arguments = parts.length > 2 ? toCodecValue(JsonParser.parseString(parts[2])) : null;
            if (parts[0].equals("wait")) {
                for (long waited = 0; waited < Long.parseLong(parts[1]); waited += 100) {
                    DartSide.runMainLooper(100);
                    followApp();
                }
            } else if (parts[0].equals("click")) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
                int id = top.getResources().getIdentifier(parts[1], "id", top.getPackageName());
                View shown = shownView(root, id);
                (shown != null ? shown : root.findViewById(id)).performClick();
            } else if (parts[0].equals("screen")) {
                screen(parts[1]);
            } else if (parts[0].equals("receiver")) {
                System.out.println("  <- " + CastReceiver.onNetwork(parts[1]));
            } else if (parts[0].equals("view")) {
                PlatformView view = engine.createPlatformView(parts[1], viewId++, arguments);
                System.out.println("  <- view " + (view == null ? "none" : view.getClass().getSimpleName()));
            } else {
                engine.getDartExecutor().invokeFromDart(parts[0], parts[1], arguments, new PrintedReply(parts[1]));
            }
            followApp();
        }
        activity.finish();
        hub.stop();
        backend.stop();
    }

    /** Launches what the app started, prints new toasts. */
    private void followApp() throws Exception {
        Activity started = DartSide.launchStartedActivity();
        if (started != null) {
            top = started;
            System.out.println("  started " + started.getClass().getName());
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            Toast toast = toasts.get(toastsShown);
            System.out.println("  toast: " + (toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast()));
        }
    }

    private void screen(String png) throws Exception {
        View decor = top.getWindow().getDecorView();
        System.out.println("  screen " + top.getClass().getSimpleName() + (top.isFinishing() ? " (finished)" : "") + ": " + texts(decor));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png);
    }

    /** The first shown view with that id, the one a user's tap reaches where several share it. */
    private static View shownView(View view, int id) {
        if (view.getId() == id && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownView(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the shown TextViews (and buttons) below the view, in order. */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.append("[").append(((TextView) view).getText()).append("] ");
        if (view instanceof TXCloudVideoView) texts.append("[video ").append(((TXCloudVideoView) view).getSource()).append(((TXCloudVideoView) view).isPaused() ? " paused] " : "] ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Values as Flutter's standard codec hands them over: HashMap, ArrayList, Integer. */
    private static Object toCodecValue(JsonElement json) {
        if (json.isJsonObject()) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) map.put(entry.getKey(), toCodecValue(entry.getValue()));
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) list.add(toCodecValue(element));
            return list;
        }
        if (json.isJsonNull()) return null;
        JsonPrimitive value = json.getAsJsonPrimitive();
        if (value.isBoolean()) return value.getAsBoolean();
        if (value.isString()) return value.getAsString();
        double number = value.getAsDouble();
        if (number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE) return (int) number;
        return number == Math.rint(number) ? (Object) value.getAsLong() : (Object) number;
    }

    private static class PrintedReply implements MethodChannel.Result {
        private final String method;

        PrintedReply(String method) {
            this.method = method;
        }

        @Override
        public void success(Object result) {
            System.out.println("  <- " + method + " success " + result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            System.out.println("  <- " + method + " error " + errorCode + ": " + errorMessage);
        }

        @Override
        public void notImplemented() {
            System.out.println("  <- " + method + " notImplemented");
        }
    }
}
