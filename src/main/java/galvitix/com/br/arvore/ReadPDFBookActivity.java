/*
 * Shows a book in a CustomWebView and drives the page's JavaScript from native controls. onCreate
 * picks a layout from the "layout" intent extra. It then loads either a remote URL, built from
 * BuildConfig.API_URL, the book path and the session token, or a local reader.html under the app's
 * private "filesdir" when "isOffline" is present. Each settings choice is sent to the page as a
 * javascript: URL and saved in the default SharedPreferences, and the WebViewClient reapplies the
 * saved choices after each page load. Taps and flings reach SwipeGestureListener through the web
 * view's gesture detector, where they toggle the overlay buttons or turn pages; full-screen mode
 * swaps those buttons and requests landscape orientation.
 */
package galvitix.com.br.arvore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import galvitix.com.br.arvore.util.AppSession;
import galvitix.com.br.arvore.util.CustomWebView;
import galvitix.com.br.arvore.util.FontLoader;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

public class ReadPDFBookActivity extends BaseActivity  {
    private CustomWebView webView;
    private Toolbar toolbar;
    private RelativeLayout buttonsLayout;
    private Button prevButton;
    private Button nextButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private ImageButton backButton;
    private ImageButton fullScreenButton;
    private ImageButton closeFullScreenButton;
    private SharedPreferences preferences;
    /**
     * Set by the full-screen and close buttons; onSingleTapUp uses it to decide which overlay
     * buttons a tap toggles.
     */
    private boolean isFullScreen = false;

    private String bookUrl;
    private String bookFinalUrl;
    /**
     * Read from the intent; "fixed", "dynamic" or "pdf" select the settings panel and whether the
     * page buttons are shown.
     */
    private String layoutType;

    private View settingsPanel;
    /**
     * True while the settings panel is hidden. The reveal branch of the settings menu sets it
     * false, and the end of the hide animation sets it true.
     */
    private boolean settingsClosed;

    /**
     * Both animators are rebuilt on every settings menu tap. revealHideAnimator is the reverse of
     * revealAnimator, and onSingleTapUp also starts it.
     */
    private SupportAnimator revealAnimator;
    private SupportAnimator revealHideAnimator;

    private TextView dayTheme;
    private TextView afternoonTheme;
    private TextView nightTheme;
    private TextView sansSerifButton;
    private TextView serifButton;
    private SeekBar fontSizeBar;
    private SeekBar zoomBar;

    private SharedPreferences.Editor preferencesEditor;
    private Intent intent;
    /**
     * Only tested against null: any value, even an empty string, makes onCreate load the local
     * reader.html.
     */
    private String isOffline;

