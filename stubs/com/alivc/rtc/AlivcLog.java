// Stand-in for the AliRTC SDK's logger (renderer SDK, not served): i(tag, message) logs at info level.
package com.alivc.rtc;

import android.util.Log;

public class AlivcLog {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
