// Stand-in for the Polyv video SDK's log switch (vendor SDK, not served): the stand-in SDK logs its
// downloads and playback to Logcat while it is on.
package com.easefun.polyvsdk.log;

import android.util.Log;

public class PolyvCommonLog {
    private static boolean debug = true;

    public static void setDebug(boolean debug) {
        PolyvCommonLog.debug = debug;
    }

    public static void d(String tag, String message) {
        if (debug) Log.d(tag, message);
    }
}
