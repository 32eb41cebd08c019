/*
 * Lets EventBus deliver events on the Android main thread by tying its poster and its thread check
 * to the main Looper.
 */
package org.greenrobot.eventbus.android;

import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.HandlerPoster;
import org.greenrobot.eventbus.MainThreadSupport;
import org.greenrobot.eventbus.Poster;

/**
 * Posts events to the Android main thread.
 */
public class DefaultAndroidMainThreadSupport implements MainThreadSupport {

    @Override
    public Poster createPoster(EventBus eventBus) {
        return new HandlerPoster(eventBus, Looper.getMainLooper(), 10);
    }

    @Override
    public boolean isMainThread() {
        // A thread without a Looper has a null myLooper, so this returns false there.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
