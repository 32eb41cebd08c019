/*
 * Adds four plug-ins to the engine in a fixed order, each inside its own try. A plug-in whose
 * creation or registration throws is logged and skipped, and the rest are still added. Only
 * Exception is caught, so an Error still stops the whole method.
 */
package io.flutter.plugins;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers every plug-in of the project with the engine, as Flutter's tooling generates it.
 */
@Keep
public final class GeneratedPluginRegistrant {
  /**
   * The log tag under which each failed registration is reported.
   */
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    try {
      // Constructing the plug-in inside the try means a failing constructor is caught too, not
      // only a failing add.
      flutterEngine.getPlugins().add(new com.example.lebo_package.LeboPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin lebo_package, com.example.lebo_package.LeboPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.example.signalr.signalr_plugin_package.SignalRPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin signalr_plugin_package, com.example.signalr.signalr_plugin_package.SignalRPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.example.polyv_package.PolyvFlutterPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin polyv_package, com.example.polyv_package.PolyvFlutterPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.example.tencent_live_package.TencentLivePackagePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin tencent_live_package, com.example.tencent_live_package.TencentLivePackagePlugin", e);
    }
  }
}
