// Stand-in for android-pdf-viewer (not served): called on each page change, pages counted from 1.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
