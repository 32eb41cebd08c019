// Stand-in for the PDF viewer library's size helper (a renderer no registry serves): dp to pixels.
package com.github.barteksc.pdfviewer.util;

import android.content.Context;

public class f_2 {
    public static int a(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
