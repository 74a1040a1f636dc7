/*
 * Lists the user's favourite books. onCreate shows a loading dialog and asks BookSearchService,
 * which receives this activity, to load the favourites; showFavorites then takes the list, fills
 * the RecyclerView and toggles an empty-state message. The menu also offers logout, which removes
 * the saved token and restarts the app at the login screen.
 */
package galvitix.com.br.arvore;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import galvitix.com.br.arvore.adapter.FavoriteAdapter;
import galvitix.com.br.arvore.model.Book;
import galvitix.com.br.arvore.service.BookSearchService;
import galvitix.com.br.arvore.util.FontLoader;
import galvitix.com.br.arvore.util.LoadingDialog;

import java.util.List;

public class FavoriteActivity extends BaseActivity {

    private LoadingDialog loadingDialog;
    private Toolbar toolbar;
    private BookSearchService favoriteService;
    private RecyclerView favoritesList;
    private FavoriteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book_favorite);

        toolbar = (Toolbar) findViewById(R.id.toolbar_main);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        TextView categoryName = (TextView) findViewById(R.id.category_name);
        categoryName.setTypeface(FontLoader.load(this, "fonts/SourceSansPro_Light.ttf"));

        favoritesList = (RecyclerView) findViewById(R.id.rv_book_favorite);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        favoritesList.setLayoutManager(llm);

        loadingDialog = new LoadingDialog(this);
        // The dialog stays up until showFavorites dismisses it.
        loadingDialog.show("Carregando Livros!");

        // The service receives both the activity and the application context; showFavorites is
        // this activity's public entry point for the loaded list.
        favoriteService = new BookSearchService(this, getApplicationContext());
        favoriteService.loadFavorites();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.logout:
                showLogoutDialog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Asks for confirmation before logging out; choosing No only cancels the dialog.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.logoutTitle));
        builder.setMessage(getResources().getString(R.string.logoutMessage));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FavoriteActivity.this);
                SharedPreferences.Editor editor = sp.edit();
                // Putting null for the token key removes it from the preferences, and apply()
                // writes the change asynchronously.
                editor.putString(getString(R.string.token), null);
                editor.apply();
                Intent intent = new Intent(FavoriteActivity.this, LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK clears the existing task, so the back key
                // cannot return to screens from the logged-in session.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Called with the loaded favourites. A null or empty list leaves any earlier adapter in place,
     * and the loading dialog is dismissed either way.
     */
    public void showFavorites(List<Book> favorites) {
        if (favorites != null && favorites.size() > 0) {
            adapter = new FavoriteAdapter(favorites, this);
            favoritesList.setAdapter(adapter);
        }
        loadingDialog.dismiss();
        // The message view is first collapsed to 0x0 and then expanded to full width only when
        // there is nothing to show, so it appears exactly when the list is null or empty.
        findViewById(R.id.favorite_message).setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        if (favorites == null || favorites.size() == 0) {
            findViewById(R.id.favorite_message).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
