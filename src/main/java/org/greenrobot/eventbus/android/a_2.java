package org.greenrobot.eventbus.android;

import org.greenrobot.eventbus.Logger;
import org.greenrobot.eventbus.MainThreadSupport;

public abstract class a_2 {

    public final Logger a;
    public final MainThreadSupport b;

    // shared instance, only present when the Android SDK is available
    private static final AndroidComponents c;

    static {
        // Resolved once at class load, so a() and b() never change afterwards. b() returns null
        // exactly when a() is false.
        if (AndroidDependenciesDetector.isAndroidSDKAvailable()) {
            c = AndroidDependenciesDetector.instantiateAndroidComponents();
        } else {
            c = null;
        }
    }

    public a_2(Logger component, MainThreadSupport mainThreadSupport) {
        this.a = component;
        this.b = mainThreadSupport;
    }

    public static boolean a() {
        return c != null;
    }

    public static AndroidComponents b() {
        return c;
    }
}
