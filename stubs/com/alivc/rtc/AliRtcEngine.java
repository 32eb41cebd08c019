// Stand-in for the AliRTC SDK's engine class (a renderer SDK that no registry serves): only the
// video canvas, the settings a view renders with.
package com.alivc.rtc;

import android.view.View;

public abstract class AliRtcEngine {
    public static class AliRtcVideoCanvas {
        public int textureId;
        public int textureWidth;
        public int textureHeight;
        public long sharedContext;
        public int renderMode;
        public int mirrorMode;
        public int rotationMode;
        public boolean enableBeauty;
        public int backgroundColor;
        public View view;
    }
}
