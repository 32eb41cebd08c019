// Stand-in for the PDF viewer library's scroll handle interface (a renderer no registry serves),
// with the members DefaultScrollHandle implements.
package com.github.barteksc.pdfviewer.scroll;

import com.github.barteksc.pdfviewer.PDFView;

public interface ScrollHandle {
    /** Adds the handle to the view once a document is loaded. */
    void setupLayout(PDFView pdfView);

    /** Removes the handle from the view. */
    void destroyLayout();

    /** The document moved to this relative position (0..1). */
    void setScroll(float position);

    /** The page shown, counted from 1. */
    void setPageNum(int pageNumber);

    /** Whether the handle is shown. */
    boolean shown();

    void show();

    void hide();

    /** Hides the handle a moment later. */
    void hideDelayed();
}
