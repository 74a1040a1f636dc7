/*
 * Searches books as the user types and lists the results. Every text change sends the field's
 * whole current text to a single BookSearchService created with this activity. showResults takes a
 * list of books, replaces the RecyclerView adapter and shows the search_message view only when the
 * list is empty. The options menu offers up-navigation and a logout confirmation, which removes
 * the stored token and starts LoginActivity as a fresh task.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import galvitix.com.br.arvore.adapter.BookListAdapter2;
import galvitix.com.br.arvore.model.Book;
import galvitix.com.br.arvore.service.BookSearchService;
import galvitix.com.br.arvore.util.FontLoader;

import java.util.List;

public class SearchActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView searchInput;
    private RecyclerView booksList;
    private LinearLayoutManager layoutManager;
    private BookListAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        booksList = (RecyclerView) findViewById(R.id.rv_search_books);
        layoutManager = new LinearLayoutManager(this);
        booksList.setLayoutManager(layoutManager);

        // The view is cast to EditText for lookup but kept as a TextView field.
        searchInput = (EditText) findViewById(R.id.input_search);
        searchInput.setTypeface(FontLoader.getTypeface(this, "fonts/SourceSansPro_Light.ttf"));

        // Declared final so the anonymous TextWatcher can use it; one instance serves every
        // search.
        final BookSearchService bookSearchService = new BookSearchService(this, getApplicationContext());

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                // nada
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Reads the whole field instead of the changed span, so each keystroke searches
                // the full query, including an empty string after clearing.
                String busca = searchInput.getText().toString();
                bookSearchService.search(busca);
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Only logs the final text; the search was already sent in onTextChanged.
                Log.v("Texto", text.toString());
            }
        });
    }

    /**
     * Opcoes do Menu superior
     *
     * @param item - Item do Menu
     * @return TRUE se o item foi tratado, senao o retorno do super.onOptionsItemSelected
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout and home are handled here, and any other item falls through to the base class.
        switch (item.getItemId()) {
            case R.id.logout:
                showLogoutConfirm();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_main supplies the logout item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Mostra caixa de dialogo perguntando se deseja sair da aplicacao
     */
    private void showLogoutConfirm(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.logoutTitle));

        builder.setMessage(getResources().getString(R.string.logoutMessage));

        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(SearchActivity.this).edit();
                // In SharedPreferences, putting a null string removes the key, so later token
                // lookups return their null default.
                preferencesEditor.putString(getString(R.string.token), null);
                preferencesEditor.apply();
                Intent intent = new Intent(SearchActivity.this, LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK discards the existing back stack, so back from
                // the login screen does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK );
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

    public void showResults(List<Book> books) {
        // Each call replaces the adapter outright; results are never merged with earlier ones.
        booksList.removeAllViews();
        adapter = new BookListAdapter2(books, this);
        booksList.setAdapter(adapter);
        // The message is collapsed to 0×0 first, then expanded to full width when the list is
        // empty. Example: 0 books shows it, 3 books keeps it hidden.
        findViewById(R.id.search_message).setLayoutParams(new LinearLayout.LayoutParams(0,0));
        if(books.size() == 0){
            findViewById(R.id.search_message).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
