package com.tencent.live.service;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;

/**
 * The live room's IM session: initialises Tencent IM with the token's app id, logs the viewer in
 * and out, and un-initialises it. getSdkAppId() stays 0 until an init succeeds and after unInit.
 */
public class TxLiveLogin {
    private static int sdkAppId;

    public static void init(Context context, int appId, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        if (V2TIMManager.getInstance().initSDK(context.getApplicationContext(), appId, config, listener)) {
            sdkAppId = appId;
        }
    }

    public static void login(String userId, String userSig, V2TIMCallback callback) {
        V2TIMManager.getInstance().login(userId, userSig, callback);
    }

    public static void logout(V2TIMCallback callback) {
        V2TIMManager.getInstance().logout(callback);
    }

    public static void unInit() {
        V2TIMManager.getInstance().unInitSDK();
        sdkAppId = 0;
    }

    public static int getSdkAppId() {
        return sdkAppId;
    }
}
