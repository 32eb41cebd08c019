// Stand-in for the PDF viewer library's page fit policy (a renderer no registry serves).
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    BOTH
}
