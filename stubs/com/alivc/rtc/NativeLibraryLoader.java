// Stand-in for the AliRTC SDK's native library loader (renderer SDK, not served): load(context, name)
// loads the stand-in native renderer, libsophonrender (stubs/native/sophon_render.c, which the
// build compiles into target/native, on java.library.path), and loaded says it is loaded.
package com.alivc.rtc;

import android.content.Context;

public class NativeLibraryLoader {
    public static boolean loaded;

    public static synchronized void load(Context context, String name) {
        if (!loaded) {
            System.loadLibrary("sophonrender");
            loaded = true;
        }
    }
}
