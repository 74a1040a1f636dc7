/*
 * Builds the main menu at start-up from the string array R.array.main_entries. Entry i is paired
 * with screens[i], and each row gets an intent that opens its screen on tap. Category rows pass
 * their own label on as the category. The options menu holds only logout, which asks for
 * confirmation, drops the stored token and restarts at the login screen in a fresh task.
 */
package galvitix.com.br.arvore;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import galvitix.com.br.arvore.util.CustomTypefaceSpan;
import galvitix.com.br.arvore.util.FontLoader;

/**
 * Main screen: one entry for each screen that nothing else opens (the categories, each of the five
 * categories, search, my books, favourites, indicated, offline and chat), and logout.
 */
public class MainActivity extends BaseActivity {

    /** The screen of each entry of R.array.main_entries, in its order. */
    private static final Class<?>[] screens = {InitialCategoriesActivity.class,
            BookCategoryActivity.class, BookCategoryActivity.class, BookCategoryActivity.class,
            BookCategoryActivity.class, BookCategoryActivity.class, SearchActivity.class,
            MyBookActivity.class, FavoriteActivity.class, IndicatedActivity.class,
            OfflineActivity.class, ChatActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // An empty title keeps the toolbar from showing the activity's label.
            getSupportActionBar().setTitle("");
        }

        LinearLayout entriesView = (LinearLayout) findViewById(R.id.main_entries);
        Typeface typeface = FontLoader.load(this, "fonts/SourceSansPro_Regular.ttf");
        String[] entries = getResources().getStringArray(R.array.main_entries);
        // Entry i opens screens[i], so the array must list its labels in the order of screens and
        // have at most twelve of them; a longer array throws ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < entries.length; i++) {
            final Intent intent = new Intent(this, screens[i]);
            // The category is the label as shown: the entry at index 2, for instance, opens
            // BookCategoryActivity with the extra category set to entries[2].
            if (screens[i] == BookCategoryActivity.class) {
                intent.putExtra("category", entries[i]);
            }
            SpannableString title = new SpannableString(entries[i]);
            title.setSpan(new CustomTypefaceSpan(false, "", typeface), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // attachToRoot is false, so inflate returns the row itself, laid out for entriesView,
            // rather than entriesView; the row is added explicitly below.
            TextView entryView = (TextView) LayoutInflater.from(this).inflate(R.layout.item_main_entry, entriesView, false);
            entryView.setText(title);
            entryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(intent);
                }
            });
            entriesView.addView(entryView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.logout) {
            showLogoutDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.logoutTitle));
        builder.setMessage(getResources().getString(R.string.logoutMessage));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                        .edit();
                // Putting null under the key named by R.string.token removes that key; apply
                // writes the change in the background.
                preferences.putString(getString(R.string.token), null);
                preferences.apply();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                // Clearing the task removes this screen and every other one, so Back from the
                // login screen leaves the app instead of returning here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // No closes the dialog and leaves the session as it was.
                dialog.cancel();
            }
        });
        builder.show();
    }
}
