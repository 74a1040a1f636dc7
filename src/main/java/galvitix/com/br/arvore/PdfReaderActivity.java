/*
 * Shows a downloaded PDF full screen and keeps reading progress. The book comes from the "slug"
 * intent extra and is read from slug/slug.pdf inside the app's private "filesdir" directory. On
 * load, the position saved in a BookDatabase is restored; each later page change stores a
 * ReadingProgress record plus the page and percent. The page counter in the toolbar tracks every
 * change, and a tap on the PDF shows or hides the toolbar.
 */
package galvitix.com.br.arvore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import galvitix.com.br.arvore.database.BookDatabase;
import galvitix.com.br.arvore.entity.ReadingProgress;
import galvitix.com.br.arvore.repository.BookRepository;
import galvitix.com.br.arvore.util.FontLoader;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;

public class PdfReaderActivity extends BaseActivity {
	private PDFView pdfView;
	private int currentPage = 1;
	private BookRepository readingStore;
	private Intent intent;
	/**
	 * Default 1, replaced by the stored page when one exists, and set to 0 once the restore jump
	 * has been seen.
	 */
	private int savedPage = 1;
    private Toolbar toolbar;
    private TextView pageCountView;

    private Date lastPageTime;
    private String previousPercent;
    private String currentPercent;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so these run before
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reade);
		toolbar = (Toolbar) findViewById(R.id.pdf_toolbar_main);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
        pageCountView = (TextView) toolbar.findViewById(R.id.page_count);
        pageCountView.setTypeface(FontLoader.load(this, "fonts/SourceSansPro_Semibold.ttf"));
		intent = getIntent();
		final String slug = intent.getStringExtra("slug");
		String bookName = slug+".pdf";
    	File file = new File(getApplicationContext().getDir("filesdir",Context.MODE_PRIVATE)+"/"+slug+"/"+bookName);
		readingStore = new BookDatabase(this);
		// The format follows the device locale and may use a comma, which is why the percents are
		// rewritten with a point before storing; Double.parseDouble on restore needs the point.
		final DecimalFormat format = new DecimalFormat("0.00");
   		// A stored page of 0 is treated as none, leaving the field at 1; this local shadows the
   		// field.
   		final int savedPage = readingStore.getSavedPage(slug);
   		final String savedPercent = readingStore.getSavedPercent(slug);
   		if(savedPage != 0){
   			this.savedPage = savedPage;
   		}
    	pdfView = (PDFView) findViewById(R.id.pdf);
        pdfView.fromFile(file)
        .onLoad(new OnLoadCompleteListener(){
			public void loadComplete(int nbPages) {
			    // A stored percent wins over the stored page. Page = pages × percent / 100,
			    // rounded; for example, 200 pages at "37.50" opens page 75, and 3 pages at
			    // "33.33" page 1.
			    if(savedPercent != null && !"".equalsIgnoreCase(savedPercent)){
			        int pageNumber = (int) Math.round((nbPages*Double.parseDouble(savedPercent))/100);
			        PdfReaderActivity.this.pdfView.jumpTo(pageNumber);
			    }else{
			        PdfReaderActivity.this.pdfView.jumpTo(PdfReaderActivity.this.savedPage);
			    }
		    }
		})
        .enableSwipe(true)
		.onPageChange(new OnPageChangeListener() {
 			public void onPageChanged(int page, int pageCount) {
				// Ignores the current page and the initial jump to the page restored at open, so
				// that jump does not rewrite stored progress; a later return to that page is saved.
				if(!(page == currentPage) && !(page == PdfReaderActivity.this.savedPage) ){
					lastPageTime = new Date();
					// Both percents are page × 100 / pageCount with two decimals; moving from page
					// 74 to 75 of 200 gives "37.00" and "37.50".
					previousPercent = format.format((currentPage*100)/(double) pageCount);
				    previousPercent = previousPercent.replace(",", ".");
				    currentPercent = format.format((page*100)/(double) pageCount);
				    currentPercent = currentPercent.replace(",", ".");
				    currentPage = page;					
					ReadingProgress readingProgress = new ReadingProgress();
					readingProgress.setLastPageTime(lastPageTime);
					readingProgress.setCurrentPercent(currentPercent);
					readingProgress.setPreviousPercent(previousPercent);
					readingProgress.setSlug(slug);
					// The page and percent written here are what getSavedPage and getSavedPercent
					// read on the next open.
					readingStore.saveProgress(readingProgress);
					readingStore.savePage(slug, page);
					readingStore.savePercent(slug, currentPercent);
				}else if(page == PdfReaderActivity.this.savedPage){
					// Adopts the restored page as current so the next real move records a correct
					// previous percent.
					currentPage = page;
					PdfReaderActivity.this.savedPage = 0;
				}
				// Runs on every callback, including the ones that skip saving.
				pageCountView.setText(page+"/"+pageCount);
			}
        })
        .load();
        pdfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE, unlike GONE, keeps the toolbar's space in the layout while it is
                // hidden.
                if(toolbar.getVisibility() == View.VISIBLE){
                    toolbar.setVisibility(View.INVISIBLE);
                }else{
                    toolbar.setVisibility(View.VISIBLE);
                }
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
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}
