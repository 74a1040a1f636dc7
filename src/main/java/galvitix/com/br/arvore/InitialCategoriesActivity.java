/*
 * Shows five fixed book categories, each in its own horizontal list. Every onResume asks a new
 * BookSearchService for the same five category names with the same arguments 1 and 10.
 * showCategoryBooks matches the given name, ignoring case, to one RecyclerView and installs a new
 * adapter there, so each return to the screen replaces all five adapters.
 */
package galvitix.com.br.arvore;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import galvitix.com.br.arvore.adapter.CategoryBooksAdapter;
import galvitix.com.br.arvore.model.Book;
import galvitix.com.br.arvore.service.BookSearchService;

import java.util.List;

public class InitialCategoriesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initial_categories);
	}

	@Override
	protected void onResume() {
		super.onResume();
		BookSearchService bookSearch = new BookSearchService(this, getApplicationContext());
	 	// These names must match the strings tested in showCategoryBooks, or the results have no
	 	// list to go to.
	 	bookSearch.loadCategory("História em Quadrinhos", 1, 10);
	 	bookSearch.loadCategory("Ação e Aventura", 1, 10);
	 	bookSearch.loadCategory("Coleções Literárias", 1, 10);
	 	bookSearch.loadCategory("Infanto-juvenil", 1, 10);
	 	bookSearch.loadCategory("Fantasia", 1, 10);	 	
	}
	
	public void showCategoryBooks(List<Book> books, String category) {
		CategoryBooksAdapter adapter = new CategoryBooksAdapter(books, this);
		RecyclerView recyclerView = null;
		if(category.equalsIgnoreCase("História em Quadrinhos")){
			recyclerView = (RecyclerView) findViewById(R.id.hq_category);
		}
		if(category.equalsIgnoreCase("Ação e Aventura")){
			recyclerView = (RecyclerView) findViewById(R.id.acao_category);
		}
		if(category.equalsIgnoreCase("Coleções Literárias")){
			recyclerView = (RecyclerView) findViewById(R.id.literarias_category);
		}
		if(category.equalsIgnoreCase("Infanto-juvenil")){
			recyclerView = (RecyclerView) findViewById(R.id.infanto_juvenil_category);
		}
		if(category.equalsIgnoreCase("Fantasia")){
			recyclerView = (RecyclerView) findViewById(R.id.fantasia_category);
		}
		// A name matching none of the five leaves recyclerView null, and the books are dropped
		// without error.
		if(recyclerView != null){
			recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
			recyclerView.setHasFixedSize(true);
			recyclerView.setAdapter(adapter);
		}
	}
}
