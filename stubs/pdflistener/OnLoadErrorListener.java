// Stand-in for the PDF viewer library's listener (a renderer no registry serves): one page failed to load.
package pdflistener;

public interface OnLoadErrorListener {
    void onLoadError(int page, Throwable t);
}
