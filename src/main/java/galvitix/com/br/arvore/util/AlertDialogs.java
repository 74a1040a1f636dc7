/*
 * Static shortcut that builds a fresh MessageDialog per call and shows it.
 */
package galvitix.com.br.arvore.util;

import android.content.Context;

public final class AlertDialogs {

    public static void show(Context context, String title, String message) {
        new MessageDialog(context).show(title, message);
    }
}
