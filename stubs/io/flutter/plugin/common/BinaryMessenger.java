// Stand-in for Flutter's BinaryMessenger (host program, not served). Messages are not encoded:
// the Dart side passes arguments as Flutter's standard codec would hand them over (maps as
// HashMap, lists as ArrayList, whole numbers as Integer), calls a channel's method with
// invokeFromDart, and hears the plug-ins' calls toward Dart through a DartListener.
package io.flutter.plugin.common;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BinaryMessenger {
    /** The Dart side of the channels: hears each call a plug-in makes toward Dart. */
    public interface DartListener {
        void onMethodCall(String channel, MethodCall call);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final List<DartListener> dartListeners = new CopyOnWriteArrayList<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void sendToDart(String channel, MethodCall call) {
        for (DartListener listener : dartListeners) {
            listener.onMethodCall(channel, call);
        }
    }

    public void addDartListener(DartListener listener) {
        dartListeners.add(listener);
    }

    /** Dart calls a method on a channel; a channel nobody handles answers not implemented. */
    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        } catch (RuntimeException e) {
            result.error("error", e.getMessage(), null);
        }
    }

    /** A reply as the Dart side receives it. */
    public static class Reply implements MethodChannel.Result {
        public volatile String kind;
        public volatile Object value;

        @Override
        public void success(Object result) {
            value = result;
            kind = "success";
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            value = errorCode + ": " + errorMessage;
            kind = "error";
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            return kind == null ? "(no reply)" : "notImplemented".equals(kind) ? kind : kind + " " + value;
        }
    }
}
