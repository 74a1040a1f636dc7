/*
 * Static fields that live for the app process, written by the loaders and read by the screens.
 * readingBooks and readingCount are set together by BookLoader and OfflineLoader.
 */
package galvitix.com.br.arvore.util;

import android.content.Context;
import android.preference.PreferenceManager;

import galvitix.com.br.arvore.R;
import galvitix.com.br.arvore.model.Book;

import java.util.List;

import retrofit2.Retrofit;

/**
 * What the running app shares between screens.
 */
public final class AppSession {
    public static String token;
    public static Retrofit apiClient;
    public static List<Book> favoriteBooks;
    public static List<Book> readingBooks;
    public static int readingCount;
    public static String currentUser;

    /** The token stored at login, which every call to the book service sends. */
    public static String storedToken(Context context) {
        // Returns null until a token has been stored under the key named by R.string.token.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.token), null);
    }
}
