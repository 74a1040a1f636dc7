/*
 * Wraps BookApi for the screens. Each list method enqueues one call, and BooksCallback casts the
 * stored activity to the screen that asked and hands it the books on the main thread. Favourite
 * changes restyle the given button on success and then reload AppSession.favoriteBooks through
 * refresh, or show a toast on failure. The token is read from AppSession at each call.
 */
package galvitix.com.br.arvore.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.Toast;

import galvitix.com.br.arvore.BookCategoryActivity;
import galvitix.com.br.arvore.FavoriteActivity;
import galvitix.com.br.arvore.IndicatedActivity;
import galvitix.com.br.arvore.InitialCategoriesActivity;
import galvitix.com.br.arvore.MyBookActivity;
import galvitix.com.br.arvore.R;
import galvitix.com.br.arvore.SearchActivity;
import galvitix.com.br.arvore.model.Book;
import galvitix.com.br.arvore.util.AppSession;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * The book service's lists, each handed to the screen that asked. When the service fails or
 * refuses, the screen gets an empty list and the user a message.
 */
public class BookSearchService {
    /**
     * null from the one-argument constructor; then only refresh, addFavorite and removeFavorite
     * work, as every list method casts it to a screen.
     */
    private final Activity activity;
    private final Context context;
    private final BookApi api;

    public BookSearchService(Context context) {
        this(null, context);
    }

    public BookSearchService(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        this.api = AppSession.apiClient.create(BookApi.class);
    }

    /**
     * Read on every call, so a token stored after construction is still used.
     */
    private String token() {
        return AppSession.storedToken(context);
    }

    /** Reloads the session's favourites. */
    public void refresh() {
        api.favorites(token()).enqueue(new MainThreadCallback<List<Book>>() {
            @Override
            void onAnswer(List<Book> books) {
                // A failed reload keeps the previous favourites and shows no message.
                if (books != null) {
                    AppSession.favoriteBooks = books;
                }
            }
        });
    }

    public void searchByCategory(String name, int page, int size) {
        // The same call as loadCategory, but answered to BookCategoryActivity, which must be the
        // activity given.
        api.category(token(), name, page, size).enqueue(new BooksCallback() {
            @Override
            void show(List<Book> books) {
                ((BookCategoryActivity) activity).showBooks(books);
            }
        });
    }

    public void loadCategory(final String name, int page, int size) {
        // The name goes back with the books, so the screen can tell which category each answer
        // belongs to.
        api.category(token(), name, page, size).enqueue(new BooksCallback() {
            @Override
            void show(List<Book> books) {
                ((InitialCategoriesActivity) activity).showCategoryBooks(books, name);
            }
        });
    }

    public void search(String text) {
        api.search(token(), text).enqueue(new BooksCallback() {
            @Override
            void show(List<Book> books) {
                ((SearchActivity) activity).showResults(books);
            }
        });
    }

    public void loadFavorites() {
        api.favorites(token()).enqueue(new BooksCallback() {
            @Override
            void show(List<Book> books) {
                ((FavoriteActivity) activity).showFavorites(books);
            }
        });
    }

    public void loadIndicated() {
        api.indicated(token()).enqueue(new BooksCallback() {
            @Override
            void show(List<Book> books) {
                ((IndicatedActivity) activity).showBooks(books);
            }
        });
    }

    public void loadBooks(int page, int size) {
        // Paged like category, answered to MyBookActivity.
        api.reading(token(), page, size).enqueue(new BooksCallback() {
            @Override
            void show(List<Book> books) {
                ((MyBookActivity) activity).showBooks(books);
            }
        });
    }

    public void addFavorite(String slug, final Button button) {
        // Runs on the main thread through MainThreadCallback, so the button can be changed
        // directly.
        api.addFavorite(slug, token()).enqueue(new MainThreadCallback<ResponseBody>() {
            @Override
            void onAnswer(ResponseBody body) {
                // The button turns favourited only when the service accepted; a refusal leaves it
                // as it was.
                if (body != null) {
                    setFavorited(button, true);
                }
                answered(body);
            }
        });
    }

    public void removeFavorite(String slug, final Button button) {
        api.removeFavorite(slug, token()).enqueue(new MainThreadCallback<ResponseBody>() {
            @Override
            void onAnswer(ResponseBody body) {
                if (body != null) {
                    setFavorited(button, false);
                }
                answered(body);
            }
        });
    }

    /** After a change the session's favourites are reloaded; a refusal is told to the user. */
    private void answered(ResponseBody body) {
        if (body == null) {
            failed();
        } else {
            // Success reloads favourites so that AppSession.favoriteBooks matches the service.
            refresh();
        }
    }

    /** The button's style as BookDetailActivity sets it; the tag tells which style it has. */
    private void setFavorited(Button button, boolean favorited) {
        // The tag ends up holding the drawable id, for example R.drawable.button_favorited_corner
        // after an add, so comparing it tells which state the button shows.
        int drawable = favorited ? R.drawable.button_favorited_corner : R.drawable.button_favorite_corner;
        button.setBackground(ContextCompat.getDrawable(context, drawable));
        button.setTextColor(Color.parseColor(favorited ? "#ffffff" : "#f26d5e"));
        button.setText(context.getString(favorited ? R.string.added_favorites : R.string.add_favorites));
        button.setTag(drawable);
    }

    private void failed() {
        // Shown with the stored context, which works from the one-argument constructor too.
        Toast.makeText(context, "Não foi possível falar com o servidor. Tente novamente!", Toast.LENGTH_LONG).show();
    }

    private abstract class BooksCallback extends MainThreadCallback<List<Book>> {

        /**
         * Receives the books, never null, and gives them to the screen that the list method chose.
         */
        abstract void show(List<Book> books);

        @Override
        void onAnswer(List<Book> books) {
            // A failure still reaches the screen, as an empty list after the toast, so show never
            // gets null.
            if (books == null) {
                failed();
                books = new ArrayList<>();
            }
            show(books);
        }
    }
}
