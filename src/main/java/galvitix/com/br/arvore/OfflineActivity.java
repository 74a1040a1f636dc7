/*
 * Lists books stored on the device. onCreate shows a loading dialog and starts an
 * OfflineBooksLoader with the dialog and the RecyclerView; this activity is passed twice, as this
 * and as OfflineActivity.this. The up arrow appears only when NetworkUtil reports a connection;
 * without one it is hidden and a message explains that the user was sent here for being offline.
 * The options menu handles home and logout and defers anything else.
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

import galvitix.com.br.arvore.task.OfflineBooksLoader;
import galvitix.com.br.arvore.util.LoadingDialog;
import galvitix.com.br.arvore.util.MessageDialog;
import galvitix.com.br.arvore.util.NetworkUtil;

public class OfflineActivity extends BaseActivity {
	
	private Toolbar toolbar;
	private LoadingDialog loadingDialog;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_offline);
		toolbar = (Toolbar) findViewById(R.id.toolbar_main);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("");
			// Checked once at creation; a connection gained or lost later does not change the
			// arrow.
			if(NetworkUtil.isOnline(this)){
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowHomeEnabled(true);				
			}else{
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				getSupportActionBar().setDisplayShowHomeEnabled(false);
				new MessageDialog(this).show("Offline", "Você foi redirecionado para página offline por estar sem conexão com internet.");
			}
		}	
		recyclerView = (RecyclerView) findViewById(R.id.rv_book_offline);
		layoutManager = new LinearLayoutManager(this);
		// The layout manager is set before the loader starts; nothing in this class sets an
		// adapter.
		recyclerView.setLayoutManager(layoutManager);
		loadingDialog = new LoadingDialog(this);
		// The dialog is not dismissed anywhere in this class; it is handed to the loader on the
		// next call.
		loadingDialog.show("Carregando Livros!");
		
		// Search offline books on device
		new OfflineBooksLoader(this, loadingDialog, recyclerView, OfflineActivity.this).execute("");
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
				SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(OfflineActivity.this)
						.edit();
				// A null value makes the editor remove the token key, and the two flags clear the
				// task so Back from the login screen cannot return here.
				preferences.putString(getString(R.string.token), null);
				preferences.apply();
				Intent intent = new Intent(OfflineActivity.this, LoginActivity.class);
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
}
