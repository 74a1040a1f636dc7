/*
 * Opens each list screen under Robolectric against a local BookService, logged in, and waits for
 * the asynchronous loads before reading the RecyclerView. Helpers bind a fresh row to read a title
 * and check the empty-list message, which the screens show or hide through its layout size. The
 * token from login lets a test act on the service directly.
 */
package galvitix.com.br.arvore;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup.LayoutParams;
import android.widget.*;

import bookservice.BookService;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.net.URL;

import static org.junit.Assert.*;

/** The book lists, filled from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookListsTest {
    private BookService service;
    /**
     * Kept from login so that myBooksListsTheReadingList can mark a book as read through its URL.
     */
    private String token;

    @Before
    public void start() throws Exception {
        service = Screens.startService();
        token = Screens.login();
    }

    @After
    public void stop() {
        service.stop();
    }

    private static Activity open(Class<? extends Activity> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static int count(RecyclerView rv) {
        // -1 means no adapter yet, so a wait for a count of 0 cannot pass before the list has
        // loaded.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private static String title(RecyclerView rv, int p) {
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, p);
        return ((TextView) h.itemView.findViewById(R.id.item_title)).getText().toString();
    }

    private static void message(Activity a, int id, boolean shown) {
        LayoutParams p = a.findViewById(id).getLayoutParams();
        // Shown means MATCH_PARENT by WRAP_CONTENT; hidden means a size of 0 by 0.
        assertEquals(shown ? LayoutParams.MATCH_PARENT : 0, p.width);
        assertEquals(shown ? LayoutParams.WRAP_CONTENT : 0, p.height);
    }

    @Test
    public void categoriesFillTheirRows() throws Exception {
        Activity a = open(InitialCategoriesActivity.class, null);
        int[] rows = {R.id.hq_category, R.id.acao_category, R.id.literarias_category,
                R.id.infanto_juvenil_category, R.id.fantasia_category};
        String[] first = {"O Gato Astronauta", "A Ilha Perdida", "Contos da Vila", "A Escola Nova", "O Dragão de Papel"};
        for (int i = 0; i < 5; i++) {
            RecyclerView rv = a.findViewById(rows[i]);
            Screens.waitUntil(() -> count(rv) > 0);
            assertEquals(first[i], title(rv, 0));
            // The first four categories hold 2 books each, and Fantasia holds 10, its first page.
            assertEquals(i < 4 ? 2 : 10, count(rv));
        }
    }

    @Test
    public void categoryLoadsNextPageAtTheEnd() throws Exception {
        Activity a = open(BookCategoryActivity.class, new Intent().putExtra("category", "Fantasia"));
        RecyclerView rv = a.findViewById(R.id.rv_book_category);
        // The height must be positive as well, or the scroll below could not reach the end.
        Screens.waitUntil(() -> count(rv) > 0 && rv.getHeight() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(10, count(rv));
        // A scroll far past the end triggers the next page: 10 rows grow to 12.
        rv.scrollBy(0, 100000);
        Screens.waitUntil(() -> count(rv) == 12);
        assertEquals("O Relógio Mágico", title(rv, 11));
        rv.scrollBy(0, 100000);
        // The second scroll loads nothing more, and no screen starts within 1500 ms.
        assertNull(Screens.nextStarted(a, 1500));
        assertEquals(12, count(rv));
    }

    @Test
    public void searchListsMatchesOrShowsMessage() throws Exception {
        Activity a = open(SearchActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.rv_search_books);
        EditText input = a.findViewById(R.id.input_search);
        input.setText("xyz");
        Screens.waitUntil(() -> count(rv) == 0);
        message(a, R.id.search_message, true);
        // Upper-case GATO still finds O Gato Astronauta, so matching ignores case.
        input.setText("GATO");
        Screens.waitUntil(() -> count(rv) > 0);
        assertEquals("O Gato Astronauta", title(rv, 0));
        message(a, R.id.search_message, false);
    }

    @Test
    public void indicatedListsOrShowsMessageWhenRefused() throws Exception {
        Activity a = open(IndicatedActivity.class, null);
        Screens.waitUntil(() -> count(a.findViewById(R.id.rv_indicated)) == 3);
        message(a, R.id.indicated_message, false);
        // Replaces the stored token with one the service refuses; commit writes before the next
        // screen reads it.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("token", "x").commit();
        Activity b = open(IndicatedActivity.class, null);
        Screens.waitUntil(() -> count(b.findViewById(R.id.rv_indicated)) == 0);
        message(b, R.id.indicated_message, true);
        // The refusal also raises a toast, while the list ends empty with its message shown.
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myBooksListsTheReadingList() throws Exception {
        Activity a = open(MyBookActivity.class, null);
        Screens.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        message(a, R.id.mybook_message, true);
        // Opening the read URL with the token is what puts contos-da-vila on the user's reading
        // list at the service.
        new URL(BuildConfig.API_URL + "/books/contos-da-vila/read?token=" + token).openStream().close();
        Activity b = open(MyBookActivity.class, null);
        RecyclerView rv = b.findViewById(R.id.rv_book_mybook);
        Screens.waitUntil(() -> count(rv) == 1);
        assertEquals("Contos da Vila", title(rv, 0));
        message(b, R.id.mybook_message, false);
    }
}
