// Stand-in for the PDF viewer library's PDFView (a renderer no registry serves; its pdfium native
// library can't load here). It draws no pages: it reads the file it is given, counts its pages from
// the PDF's own page objects (/Type /Page), keeps the current page and scroll position, calls the
// listeners and drives the scroll handle. An empty file fails with "File is empty", a file without
// the PDF header or without pages with "File not in PDF format or corrupted". Each page is as long
// as the view, so the document scrolls through pageCount - 1 view lengths; dragging it scrolls it.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pdflistener.OnLoadErrorListener;
import pdflistener.OnPageChangedListener;
import pdflistener.OnPageSelectedListener;
import pdflistener.OnPdfErrorListener;

public class PDFView extends RelativeLayout {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private final Handler main = new Handler(Looper.getMainLooper());
    private Configurator config;
    private int pageCount;
    private int currentPage;
    private float positionOffset;
    private float lastTouch;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the set-up of a document; load() loads it. */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Whether the document scrolls vertically. */
    public boolean isSwipeVertical() {
        return config == null || !config.swipeHorizontal;
    }

    /** Stops a fling; the stand-in scrolls only while dragged, so there is none. */
    public void stopFling() {
    }

    /** Moves the document to a relative position (0..1); moveHandle moves the scroll handle too. */
    public void setPositionOffset(float progress, boolean moveHandle) {
        if (pageCount == 0) return;
        positionOffset = Math.max(0f, Math.min(1f, progress));
        if (moveHandle && config.scrollHandle != null) config.scrollHandle.setScroll(positionOffset);
        int page = Math.round(positionOffset * (pageCount - 1));
        if (page != currentPage) showPage(page);
    }

    /** Whether the whole document fits in the view, so that it doesn't scroll. */
    public boolean documentFitsView() {
        return pageCount < 2;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    private void showPage(int page) {
        currentPage = page;
        if (config.scrollHandle != null) config.scrollHandle.setPageNum(page + 1);
        if (config.onPageChanged != null) config.onPageChanged.onPageChanged(page, pageCount);
        if (config.onPageSelected != null) config.onPageSelected.onPageSelected(page);
    }

    private void load(final Configurator next) {
        if (config != null && config.scrollHandle != null && pageCount > 0) config.scrollHandle.destroyLayout();
        config = next;
        pageCount = 0;
        int pages = 0;
        IOException failure = null;
        try {
            byte[] bytes = Files.readAllBytes(next.file.toPath());
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            Matcher matcher = PAGE.matcher(text);
            while (matcher.find()) pages++;
            if (bytes.length == 0) failure = new IOException("File is empty");
            else if (!text.startsWith("%PDF-") || pages == 0) failure = new IOException("File not in PDF format or corrupted");
        } catch (IOException e) {
            failure = e;
        }
        // Like the library's background load, the outcome arrives later on the main thread.
        final IOException error = failure;
        final int count = pages;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (config != next) return;
                if (error != null) {
                    if (next.onError != null) next.onError.onError(error);
                    return;
                }
                pageCount = count;
                if (next.scrollHandle != null) next.scrollHandle.setupLayout(PDFView.this);
                int page = Math.max(0, Math.min(next.defaultPage, count - 1));
                positionOffset = count > 1 ? page / (float) (count - 1) : 0f;
                showPage(page);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (documentFitsView()) return super.onTouchEvent(event);
        float at = isSwipeVertical() ? event.getY() : event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopFling();
                lastTouch = at;
                return true;
            case MotionEvent.ACTION_MOVE:
                float length = (isSwipeVertical() ? getHeight() : getWidth()) * (pageCount - 1);
                setPositionOffset(positionOffset - (at - lastTouch) / length, true);
                lastTouch = at;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (config.scrollHandle != null) config.scrollHandle.hideDelayed();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The document's settings. Those the stand-in has no use for (it draws nothing) are taken and dropped. */
    public class Configurator {
        private final File file;
        private int defaultPage;
        private boolean swipeHorizontal;
        private ScrollHandle scrollHandle;
        private OnPageChangedListener onPageChanged;
        private OnPageSelectedListener onPageSelected;
        private OnPdfErrorListener onError;

        private Configurator(File file) {
            this.file = file;
        }

        /** The page shown first. */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /** Swiping between pages. */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        /** Double tap zoom. */
        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        /** Annotation rendering. */
        public Configurator enableAnnotationRendering(boolean enableAnnotations) {
            return this;
        }

        public Configurator onPageChange(OnPageChangedListener listener) {
            onPageChanged = listener;
            return this;
        }

        /** Antialiasing. */
        public Configurator enableAntialiasing(boolean enableAntialiasing) {
            return this;
        }

        public Configurator onPageSelected(OnPageSelectedListener listener) {
            onPageSelected = listener;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        /** Spacing between pages in dp. */
        public Configurator spacing(int spacing) {
            return this;
        }

        /** For a page that fails to render; the stand-in renders none, so it never calls it. */
        public Configurator onPageError(OnLoadErrorListener listener) {
            return this;
        }

        public Configurator onError(OnPdfErrorListener listener) {
            onError = listener;
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy fitPolicy) {
            return this;
        }

        /** Loads the document. */
        public void load() {
            PDFView.this.load(this);
        }
    }
}
