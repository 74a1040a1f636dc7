/*
 * Tests ReadPDFBookActivity, the web view reader, against the local BookService server. It checks
 * the URL the reader loads online and offline, and the javascript: URLs it loads for night mode,
 * font and size settings. It also checks that those settings are replayed after a page finishes,
 * that full screen and a fling work for the pdf layout, and that the prev and next buttons work
 * for the fixed layout. Scripts are read through the shadow's last loaded URL, and
 * ShadowRecordingWebView keeps every one of them where order matters.
 */
package galvitix.com.br.arvore;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.*;
import android.widget.SeekBar;

import bookservice.BookService;
import galvitix.com.br.arvore.util.AppSession;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URL;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web reader's page, settings and gestures. */
@RunWith(RobolectricTestRunner.class)
public class WebReaderTest {
    private static final String PATH = "/books/o-gato-astronauta/read";
    private BookService service;
    private String token;

    @Before
    public void start() throws Exception {
        // AppSession.token is static. Clearing it makes the reader rely on the token that login
        // stores in the preferences.
        AppSession.token = null;
        service = Screens.startService();
        token = Screens.login();
    }

    @After
    public void stop() {
        service.stop();
    }

    private static Activity open(String layout) {
        return Robolectric.buildActivity(ReadPDFBookActivity.class,
                new Intent().putExtra("book_url", PATH).putExtra("layout", layout)).setup().get();
    }

    private static String last(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.pdv_reader)).getLastLoadedUrl();
    }

    private static String get(String url) throws Exception {
        // The \\A delimiter makes next return the whole body as a single token.
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void loadsTheBookPageWithTheStoredToken() throws Exception {
        // The expected URL joins API_URL, the book path and the query parameters token,
        // device=android and force_v2=true, in that order.
        String url = BuildConfig.API_URL + PATH + "?token=" + token + "&device=android&force_v2=true";
        assertEquals(url, last(open("dynamic")));
        assertTrue(get(url).contains("O Gato Astronauta"));
        // Fetching the read page adds the book to the reader's reading list, which /api/reading
        // then returns.
        assertTrue(get(BuildConfig.API_URL + "/api/reading?token=" + token).contains("o-gato-astronauta"));
    }

    @Test
    public void offlineLoadsTheLocalCopyAsAFile() throws Exception {
        Activity a = Robolectric.buildActivity(ReadPDFBookActivity.class, new Intent().putExtra("book_url", PATH)
                .putExtra("layout", "dynamic").putExtra("slug", "o-gato-astronauta").putExtra("isOffline", "true")).setup().get();
        Uri page = Uri.parse(last(a));
        assertEquals("file", page.getScheme());
        // Offline, the reader must load slug/reader.html under filesdir as a file URL instead of
        // the network page.
        assertEquals(new File(a.getDir("filesdir", 0), "o-gato-astronauta/reader.html").getPath(), page.getPath());
    }

    @Test
    public void settingsAreSentSavedAndReappliedOnPageFinished() throws Exception {
        Activity a = open("dynamic");
        WebView web = a.findViewById(R.id.pdv_reader);
        WebViewClient client = shadowOf(web).getWebViewClient();
        a.findViewById(R.id.noite).performClick();
        // Choosing night first loads only the cookie script; the night call itself is expected
        // once onPageFinished runs.
        assertEquals("javascript:Options.createCookies();", last(a));
        client.onPageFinished(web, PATH);
        assertEquals("javascript:AppApiInterface.noite();", last(a));
        a.findViewById(R.id.serif).performClick();
        client.onPageFinished(web, PATH);
        assertEquals("javascript:AppApiInterface.serifFont();", last(a));
        ((SeekBar) a.findViewById(R.id.font_size)).setProgress(5);
        // A size change goes out at once, 80 for progress 5, without waiting for a page to finish.
        assertEquals("javascript:AppApiInterface.fontSizeBook(80);", last(a));
        a.findViewById(R.id.dia).performClick();
        client.onPageFinished(web, PATH);
        // After day is chosen, the replay on page finish must end with the saved size script, so
        // no day call comes last.
        assertEquals("javascript:AppApiInterface.fontSizeBook(80);", last(a));
    }

    @Test
    public void pdfFullScreenAndFlingTurnThePage() throws Exception {
        Activity a = open("pdf");
        a.findViewById(R.id.pdf_reader_full_screen).performClick();
        // Full screen must request landscape and load the zoom toggle script.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals("javascript:_Fixed.actionOpenCloseZoomMobile();", last(a));
        WebView web = a.findViewById(R.id.pdv_reader);
        // A drag from x 300 to x 60 within 20 ms is a fast leftward fling, which must load the
        // next-page script.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 180, 200, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 200, 0));
        assertEquals("javascript:AppApiInterface.next();", last(a));
    }

    /** Keeps every script and page that reaches a WebView. */
    @Implements(WebView.class)
    public static class ShadowRecordingWebView extends ShadowWebView {
        /**
         * The list is static and shared by every shadowed WebView, so the test can read it. The
         * test clears it after open, leaving only the scripts from the button clicks.
         */
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    @Test
    @Config(shadows = ShadowRecordingWebView.class)
    public void prevAndNextTurnThePage() throws Exception {
        Activity a = open("fixed");
        ShadowRecordingWebView.loaded.clear();
        a.findViewById(R.id.next).performClick();
        a.findViewById(R.id.prev).performClick();
        // Each button must load two scripts, the FixedApi page call and then the AppApiInterface
        // call, and the order across both clicks is checked.
        assertEquals(Arrays.asList("javascript:FixedApi.nextPage();", "javascript:AppApiInterface.next();",
                "javascript:FixedApi.prevPage();", "javascript:AppApiInterface.prev();"), ShadowRecordingWebView.loaded);
    }
}
