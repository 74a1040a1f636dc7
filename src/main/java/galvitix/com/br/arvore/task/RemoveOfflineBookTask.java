/*
 * Deletes, off the UI thread, the slug folder under "filesdir" that DownloadBookTask fills, and
 * the book's BookDatabase row. On the UI thread it then turns the offline switch off. It runs the
 * same steps whether or not the files existed.
 */
package galvitix.com.br.arvore.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;

import galvitix.com.br.arvore.BookDetailActivity;
import galvitix.com.br.arvore.database.BookDatabase;
import galvitix.com.br.arvore.util.LoadingDialog;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * Deletes a book's offline copy and forgets it; the switch ends off. The dialog, when given, is
 * closed and the list, when given, redrawn.
 */
public class RemoveOfflineBookTask extends AsyncTask<String, Void, Void> {
    private final String slug;
    private final Context context;
    private final SwitchCompat offlineSwitch;
    private final LoadingDialog loadingDialog;
    private final RecyclerView.Adapter<?> adapter;

    /**
     * loadingDialog and adapter may be null, and each is then skipped after the work ends.
     */
    public RemoveOfflineBookTask(String slug, Context context, SwitchCompat offlineSwitch, LoadingDialog loadingDialog,
                                 Activity activity, RecyclerView.Adapter<?> adapter) {
        this.slug = slug;
        this.context = context;
        this.offlineSwitch = offlineSwitch;
        this.loadingDialog = loadingDialog;
        this.adapter = adapter;
    }

    @Override
    protected Void doInBackground(String... params) {
        // deleteQuietly ignores a missing folder, so removing a book that never finished
        // downloading still reaches the database step.
        FileUtils.deleteQuietly(new File(context.getDir("filesdir", Context.MODE_PRIVATE), slug));
        new BookDatabase(context).deleteBook(slug);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The flag is cleared before setChecked, as DownloadBookTask does on failure, so it holds
        // false when the switch changes.
        BookDetailActivity.offlineToggleByUser = false;
        offlineSwitch.setChecked(false);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
