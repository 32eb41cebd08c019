// Stand-in for the PDF viewer library's size helper (a renderer no registry serves): dp to pixels.
package com.github.barteksc.pdfviewer.util;

import android.content.Context;

public class Util {
    public static int getDP(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
