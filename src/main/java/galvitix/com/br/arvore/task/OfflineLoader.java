/*
 * Reads all stored books from BookDatabase off the UI thread and makes them the session's reading
 * list, without contacting the book service.
 */
package galvitix.com.br.arvore.task;

import android.content.Context;
import android.os.AsyncTask;

import galvitix.com.br.arvore.SplashActivity;
import galvitix.com.br.arvore.database.BookDatabase;
import galvitix.com.br.arvore.model.Book;
import galvitix.com.br.arvore.util.AppSession;

import java.util.List;

/**
 * With no connection, the session's reading list is the books kept on the device.
 */
public class OfflineLoader extends AsyncTask<String, Void, List<Book>> {
    private final Context context;

    public OfflineLoader(Context context, SplashActivity activity) {
        this.context = context;
    }

    @Override
    protected List<Book> doInBackground(String... params) {
        return new BookDatabase(context).findAll();
    }

    @Override
    protected void onPostExecute(List<Book> books) {
        AppSession.readingBooks = books;
        // readingCount is set from the same list, so the two agree once this task ends.
        AppSession.readingCount = books.size();
    }
}
