package org.greenrobot.eventbus.android;

import org.greenrobot.eventbus.Logger;
import org.greenrobot.eventbus.MainThreadSupport;

public abstract class AndroidComponents {

    public final Logger logger;
    public final MainThreadSupport defaultMainThreadSupport;

    // shared instance, only present when the Android SDK is available
    private static final AndroidComponents implementation;

    static {
        // Resolved once at class load, so areAvailable() and get() never change afterwards. get()
        // returns null exactly when areAvailable() is false.
        if (AndroidDependenciesDetector.isAndroidSDKAvailable()) {
            implementation = AndroidDependenciesDetector.instantiateAndroidComponents();
        } else {
            implementation = null;
        }
    }

    public AndroidComponents(Logger logger, MainThreadSupport defaultMainThreadSupport) {
        this.logger = logger;
        this.defaultMainThreadSupport = defaultMainThreadSupport;
    }

    public static boolean areAvailable() {
        return implementation != null;
    }

    public static AndroidComponents get() {
        return implementation;
    }
}
