/*
 * Checks where the splash screen leads. With no network it opens the offline screen, which must
 * then show a no-connection message. Online it opens login or main depending on the stored token,
 * but only after a pause. When the service reports the app as outdated, it shows a dialog and
 * moves on only after the user confirms; that test uses a copy of the data file with the minimum
 * version raised.
 */
package galvitix.com.br.arvore;

import android.app.Activity;
import android.content.*;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import bookservice.BookService;
import galvitix.com.br.arvore.util.AppSession;
import java.nio.file.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	private BookService service;
	private final Context app = RuntimeEnvironment.getApplication();

	@After public void stop() { if (service != null) service.stop(); }

	private static Activity splash() { return Robolectric.buildActivity(SplashActivity.class).setup().get(); }

	@Test public void offlineOpensOffline() throws Exception {
		// A null active network is how the Robolectric shadow reports no connection.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Activity splash = splash();
		assertEquals(".OfflineActivity", Screens.nextStarted(splash, 5000).getComponent().getShortClassName());
		Robolectric.buildActivity(OfflineActivity.class).setup();
		// The first shown dialog is read, since the message comes from the offline screen built
		// just above.
		assertTrue(((TextView) ShadowDialog.getShownDialogs().get(0).findViewById(android.R.id.message)).getText().toString().contains("sem conexão"));
	}

	@Test public void onlineOpensLoginOrMain() throws Exception {
		service = Screens.startService();
		// A null token, an empty token and a real value are tried in turn on one running server.
		// Only "abc" must reach the main screen, so an empty token counts as none.
		for (String token : new String[] {null, "", "abc"}) {
			android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("token", token).commit();
			Activity splash = splash();
			// Sixty rounds of idling plus 25 ms sleeps (about 1.5 seconds) must pass with no
			// start, so the splash has to wait before moving on.
			for (int i = 0; i < 60; i++, Thread.sleep(25)) shadowOf(getMainLooper()).idle();
			assertNull(shadowOf(splash).getNextStartedActivity());
			String next = token == "abc" ? ".MainActivity" : ".LoginActivity";
			assertEquals(next, Screens.nextStarted(splash, 9000).getComponent().getShortClassName());
			assertTrue(splash.isFinishing());
		}
		// The last stored token must also end up in AppSession.token.
		assertEquals("abc", AppSession.token);
	}

	@Test public void outdatedOffersStore() throws Exception {
		java.util.List<String> json = Files.readAllLines(Paths.get("stubs/bookservice/books.json"));
		// Raising minVersion from 1 to 2 makes the server report the app's version code as
		// outdated, which the test expects to be below 2.
		json.replaceAll(l -> l.replace("minVersion\": 1", "minVersion\": 2"));
		service = Screens.startService(Files.write(Files.createTempFile(null, null), json).toFile());
		Activity splash = splash();
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		// Five more seconds of looper time must start nothing, so the dialog holds the splash
		// screen in place.
		shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		assertNull(shadowOf(splash).getNextStartedActivity());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = Screens.nextStarted(splash, 2000);
		// Confirming must start a VIEW intent for the app's store page.
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=galvitix.com.br.arvore", next.getDataString());
	}
}
