/*
 * Text span that draws and measures its text with a supplied Typeface and one of two fixed colors,
 * chosen by the highlighted flag. updateDrawState and updateMeasureState both call applyStyle, so
 * measuring and drawing use the same typeface.
 */
package galvitix.com.br.arvore.util;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private boolean highlighted;
    private final Typeface typeface;

    /**
     * family goes to TypefaceSpan, but the Typeface given here is the one applyStyle sets on the
     * paint.
     */
    public CustomTypefaceSpan(boolean highlighted, String family, Typeface type) {
        super(family);
        this.typeface = type;
        this.highlighted = highlighted;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        applyStyle(tp, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyStyle(paint, typeface);
    }

    /** Style the provided paint */
    private void applyStyle(Paint paint, Typeface typeface) {
        if(!highlighted) {
            paint.setColor(Color.parseColor("#9db6c3"));
        } else {
            paint.setColor(Color.parseColor("#ffffff"));
        }

        paint.setTypeface(typeface);
    }
}
