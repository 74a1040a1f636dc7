/*
 * Wraps a ProgressDialog: show sets the text and opens it, and dismiss closes it.
 */
package galvitix.com.br.arvore.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A message with a spinner that the user cannot close while a screen loads.
 */
public class LoadingDialog {
    private final ProgressDialog dialog;

    public LoadingDialog(Activity activity) {
        dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
    }

    public void show(String message) {
        dialog.setMessage(message);
        dialog.show();
    }

    public void dismiss() {
        // The isShowing check lets dismiss be called before show, or twice, without effect.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
