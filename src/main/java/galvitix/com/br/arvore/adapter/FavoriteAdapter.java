/*
 * Changes nothing of BookListAdapter; the constructor just forwards the books and the activity
 * that opens details.
 */
package galvitix.com.br.arvore.adapter;

import android.app.Activity;

import galvitix.com.br.arvore.model.Book;

import java.util.List;

/**
 * The same book rows as BookListAdapter.
 */
public class FavoriteAdapter extends BookListAdapter {

    public FavoriteAdapter(List<Book> books, Activity activity) {
        super(books, activity);
    }
}
