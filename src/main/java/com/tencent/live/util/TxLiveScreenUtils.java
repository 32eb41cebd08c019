/*
 * The orientation is read from the current resources on each call, so it always reflects the
 * moment of the call.
 */
package com.tencent.live.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen questions of the live room.
 */
public class TxLiveScreenUtils {
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
