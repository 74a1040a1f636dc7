/*
 * Builds the main screen once per test under Robolectric and checks three things. Each of the
 * twelve menu entries must show its resource title with one custom typeface span and start the
 * screen listed for its position. The logout menu item must ask before it clears the stored token,
 * and the chat screen must inflate some content. The logout helper drives the menu, the dialog
 * button and then the looper in that order, so each assertion sees what the tapped button did.
 */
package galvitix.com.br.arvore;

import android.content.*;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.*;
import galvitix.com.br.arvore.util.CustomTypefaceSpan;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private static final Class<?> C = BookCategoryActivity.class;
	/**
	 * SCREENS is indexed by entry position. Positions 1 to 5 all open the category screen, and the
	 * loop tells them apart only through the title expected in the "category" extra.
	 */
	private static final Class<?>[] SCREENS = {InitialCategoriesActivity.class, C, C, C, C, C, SearchActivity.class,
			MyBookActivity.class, FavoriteActivity.class, IndicatedActivity.class, OfflineActivity.class, ChatActivity.class};
	private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

	@Test public void entriesOpenTheirScreens() {
		String[] titles = main.getResources().getStringArray(R.array.main_entries);
		ViewGroup list = main.findViewById(R.id.main_entries);
		assertEquals(12, list.getChildCount());
		for (int i = 0; i < 12; i++) {
			TextView entry = (TextView) list.getChildAt(i);
			assertEquals(titles[i], entry.getText().toString());
			// Exactly one CustomTypefaceSpan must cover the text, so a title styled twice also
			// fails.
			assertEquals(1, ((Spanned) entry.getText()).getSpans(0, 99, CustomTypefaceSpan.class).length);
			entry.performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only what
			// its own click started. A click that starts nothing gives null and fails at the next
			// line.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(SCREENS[i].getName(), next.getComponent().getClassName());
			// Category entries must carry their own title as the extra, and every other screen
			// must carry none.
			assertEquals(SCREENS[i] == C ? titles[i] : null, next.getStringExtra("category"));
		}
	}

	private void logout(int button) {
		shadowOf(main).clickMenuItem(R.id.logout);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// Idling the main looper runs whatever the dialog click posted, so the token and any
		// started screen are settled before the caller asserts.
		shadowOf(main.getMainLooper()).idle();
	}

	@Test public void logoutAsks() {
		SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(main);
		// commit writes synchronously, so the token is in place before the dialog acts on it.
		prefs.edit().putString("token", "abc").commit();
		logout(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("abc", prefs.getString("token", null));
		// Cancelling must keep the token and start nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		logout(DialogInterface.BUTTON_POSITIVE);
		assertNull(prefs.getString("token", null));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(".LoginActivity", next.getComponent().getShortClassName());
		// The flags must match exactly, new task plus clear task, so the signed-out user cannot go
		// back to the old task's screens.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
	}

	@Test public void chatShowsItsLayout() {
		assertNotNull(((ViewGroup) Robolectric.buildActivity(ChatActivity.class).setup().get().findViewById(android.R.id.content)).getChildAt(0));
	}
}
