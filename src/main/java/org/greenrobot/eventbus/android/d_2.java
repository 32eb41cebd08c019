package org.greenrobot.eventbus.android;

import android.os.Looper;

import org.greenrobot.eventbus.g_2;
import org.greenrobot.eventbus.k_2;

/**
 * Posts events to the Android main thread.
 */
public class d_2 implements g_2 {

    @Override
    public k_2 a(org.greenrobot.eventbus.c_2 eventBus) {
        // Each call creates a new instance bound to the main looper.
        return new org.greenrobot.eventbus.e_2(eventBus, Looper.getMainLooper(), 10);
    }

    @Override
    public boolean b() {
        // True only when called on the main thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
