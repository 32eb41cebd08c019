/*
 * Shows a locally stored PDF for a material entry passed in through the intent, and saves the
 * reading position when the screen pauses. onCreate asks for storage permissions first. Loading
 * starts only once they are held, or once they are granted through onRequestPermissionsResult, and
 * then runs loadData, bindViews and openPdf in that order. The page number comes from the entry's
 * saved reading progress and is used as the viewer's starting page. The page-change callback
 * tracks it, and onPause writes it back to the entry, and also to the database for entries whose
 * source type is 4.
 */
package com.solnevik.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.tencent_live_package.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.solnevik.db.MaterialDatabase;
import com.solnevik.union.entitys.MaterialsDataEntiy;
import com.example.polyv_package.utils.ToastUtils;

import java.io.File;

import pdflistener.OnLoadErrorListener;
import pdflistener.OnPageChangedListener;
import pdflistener.OnPageSelectedListener;
import pdflistener.OnPdfErrorListener;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class PDFViewActivity extends Activity implements OnPageChangedListener, OnPageSelectedListener, OnLoadErrorListener, OnPdfErrorListener {

    private PDFView pdfView;
    private MaterialsDataEntiy materialsData;
    private TextView titleView, pageCountView;
    /**
     * Zero-based page to open; seeded from the saved reading progress and updated on each page
     * change.
     */
    private Integer currentPage = 0;

    //开始加载pdf
    private void openPdf(String filePath) {
        File file = new File(filePath);
        // A missing file shows the file-lost message and closes the screen instead of loading.
        if (file.exists()) {
            // defaultPage resumes at the saved page, and this activity receives the page-change,
            // selection, page-error and load-error callbacks.
            pdfView.fromFile(file)
                    .defaultPage(currentPage)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .enableAnnotationRendering(true)
                    .onPageChange(this)
                    .enableAntialiasing(true)
                    .onPageSelected(this)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .spacing(10)
                    .onPageError(this)
                    .onError(this)
                    .pageFitPolicy(FitPolicy.BOTH)
                    .load();
        } else {
            ToastUtils.showToastResId(this, R.string.datum_file_lost);
            finish();
        }

    }

    /**
     * Must run before openPdf and before any page callback, because those use pdfView, titleView
     * and pageCountView.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.title);
        pageCountView = (TextView) findViewById(R.id.pageCount);
        ImageButton backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pdfView = (PDFView) findViewById(R.id.pdfView);
        pdfView.setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Passes the entry as a Serializable extra under the same key that loadData reads back.
     */
    public static void start(Activity context, MaterialsDataEntiy materialsData) {
        Intent it = new Intent(context, PDFViewActivity.class);
        it.putExtra("materialsDataEntiy", materialsData);
        context.startActivity(it);
    }

    /**
     * Lets onRequestPermissionsResult recognise the storage request made in onCreate.
     */
    private final static int REQUEST_CODE_PERMISSIONS = 1;

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview);

        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Without both permissions the system dialog is shown directly, and views stay unbound
        // until onRequestPermissionsResult calls loadData.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            new PermissionRequest.Builder(this, REQUEST_CODE_PERMISSIONS, perms)
                    .build()
                    .getHelper()
                    .directRequestPermissions(REQUEST_CODE_PERMISSIONS, perms);
        } else {
            loadData();
        }
    }

    private void loadData() {
        bindViews();
        // The entry must exist and carry a non-empty path; otherwise the screen closes without
        // loading anything.
        materialsData = (MaterialsDataEntiy) getIntent().getSerializableExtra("materialsDataEntiy");
        if (materialsData != null && !TextUtils.isEmpty(materialsData.getLoadPath())) {
            currentPage = materialsData.getReadPlan();
            openPdf(materialsData.getLoadPath());
        } else {
            finish();
        }
    }

    @Override
    public void onPageSelected(int page) {
    }

    /**
     * Shows the open-failure message while an entry with a path is known, but leaves the viewer
     * open.
     */
    @Override
    public void onLoadError(int page, Throwable t) {
        if (materialsData != null && !TextUtils.isEmpty(materialsData.getLoadPath())) {
            ToastUtils.showToastResId(this, R.string.datum_file_openfail);
        }
    }

    /**
     * Stores the zero-based page and displays it one-based, e.g. page 0 of 12 appears as (1/12).
     * The title and counter are only updated when the entry has a title.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        currentPage = page;
        if (materialsData == null)
            return;
        if (!TextUtils.isEmpty(materialsData.getTitle())) {
            titleView.setText(materialsData.getTitle());
            pageCountView.setText(String.format("(%s/%s)", page + 1, pageCount));
        }
    }

    //直接开始加载
    public void onPermissionGranted() {
        loadData();
    }

    /**
     * Closes the screen, since the file cannot be read without storage access.
     */
    public void onPermissionDenied() {
        ToastUtils.showToastResId(this, R.string.permissionDenied_01);
        finish();
    }

    /**
     * An error whose message is exactly "File is empty" deletes the file if it still exists and
     * closes the screen without a message. A null error, any other message or an already-missing
     * file only shows the open-failure message.
     */
    @Override
    public void onError(Throwable error) {
        if (materialsData != null && !TextUtils.isEmpty(materialsData.getLoadPath())) {
            boolean delFile = false;
            if (error != null) {
                if ("File is empty".equals(error.getMessage())) {
                    File file = new File(materialsData.getLoadPath());
                    if (file.exists()) {
                        file.delete();
                        delFile = true;
                        finish();
                    }
                }
            }
            if (!delFile) {
                ToastUtils.showToastResId(this, R.string.datum_file_openfail);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (materialsData == null) {
            return;
        }
        // Saves the viewer's own current page. pdfView is bound whenever materialsData is set,
        // because loadData binds the views first.
        materialsData.setReadPlan(pdfView.getCurrentPage());
        // Only entries with source type 4 have their progress written to the database, matched by
        // user id and the entry's datum id.
        if (materialsData.getSourceFromType() == 4) {
            MaterialDatabase.getInstance(this).updateReadPlan(materialsData);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // An empty result array (a cancelled request) is treated as denied.
            boolean granted = grantResults.length > 0;
            if (grantResults.length > 0) {
                // One refused permission is enough to treat the whole request as denied.
                for (int i = 0; i < grantResults.length; i++) {
                    int grantResult = grantResults[i];
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            if (granted) {
                onPermissionGranted();
            } else {
                onPermissionDenied();
            }
        } else {
            // Request codes other than this activity's own go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
