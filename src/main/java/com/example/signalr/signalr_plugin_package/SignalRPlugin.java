/*
 * Bridges a Flutter method channel named signalr_plugin_package to a SignalR hub connection built
 * by HubConnector. onAttachedToEngine creates the channel and a per-engine clientId, and both are
 * read later by initHubConnection. onMethodCall dispatches getPlatformVersion, initHubConnection
 * and stopHubConnection. The connect and dismiss callbacks given to HubConnector send their
 * message back to Dart as onConnect or dismissConnect, on the UI thread of the static
 * currentActivity. Engine detach stops any live connection.
 */
package com.example.signalr.signalr_plugin_package;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.NonNull;

import app.hub.HubConnector;
import microsoft.aspnet.signalr.client.hubs.HubConnection;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import com.google.gson.JsonElement;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.java_websocket.exceptions.WebsocketNotConnectedException;

/** SignalRPlugin */
public class SignalRPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;

  /**
   * Set by initHubConnection and cleared to null by stopConnection.
   */
  private HubConnection hubConnection;
  private String clientId;

  /**
   * Static, so it is shared by every plugin instance in the process; onAttachedToActivity,
   * setCurrentActivity and onDetachedFromActivity write it.
   */
  private static Activity currentActivity;

  public static Activity getCurrentActivity() {
    return currentActivity;
  }

  /**
   * Arguments that are not a HashMap are answered with an error. The (int) cast unboxes
   * connectionType, so a missing key throws NullPointerException rather than reaching result.error.
   */
  private void initHubConnection(Object arguments, final MethodChannel.Result result) {
    if (arguments instanceof HashMap) {
      HashMap args = (HashMap) arguments;
      int connectionType = (int) args.get("connectionType");
      String hubUrl = (String) args.get("hubUrl");
      String hubName = (String) args.get("hubName");
      String registerMethod = (String) args.get("registerMethod");
      String connectMethod = (String) args.get("connectMethod");
      String dismissConnectMethod = (String) args.get("dismissConnectMethod");
      String userName = (String) args.get("userName");
      try {
        // The two lambdas are the connect and dismiss callbacks given to HubConnector; they
        // forward only currentMsg and ignore the JsonElement array.
        hubConnection = new HubConnector().connect(connectionType, hubUrl, hubName, registerMethod, connectMethod,
                dismissConnectMethod, (jsonElements, currentMsg) -> SignalRPlugin.this.handleConnect(jsonElements, currentMsg),
                (jsonElements, currentMsg) -> SignalRPlugin.this.handleDismissConnect(jsonElements, currentMsg),
                userName, clientId);
        // Reached only if connect returns without throwing one of the three caught exceptions.
        result.success(null);
      } catch (ExecutionException e) {
        e.printStackTrace();
        // The exception's toString is both the error code and the message, and the exception
        // itself is passed as details.
        result.error(e.toString(), e.toString(), e);
      } catch (InterruptedException e) {
        e.printStackTrace();
        result.error(e.toString(), e.toString(), e);
      } catch (WebsocketNotConnectedException e) {
        e.printStackTrace();
        result.error(e.toString(), e.toString(), e);
      }
    } else {
      result.error("IllegalArgumentException", "arguments are not a map", null);
    }
  }

  private void notifyConnect(String body) {
    // Sends the message string to Dart under the method name onConnect, with no result callback.
    channel.invokeMethod("onConnect", body);
  }

  private void handleConnect(JsonElement[] jsonElements, String currentMsg) {
    // Platform channel calls must be made on the Android main thread, so the message is posted
    // through currentActivity, which must be set by this point.
    currentActivity.runOnUiThread(() -> notifyConnect(currentMsg));
  }

  private void notifyDismissConnect(String body) {
    channel.invokeMethod("dismissConnect", body);
  }

  private void handleDismissConnect(JsonElement[] jsonElements, String currentMsg) {
    // Same hop to the UI thread as handleConnect, delivered to Dart as dismissConnect.
    currentActivity.runOnUiThread(() -> notifyDismissConnect(currentMsg));
  }

  public static void setCurrentActivity(Activity currentActivity) {
    SignalRPlugin.currentActivity = currentActivity;
  }


  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    currentActivity = binding.getActivity();
  }

  private void stopConnection() {
    if (hubConnection != null) {
      // Setting the field to null afterwards turns repeated calls into no-ops, including
      // stopHubConnection before any connection exists.
      hubConnection.stop();
      hubConnection = null;
    }
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "signalr_plugin_package");
    channel.setMethodCallHandler(this);
    // Joins a random UUID with the current time in milliseconds, then removes the UUID's four
    // hyphens and adds the prefix 00_. With a 13-digit timestamp the id is 3 + 32 + 13 = 48
    // characters.
    clientId = UUID.randomUUID().toString() + System.currentTimeMillis();
    clientId = "00_" + clientId.replaceAll("-", "");
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    // Unregisters the handler, then stops any hub connection so it does not outlive the engine.
    channel.setMethodCallHandler(null);
    stopConnection();
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull final MethodChannel.Result result) {
    // The parameters are annotated non-null; if either is null anyway, the method returns without
    // replying.
    if (call == null || result == null) {
      return;
    }
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if (call.method.equals("initHubConnection")) {
      initHubConnection(call.arguments, result);
    } else if (call.method.equals("stopHubConnection")) {
      stopConnection();
      // Replies success even when there was no connection to stop.
      result.success(null);
    } else {
      result.notImplemented();
    }
  }

  /**
   * currentActivity is left unchanged here; only onAttachedToActivity, setCurrentActivity and
   * onDetachedFromActivity change it.
   */
  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {

  }

  @Override
  public void onDetachedFromActivity() {
    // Until an activity is attached again, handleConnect and handleDismissConnect have no activity
    // to post through.
    currentActivity = null;
  }
}
