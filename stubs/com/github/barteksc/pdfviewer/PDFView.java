// Stand-in for android-pdf-viewer's PDFView (not served): PDFBox counts the pages and the view keeps
// the current page, which jumpTo and swipes change; pages are not rendered.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {

    private final GestureDetector swipeDetector;
    private OnPageChangeListener pageChangeListener;
    private boolean swipeEnabled;
    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                jumpTo(currentPage + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Shows the page, from 1 to the page count; pages outside are ignored. */
    public void jumpTo(int page) {
        if (page < 1 || page > pageCount) {
            return;
        }
        currentPage = page;
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(page, pageCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return (swipeEnabled && swipeDetector.onTouchEvent(event)) || super.onTouchEvent(event);
    }

    public class Configurator {
        private final File file;
        private OnLoadCompleteListener loadListener;
        private OnPageChangeListener pageListener;
        private boolean swipe;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            loadListener = listener;
            return this;
        }

        public Configurator enableSwipe(boolean enabled) {
            swipe = enabled;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            pageListener = listener;
            return this;
        }

        /**
         * Pages are counted on the calling thread, the load listener runs before this returns, and
         * a file that cannot be opened throws IllegalStateException, whereas the library decodes
         * in a background task and reports failures to an error listener.
         */
        public void load() {
            PDDocument document = null;
            try {
                document = PDDocument.load(file);
                pageCount = document.getNumberOfPages();
                document.close();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot open " + file, e);
            }
            swipeEnabled = swipe;
            pageChangeListener = pageListener;
            currentPage = 1;
            if (loadListener != null) {
                loadListener.loadComplete(pageCount);
            }
        }
    }
}
