package com.example.unions_233_flutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Plays the Dart side of the channels: calls their methods and keeps the calls made toward Dart. */
public class DartSide implements BinaryMessenger.DartListener {
    public final List<MethodCall> calls = new CopyOnWriteArrayList<>();
    public final BinaryMessenger messenger;

    public DartSide(FlutterActivity activity) {
        messenger = activity.getFlutterEngine().getDartExecutor();
        messenger.addDartListener(this);
    }

    @Override
    public void onMethodCall(String channel, MethodCall call) {
        calls.add(call);
    }

    public BinaryMessenger.Reply call(String channel, String method, Object arguments) {
        BinaryMessenger.Reply reply = new BinaryMessenger.Reply();
        messenger.invokeFromDart(channel, method, arguments, reply);
        return reply;
    }

    /** Runs the main looper until a call of that method toward Dart has come, or the time is up. */
    public MethodCall await(String method, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            for (MethodCall call : calls) {
                if (call.method.equals(method)) return call;
            }
            runMainLooper(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Lets time pass on the main looper and on the clock, as a running app would. */
    public static void runMainLooper(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Creates, starts and resumes the activity the app last asked to start, as the system would; null if none. */
    public static Activity launchStartedActivity() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null; // e.g. the system's permission screen
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
