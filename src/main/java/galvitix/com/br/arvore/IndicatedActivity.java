/*
 * Shows the list of indicated books behind a loading dialog. onCreate sets up the toolbar with an
 * up arrow, shows the dialog, prepares a vertical list and asks a BookSearchService, given this
 * activity, to load the indicated books. showBooks fills the list, closes the dialog and shows the
 * empty message when the list has no books. The options menu sends home to Back and offers logout,
 * which clears the stored token and restarts the app at the login screen.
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

import galvitix.com.br.arvore.adapter.IndicatedBooksAdapter;
import galvitix.com.br.arvore.model.Book;
import galvitix.com.br.arvore.service.BookSearchService;
import galvitix.com.br.arvore.util.FontLoader;
import galvitix.com.br.arvore.util.LoadingDialog;

import java.util.List;

public class IndicatedActivity extends BaseActivity {

	private Toolbar toolbar;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private IndicatedBooksAdapter adapter;
	/**
	 * Shown in onCreate and dismissed only in showBooks, so the dialog stays up until a result
	 * list is delivered there.
	 */
	private LoadingDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indicated);
		toolbar = (Toolbar) findViewById(R.id.toolbar_main);
		setSupportActionBar(toolbar);
		// The action bar is touched only if the toolbar was installed as one; the title is blanked
		// and the up arrow turned on.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show("Carregando Livros!");
		TextView categoryNameView = (TextView) findViewById(R.id.indicated);
		categoryNameView.setTypeface(FontLoader.load(this, "fonts/SourceSansPro_Light.ttf"));
		recyclerView = (RecyclerView) findViewById(R.id.rv_indicated);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		BookSearchService bookSearch = new BookSearchService(this, getApplicationContext());
		bookSearch.loadIndicated();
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
				SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(IndicatedActivity.this)
						.edit();
				// A null value makes the editor remove the key, so later reads of the token find
				// none; apply writes the change in the background.
				preferences.putString(getString(R.string.token), null);
				preferences.apply();
				Intent intent = new Intent(IndicatedActivity.this, LoginActivity.class);
				// The two flags together clear the existing task, so Back from the login screen
				// cannot return here.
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
	 * Builds a fresh adapter on every call, so each call replaces the list rather than appending
	 * to it.
	 */
	public void showBooks(List<Book> books) {
		adapter = new IndicatedBooksAdapter(books, this);
		recyclerView.setAdapter(adapter);
		loadingDialog.dismiss();
		// The message is hidden by shrinking it to 0 by 0 and given full width again only when
		// books is empty; with 0 books the list stays blank and the message shows.
		findViewById(R.id.indicated_message).setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		if(books.size() == 0){
			findViewById(R.id.indicated_message).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
}
