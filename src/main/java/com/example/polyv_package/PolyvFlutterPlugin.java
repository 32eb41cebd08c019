/*
 * Bridges a Flutter method channel to the video SDK's download and storage functions on Android.
 * On engine attach it registers the player view factory and a channel whose handler dispatches on
 * the method name. On activity attach it stores the activity in a static context, which SDK setup
 * and downloads read later, so the activity must be attached before initPolyKey or startDown
 * arrive. initPolyKey configures the SDK client and picks a download directory. startDown installs
 * a listener on the shared DownloadManager singleton, and that listener pushes progress, failure,
 * success and speed back to Dart over this same channel through invokeMethod. The remaining calls
 * stop or delete downloaders and report external storage sizes in bytes.
 */
package com.example.polyv_package;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.easefun.polyvsdk.PolyvDevMountInfo;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.example.polyv_package.down.DownloadListener;
import com.example.polyv_package.utils.StorageUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PolyvFlutterPlugin
 */
public class PolyvFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Built once per engine attach and handed to the platform view registry, which asks it to
     * create player views on demand.
     */
    private com.example.polyv_package.factory.PolyvViewFactory viewFactory;
    //方法通道
    private MethodChannel channel;

    /**
     * 绑定Activity时获取的上下文
     */
    private static Context appContext;

    /**
     * Null until onAttachedToActivity() stores the context; initPolyvSdk and startDownload both rely on that having
     * happened.
     */
    public static Context getAppContext() {
        return PolyvFlutterPlugin.appContext;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The factory keeps the binding so each player view can open its own channel on the same
        // binary messenger.
        viewFactory=new com.example.polyv_package.factory.PolyvViewFactory(flutterPluginBinding);
        flutterPluginBinding
                .getPlatformViewRegistry()
                .registerViewFactory(
                        "<platform-view-type>",
                        viewFactory);

        // This one channel both receives Dart calls and carries the download events sent back
        // through invokeMethod. PolyvViewFactory.create refuses this name for player channels,
        // because a second handler under it would replace this one.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.example.union/polyNative");
        channel.setMethodCallHandler(this);

    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {

    }
    /**flutterEngine插件生命周期**/

    /**
     * activity插件生命周期
     */
    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Static, so the context is shared by every plugin instance and replaced each time
        // onAttachedToActivity() runs.
        appContext = binding.getActivity();
    }
    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }
    /**activity插件生命周期**/

    /**
     * 方法通道回调
     */
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if (!TextUtils.isEmpty(call.method)) {
            if (call.method.equals("initPolyKey")) {// 初始化保利 sdk
                // The arguments must be a List holding three strings in order: the config key or
                // user id, the read token and the write token.
                initPolyvSdk((List) call.arguments);
                result.success(null);
            } else if (call.method.equals("startDown")) {    // 开始下载
                // The arguments must be a List of [vid, bitrate], with the bitrate arriving as an
                // int.
                startDownload((List) call.arguments);
                result.success(null);
            }  else if (call.method.equals("stopPolyDownloader")) {    // 停止下载
                stopDownload((List) call.arguments);
                result.success(null);
            }  else if (call.method.equals("deletePolyDownloader")) {    // 删除下载任务
                deleteDownload((List) call.arguments);
                result.success(null);
            }  else if (call.method.equals("stopAllPolyDownloader")) {    // 停止所有下载任务
                stopAllDownloads();
                result.success(null);
            }  else if (call.method.equals("getSDTotalSize")) {    // 返回sd卡总容量（已用加可用）
                // Used size is total blocks minus available blocks, so this sum is blockCount *
                // blockSize. For example, 1000 blocks of 4096 bytes with 250 available gives
                // 3,072,000 used plus 1,024,000 available, which is 4,096,000 bytes.
                result.success(getSDUsedSize() + getSDAvailableSize());
            }  else if (call.method.equals("getSDAvailableSize")) {    // 返回sd卡可用容量
                result.success(getSDAvailableSize());
            } else {
                // Unknown names answer notImplemented, which the Dart side receives as a
                // MissingPluginException.
                result.notImplemented();
            }
        }
    }
    /**方法通道回调**/


    /**
     * 初始化保利的sdk
     *
     * @param list 参数集合
     */
    private void initPolyvSdk(List list) {
        // Positions 0 to 2 are cast straight to String; a non-string value throws
        // ClassCastException before the SDK is touched.
        String userId = (String)list.get(0);  //configKey
        String readToken = (String) list.get(1);
        String writeToken = (String) list.get(2);

        PolyvSDKClient polyvSDKClient = PolyvSDKClient.getInstance();
        // Both calls use the static activity context, which stays null until onAttachedToActivity
        // has run.
        polyvSDKClient.setConfig(userId, readToken, writeToken, getAppContext());
        polyvSDKClient.initSetting(getAppContext());
        PolyvCommonLog.setDebug(false);
        // With no mounted external directory, the method returns here, so neither a download
        // directory nor the mount callback is set up.
        ArrayList<File> dir = StorageUtils.getMountedExternalDirs(getAppContext());
        if (dir.size() == 0) return;
        // 存在多个目录时优先使用第二个目录作为下载目录
        if (dir.size() > 1) {
            if (dir.get(1) != null)
                setDownloadDirectory(dir.get(1).getPath());
        } else {
            if (dir.get(0) != null)
                setDownloadDirectory(dir.get(0).getPath());
        }

        // The callback runs once mount info has loaded. When no SD card is reported available, it
        // returns without calling setSubDirList.
        PolyvDevMountInfo.getInstance().init(getAppContext(), new PolyvDevMountInfo.OnLoadCallback() {
            @Override
            public void callback() {
                if (!PolyvDevMountInfo.getInstance().isSDCardAvaiable()) {
                    return;
                }
                ArrayList<File> subFileDirList = new ArrayList<>();
                // 存在多个目录时，把第一个目录下已有的MP4文件夹设为子目录
                if (dir.size() > 1) {
                    File subFileDir = new File(dir.get(0).getPath() + File.separator + "MP4");
                    if (subFileDir.exists())
                        subFileDirList.add(subFileDir);
                }
                // This is called even when the list is empty, which happens with a single
                // directory or when A/MP4 does not exist.
                PolyvSDKClient.getInstance().setSubDirList(subFileDirList);
            }
        });
    }

    /**
     * 设置保利下载地址
     *
     * @param path 父目录路径
     */
    private void setDownloadDirectory(String path) {
        // For example, a parent of /storage/X yields /storage/X/MP4. mkdirs also creates any
        // missing parent directories.
        File dir = new File(path + File.separator + "MP4");
        if (!dir.exists()) {
            // The return value is discarded. The call is made for its effect of creating the
            // app-specific external files directory.
            getAppContext().getExternalFilesDir(null);
            dir.mkdirs();
        }
        // The SDK is pointed at this path even if mkdirs returned false.
        PolyvSDKClient.getInstance().setDownloadDir(dir);
    }

    /**
     * 开始下载
     *
     * @param list 参数集合
     */
    private void startDownload(List list) {
        String vid = (String) list.get(0);
        int bitrate = (int) list.get(1);
        Map<String, Object> params = new HashMap<>();
        // Tells Dart the SDK's current download directory before the download starts.
        params.put("filePath", PolyvSDKClient.getInstance().getDownloadDir().getAbsolutePath());
        channel.invokeMethod("setFilePath", params);
        // The manager holds one listener, so each startDown replaces it. Events from every running
        // downloader then reach this newest listener, and none of the payloads carry the vid.
        com.example.polyv_package.down.DownloadManager.getInstance(getAppContext()).setDownloadListener(new DownloadListener() {
            @Override
            public void onDownload(long current, long total) {
                Map<String, Object> params = new HashMap<>();
                params.put("current", current);
                params.put("total", total);
                channel.invokeMethod("onDownload", params);
            }

            @Override
            public void onDownloadFail(@NonNull PolyvDownloaderErrorReason errorReason) {
                // The SDK error type is turned into an integer code for Dart, and the type is also
                // passed to ErrorLogger.
                int errorCode = errorReason.getType().getCode();
                com.example.polyv_package.utils.ErrorLogger.logError(errorReason.getType());
                Map<String, Object> params = new HashMap<>();
                params.put("errorCode", errorCode);
                channel.invokeMethod("onDownloadFail", params);
            }

            @Override
            public void onDownloadSuccess(int fileType) {
                Map<String, Object> params = new HashMap<>();
                // The file type is sent under the key "i".
                params.put("i", fileType);
                channel.invokeMethod("onDownloadSuccess", params);
            }

            @Override
            public void onSpeed(int speed) {
                Map<String, Object> params = new HashMap<>();
                params.put("speed", speed);
                channel.invokeMethod("onSpeed", params);
            }
        });
        com.example.polyv_package.down.DownloadManager.getInstance(getAppContext()).startDownload(vid, bitrate);
    }

    /**
     * 暂停下载
     *
     * @param list 下载参数
     */
    private void stopDownload(List list) {
        // An empty list or an empty vid is ignored. The bitrate at index 1 is read only after the
        // vid passes that check.
        if (list.size() > 0) {
            String vid = (String) list.get(0);
            if (!TextUtils.isEmpty(vid)) {
                int bitrate = (int) list.get(1);
                // Looks the downloader up by vid and bitrate and stops it only when the lookup
                // returns one.
                PolyvDownloader polyvDownloader = com.example.polyv_package.down.DownloadManager.getInstance(getAppContext()).getPolyvDownloader(vid, bitrate);
                if (polyvDownloader != null) {
                    polyvDownloader.stop();
                }
            }
        }
    }

    /**
     * 删除下载任务
     *
     * @param list 下载参数
     */
    private void deleteDownload(List list) {
        if (list.size() > 0) {
            String vid = (String) list.get(0);
            if (!TextUtils.isEmpty(vid)) {
                // Removes the downloader for this vid and bitrate from the SDK manager, then
                // deletes the returned downloader's task when there is one.
                PolyvDownloader polyvDownloader = PolyvDownloaderManager.clearPolyvDownload(vid,(int) list.get(1),0);
                if (polyvDownloader != null) {
                    polyvDownloader.delete();
                }
            }
        }
    }

    /**
     * 停止所有下载任务
     */
    private void stopAllDownloads() {
        PolyvDownloaderManager.stopAll();
    }

    /**
     * 获取已用sd卡容量
     */
    private long getSDUsedSize() {
        // Measures the primary external storage volume, which may not be the volume chosen as the
        // download directory in initPolyvSdk.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        // blockSize is a long, so both products are computed in long arithmetic.
        return stat.getBlockCount() * blockSize - blockSize * stat.getAvailableBlocks();
    }

    /**
     * 获取sd卡可用/剩余容量
     */
    private long getSDAvailableSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long availableBlocks = stat.getAvailableBlocks();
        long blockSize = stat.getBlockSize();
        // The result is in bytes, for example 250 available blocks of 4096 bytes gives 1,024,000.
        return availableBlocks*blockSize;
    }
}
