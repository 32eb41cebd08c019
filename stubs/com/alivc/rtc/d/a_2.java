// Stand-in for the AliRTC SDK's native library loader (renderer SDK, not served): a(context, name)
// loads the stand-in native renderer, libsophonrender (stubs/native/sophon_render.c, which the
// build compiles into target/native, on java.library.path), and a says it is loaded.
package com.alivc.rtc.d;

import android.content.Context;

public class a_2 {
    public static boolean a;

    public static synchronized void a(Context context, String name) {
        if (!a) {
            System.loadLibrary("sophonrender");
            a = true;
        }
    }
}
