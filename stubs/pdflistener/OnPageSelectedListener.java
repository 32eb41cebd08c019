// Stand-in for the PDF viewer library's listener (a renderer no registry serves): a page became the current one.
package pdflistener;

public interface OnPageSelectedListener {
    void onPageSelected(int page);
}
