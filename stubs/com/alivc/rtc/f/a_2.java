// Stand-in for the AliRTC SDK's logger (renderer SDK, not served): c(tag, message) logs at info level.
package com.alivc.rtc.f;

import android.util.Log;

public class a_2 {
    public static void c(String tag, String message) {
        Log.i(tag, message);
    }
}
