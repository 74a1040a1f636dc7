/*
 * Copies the reader page from the app's assets into the private "filesdir" directory on a
 * background thread, overwriting any earlier copy each time it runs.
 */
package galvitix.com.br.arvore.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Installs the reader page that DynamicReaderActivity loads from the app's "filesdir".
 */
public class StartupLoader extends AsyncTask<String, Void, Void> {
    /**
     * The same name serves for the asset and for its copy.
     */
    public static final String READER_PAGE = "Arvore de Livros.htm";
    private final Context context;

    public StartupLoader(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            InputStream page = context.getAssets().open(READER_PAGE);
            FileUtils.copyInputStreamToFile(page, new File(context.getDir("filesdir", Context.MODE_PRIVATE), READER_PAGE));
        } catch (IOException e) {
            // A failure is only logged; the task still ends normally, leaving the page absent or
            // the earlier copy in place.
            Log.e("StartupLoader", "", e);
        }
        return null;
    }
}
