// Stand-in for Flutter's engine (the host program, not served): one messenger, one platform view
// registry and the plug-ins attached to them. Dart is played by whoever calls the messenger.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterEngine {
    private final Context context;
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        this.context = context;
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(
                context.getApplicationContext(), messenger, platformViewRegistry));
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** The engine's messenger, which is also how the Dart side calls in. */
    public BinaryMessenger getDartExecutor() {
        return messenger;
    }

    /** What the Dart side's platform view widget asks for: a view of a registered type. */
    public PlatformView createPlatformView(String viewType, int viewId, Object creationParams) {
        return platformViewRegistry.getFactory(viewType).create(context, viewId, creationParams);
    }

    public void destroy() {
        plugins.removeAll();
    }
}
