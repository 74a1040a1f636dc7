/*
 * Drives LoginActivity under Robolectric. Tests that reach the network start a local BookService,
 * and the others run with no API client. enter fills both fields and taps Enter, then waits up to
 * 5 seconds for a started screen, or returns null at once when no service runs. Tests assert on
 * field errors, the latest dialog or toast, the stored preferences and the session lists.
 */
package galvitix.com.br.arvore;

import android.app.Activity;
import android.content.*;
import android.view.KeyEvent;
import android.widget.TextView;
import bookservice.BookService;
import galvitix.com.br.arvore.model.Book;
import galvitix.com.br.arvore.service.BookApi;
import galvitix.com.br.arvore.util.AppSession;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private BookService service;
	private LoginActivity login;

	@Before public void setUp() {
		AppSession.apiClient = null; // a send would throw
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}
	@After public void stop() { if (service != null) service.stop(); }

	private TextView field(int id) { return login.findViewById(id); }

	private Intent enter(String e, String p) throws Exception {
		field(R.id.email).setText(e);
		field(R.id.password).setText(p);
		login.findViewById(R.id.enter).performClick();
		// Without a service the tap must stop at validation, so there is nothing to wait for.
		return service == null ? null : Screens.nextStarted(login, 5000);
	}

	@Test public void emptyFieldsShowErrors() throws Exception {
		// A single space counts as an empty email.
		enter(" ", "");
		assertEquals(login.getString(R.string.email_required), field(R.id.email).getError());
		assertEquals(login.getString(R.string.password_required), field(R.id.password).getError());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test public void registerLinkShowsNotice() {
		login.findViewById(R.id.register).performClick();
		TextView m = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(login.getString(R.string.register_message), m.getText().toString());
	}

	@Test public void loginOpensMainOrMyAccount() throws Exception {
		service = Screens.startService();
		SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(login);
		// The first user is sent to MainActivity with a token and user_changed_password true
		// stored, and the login screen finishes.
		assertEquals(".MainActivity", enter("leitor@arvore.com.br", "arvore123").getComponent().getShortClassName());
		assertNotNull(prefs.getString("token", null));
		assertTrue(prefs.getBoolean("user_changed_password", false));
		assertTrue(login.isFinishing());
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(".MyAccountActivity", enter("novo@arvore.com.br", "primeiro").getComponent().getShortClassName());
		// The default here is true, so the assert passes only if false was stored for the new
		// user, who is sent to MyAccountActivity.
		assertFalse(prefs.getBoolean("user_changed_password", true));
	}

	@Test public void loginLoadsThatUsersLists() throws Exception {
		service = Screens.startService();
		String token = Screens.login();
		AppSession.apiClient.create(BookApi.class).addFavorite("contos-da-vila", token).execute();
		new java.net.URL(BuildConfig.API_URL + "/books/a-ilha-perdida/read?token=" + token).openStream().close();
		// Both lists point to one list of three blank books, standing for a previous user's state,
		// which login must replace.
		AppSession.favoriteBooks = AppSession.readingBooks = java.util.Arrays.asList(new Book(), new Book(), new Book());
		AppSession.readingCount = 3; // a previous user's
		enter("leitor@arvore.com.br", "arvore123");
		// One favourite and one reading book belong to this user, added above through the API and
		// the read URL.
		Screens.waitUntil(() -> AppSession.favoriteBooks.size() == 1 && AppSession.readingCount == 1);
		assertEquals("contos-da-vila", AppSession.favoriteBooks.get(0).getSlug());
		assertEquals("a-ilha-perdida", AppSession.readingBooks.get(0).getSlug());
	}

	@Test public void wrongCredentialsShowToast() throws Exception {
		service = Screens.startService();
		// Bad credentials start no screen within 5 seconds, so enter returns null.
		assertNull(enter("leitor@arvore.com.br", "errada"));
		assertEquals("Login inválido! Tente novamente!", ShadowToast.getTextOfLatestToast());
	}

	@Test public void takesAnActivityResult() {
		login.startActivityForResult(new Intent(Intent.ACTION_VIEW), 64206);
		// A cancelled result for that request code must leave the login screen open.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertFalse(login.isFinishing());
	}

	@Test public void backClosesTheApp() {
		// The splash screen is registered through SplashActivity.currentActivity so that Back can
		// close it as well.
		Activity splash = SplashActivity.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(splash.isFinishing());
		assertTrue(login.isFinishing());
	}
}
