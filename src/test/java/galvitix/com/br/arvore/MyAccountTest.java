/*
 * Drives the password change screen under Robolectric. Local checks must be shown in a dialog in a
 * fixed order, and a valid change after a first login must lead to the main screen and set a
 * stored flag. A refusal from the book service must be shown with its own text. fill types into
 * two fields and taps a button on a fresh activity, and shown reads the message of the newest
 * dialog.
 */
package galvitix.com.br.arvore;

import android.app.Activity;
import android.widget.TextView;
import bookservice.BookService;
import galvitix.com.br.arvore.util.AppSession;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {
	private BookService service;

	/**
	 * AppSession.currentUser is static and outlives a test, so it is cleared before each one.
	 */
	@Before public void reset() { AppSession.currentUser = null; }
	@After public void stop() { if (service != null) service.stop(); }

	/**
	 * ids holds the first field, the second field and the button, in that order. The activity is
	 * returned so callers can read what it started.
	 */
	private static Activity fill(Class<? extends Activity> c, String x, String y, int... ids) {
		Activity s = Robolectric.buildActivity(c).setup().get();
		((TextView) s.findViewById(ids[0])).setText(x);
		((TextView) s.findViewById(ids[1])).setText(y);
		s.findViewById(ids[2]).performClick();
		return s;
	}

	private static Activity change(String x, String y) {
		return fill(MyAccountActivity.class, x, y, R.id.new_password, R.id.confirm_password, R.id.btn_change_password);
	}

	private static String shown() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * The length check comes before the match check: seven characters with a mismatch report the
	 * length, and eight characters with a mismatch report the mismatch.
	 */
	@Test public void checksInOrder() {
		change("abcdefg", "abcdefX");
		assertEquals("A nova senha precisa ter pelo menos 8 caracteres.", shown());
		change("abcdefgh", "abcdefgX");
		assertEquals("As senhas não coincidem.", shown());
	}

	@Test public void changeOpensMain() throws Exception {
		service = Screens.startService();
		// Waits up to five seconds for the login screen to start its next screen before the
		// password is changed. The started intent itself is not checked.
		Screens.nextStarted(fill(LoginActivity.class, "novo@arvore.com.br", "primeiro", R.id.email, R.id.password, R.id.enter), 5000);
		Activity a = change("segredo1", "segredo1");
		assertEquals(".MainActivity", Screens.nextStarted(a, 5000).getComponent().getShortClassName());
		assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(a).getBoolean("user_changed_password", false));
	}

	@Test public void refusalShowsReason() throws Exception {
		service = Screens.startService();
		Screens.login(); // the reader's token
		// The token belongs to another account than currentUser, so the service refuses, and the
		// screen must show that reason unchanged.
		AppSession.currentUser = "novo@arvore.com.br";
		Activity a = change("segredo1", "segredo1");
		// The dialog appears only after the network answer arrives, so the looper is run until it
		// shows.
		Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("Usuário não corresponde à sessão.", shown());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
