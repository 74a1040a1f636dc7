/*
 * Runs a blocking download on a background thread, with a non-cancellable loading dialog shown
 * before and closed after. doInBackground fetches the book file first, then the cover. Only when
 * both arrive does it record the book in BookDatabase; any IOException removes the whole slug
 * folder instead. onPostExecute reports a failure back on the detail screen.
 */
package galvitix.com.br.arvore.task;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.widget.Toast;

import galvitix.com.br.arvore.BookDetailActivity;
import galvitix.com.br.arvore.BuildConfig;
import galvitix.com.br.arvore.database.BookDatabase;
import galvitix.com.br.arvore.model.Book;
import galvitix.com.br.arvore.util.AppSession;
import galvitix.com.br.arvore.util.LoadingDialog;

import com.google.gson.Gson;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Downloads a book into the app's "filesdir"/slug as the readers read it (a pdf book as slug.pdf,
 * a dynamic book as json_files/structure.js), with its cover, and keeps it as an offline book.
 * On failure the switch goes back off.
 */
public class DownloadBookTask extends AsyncTask<Book, Void, Boolean> {
    private final Context context;
    private final SwitchCompat offlineSwitch;
    private final LoadingDialog loadingDialog;

    public DownloadBookTask(Context context, SwitchCompat offlineSwitch, BookDetailActivity activity) {
        this.context = context;
        this.offlineSwitch = offlineSwitch;
        this.loadingDialog = new LoadingDialog(activity);
    }

    @Override
    protected void onPreExecute() {
        loadingDialog.show("Baixando o livro!");
    }

    @Override
    protected Boolean doInBackground(Book... books) {
        Gson gson = new Gson();
        // The Gson round trip yields a separate Book, so setting the local cover and the offline
        // flag below leaves the caller's object unchanged.
        Book book = gson.fromJson(gson.toJson(books[0]), Book.class);
        String slug = book.getSlug();
        File folder = new File(context.getDir("filesdir", Context.MODE_PRIVATE), slug);
        // The layout is matched case-insensitively: slug "a-ilha-perdida" with layout "PDF" gives
        // a-ilha-perdida.pdf, and any other layout, null included, gives the structure file.
        String file = "pdf".equalsIgnoreCase(book.getLayout()) ? slug + ".pdf" : "json_files/structure.js";
        try {
            FileUtils.copyURLToFile(new URL(BuildConfig.API_URL + "/books/" + slug + "/files/" + file
                    + "?token=" + AppSession.storedToken(context)), new File(folder, file));
            File cover = new File(folder, "cover.png");
            FileUtils.copyURLToFile(new URL(book.getCoverUrl()), cover);
            // The file: prefix turns the absolute path into a URI string, in the same form as the
            // remote cover URL.
            book.setLocalCover("file:" + cover.getAbsolutePath());
            book.setOffline(true);
            new BookDatabase(context).saveBook(book);
            return true;
        } catch (IOException e) {
            Log.e("DownloadBookTask", slug, e);
            // Deleting the folder drops a file that arrived before the failing step, so no
            // half-downloaded book stays on the device.
            FileUtils.deleteQuietly(folder);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        loadingDialog.dismiss();
        if (!done) {
            // The flag is cleared before setChecked runs, so it already holds false when the
            // switch changes.
            BookDetailActivity.offlineToggleByUser = false;
            offlineSwitch.setChecked(false);
            Toast.makeText(context, "Não foi possível baixar o livro. Tente novamente!", Toast.LENGTH_LONG).show();
        }
    }
}
