/*
 * Reads every book stored in BookDatabase on a background thread. On the UI thread it then hands
 * the list to a new BookListAdapter on the given RecyclerView and closes the caller's loading
 * dialog. The caller shows that dialog; this task only dismisses it.
 */
package galvitix.com.br.arvore.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import galvitix.com.br.arvore.adapter.BookListAdapter;
import galvitix.com.br.arvore.database.BookDatabase;
import galvitix.com.br.arvore.model.Book;
import galvitix.com.br.arvore.util.LoadingDialog;

import java.util.List;

/**
 * Lists the books kept on the device.
 */
public class OfflineBooksLoader extends AsyncTask<String, Void, List<Book>> {
    private final Context context;
    private final LoadingDialog loadingDialog;
    private final RecyclerView recyclerView;
    private final Activity activity;

    public OfflineBooksLoader(Context context, LoadingDialog loadingDialog, RecyclerView recyclerView, Activity activity) {
        this.context = context;
        this.loadingDialog = loadingDialog;
        this.recyclerView = recyclerView;
        this.activity = activity;
    }

    @Override
    protected List<Book> doInBackground(String... params) {
        return new BookDatabase(context).findAll();
    }

    @Override
    protected void onPostExecute(List<Book> books) {
        recyclerView.setAdapter(new BookListAdapter(books, activity));
        // The dialog is dismissed after the adapter is set, so it covers the screen until the rows
        // exist; LoadingDialog.dismiss does nothing if the dialog is not showing.
        loadingDialog.dismiss();
    }
}
