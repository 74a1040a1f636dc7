// Stand-in for android-pdf-viewer (not served): called once the document's pages are counted.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
