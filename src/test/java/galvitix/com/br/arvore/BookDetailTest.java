/*
 * Runs BookDetailActivity under Robolectric against a local BookService started for each test,
 * with the user logged in. Each test builds screens through open, which runs the full
 * create-start-resume setup. Outcomes are read from the started intents, the views and the latest
 * dialog. start() resets the session so that the reading list holds only a-ilha-perdida, which
 * threeBooksAndOfflineRules relies on.
 */
package galvitix.com.br.arvore;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import bookservice.BookService;
import galvitix.com.br.arvore.model.Book;
import galvitix.com.br.arvore.util.AppSession;

import com.google.gson.Gson;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The book screen, its favourite and Read buttons. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {
    private BookService service;

    @Before
    public void start() throws Exception {
        AppSession.favoriteBooks = null;
        // The reading list holds a-ilha-perdida with an empty layout, while readingCount stays 0
        // until a test raises it.
        AppSession.readingBooks = Arrays.asList(new Gson().fromJson(book("a-ilha-perdida", ""), Book.class));
        AppSession.readingCount = 0;
        service = Screens.startService();
        Screens.login();
    }

    @After
    public void stop() {
        service.stop();
    }

    /**
     * Builds the lenient, single-quoted JSON that Gson accepts: book("x", "pdf") gives
     * {slug:'x',layout:'pdf',bookUrl:'/books/x/read',coverUrl:'<API_URL>/covers/x.png'}.
     */
    private static String book(String slug, String layout) {
        return "{slug:'" + slug + "',layout:'" + layout + "',bookUrl:'/books/" + slug + "/read',coverUrl:'"
                + BuildConfig.API_URL + "/covers/" + slug + ".png'}";
    }

    private static Activity open(Class<? extends Activity> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Passes the book JSON under "book" and the reading extra as given; a null reading is stored
     * as a null string extra.
     */
    private static Activity detail(String slug, String layout, String reading) {
        return open(BookDetailActivity.class, new Intent().putExtra("book", book(slug, layout)).putExtra("reading", reading));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Both pdf and dynamic layouts must start ReadPDFBookActivity, carrying the book's read path
     * and its layout.
     */
    private static void readOpens(Activity a, String slug, String layout) {
        a.findViewById(R.id.btn_read).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ReadPDFBookActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("/books/" + slug + "/read", i.getStringExtra("book_url"));
        assertEquals(layout, i.getStringExtra("layout"));
    }

    @Test
    public void tappedRowShowsTheBookAndReads() throws Exception {
        Activity list = open(IndicatedActivity.class, null);
        RecyclerView rv = list.findViewById(R.id.rv_indicated);
        // The list loads in the background, so the test waits for an adapter before binding
        // position 1.
        Screens.waitUntil(() -> rv.getAdapter() != null);
        RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(row, 1);
        row.itemView.performClick();
        Activity a = open(BookDetailActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("A Ilha Perdida", text(a, R.id.book_title));
        assertEquals("Rita Campos", text(a, R.id.book_author));
        assertEquals("Dois irmãos seguem um mapa antigo até uma ilha.", text(a, R.id.book_sinopse));
        // The offline area is visible for this dynamic book, which is on the reading list.
        assertEquals(View.VISIBLE, a.findViewById(R.id.offlineLayout).getVisibility());
        readOpens(a, "a-ilha-perdida", "dynamic");
    }

    @Test
    public void threeBooksAndOfflineRules() throws Exception {
        // With three books already read, a book not on the reading list gets no offline area, and
        // its Read button shows the totalReading message instead of starting anything.
        AppSession.readingCount = 3;
        Activity a = detail("o-gato-astronauta", "fixed", null);
        assertEquals(View.GONE, a.findViewById(R.id.offlineLayout).getVisibility());
        a.findViewById(R.id.btn_read).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.totalReading), message.getText().toString());
        // A book already on the reading list still opens with the count at 3, although as a pdf
        // its offline area stays hidden.
        a = detail("a-ilha-perdida", "pdf", "false");
        assertEquals(View.GONE, a.findViewById(R.id.offlineLayout).getVisibility());
        readOpens(a, "a-ilha-perdida", "pdf");
    }

    @Test
    public void favouriteButtonAddsAndRemoves() throws Exception {
        Activity none = open(FavoriteActivity.class, null);
        // Waits for the loading dialog to close; the empty-favourites message must then fill the
        // width.
        Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, none.findViewById(R.id.favorite_message).getLayoutParams().width);
        Button add = detail("o-gato-astronauta", "fixed", null).findViewById(R.id.btn_favorite);
        add.performClick();
        // The favourite call runs in the background, and success shows once the session list holds
        // one book.
        Screens.waitUntil(() -> AppSession.favoriteBooks != null && AppSession.favoriteBooks.size() == 1);
        assertEquals(R.drawable.button_favorited_corner, add.getTag());
        assertEquals(add.getContext().getString(R.string.added_favorites), add.getText().toString());
        // 0xffffffff is opaque white in ARGB.
        assertEquals(0xffffffff, add.getCurrentTextColor());
        RecyclerView rv = open(FavoriteActivity.class, null).findViewById(R.id.rv_book_favorite);
        Screens.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
        add.performClick();
        // A second tap removes the book, emptying the session list and restoring the plain tag and
        // label.
        Screens.waitUntil(() -> AppSession.favoriteBooks.isEmpty());
        assertEquals(R.drawable.button_favorite_corner, add.getTag());
        assertEquals(add.getContext().getString(R.string.add_favorites), add.getText().toString());
    }
}
