/*
 * Shows the books of one category as a list that keeps loading as it is scrolled. onCreate reads
 * the category name from the launching intent, shows a loading dialog and asks BookSearchService
 * for page 1 with 10 books per page. The scroll listener asks for each later page with the same
 * size. showBooks receives each batch: the first non-empty batch creates the adapter, later
 * batches are appended, and every call closes the loading dialog. The toolbar menu offers up
 * navigation and a logout that clears the stored token and returns to login.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import galvitix.com.br.arvore.adapter.BookListAdapter;
import galvitix.com.br.arvore.listener.EndlessScrollListener;
import galvitix.com.br.arvore.model.Book;
import galvitix.com.br.arvore.service.BookSearchService;
import galvitix.com.br.arvore.util.FontLoader;
import galvitix.com.br.arvore.util.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class BookCategoryActivity extends BaseActivity {

    private Toolbar toolbar;
    private Intent intent;
    private String categoryName;
    private TextView categoryNameView;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private List<Book> books;
    private BookListAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Set to 1 for the first request only; later requests use the page number that
     * EndlessScrollListener passes to onLoadMore.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_category);

        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, so the title and up arrow are set only when the
        // toolbar was installed as the action bar.
        if (getSupportActionBar() != null) {

            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // This dialog stays open until showBooks runs, even when a batch is empty.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show("Carregando Livros!");
        intent = getIntent();
        // The "category" extra is both the heading text and the key for every search request.
        categoryName = intent.getStringExtra("category");
        categoryNameView = (TextView) findViewById(R.id.category_name);
        categoryNameView.setText(categoryName);
        categoryNameView.setTypeface(FontLoader.getTypeface(this, "fonts/SourceSansPro_Light.ttf"));
        final BookSearchService bookSearchService =
                new BookSearchService(this, getApplicationContext());

        recyclerView = (RecyclerView) findViewById(R.id.rv_book_category);

        layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        page = 1;
        bookSearchService.searchByCategory(categoryName, page, 10);
        Log.i("Category:", categoryName);

        // Loads the next page of the category when the list is scrolled to its end
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager){
            @Override
            public void onLoadMore(int page) {
                bookSearchService.searchByCategory(categoryName, page, 10);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like the back button.
                onBackPressed();
                return true;
            case R.id.logout:
                showLogoutDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }


    /**
     * Metodo que exibe alerta de confirmação de logout
     */
    private void showLogoutDialog(){

        AlertDialog.Builder logoutDialogBuilder = new AlertDialog.Builder(this);
        logoutDialogBuilder.setTitle(getResources().getString(R.string.logoutTitle));
        logoutDialogBuilder.setMessage(getResources().getString(R.string.logoutMessage));

        logoutDialogBuilder.setPositiveButton(getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                                BookCategoryActivity.this).edit();
                        // Storing null for the token removes that key from the default
                        // preferences.
                        editor.putString(getString(R.string.token), null);
                        editor.apply();

                        Intent intent = new Intent(BookCategoryActivity.this, LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK starts login in a fresh task, so Back cannot
                        // return to this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        BookCategoryActivity.this.startActivity(intent);

                    }
                });

        logoutDialogBuilder.setNegativeButton(getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        logoutDialogBuilder.show();
    }

    /**
     * Appends one batch of books to the list; a null or empty batch adds nothing but still closes
     * the loading dialog.
     */
    public void showBooks(List<Book> sortedBooks) {

        if(sortedBooks != null && sortedBooks.size() > 0) {

            // The first non-empty batch creates the backing list and the adapter; books stays null
            // until then, so the else branch always has an adapter.
            if(books == null) {

                books = new ArrayList<>();
                books.addAll(sortedBooks);
                adapter = new BookListAdapter(books, this);
                recyclerView.setAdapter(adapter);
            }else{

                books.addAll(sortedBooks);
                // The new range runs from the adapter's reported count to the last index of books;
                // e.g. a second batch of 10 brings books to 20, so the range ends at 19.
                int currentSize = adapter.getCount();
                adapter.addRange(currentSize, books.size() - 1);
            }
        }

        loadingDialog.dismiss();
    }
}
