/*
 * Shows one book passed in as JSON and lets the user read it, mark it as a favorite and keep it
 * offline. onCreate decodes the book, styles the views, hides the offline panel for some layouts
 * or states, picks the favorite button style from AppSession.favoriteBooks, then calls bindBook.
 * bindBook fills the views and wires the read button, the offline switch and the favorite button.
 * The offline switch opens a download or removal dialog only while the static offlineToggleByUser
 * flag is set by a touch, and each dialog's cancel path clears the flag before putting the switch
 * back.
 */
package galvitix.com.br.arvore;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galvitix.com.br.arvore.task.DownloadBookTask;
import galvitix.com.br.arvore.task.RemoveOfflineBookTask;
import galvitix.com.br.arvore.model.Book;
import galvitix.com.br.arvore.database.BookDatabase;
import galvitix.com.br.arvore.repository.BookRepository;
import galvitix.com.br.arvore.service.BookSearchService;
import galvitix.com.br.arvore.util.AppSession;
import galvitix.com.br.arvore.util.FontLoader;
import galvitix.com.br.arvore.util.LoadingDialog;

import com.squareup.picasso.Picasso;
import com.google.gson.Gson;

import java.text.ParseException;

public class BookDetailActivity extends BaseActivity {

    private Toolbar toolbar;
    private Intent intent;
    /**
     * Decoded from the "book" extra in onCreate; bindBook and every listener read this instance.
     */
    private Book book;
    private Gson gson;
    private ImageView coverImage;
    private TextView titleView;
    private TextView authorView;
    private TextView synopsisView;
    private TextView offlineTitleView;
    private Button readButton;
    private Button favoriteButton;
    private LinearLayout detailLayout;
    private RelativeLayout offlineLayout;
    private BookRepository bookRepository;
    private LoadingDialog loadingDialog;
    /**
     * Set true by a touch on the offline switch and cleared by the dialogs' cancel paths; being
     * static, it is shared by every instance of this activity.
     */
    public static boolean offlineToggleByUser = false;
    private SwitchCompat offlineSwitch;
    /**
     * Holds this activity; it is passed to DownloadBookTask along with the activity reference.
     */
    public BookDetailActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);

        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        activity = this;
        loadingDialog = new LoadingDialog(this);
        // Closed at the end of bindBook.
        loadingDialog.show("Carregando o Livro!");

        intent = getIntent();
        gson = new Gson();
        // Later steps call methods on book and on its layout without a null check.
        book = gson.fromJson(intent.getStringExtra("book"), Book.class);
        this.coverImage = (ImageView) findViewById(R.id.book_cover);
        titleView = (TextView) findViewById(R.id.book_title);
        titleView.setTypeface(FontLoader.getTypeface(this, "fonts/SourceSansPro_Regular.ttf"));

        authorView = (TextView) findViewById(R.id.book_author);
        authorView.setTypeface(FontLoader.getTypeface(this, "fonts/SourceSansPro_Light.ttf"));
        synopsisView = (TextView) findViewById(R.id.book_sinopse);
        synopsisView.setTypeface(FontLoader.getTypeface(this, "fonts/SourceSansPro_Light.ttf"));
        readButton = (Button) findViewById(R.id.btn_read);
        readButton.setTypeface(FontLoader.getTypeface(this, "fonts/SourceSansPro_Regular.ttf"));
        favoriteButton = (Button) findViewById(R.id.btn_favorite);
        favoriteButton.setTypeface(FontLoader.getTypeface(this, "fonts/SourceSansPro_Regular.ttf"));
        offlineSwitch = (SwitchCompat) findViewById(R.id.offline);
        offlineLayout = (RelativeLayout) findViewById(R.id.offlineLayout);
        detailLayout = (LinearLayout) findViewById(R.id.detailLayout);

        String type = book.getLayout();
        // The offline panel stays only for pdf and dynamic layouts, compared case-insensitively;
        // for any other layout the panel is hidden and the details get a 90-pixel top margin in
        // its place.
        if(!type.equalsIgnoreCase("pdf") && !type.equalsIgnoreCase("dynamic")){
            offlineLayout.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 90, 0, 0);
            detailLayout.setLayoutParams(params);
        }

        // The panel is also hidden when the "reading" extra is "false" in any case, or when the
        // book is already offline; an absent extra does not match and leaves the panel as set
        // above.
        if("false".equalsIgnoreCase(intent.getStringExtra("reading")) || book.isOffline()){
            offlineLayout.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 90, 0, 0);
            detailLayout.setLayoutParams(params);
        }

        offlineTitleView = (TextView) findViewById(R.id.offlineTitle);
        offlineTitleView.setTypeface(FontLoader.getTypeface(this, "fonts/SourceSansPro_Light.ttf"));
        bookRepository = new BookDatabase(getApplicationContext());

        // The loop stops at the first favorite whose slug matches case-insensitively, and
        // non-matching entries only reset the unfavorited style. The final state is therefore
        // favorited exactly when some entry matches. The drawable id stored as the tag is what the
        // favorite click handler reads to choose add or remove.
        if(AppSession.favoriteBooks != null && AppSession.favoriteBooks.size() > 0){
            for(Book b : AppSession.favoriteBooks){
                if(b.getSlug().equalsIgnoreCase(book.getSlug())){
                    favoriteButton.setBackground(
                            ContextCompat.getDrawable(getApplicationContext(),
                            R.drawable.button_favorited_corner));
                    favoriteButton.setTextColor(Color.parseColor("#ffffff"));
                    favoriteButton.setText(getResources().getString(R.string.added_favorites));
                    favoriteButton.setTag(R.drawable.button_favorited_corner);
                    break;
                }else{
                    favoriteButton.setBackground(
                            ContextCompat.getDrawable(getApplicationContext(),R.drawable.button_favorite_corner));
                    favoriteButton.setTextColor(Color.parseColor("#f26d5e"));
                    favoriteButton.setText(getResources().getString(R.string.add_favorites));
                    favoriteButton.setTag(R.drawable.button_favorite_corner);
                }
            }
        }else{
            // With no favorites loaded, the button starts unfavorited.
            favoriteButton.setBackground(
                    ContextCompat.getDrawable(getApplicationContext(),R.drawable.button_favorite_corner));
            favoriteButton.setTextColor(Color.parseColor("#f26d5e"));
            favoriteButton.setText(getResources().getString(R.string.add_favorites));
            favoriteButton.setTag(R.drawable.button_favorite_corner);
        }
        // A ParseException from bindBook is only printed.
        try {

            bindBook(book);
        } catch (ParseException e) {
            e.printStackTrace();
        }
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
     * Metodo que exibe a confirmação de acesso offline do livro
     */
    private void showDownloadDialog() {

        // Shown when the user turns the offline switch on; OK starts DownloadBookTask for this
        // book with the switch and this activity.
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
        downloadDialog.setTitle(getResources().getString(R.string.donwloadTitle));
        downloadDialog.setMessage(getResources().getString(R.string.downloadText));
        downloadDialog.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        new DownloadBookTask(BookDetailActivity.this, offlineSwitch, activity)
                                .execute(book);
                    }
                });

        downloadDialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The flag is cleared first so that setChecked(false) is not treated as a
                        // user action and does not open the removal dialog.
                        offlineToggleByUser = false;
                        offlineSwitch.setChecked(false);
                        dialog.cancel();
                    }
                });
        // Back or a tap outside cancels the dialog too, and the switch goes back the same way.
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                offlineToggleByUser = false;
                offlineSwitch.setChecked(false);
            }
        });

        downloadDialog.show();
    }

    /**
     * Asks before deleting the offline copy for this slug; shown when the user turns the offline
     * switch off.
     */
    private void confirmRemoveOffline(final String slug){

        AlertDialog.Builder removeDialog = new AlertDialog.Builder(this);
        removeDialog.setTitle("Exclusão");
        removeDialog.setMessage("Deseja excluir o livro offline ?");
        removeDialog.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Removal runs in RemoveOfflineBookTask, which gets the slug, the
                        // application context, the switch and this activity.
                        new RemoveOfflineBookTask(slug,
                                getApplicationContext(), offlineSwitch, null, BookDetailActivity.this, null).execute("");
                    }
                });

        removeDialog.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The flag is cleared before the switch goes back on, so the revert does
                        // not open the download dialog.
                        offlineToggleByUser = false;
                        offlineSwitch.setChecked(true);
                        dialog.cancel();
                    }
                });
        // Back or a tap outside cancels the dialog too, and the switch goes back the same way.
        removeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                offlineToggleByUser = false;
                offlineSwitch.setChecked(true);
            }
        });

        removeDialog.show();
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
                                BookDetailActivity.this).edit();
                        // Storing null for the token removes that key from the default
                        // preferences.
                        editor.putString(getString(R.string.token), null);
                        editor.apply();

                        Intent intent = new Intent(BookDetailActivity.this, LoginActivity.class);
                        // NEW_TASK with CLEAR_TASK starts login in a fresh task, so Back cannot
                        // return to this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        BookDetailActivity.this.startActivity(intent);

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
     * Metodo que adiciona os atributos do livro às caixas de texto no layout
     * @param book - livro para ser informado na camada view
     * @throws ParseException - PaseException
     */
    private void bindBook(final Book book) throws ParseException {

        // An offline book loads its cover from the local path; any other book parses the cover
        // URL.
        if(book.isOffline()) {
            Picasso.with(getApplicationContext()).load(book.getLocalCover()).into(coverImage);
        }else{
            Uri uri = Uri.parse(book.getCoverUrl());
            Picasso.with(getApplicationContext()).load(uri).into(coverImage);
        }

        // The switch starts on when the local database holds a book with this slug. This runs
        // before the change listener is attached, so it opens no dialog.
        if(bookRepository.findBySlug(book.getSlug()) != null){
            offlineSwitch.setChecked(true);
        } else {
            offlineSwitch.setChecked(false);
        }

        titleView.setText(book.getTitle());
        authorView.setText(book.getAuthor());
        synopsisView.setText(book.getSynopsis());

        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An offline book opens the local reader for its layout by slug; a layout other
                // than pdf or dynamic does nothing.
                if(book.isOffline()){
                    if("pdf".equalsIgnoreCase(book.getLayout())){
                        Intent intent = new Intent(BookDetailActivity.this, PdfReaderActivity.class);
                        intent.putExtra("slug", book.getSlug());
                        BookDetailActivity.this.startActivity(intent);
                    }else if("dynamic".equalsIgnoreCase(book.getLayout())){
                        Intent intent = new Intent(BookDetailActivity.this, DynamicReaderActivity.class);
                        intent.putExtra("slug", book.getSlug());
                        BookDetailActivity.this.startActivity(intent);
                    }
                }else{
                    // When readingCount is exactly 3, an online book opens only if its slug is
                    // already among AppSession.readingBooks. For example, a slug not in that list
                    // shows the limit message and returns, while any other count skips the check.
                    if(AppSession.readingCount == 3){

                        boolean isAvailable = false;
                        for(Book b : AppSession.readingBooks){
                            if(book.getSlug().equalsIgnoreCase(b.getSlug())){
                                isAvailable = true;
                                break;
                            }
                        }

                        if(!isAvailable){

                            AlertDialog.Builder progressDialog = new AlertDialog.Builder(BookDetailActivity.this);
                            progressDialog.setMessage(getResources().getString(R.string.totalReading));
                            progressDialog.setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });


                            progressDialog.show();
                            return;
                        }
                        // Every layout opens in ReadPDFBookActivity, with the book URL and layout.
                        Intent intent = new Intent(BookDetailActivity.this, ReadPDFBookActivity.class);
                        intent.putExtra("book_url", book.getBookUrl());
                        intent.putExtra("layout", book.getLayout());
                        BookDetailActivity.this.startActivity(intent);
                    }else {

                        Intent intent = new Intent(BookDetailActivity.this, ReadPDFBookActivity.class);
                        intent.putExtra("book_url", book.getBookUrl());
                        intent.putExtra("layout", book.getLayout());
                        BookDetailActivity.this.startActivity(intent);
                    }
                }
            }
        });

        // A touch marks the next check change as the user's; returning false lets the switch still
        // handle the touch and toggle.
        offlineSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                offlineToggleByUser = true;
                return false;
            }
        });

        offlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                switch (compoundButton.getId()) {
                    case R.id.offline:
                        // Changes made in code while the flag is false are ignored. Turning the
                        // switch off asks to remove the offline copy, and turning it on asks to
                        // download it.
                        if (offlineToggleByUser) {
                            if(!isChecked){
                                confirmRemoveOffline(book.getSlug());
                            }else{
                                showDownloadDialog();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BookSearchService bookSearchService =
                        new BookSearchService(BookDetailActivity.this, getApplicationContext());

                // The tag set in onCreate holds the current drawable id: button_favorite_corner
                // means the book is not a favorite, so a tap adds it, and button_favorited_corner
                // removes it. The service also receives the button.
                int tag = (int) favoriteButton.getTag();

                switch (tag){
                    case R.drawable.button_favorite_corner:
                                bookSearchService.addFavorite(book.getSlug(), favoriteButton);
                                break;
                    case R.drawable.button_favorited_corner:
                                bookSearchService.removeFavorite(book.getSlug(), favoriteButton);
                                break;
                }
            }
        });
        // Dismissed after every listener is wired, closing the dialog opened in onCreate.
        loadingDialog.dismiss();
    }
}
