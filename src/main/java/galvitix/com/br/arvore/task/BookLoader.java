/*
 * Fetches the user's reading list from the book service on a background thread, sending the token
 * stored at login. On the UI thread it then replaces AppSession.readingBooks and readingCount with
 * the result.
 */
package galvitix.com.br.arvore.task;

import android.content.Context;
import android.os.AsyncTask;

import galvitix.com.br.arvore.SplashActivity;
import galvitix.com.br.arvore.model.Book;
import galvitix.com.br.arvore.service.BookApi;
import galvitix.com.br.arvore.util.AppSession;

import java.io.IOException;
import java.util.List;

/**
 * Fills the session's reading list from the book service.
 */
public class BookLoader extends AsyncTask<String, Void, List<Book>> {
    private final Context context;

    public BookLoader(Context context, SplashActivity activity) {
        this.context = context;
    }

    @Override
    protected List<Book> doInBackground(String... params) {
        try {
            // Retrofit's body() is null for a non-2xx response, so a refused call also ends as
            // null.
            return AppSession.apiClient.create(BookApi.class)
                    .reading(AppSession.storedToken(context), 1, 10).execute().body();
        } catch (IOException e) {
            // A network failure yields null, and onPostExecute then leaves the session lists
            // untouched.
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Book> books) {
        if (books != null) {
            AppSession.readingBooks = books;
            AppSession.readingCount = books.size();
        }
    }
}
