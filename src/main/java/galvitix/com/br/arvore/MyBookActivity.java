/*
 * Lists the user's books, loaded through BookSearchService with arguments 1 and 10 while a loading
 * dialog shows. showBooks keeps one growing list: the first non-empty result creates the list and
 * its adapter, later results are appended and announced to the adapter as a range, and an empty or
 * null result reveals the empty message. Every call to showBooks closes the dialog. The toolbar
 * menu offers back navigation and logout, which removes the stored token and restarts at the login
 * screen with a cleared task.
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

import galvitix.com.br.arvore.adapter.MyBooksAdapter;
import galvitix.com.br.arvore.listener.EndlessScrollListener;
import galvitix.com.br.arvore.model.Book;
import galvitix.com.br.arvore.service.BookSearchService;
import galvitix.com.br.arvore.util.FontLoader;
import galvitix.com.br.arvore.util.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class MyBookActivity extends BaseActivity {

	private Toolbar toolbar;
	private RecyclerView recyclerView;
	private MyBooksAdapter adapter;
	/**
	 * Null until the first non-empty result arrives; showBooks uses it to tell whether an adapter
	 * exists yet.
	 */
	private List<Book> books;
    private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_mybook);
		toolbar = (Toolbar) findViewById(R.id.toolbar_main);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		TextView categoryNameView = (TextView) findViewById(R.id.category_name);
		categoryNameView.setTypeface(FontLoader.load(this, "fonts/SourceSansPro_Light.ttf"));
		recyclerView = (RecyclerView) findViewById(R.id.rv_book_mybook);
		// Final so the scroll listener below can hold it.
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show("Carregando Livros!");
 		new BookSearchService(this, getApplicationContext()).loadBooks(1, 10);
 		recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int page) {
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home: {
			onBackPressed();
		}break;
		case R.id.logout: {
			showLogoutDialog();
		}
		break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.logoutTitle));
		builder.setMessage(getResources().getString(R.string.logoutMessage));
		builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(MyBookActivity.this)
						.edit();
				// Putting null removes the token key; the two flags then make the login screen the
				// only activity in a new task.
				preferences.putString(getString(R.string.token), null);
				preferences.apply();
				Intent intent = new Intent(MyBookActivity.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); 
				startActivity(intent);
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	/**
	 * Hides the empty message first, then shows it again only when newBooks is null or empty.
	 */
	public void showBooks(List<Book> newBooks) {
		findViewById(R.id.mybook_message).setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		if(newBooks != null && newBooks.size() > 0){
			if(books==null){
				books = new ArrayList<>();
				books.addAll(newBooks);
				adapter = new MyBooksAdapter(books, this);
				recyclerView.setAdapter(adapter);
			}else{
				books.addAll(newBooks);
				// The range runs from the adapter's count to the last list index; if the adapter
				// reports 10 and the list now holds 15, addRange(10, 14) is called.
				int startIndex = adapter.getCount();
				adapter.addRange(startIndex, books.size()-1);
			}
		}else{
			findViewById(R.id.mybook_message).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// Dismissed on every path, including the null and empty one.
		loadingDialog.dismiss();
	}
}
