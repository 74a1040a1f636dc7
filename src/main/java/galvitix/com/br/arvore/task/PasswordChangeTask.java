/*
 * Sends the user, the new password and its confirmation, with the stored token, to the book
 * service off the UI thread, and turns the reply into either null or a message text. The three
 * setters must run before execute, because doInBackground reads the fields as they stand then.
 * onPostExecute either shows that message in a dialog or records the change and moves to
 * MainActivity.
 */
package galvitix.com.br.arvore.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import galvitix.com.br.arvore.MainActivity;
import galvitix.com.br.arvore.service.BookApi;
import galvitix.com.br.arvore.util.AlertDialogs;
import galvitix.com.br.arvore.util.AppSession;

import java.io.IOException;

import retrofit2.Response;

/**
 * Sends the new password to the book service; on success the flag is stored and the main screen
 * opens, else the service's reason is shown.
 */
public class PasswordChangeTask extends AsyncTask<Void, Void, String> {
    private final Activity activity;
    private String user;
    private String newPassword;
    private String confirmPassword;

    public PasswordChangeTask(Activity activity) {
        this.activity = activity;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    /** Returns null on success, else the reason. */
    @Override
    protected String doInBackground(Void... params) {
        try {
            Response<?> response = AppSession.apiClient.create(BookApi.class).changePassword(
                    AppSession.storedToken(activity), user, newPassword, confirmPassword).execute();
            // A refused call returns the raw error body text from the service, which becomes the
            // dialog's message unchanged.
            return response.isSuccessful() ? null : response.errorBody().string();
        } catch (IOException e) {
            return "Não foi possível falar com o servidor. Tente novamente!";
        }
    }

    @Override
    protected void onPostExecute(String reason) {
        if (reason != null) {
            AlertDialogs.show(activity, "Atenção!", reason);
            return;
        }
        // apply writes to disk in the background, while the in-memory preferences change at once.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("user_changed_password", true).apply();
        activity.startActivity(new Intent(activity, MainActivity.class));
        // finish removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        activity.finish();
    }
}
