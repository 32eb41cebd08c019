/*
 * Application subclass of TXApplication that installs MultiDex once the base context is attached
 * and exposes itself through getInstance, which returns null until onCreate runs.
 */
package com.example.unions_233_flutter;

import android.content.Context;

import androidx.multidex.MultiDex;

public class Application extends com.solnevik.TXApplication {
    private static Application instance;

    public static Application getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
