/*
 * Adds no behaviour: its constructor hands the list and activity to BookListAdapter, so counting
 * and addRange work alike.
 */
package galvitix.com.br.arvore.adapter;

import android.app.Activity;

import galvitix.com.br.arvore.model.Book;

import java.util.List;

/**
 * The same book rows as BookListAdapter.
 */
public class BookListAdapter2 extends BookListAdapter {

    public BookListAdapter2(List<Book> books, Activity activity) {
        super(books, activity);
    }
}
