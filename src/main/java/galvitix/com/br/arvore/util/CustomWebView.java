/*
 * WebView that passes each touch to an injected GestureDetector first and falls back to normal
 * WebView handling for events the detector does not consume. onTouchEvent dereferences the
 * detector, so setGestureDetector has to be called before the first touch arrives.
 */
package galvitix.com.br.arvore.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

public final class CustomWebView extends WebView
{

    private GestureDetector gestureDetector;
    public CustomWebView(final Context context)
    {
        super(context);
    }

    public CustomWebView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomWebView(final Context context, final AttributeSet attrs,
                         final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only forwards to WebView and adds no behavior.
     */
    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl,
                                   final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true marks the event as consumed, so WebView's own scrolling and click
        // handling never see it.
        if(gestureDetector.onTouchEvent(event)) {
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }
}
