/*
 * Sends email and password through BookApi.login. On a token it fills AppSession, tells
 * LoginActivity, then starts reloading favourites and BookLoader with the application context,
 * which outlives the login screen.
 */
package galvitix.com.br.arvore.service;

import galvitix.com.br.arvore.LoginActivity;
import galvitix.com.br.arvore.model.AuthResponse;
import galvitix.com.br.arvore.task.BookLoader;
import galvitix.com.br.arvore.util.AppSession;

/**
 * Checks the credentials with the book service and answers the login screen.
 */
public class AuthService {
    private final LoginActivity activity;

    public AuthService(LoginActivity activity) {
        this.activity = activity;
    }

    public void login(final String email, String password) {
        AppSession.apiClient.create(BookApi.class).login(email, password).enqueue(new MainThreadCallback<AuthResponse>() {
            @Override
            void onAnswer(AuthResponse response) {
                // null covers a network failure, a refused call and an answer without a token
                // alike.
                if (response == null || response.getToken() == null) {
                    activity.showInvalidLogin();
                } else {
                    // The session is filled first, so onLoginResponse already finds the user and
                    // token there.
                    AppSession.currentUser = email;
                    AppSession.token = response.getToken();
                    activity.onLoginResponse(response);
                    // The user's lists, as SplashActivity loads them, now that the token is stored.
                    new BookSearchService(activity.getApplicationContext()).refresh();
                    new BookLoader(activity.getApplicationContext(), null).execute("");
                }
            }
        });
    }
}
