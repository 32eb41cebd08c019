package org.greenrobot.eventbus.android;

import org.greenrobot.eventbus.f_2;
import org.greenrobot.eventbus.g_2;

public abstract class a_2 {

    public final f_2 a;
    public final g_2 b;

    // shared instance, only present when b_2 reports availability
    private static final a_2 c;

    static {
        // Resolved once at class load, so a() and b() never change afterwards. b() returns null
        // exactly when a() is false.
        if (b_2.c()) {
            c = b_2.b();
        } else {
            c = null;
        }
    }

    public a_2(f_2 component, g_2 mainThreadSupport) {
        this.a = component;
        this.b = mainThreadSupport;
    }

    public static boolean a() {
        return c != null;
    }

    public static a_2 b() {
        return c;
    }
}
