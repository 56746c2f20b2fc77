// Stand-in for the android-pdf-viewer library's PDFView (a PDF renderer, not served by any registry): a plain view
// that accepts a file to show and renders nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void useBestQuality(boolean bestQuality) {
    }

    public Configurator fromFile(File file) {
        return new Configurator();
    }

    public class Configurator {

        public void load() {
        }
    }
}
