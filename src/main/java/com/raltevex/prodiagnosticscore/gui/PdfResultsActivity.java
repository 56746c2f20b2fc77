/*
 * Shows a full-screen viewer for the results.pdf file in the app's external files directory, and
 * leaves the viewer empty when that file is absent.
 */
package com.raltevex.prodiagnosticscore.gui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.raltevex.prodiagnosticscore.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

/**
 * @class PdfResultsActivity
 */
public class PdfResultsActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag and the hidden action bar give the PDF the whole screen, and both
        // are set before setContentView inflates the layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_pdf_results);
        PDFView pdfView = (PDFView)findViewById(R.id.pdfView);
        File pdfFile = new File(getExternalFilesDir(null) + File.separator + "results.pdf");
        // Loading is skipped when there is no file, so the layout shows without any document.
        if(pdfFile.exists()) {
            pdfView.useBestQuality(true);
            pdfView.fromFile(pdfFile).load();
        }
    }
}