    private RelativeLayout topBar;
    private String slug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView. FLAG_FULLSCREEN hides the status
        // bar for the whole activity.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The "pdf" layout has its own content view; every other layout value uses
        // activity_book_reader.
        if(getIntent().getStringExtra("layout").equalsIgnoreCase("pdf")) {
            setContentView(R.layout.activity_book_pdf_reader);
        }else{
            setContentView(R.layout.activity_book_reader);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        buttonsLayout = (RelativeLayout) findViewById(R.id.buttons);
        prevButton = (Button) findViewById(R.id.prev);
        nextButton = (Button) findViewById(R.id.next);
        zoomInButton = (ImageView) findViewById(R.id.zoom_in);
        zoomOutButton = (ImageView) findViewById(R.id.zoom_out);
        backButton = (ImageButton) findViewById(R.id.pdf_reader_back_btn);
        fullScreenButton = (ImageButton) findViewById(R.id.pdf_reader_full_screen);
        closeFullScreenButton = (ImageButton) findViewById(R.id.pdf_reader_close_full_screen);
        topBar = (RelativeLayout) findViewById(R.id.pdf_reader_topbar);
        // Not every layout has this bar, hence the null check. Giving it an empty click listener
        // makes it clickable, so it consumes taps itself.
        if(topBar != null){
            topBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Make nothing
                }
            });

        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // These three TextViews are dereferenced without a null check, so both layouts must
        // contain them.
        TextView fontType = (TextView) findViewById(R.id.read_type);
        fontType.setTypeface(FontLoader.getTypeface(this, "fonts/SourceSansPro_Light.ttf"));
        fontType = (TextView) findViewById(R.id.font_type_text);
        fontType.setTypeface(FontLoader.getTypeface(this, "fonts/SourceSansPro_Light.ttf"));
        fontType = (TextView) findViewById(R.id.font_size_text);
        fontType.setTypeface(FontLoader.getTypeface(this, "fonts/SourceSansPro_Light.ttf"));

        this.webView = (CustomWebView) findViewById(R.id.pdv_reader);

        intent = getIntent();
        bookUrl = intent.getStringExtra("book_url");
        layoutType = intent.getStringExtra("layout");
        isOffline = intent.getStringExtra("isOffline");
        slug = intent.getStringExtra("slug");

        // Falls back to the token stored under the R.string.token key when the session has none.
        if (AppSession.token == null || "".equals(AppSession.token)) {
            AppSession.token = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.token), null);
        }

        // Example: bookUrl "/b/1" gives API_URL +
        // "/b/1?token=<token>&device=android&force_v2=true". If the token is still null, Java
        // string concatenation inserts the text "null".
        bookFinalUrl = BuildConfig.API_URL + bookUrl + "?token=" + AppSession.token + "&device=android&force_v2=true";

        // O token nao vai para o log
        Log.e("ReadBookActivity", bookUrl);

        // JavaScript and DOM storage are required because every reader action below is a
        // javascript: call into the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The detector wraps SwipeGestureListener, which handles single taps and horizontal
        // flings.
        webView.setGestureDetector(new GestureDetector(getApplicationContext(), new SwipeGestureListener()));

        // Returning true marks the long press as consumed, so the view's default long-press
        // handling does not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        Log.v("Final URL", bookUrl);

        if(isOffline == null){
            webView.loadUrl(bookFinalUrl);
        }else{
            webView.loadUrl("file://"+getApplicationContext().getDir("filesdir", Context.MODE_PRIVATE)+"/"+slug+"/reader.html");
        }

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // Runs on every finished page load, so saved theme, font and size are applied again after
        // each navigation.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String fundo = preferences.getString("fundo", null);
                String fonte = preferences.getString("fonte", null);
                String fonteSize = preferences.getString("fonteSize", null);

                // The saved background value is the name of a page function ("dia", "tarde" or
                // "noite") and is called directly.
                if (fundo != null) {
                    webView.loadUrl("javascript:AppApiInterface." + fundo + "();");
                }
                if (fonte != null) {
                    // Any saved value other than "serif" (case-insensitive) selects the sans-serif
                    // font.
                    if("serif".equalsIgnoreCase(fonte)) {
                        webView.loadUrl("javascript:AppApiInterface.serifFont();");
                    }else {
                        webView.loadUrl("javascript:AppApiInterface.sansSerifFont();");
                    }
                }
                if (fonteSize != null) {
                    // The stored size string is inserted as a literal number, for example
                    // fontSizeBook(120).
                    webView.loadUrl("javascript:AppApiInterface.fontSizeBook("+fonteSize+");");
                }
            }
        });


        // The panel starts out counted as closed, so the first settings menu tap reveals it.
        settingsClosed = true;

        // Inicia os controles dos botoes do menu de configuracoes
        dayTheme = (TextView) findViewById(R.id.dia);
        afternoonTheme = (TextView) findViewById(R.id.tarde);
        nightTheme = (TextView) findViewById(R.id.noite);
        sansSerifButton = (TextView) findViewById(R.id.sans_serif);
        serifButton = (TextView) findViewById(R.id.serif);
        fontSizeBar = (SeekBar) findViewById(R.id.font_size);
        // Progress 10 maps to size 100 in the font listener. The listener is bound only later, so
        // this call neither sends nor saves a size.
        fontSizeBar.setProgress(10);
        zoomBar = (SeekBar) findViewById(R.id.screen_size);


        // Any other layout value leaves settingsPanel unassigned.
        if (layoutType.equalsIgnoreCase("fixed")) {
            settingsPanel = findViewById(R.id.settings_fixed);
            buttonsLayout.setVisibility(View.VISIBLE);
        } else if (layoutType.equalsIgnoreCase("dynamic")) {
            settingsPanel = findViewById(R.id.settings);
        } else if (layoutType.equalsIgnoreCase("pdf")) {
            backButton = (ImageButton) findViewById(R.id.pdf_reader_back_btn);
            fullScreenButton = (ImageButton) findViewById(R.id.pdf_reader_full_screen);
            closeFullScreenButton = (ImageButton) findViewById(R.id.pdf_reader_close_full_screen);
            // The pdf layout uses its own back, full-screen and close buttons instead of the
            // toolbar.
            if(toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Entering full screen: the page opens its zoom mode, the three buttons swap
            // visibility, and landscape is requested.
            fullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webView.loadUrl("javascript:_Fixed.actionOpenCloseZoomMobile();");
                    toggleFullScreenButtons();
                    isFullScreen = true;
                    ReadPDFBookActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            });

            // Leaving full screen reverses each step of the full-screen button and requests
            // portrait again.
            closeFullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    webView.loadUrl("javascript:_Fixed.actionCloseZoom();");

                    toggleFullScreenButtons();
                    isFullScreen = false;
                    ReadPDFBookActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            });


            // Page buttons are shown from the start for fixed and pdf layouts; single taps toggle
            // them later.
            settingsPanel = findViewById(R.id.settings_pdf);
            buttonsLayout.setVisibility(View.VISIBLE);
        }

        // Must run after every control above has been found, because it dereferences them all.
        bindSettingsListeners();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Sets absolute visibility from the new orientation rather than toggling. Portrait shows
        // back and full-screen and hides close; landscape does the opposite.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(backButton != null){
                backButton.setVisibility(View.VISIBLE);
            }
            if(fullScreenButton != null){
                fullScreenButton.setVisibility(View.VISIBLE);
            }
            if(closeFullScreenButton != null){
                closeFullScreenButton.setVisibility(View.INVISIBLE);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(closeFullScreenButton != null){
                closeFullScreenButton.setVisibility(View.VISIBLE);
            }
            if(backButton != null){
                backButton.setVisibility(View.INVISIBLE);
            }
            if(fullScreenButton != null){
                fullScreenButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Close is normally in the opposite state from back and full-screen, so flipping all three
     * keeps them exclusive. Example: back and full-screen VISIBLE, close INVISIBLE becomes the
     * reverse.
     */
    private void toggleFullScreenButtons(){
        showHideButton(closeFullScreenButton);
        showHideButton(backButton);
        showHideButton(fullScreenButton);
    }

    /**
     * Only switches between VISIBLE and INVISIBLE. A GONE view stays GONE, and null is ignored.
     */
    public void showHideButton(View button) {
        if(button != null) {
            if (button.getVisibility() == View.VISIBLE) {
                button.setVisibility(View.INVISIBLE);
            } else if (button.getVisibility() == View.INVISIBLE) {
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    private void saveCookies() {
        // Asks the page to store its current options as cookies. Each theme and font button calls
        // this right after applying its change.
        webView.loadUrl("javascript:Options.createCookies();");
    }

    // Listeners dos botoes de configuracoes
    private void bindSettingsListeners() {
        dayTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each theme or font button follows the same order: apply in the page, let the
                // page store cookies, then save the preference that onPageFinished reads.
                webView.loadUrl("javascript:AppApiInterface.dia();");
                saveCookies();
                preferencesEditor = preferences.edit();
                preferencesEditor.putString("fundo", "dia");
                preferencesEditor.apply();
            }
        });
        afternoonTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:AppApiInterface.tarde();");
                saveCookies();
                preferencesEditor = preferences.edit();
                preferencesEditor.putString("fundo", "tarde");
                preferencesEditor.apply();
            }
        });
        nightTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:AppApiInterface.noite();");
                saveCookies();
                preferencesEditor = preferences.edit();
                preferencesEditor.putString("fundo", "noite");
                preferencesEditor.apply();
            }
        });
        sansSerifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:AppApiInterface.sansSerifFont();");
                saveCookies();
                preferencesEditor = preferences.edit();
                preferencesEditor.putString("fonte", "sansSerif");
                preferencesEditor.apply();
            }
        });
        serifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:AppApiInterface.serifFont();");
                saveCookies();
                preferencesEditor = preferences.edit();
                preferencesEditor.putString("fonte", "serif");
                preferencesEditor.apply();
            }
        });
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: progress 0–9 gives 80, progress 10 gives 100 and 15 gives 150. The
                // value is saved as a string for onPageFinished.
                int fonteSize = progress < 10 ? 80 : progress*10;
                webView.loadUrl("javascript:AppApiInterface.fontSizeBook("+fonteSize+");");
                preferencesEditor = preferences.edit();
                preferencesEditor.putString("fonteSize", fonteSize+"");
                preferencesEditor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Raw progress goes to the page's global appZoom. Unlike font size, it is not
                // saved.
                webView.loadUrl("javascript:appZoom("+progress+");");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:AppApiInterface.appZoomOut();");
            }
        });
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:AppApiInterface.appZoomIn();");
            }
        });
        // The buttons turn the page as the swipes in SwipeGestureListener.onFling do.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both page APIs are called one after the other, each as its own javascript: load.
                webView.loadUrl("javascript:FixedApi.prevPage();");
                webView.loadUrl("javascript:AppApiInterface.prev();");
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:FixedApi.nextPage();");
                webView.loadUrl("javascript:AppApiInterface.next();");
            }
        });


    }

    /**
     * Opcoes do Menu superior
     *
     * @param item - Item do Menu
     * @return TRUE se o item foi tratado, senao o retorno do super.onOptionsItemSelected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button.
                onBackPressed();
                break;
            case R.id.settings_menu:
                // The panel is made visible before its bounds are read and the reveal is built.
                settingsPanel.setVisibility(View.VISIBLE);

                // left + right is twice the panel's horizontal centre. Example: left 0 and right
                // 400 give cx 400, the right edge in the panel's own coordinates.
                int cx = settingsPanel.getLeft() + settingsPanel.getRight();
                int cy = settingsPanel.getTop();
                int initialRadius = 0;
                // Radius large enough to cover the panel from (cx, cy). Example: width 400, height
                // 300, cx 400, cy 0 give max(400,0) and max(0,300), so hypot = 500.
                float finalRadius = (float) Math.hypot(Math.max(cx, settingsPanel.getWidth() - cx),
                        Math.max(cy, settingsPanel.getHeight() - cy));

                revealAnimator = ViewAnimationUtils.createCircularReveal(settingsPanel, cx, cy, initialRadius, finalRadius);
                revealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                revealAnimator.setDuration(400);
                // The reverse animator is made from the freshly built reveal, and it gets a new
                // listener on every tap.
                revealHideAnimator = revealAnimator.reverse();

                // When onAnimationEnd() is called, the panel is hidden and marked closed, so the next menu tap
                // reveals it again.
                revealHideAnimator.addListener(new SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationStart() {
                        // Nao faz nada
                    }

                    @Override
                    public void onAnimationEnd() {
                        settingsPanel.setVisibility(View.INVISIBLE);
                        settingsClosed = true;
                    }

                    @Override
                    public void onAnimationCancel() {
                        // Nao faz nada
                    }

                    @Override
                    public void onAnimationRepeat() {
                        // Nao faz nada
                    }
                });

                // settingsClosed becomes false only when the reveal starts. It becomes true only
                // through onAnimationEnd() above.
                if (settingsClosed) {
                    this.settingsPanel.setVisibility(View.VISIBLE);
                    revealAnimator.start();
                    settingsClosed = false;
                } else {
                    // Panel is open, so this tap plays the reverse animation; its end listener
                    // hides the panel.
                    revealHideAnimator.start();
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Adds nothing to the default behaviour.
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Cria no Menu superior os itens serem exibidos
     *
     * @param menu Menu onde os itens serao inseridos
     * @return Retorna TRUE para que o item seja visivel
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu_reader supplies the settings_menu item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_reader, menu);
        return true;
    }

    private void toggleItems() {
        // Asks the page to show or hide its own controls. Only single taps outside the pdf layout
        // call this.
        webView.loadUrl("javascript:Touch.showHideItensAction();");
    }

    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean result = false;

            // In full screen only the close button toggles; otherwise the back and full-screen
            // buttons toggle together.
            if(isFullScreen){
                showHideButton(closeFullScreenButton);
            }else{
                showHideButton(fullScreenButton);
                showHideButton(backButton);
            }

            // Outside pdf, a tap toggles the toolbar. Hiding the toolbar also hides an open
            // settings panel and plays the hide animation, whose end marks the panel closed.
            if (!getIntent().getStringExtra("layout").equalsIgnoreCase("pdf")) {
                if (toolbar.getVisibility() == View.VISIBLE) {
                    toolbar.setVisibility(View.INVISIBLE);

                    if (settingsPanel.getVisibility() == View.VISIBLE) {
                        settingsPanel.setVisibility(View.INVISIBLE);
                        revealHideAnimator.start();
                    }
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                }
                toggleItems();
            }
            // For fixed and pdf the page buttons toggle and the tap returns false. For dynamic it
            // returns true, marking the tap as consumed.
            if (layoutType.equalsIgnoreCase("fixed") || layoutType.equalsIgnoreCase("pdf")) {
                if (buttonsLayout.getVisibility() == View.VISIBLE) {
                    buttonsLayout.setVisibility(View.INVISIBLE);
                } else {
                    buttonsLayout.setVisibility(View.VISIBLE);

                }
            } else {
                result = true;
            }


            return result;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The first event may be null, so such a fling is ignored.
            if (e1 == null || e2 == null) return false;
            // Temos tantos pontos?
            if (e1.getPointerCount() > 1) return false;
            if (e2.getPointerCount() > 1) return false;
            // Temos um problema no swipe? Não sabemos exatamente qual layout trabalhamos, então voltamos como false
            if (layoutType == null) return false;

            try {
                //Left swipe
                if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 800) {
                    webView.loadUrl("javascript:FixedApi.nextPage();");
                    webView.loadUrl("javascript:AppApiInterface.next();");
                    return true;
                } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 800) {
                    webView.loadUrl("javascript:FixedApi.prevPage();");
                    webView.loadUrl("javascript:AppApiInterface.prev();");
                    return true;
                }
            } catch (Exception e) {
                // nothing
            }
            // No qualifying swipe, or an exception swallowed above, reports the fling as not
            // handled.
            return false;
        }

    }


    /**
     * Recupera o token do usuario
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Overwrites the session token on every resume, so a token cleared elsewhere, for example
        // by logout, becomes null here; the URL loaded in onCreate is not rebuilt.
        AppSession.token = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.token), null);
    }


    /**
     * Recupera o token do usuário logado.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        AppSession.token = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.token), null);
    }

}
