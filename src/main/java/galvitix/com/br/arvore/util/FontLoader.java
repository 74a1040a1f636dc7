/*
 * Caches typefaces by asset path so that each font file is read from assets once per process;
 * getTypeface is the same call as load.
 */
package galvitix.com.br.arvore.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's assets, each read once.
 */
public final class FontLoader {
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public static Typeface load(Context context, String path) {
        // A path seen before returns the cached Typeface, ignoring the context passed this time.
        Typeface typeface = typefaces.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            typefaces.put(path, typeface);
        }
        return typeface;
    }

    public static Typeface getTypeface(Context context, String path) {
        return load(context, path);
    }
}
