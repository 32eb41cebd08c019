// Stand-in for the PDF viewer library's listener (a renderer no registry serves): the document failed to open.
package pdflistener;

public interface OnPdfErrorListener {
    void onError(Throwable error);
}
