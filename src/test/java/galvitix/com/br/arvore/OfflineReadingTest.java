/*
 * Exercises offline reading end to end under Robolectric against the local BookService server. The
 * offline switch on a book's detail screen must download the book into the app's "filesdir" folder
 * and the book database, and must remove both again. Cancelling must leave nothing behind, the
 * offline list must open each book in the reader for its layout, and both readers must save and
 * restore the reading position. Every test starts from cleared static AppSession state and a fresh
 * login token. The helpers touch the switch, answer the confirmation dialog, swipe the PDF view
 * and collect the scripts handed to the web view, and each one waits through Screens so background
 * work and the main looper can finish.
 */
package galvitix.com.br.arvore;

import android.app.Application;
import android.content.Intent;
import android.os.*;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import bookservice.BookService;
import galvitix.com.br.arvore.database.BookDatabase;
import galvitix.com.br.arvore.model.Book;
import galvitix.com.br.arvore.service.BookApi;
import galvitix.com.br.arvore.task.StartupLoader;
import galvitix.com.br.arvore.util.AppSession;

import com.google.gson.Gson;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Offline reading through the app's screens, on the device's storage, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OfflineReadingTest {
    private static final String PDF = "heroi-do-bairro", DYNAMIC = "a-ilha-perdida";
    private BookService service;
    private Application app;

    @Before
    public void start() throws Exception {
        // These fields, and the one on BookDetailActivity, are static, so values left by an
        // earlier test would leak into this one.
        AppSession.favoriteBooks = AppSession.readingBooks = null;
        AppSession.readingCount = 0;
        AppSession.currentUser = null;
        BookDetailActivity.offlineToggleByUser = false;
        app = RuntimeEnvironment.getApplication();
        // The server must run before login, because login uses the API client that startService
        // installs.
        service = Screens.startService();
        AppSession.token = Screens.login();
    }

    @After
    public void stop() {
        service.stop();
    }

    @Test
    public void switchDownloadsTheBookAndRemovesIt() throws Exception {
        SwitchCompat offline = download("Herói do Bairro", PDF).findViewById(R.id.offline);
        // The download lands in a folder named after the slug inside the app's "filesdir"
        // directory, and that folder holds slug.pdf and cover.png.
        File folder = new File(app.getDir("filesdir", 0), PDF);
        // PDFBox reads the downloaded file back, so a truncated or non-PDF download fails here.
        try (PDDocument pdf = PDDocument.load(new File(folder, PDF + ".pdf"))) {
            assertEquals(3, pdf.getNumberOfPages());
        }
        assertTrue(new File(folder, "cover.png").length() > 0);
        assertTrue(new BookDatabase(app).findBySlug(PDF).isOffline());
        assertTrue(offline.isChecked());

        // Touching the switch again asks for removal, and confirming must delete both the folder
        // and the database row.
        touch(offline);
        answer(true);
        // Removal runs in the background, so the test polls for both effects instead of checking
        // once.
        Screens.waitUntil(() -> !folder.exists() && new BookDatabase(app).findBySlug(PDF) == null);
        assertFalse(offline.isChecked());
    }

    @Test
    public void cancellingTheDownloadTurnsTheSwitchBackOff() throws Exception {
        SwitchCompat offline = detail("A Ilha Perdida").findViewById(R.id.offline);
        touch(offline);
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining must turn the switch back off without opening a second dialog, which
        // assertSame checks through the identity of the latest dialog.
        answer(false);
        Screens.waitUntil(() -> !offline.isChecked());
        assertSame("no second dialog", asked, ShadowDialog.getLatestDialog());
        // Nothing may be written for the cancelled book: no files and no database row.
        assertFalse(new File(app.getDir("filesdir", 0), DYNAMIC).exists());
        assertNull(new BookDatabase(app).findBySlug(DYNAMIC));
    }

    @Test
    public void offlineListOpensEachBookInItsReader() throws Exception {
        download("Herói do Bairro", PDF);
        download("A Ilha Perdida", DYNAMIC);
        // Both books are stored before the list is built, so the list is expected to fill with
        // exactly two rows.
        OfflineActivity list = Robolectric.buildActivity(OfflineActivity.class).setup().get();
        RecyclerView books = list.findViewById(R.id.rv_book_offline);
        Screens.waitUntil(() -> books.getChildCount() == 2);
        // A PDF layout must open PdfReaderActivity and a dynamic layout DynamicReaderActivity,
        // each reached through the detail screen's Read button.
        assertEquals(PdfReaderActivity.class.getName(), read(list, books.getChildAt(0), PDF));
        assertEquals(DynamicReaderActivity.class.getName(), read(list, books.getChildAt(1), DYNAMIC));
    }

    @Test
    public void pdfReaderSavesEachPageAndReopensThere() throws Exception {
        download("Herói do Bairro", PDF);
        Intent intent = new Intent(app, PdfReaderActivity.class).putExtra("slug", PDF);
        ActivityController<PdfReaderActivity> first = Robolectric.buildActivity(PdfReaderActivity.class, intent).setup();
        // The leftward swipe turns page 1 into page 2. The reader saves page 2 and the percent
        // 2/3*100 = 66.67, written with two decimals.
        swipe(first.get());
        BookDatabase db = new BookDatabase(app);
        assertEquals("2/3", ((TextView) first.get().findViewById(R.id.page_count)).getText().toString());
        assertEquals(2, db.getSavedPage(PDF));
        assertEquals("66.67", db.getSavedPercent(PDF));
        first.pause().stop().destroy();

        // reopens at page 2: the swipe reaches 3
        ActivityController<PdfReaderActivity> again = Robolectric.buildActivity(PdfReaderActivity.class, intent).setup();
        swipe(again.get());
        assertEquals("3/3", ((TextView) again.get().findViewById(R.id.page_count)).getText().toString());
        assertEquals(3, db.getSavedPage(PDF));
        swipeBack(again.get());
        // Swiping back from 3 to 2 must save 2 again, even though this reader opened at page 2.
        assertEquals("back on the page it opened at", 2, db.getSavedPage(PDF));
        swipeBack(again.get());
        // Back on page 1 the saved percent is 1/3*100 = 33.33.
        assertEquals("33.33", db.getSavedPercent(PDF));
        again.pause().stop().destroy();

        // "33.33" of 3 pages reopens at page 1, so a return there is saved again
        PdfReaderActivity third = Robolectric.buildActivity(PdfReaderActivity.class, intent).setup().get();
        swipe(third);
        swipeBack(third);
        // Going to page 2 and back makes page 1 the latest save, so the row must read 1.
        assertEquals(1, db.getSavedPage(PDF));
    }

    @Test
    public void dynamicReaderSavesTheReportedPositionAndReappliesIt() throws Exception {
        download("A Ilha Perdida", DYNAMIC);
        // StartupLoader writes the reader page into filesdir, and the dynamic reader loads that
        // file, so the test waits until the file exists.
        new StartupLoader(app).execute("");
        File page = new File(app.getDir("filesdir", 0), StartupLoader.READER_PAGE);
        Screens.waitUntil(page::isFile);
        Intent intent = new Intent(app, DynamicReaderActivity.class).putExtra("slug", DYNAMIC);
        ActivityController<DynamicReaderActivity> first = Robolectric.buildActivity(DynamicReaderActivity.class, intent).setup();
        WebView web = first.get().findViewById(R.id.pdv_reader);
        String url = shadowOf(web).getLastLoadedUrl();
        // Both sides are made canonical, so a relative or linked path in the loaded file URL still
        // compares equal.
        assertEquals(page.getCanonicalFile(), new File(url.substring("file:".length())).getCanonicalFile());

        JsResult result = new JsResult(r -> { });
        // The page reports progress through a JS alert that carries JSON. The reader must confirm
        // the alert and store 66.67 from it as the book's progress percent.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, url, "{\"a\":66.67,\"b\":100,\"c\":2,\"d\":1}", result));
        assertTrue(result.getResult());
        assertEquals("66.67", new BookDatabase(app).getProgressPercent(DYNAMIC));

        first.get().findViewById(R.id.noite).performClick();
        first.get().findViewById(R.id.sans_serif).performClick();
        ((SeekBar) first.get().findViewById(R.id.font_size)).setProgress(15);
        first.pause().stop().destroy();

        // The second reader must replay all four saved settings as scripts. They are compared as a
        // set, so the order in which they are posted is not checked.
        DynamicReaderActivity again = Robolectric.buildActivity(DynamicReaderActivity.class, intent).setup().get();
        assertEquals(new HashSet<>(Arrays.asList("changePercent(66.67)", "changeFundo('noite')",
                        "changeFonte('sansSerif')", "changeFonteSize('150')")),
                evaluated(again.findViewById(R.id.pdv_reader), 4));
    }

    private BookDetailActivity detail(String title) throws Exception {
        // Finds the book through the service's title search and takes the first hit, so the title
        // must match a stored book. The detail screen receives the book as JSON, with "reading"
        // set to the string "true".
        Book book = AppSession.apiClient.create(BookApi.class).search(AppSession.token, title).execute().body().get(0);
        Intent intent = new Intent(app, BookDetailActivity.class)
                .putExtra("book", new Gson().toJson(book)).putExtra("reading", "true");
        return Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
    }

    /** Switches the book offline and waits until it is stored. */
    private BookDetailActivity download(String title, String slug) throws Exception {
        BookDetailActivity detail = detail(title);
        touch(detail.findViewById(R.id.offline));
        answer(true);
        Screens.waitUntil(() -> new BookDatabase(app).findBySlug(slug) != null);
        return detail;
    }

    /** Taps the book, then Read; the reader's class. */
    private static String read(OfflineActivity list, View item, String slug) throws Exception {
        // Follows a user's path: the list row starts the detail screen, which is built from that
        // very intent, and its Read button starts the reader, which must carry the slug.
        item.performClick();
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
                Screens.nextStarted(list, 5000)).setup().get();
        detail.findViewById(R.id.btn_read).performClick();
        Intent reader = Screens.nextStarted(detail, 5000);
        assertEquals(slug, reader.getStringExtra("slug"));
        return reader.getComponent().getClassName();
    }

    private static void touch(View view) throws Exception {
        long t = SystemClock.uptimeMillis();
        // A down and up pair at 5,5 acts as a finger tap on the switch. The wait ends only once an
        // AlertDialog is showing, so callers can answer it at once.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    private static void answer(boolean ok) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        // The wait watches this dialog's own reference, so a dialog opened later cannot be taken
        // for this one having closed.
        Screens.waitUntil(() -> !dialog.isShowing());
    }

    private static void swipe(PdfReaderActivity reader) {
        swipe(reader, -100);
    }

    private static void swipeBack(PdfReaderActivity reader) {
        swipe(reader, 100);
    }

    private static void swipe(PdfReaderActivity reader, int step) {
        View pdf = reader.findViewById(R.id.pdf);
        long t = SystemClock.uptimeMillis();
        // step sets the direction. The finger goes from 200-step to 200+step, so -100 moves from x
        // 300 to x 100 (right to left) and 100 moves from x 100 to x 300.
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200 - step, 100, 0));
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        pdf.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + step, 100, 0));
    }

    /** The scripts given to the web view, running the main looper one task at a time. */
    private static Set<String> evaluated(WebView web, int wanted) throws Exception {
        Set<String> seen = new HashSet<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Twelve seconds bounds the wait. When fewer scripts arrive, what was seen is returned
        // rather than failing, so the caller's equality check shows what came.
        long end = System.currentTimeMillis() + 12000;
        while (seen.size() < wanted && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                // Running one task at a time lets every script be caught, because the shadow keeps
                // only the last evaluated script; idling the whole looper would leave only the
                // final one.
                looper.runOneTask();
                if (shadowOf(web).getLastEvaluatedJavascript() != null) {
                    seen.add(shadowOf(web).getLastEvaluatedJavascript());
                }
            }
        }
        return seen;
    }
}
