/*
 * Builds and shows a new support AlertDialog on each show call; nothing but the context is kept
 * between calls.
 */
package galvitix.com.br.arvore.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import galvitix.com.br.arvore.R;

/**
 * A title and a message with an OK button.
 */
public class MessageDialog {
    private final Context context;

    public MessageDialog(Context context) {
        this.context = context;
    }

    public void show(String title, String message) {
        // The OK button has no listener, so tapping it only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), null)
                .show();
    }
}
