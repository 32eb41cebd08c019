// Stand-in for the PDF viewer library's listener (a renderer no registry serves): the page shown changed.
package pdflistener;

public interface OnPageChangedListener {
    void onPageChanged(int page, int pageCount);
}
